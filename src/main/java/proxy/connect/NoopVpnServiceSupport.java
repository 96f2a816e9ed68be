package proxy.connect;

import libv2ray.V2RayVPNServiceSupportsSet;

public final class NoopVpnServiceSupport implements V2RayVPNServiceSupportsSet {
   public static final NoopVpnServiceSupport INSTANCE = new NoopVpnServiceSupport();

   @Override
   public boolean protect(long l) {
      // Reports every socket as handled without touching it.
      return true;
   }

   @Override
   public long prepare() {
      return 0L;
   }

   @Override
   public long setup(String s) {
      return 0L;
   }

   @Override
   public long onEmitStatus(long l, String s) {
      return 0L;
   }

   @Override
   public long shutdown() {
      return 0L;
   }
}
