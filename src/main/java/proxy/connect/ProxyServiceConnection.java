/*
 * Bridges Android bind callbacks to the coroutine in ProxyConnection that waits for the proxy
 * core. On connect it chooses the local stub or a ProxyCoreClient wrapper and links a
 * BinderDeathHandler. It records binder, listener and core on the owner and resumes the waiter
 * with the core. A null binder, a failed link or a null binding resumes it with a
 * ProxyStateException instead. The waiter is resumed only while active, so callbacks after a first
 * resume or a cancellation leave it alone.
 */
package proxy.connect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import kotlin.ResultKt;

public final class ProxyServiceConnection implements ServiceConnection {
    public final kotlinx.coroutines.CancellableContinuation waiter;
    public final ProxyConnection owner;
    public IBinder connectedBinder;

    public ProxyServiceConnection(kotlinx.coroutines.CancellableContinuation continuation, ProxyConnection connection) {
        waiter = continuation;
        owner = connection;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        ProxyCore proxy;
        if (binder == null) {
            proxy = null;
        } else {
            // In the same process this lookup returns the ProxyCoreStub itself, so calls skip
            // parceling; otherwise a client proxy wraps the remote binder.
            IInterface iface = binder.queryLocalInterface("org.vellevia.ds.proxy.IProxyCore");
            if (iface != null && iface instanceof ProxyCore) {
                proxy = (ProxyCore) iface;
            } else {
                ProxyCoreClient client = new ProxyCoreClient();
                proxy = client;
                client.binder = binder;
            }
        }

        if (proxy == null) {
            if (waiter.isActive()) {
                waiter.resumeWith(ResultKt.createFailure(new ProxyStateException("线路服务绑定失败", null, 6)));
            }

        } else {
            binder = proxy.asBinder();
            BinderDeathHandler deathListener = new BinderDeathHandler(owner, binder);

            try {
                binder.linkToDeath(deathListener, 0);
            } catch (RemoteException e) {
                // linkToDeath throws when the remote process has already died, so the loss is
                // reported at once and the waiter fails.
                owner.onConnectionLost(binder, "PROCESS_DIED");
                if (waiter.isActive()) {
                    waiter.resumeWith(ResultKt.createFailure(new ProxyStateException("线路进程不可用", e, 2)));
                }

                return;
            }

            owner.unlinkBinder();
            // Kept here so later loss callbacks can name the binder they refer to; it stays null
            // until a connection succeeds.
            connectedBinder = binder;
            owner.binder = binder;
            owner.deathListener = deathListener;
            owner.connectedCore = proxy;
            // Mask 6 clears port and error code, so the published status is STARTING with port 0
            // and no error.
            owner.stateFlow.setValue(new ProxyCoreStatus(ProxyState.STARTING, 0, null, 6));
            if (waiter.isActive()) {
                waiter.resumeWith(proxy);
            }

        }
    }

    @Override
    public void onNullBinding(ComponentName name) {
        owner.onConnectionLost(connectedBinder, "NULL_BINDING");
        if (waiter.isActive()) {
            waiter.resumeWith(ResultKt.createFailure(new ProxyStateException("线路服务拒绝绑定", null, 6)));
        }

    }

    @Override
    public void onBindingDied(ComponentName name) {
        // Unlike onNullBinding, this only reports the loss and does not resume the waiter.
        owner.onConnectionLost(connectedBinder, "BINDING_DIED");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.onConnectionLost(connectedBinder, "PROCESS_DISCONNECTED");
    }
}
