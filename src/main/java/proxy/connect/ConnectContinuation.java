/*
 * Holds the suspended state of ProxyConnection.startCore between resumptions: the resume label,
 * saved locals and the result delivered on resumption. When resumed, it re-enters startCore with
 * itself so the call continues from the saved label.
 */
package proxy.connect;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConnectContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public ProxyConnection service;
    public Object savedArgument;
    public Object savedValue;
    public final ProxyConnection owner;
    public long sequence;

    public ConnectContinuation(ProxyConnection owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this continuation as already running, following the Kotlin
        // coroutine state-machine convention.
        this.label |= Integer.MIN_VALUE;
        return this.owner.startCore(null, 0L, this);
    }
}
