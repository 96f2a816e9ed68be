/*
 * Service-side binder for the proxy core: it decodes transactions from ProxyCoreClient and drives
 * the owning ProxyCoreService. start and stop set the service's status and runState under its lock
 * and increment its generation counter. They then queue a task carrying that generation on the
 * service's executor, and StopIfIdleTask uses it to skip work once a newer request has arrived.
 * Queries read the status string, and the HTTP port is reported only while that status is RUNNING.
 */
package proxy.connect;

import tasks.StartCoreTask;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.vellevia.ds.proxy.ProxyCoreService;

public final class ProxyCoreStub extends Binder implements ProxyCore {
   public final ProxyCoreService service;

   public ProxyCoreStub(ProxyCoreService service) {
      this.service = service;
      // Registering the descriptor makes queryLocalInterface in the same process return this
      // object rather than a client proxy.
      this.attachInterface(this, "org.vellevia.ds.proxy.IProxyCore");
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   public boolean onTransact(int code, Parcel request, Parcel reply, int flags) throws RemoteException {
      // Codes from 1 up to the last user transaction code must carry the caller's interface token;
      // system codes outside that range skip the check.
      if (1 <= code && code < 16777216) {
         request.enforceInterface("org.vellevia.ds.proxy.IProxyCore");
      }

      // Interface descriptor query
      if (code == INTERFACE_TRANSACTION) {
         reply.writeString("org.vellevia.ds.proxy.IProxyCore");
         return true;
      }

      switch (code) {
         case 1:
            start(request.readString());
            reply.writeNoException();
            break;
         case 2:
            stop();
            reply.writeNoException();
            break;
         case 3: {
            // Code 3 has no ProxyCore method and returns 1 for RUNNING and 0 for any other status.
            int running = Intrinsics.areEqual(this.service.status, "RUNNING") ? 1 : 0;
            reply.writeNoException();
            reply.writeInt(running);
            break;
         }
         case 4: {
            int port = getHttpPort();
            reply.writeNoException();
            reply.writeInt(port);
            break;
         }
         case 5: {
            String state = this.service.status;
            reply.writeNoException();
            reply.writeString(state);
            break;
         }
         default:
            // Codes outside 1 to 5 fall through to Binder's default handling.
            return super.onTransact(code, request, reply, flags);
      }

      return true;
   }

   @Override
   public void start(String lease) {
      // A null lease becomes empty, which then fails the length check.
      if (lease == null) {
         lease = "";
      }

      // Length is counted in UTF-8 bytes, not characters, so three CJK characters count as 9
      // bytes.
      byte[] bytes = lease.getBytes(Charsets.UTF_8);
      int length = bytes.length;
      // The lease must be between 2 and 65536 bytes long.
      if (2 <= length && length < 65537) {
         long generation;
         this.service.showForegroundNotification("正在选择线路");

         synchronized (this.service.lock) {
            this.service.status = "STARTING";
            this.service.runState = 0;
            // Status, runState and generation change together under the lock, and the new
            // generation identifies this start request to its task.
            generation = this.service.generation.incrementAndGet();
         }

         this.service.executor.execute(new StartCoreTask(this.service, lease, generation, 1));
      } else {
         // Written outside the lock and without incrementing the generation.
         this.service.status = "ERROR:INVALID_LEASE";
      }

   }

   @Override
   public void stop() {
      long generation;
      synchronized (this.service.lock) {
         this.service.status = "STOPPING";
         this.service.runState = 0;
         generation = this.service.generation.incrementAndGet();
      }

      // The stop runs only if no later start or stop has changed the generation by the time the
      // task executes.
      this.service.executor.execute(new StopIfIdleTask(this.service, generation));
   }

   @Override
   public String getState() {
      return this.service.status;
   }

   @Override
   public int getHttpPort() {
      // While RUNNING, runState is returned as the port; in any other status the result is 0.
      return Intrinsics.areEqual(this.service.status, "RUNNING") ? this.service.runState : 0;
   }
}
