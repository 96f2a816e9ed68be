/*
 * Binder interface to the proxy core: start it with a lease, stop it, and query its state string
 * and HTTP port.
 */
package proxy.connect;

import android.os.IInterface;
import android.os.RemoteException;

public interface ProxyCore extends IInterface {
   void start(String lease) throws RemoteException;

   void stop() throws RemoteException;

   String getState();

   int getHttpPort();
}
