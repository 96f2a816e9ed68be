package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.ReflectionFactory;

/**
 * Suspend lambda base with a fixed arity of 2, matching the Function2 lambdas built on it.
 */
public abstract class AbstractLambda extends AbstractContinuation implements FunctionBase {
    public final int arity;

    public AbstractLambda(Continuation continuation) {
        super(continuation);
        this.arity = 2;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    /**
     * create as the lambdas built on this class write it, completion first; each of them overrides
     * it, and the runtime's create(value, completion) below hands on to it.
     */
    public Continuation create(Continuation completion, Object value) {
        throw new UnsupportedOperationException("create(Continuation;Any?) has not been overridden");
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return create(completion, value);
    }

    @Override
    public final String toString() {
        // A lambda with no completion is an unbound template, so it renders via reflection instead
        // of as a continuation.
        if (getCompletion() == null) {
            String rendered = Reflection.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(rendered, "renderLambdaToString(...)");
            return rendered;
        }
        return super.toString();
    }
}
