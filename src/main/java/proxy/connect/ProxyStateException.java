package proxy.connect;

public final class ProxyStateException extends IllegalStateException {
   public ProxyStateException(String m, Exception c, int d) {
      // Bit 4 of d drops the cause, so a mask of 6 always yields no cause.
      super(m, (d & 4) != 0 ? null : c);
   }
   public ProxyStateException(){}
   public ProxyStateException(String m) {
      this(m, null, 6);
   }
   public ProxyStateException(String m, Exception c) {
      this(m, c, 0);
   }
}
