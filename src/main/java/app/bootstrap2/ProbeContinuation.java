/*
 * Carries the suspended state of ConnectionManager.connectDirect between resumptions, including
 * two RuntimeState slots that stay live across suspension.
 */
package app.bootstrap2;

import app.coroutine.AbstractContinuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved locals and resume label for the suspended connectDirect call.
 */
public final class ProbeContinuation extends ContinuationImpl {
    public ConnectionManager owner;
    public RuntimeState probe;
    public RuntimeState fallback;
    public Object result;
    public int label;
    public final ConnectionManager outer;

    public ProbeContinuation(ConnectionManager connectionManager, AbstractContinuation abstractContinuation) {
        super(abstractContinuation);
        this.outer = connectionManager;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumption, so connectDirect reads its state from this object
        // rather than from the null and false arguments passed below.
        this.label |= Integer.MIN_VALUE;
        return this.outer.connectDirect(null, null, null, null, null, null, false, this);
    }
}
