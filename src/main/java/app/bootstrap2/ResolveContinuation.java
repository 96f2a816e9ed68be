package app.bootstrap2;

import android.net.Network;

import app.bootstrap.ProxyLease;
import app.coroutine.AbstractContinuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import okhttp3.OkHttpClient;

import proxy.connect.ProxyCoreStatus;

/**
 * Saved locals and resume label for the suspended connect call; the temp slots hold values live
 * across suspension points.
 */
public final class ResolveContinuation extends ContinuationImpl {
    public int label;
    public ConnectionManager owner;
    public Object tempA;
    public Object tempB;
    public Object tempC;
    public Object tempD;
    public Object tempE;
    public Object tempF;
    public Network network;
    public ProxyLease lease;
    public ProxyCoreStatus status;
    public OkHttpClient client;
    public Object result;
    public final ConnectionManager outer;

    public ResolveContinuation(ConnectionManager connectionManager, AbstractContinuation abstractContinuation) {
        super(abstractContinuation);
        this.outer = connectionManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this as a resume of connect, which reads state from these fields.
        this.label |= Integer.MIN_VALUE;
        return this.outer.connect(null, null, this);
    }
}
