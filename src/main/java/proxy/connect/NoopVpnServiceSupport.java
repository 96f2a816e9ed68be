/*
 * Singleton implementation of the libv2ray VPN support callbacks that does nothing: protect always
 * reports success and each other callback returns 0.
 */
package proxy.connect;

import libv2ray.V2RayVPNServiceSupportsSet;

public final class NoopVpnServiceSupport implements V2RayVPNServiceSupportsSet {
   public static final NoopVpnServiceSupport INSTANCE = new NoopVpnServiceSupport();

   @Override
   public boolean protect(long fd) {
      return true;
   }

   @Override
   public long prepare() {
      return 0L;
   }

   @Override
   public long setup(String conf) {
      return 0L;
   }

   @Override
   public long onEmitStatus(long code, String message) {
      return 0L;
   }

   @Override
   public long shutdown() {
      return 0L;
   }
}
