/*
 * Client-side proxy that marshals ProxyCore calls over a remote IBinder. Each call obtains request
 * and reply parcels, writes the interface token and transacts with a fixed code (1 start, 2 stop,
 * 4 port, 5 state). These codes must match the switch in ProxyCoreStub.onTransact. Each call then
 * rethrows any remote exception and recycles both parcels. The binder field must be set before any
 * call.
 */
package proxy.connect;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ProxyCoreClient implements ProxyCore {
   /**
    * Set by ProxyServiceConnection right after construction and null before that.
    */
   public IBinder binder;

   @Override
   public final IBinder asBinder() {
      return this.binder;
   }

   @Override
   public final int getHttpPort() {
      // getHttpPort and getState don't declare RemoteException, so any failure, remote or not, is
      // rethrown unchecked through sneakyThrow.
      try {
         Parcel _data = Parcel.obtain();
         Parcel _reply = Parcel.obtain();

         int port;
         try {
            _data.writeInterfaceToken("org.vellevia.ds.proxy.IProxyCore");
            this.binder.transact(4, _data, _reply, 0);
            // The stub writes its no-exception marker before the int, so readException must come
            // before readInt.
            _reply.readException();
            port = _reply.readInt();
         } finally {
            // Recycled in finally so the pooled parcels are returned even when transact or
            // readException throws.
            _reply.recycle();
            _data.recycle();
         }

         return port;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   @Override
   public final String getState() {
      try {
         Parcel _data = Parcel.obtain();
         Parcel _reply = Parcel.obtain();

         String state;
         try {
            _data.writeInterfaceToken("org.vellevia.ds.proxy.IProxyCore");
            this.binder.transact(5, _data, _reply, 0);
            _reply.readException();
            state = _reply.readString();
         } finally {
            _reply.recycle();
            _data.recycle();
         }

         return state;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   @Override
   public final void start(String lease) throws RemoteException {
      Parcel _data = Parcel.obtain();
      Parcel _reply = Parcel.obtain();

      try {
         _data.writeInterfaceToken("org.vellevia.ds.proxy.IProxyCore");
         // The lease is the only payload; the stub reads it back with readString.
         _data.writeString(lease);
         this.binder.transact(1, _data, _reply, 0);
         _reply.readException();
      } finally {
         _reply.recycle();
         _data.recycle();
      }

   }

   @Override
   public final void stop() throws RemoteException {
      Parcel _data = Parcel.obtain();
      Parcel _reply = Parcel.obtain();

      try {
         _data.writeInterfaceToken("org.vellevia.ds.proxy.IProxyCore");
         this.binder.transact(2, _data, _reply, 0);
         _reply.readException();
      } finally {
         _reply.recycle();
         _data.recycle();
      }

   }

   // Rethrows checked exceptions from methods whose signature does not declare them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
