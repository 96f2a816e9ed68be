package proxy.connect;

public final class ProxyStateException extends IllegalStateException {
   public ProxyStateException(String message, Exception cause, int defaultsMask) {
      // Bit 4 of defaultsMask drops the cause, so a mask of 6 always yields no cause.
      super(message, (defaultsMask & 4) != 0 ? null : cause);
   }
   public ProxyStateException(){}
   public ProxyStateException(String message) {
      this(message, null, 6);
   }
   public ProxyStateException(String message, Exception cause) {
      this(message, cause, 0);
   }
}
