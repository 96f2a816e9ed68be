/*
 * A base for continuations on the coroutine runtime that keeps the completion's context and the
 * intercepted continuation. getContext requires that a completion was given at construction.
 * releaseIntercepted hands any intercepted wrapper back to the context's interceptor and then
 * marks the slot as completed.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class AbstractContinuation extends BaseContinuationImpl {
    public transient Continuation intercepted;
    public final CoroutineContext context;

    public AbstractContinuation(Continuation continuation) {
        super(continuation);
        // Null when the continuation is built without a completion, in which case getContext fails
        // its not-null check.
        this.context = continuation != null ? continuation.getContext() : null;
    }

    @Override
    public final CoroutineContext getContext() {
        CoroutineContext coroutineContext = this.context;
        Intrinsics.checkNotNull(coroutineContext);
        return coroutineContext;
    }

    @Override
    public final void releaseIntercepted() {
        Continuation continuation = this.intercepted;
        // Nothing is handed back when no interception has happened or when the continuation
        // intercepted itself.
        if (continuation != null && continuation != this) {
            CoroutineContext coroutineContext = this.context;
            Intrinsics.checkNotNull(coroutineContext);
            CoroutineContext.Element element = coroutineContext.get(ContinuationInterceptor.Key);
            // Once an intercepted continuation exists, the context must hold a
            // ContinuationInterceptor, otherwise this check fails.
            Intrinsics.checkNotNull(element);
            ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) element;
            // The interceptor waits until the reusable continuation is no longer claimed, then
            // detaches it (kotlinx's DispatchedContinuation keeps that state private).
            continuationInterceptor.releaseInterceptedContinuation(continuation);
        }
        // Marks the continuation as released, so the slot no longer refers to the dispatched
        // wrapper.
        this.intercepted = CompletedContinuation.INSTANCE;
    }
}
