package app.purchase;

import android.content.Context;
import android.net.Network;

import java.util.Set;

import app.bootstrap.NetworkSelector;
import app.http.ResponseHandler;
import app.update.UpdateManager;
import org.vellevia.ds.MainActivity;

/**
 * Coroutine body that builds an UpdateManager whose HTTP client is bound to a network found by
 * NetworkSelector.
 */
public final class NetworkClientCoroutine extends X1.g_2 implements e2.p_2 {
    public final MainActivity activity;

    public NetworkClientCoroutine(MainActivity activity, V1.d_2 completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object f(Object o, Object o1) {
        o2.q_2 completion = (o2.q_2) o;
        return ((NetworkClientCoroutine) h((V1.d_2) o1, completion)).j(R1.i.a);
    }

    @Override
    public final V1.d_2 h(V1.d_2 obj, Object obj2) {
        return new NetworkClientCoroutine(this.activity, obj);
    }

    @Override
    public final Object j(Object result) {
        d0.f_2.R0(result);
        Set mimeTypes = UpdateManager.apkMimeTypes;
        MainActivity mainActivity = this.activity;
        Context applicationContext = mainActivity.getApplicationContext();
        f2.h.d(applicationContext, "getApplicationContext(...)");
        Context context = applicationContext.getApplicationContext();
        f2.h.b(context);
        // S1.j_2.m0 picks one network from the list, which the bound client then uses.
        w2.q_2 client = NetworkSelector.createBoundClient((Network) S1.j_2.m0(new NetworkSelector(context).findPhysicalNetworks()));
        // RetryPolicy and ResponseHandler are both built with 2, and the handler shares the same
        // bound client as the manager.
        RetryPolicy retryPolicy = new RetryPolicy(2);
        ResponseHandler responseHandler = new ResponseHandler(2, client);
        return new UpdateManager(context, retryPolicy, responseHandler, client);
    }
}
