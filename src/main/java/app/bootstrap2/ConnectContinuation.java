package app.bootstrap2;

import app.coroutine.AbstractContinuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.jvm.internal.Ref;

import okhttp3.OkHttpClient;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Saved locals and resume label for the suspended runDeviceActivation call.
 */
public final class ConnectContinuation extends ContinuationImpl {
    public ConnectionManager owner;
    public List apiBases;
    public Set trustedProbeHosts;
    public Ref.ObjectRef probeResult;
    public Iterator iterator;
    public OkHttpClient client;
    public int index;
    public int attempts;
    public Object result;
    public int label;
    public final ConnectionManager outer;

    public ConnectContinuation(ConnectionManager connectionManager, AbstractContinuation abstractContinuation) {
        super(abstractContinuation);
        this.outer = connectionManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit tells runDeviceActivation this is a resumption, not a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.outer.runDeviceActivation(null, null, this);
    }
}
