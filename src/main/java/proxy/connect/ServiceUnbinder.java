/*
 * Cleanup callback that unbinds its service connection from the owner's context, but only while
 * that connection is still the owner's current one.
 */
package proxy.connect;

import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ServiceUnbinder implements Function1<Throwable, Unit> {
   public final ProxyConnection owner;
   public final ProxyServiceConnection connection;

   // The third argument is accepted but not used.
   public ServiceUnbinder(ProxyConnection owner, ProxyServiceConnection connection, kotlinx.coroutines.CoroutineScope parent) {
      this.owner = owner;
      this.connection = connection;
   }

   @Override
   public Unit invoke(Throwable error) {
      // The identity check keeps a stale handler from unbinding a newer connection, and clearing
      // the field first makes a second call do nothing.
      if (this.owner.serviceConnection == this.connection) {
         this.owner.serviceConnection = null;
         try {
            // unbindService throws for a connection that is not registered; the failure is caught
            // so cleanup still returns normally.
            owner.context.unbindService(connection);
         } catch (Throwable e) {
            ResultKt.createFailure(e);
         }
      }

      return Unit.INSTANCE;
   }
}
