/*
 * Registered through linkToDeath on a bound core binder. When the core's process dies, it reports
 * that binder to its owner with the reason PROCESS_DIED.
 */
package proxy.connect;

import android.os.IBinder;

public final class BinderDeathHandler implements IBinder.DeathRecipient {
   public final ProxyConnection owner;
   public final IBinder boundBinder;

   public BinderDeathHandler(ProxyConnection owner, IBinder boundBinder) {
      this.owner = owner;
      this.boundBinder = boundBinder;
   }

   @Override
   public void binderDied() {
      this.owner.onConnectionLost(this.boundBinder, "PROCESS_DIED");
   }
}
