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

    @Override
    public final String toString() {
        // A lambda with no completion is an unbound template, so it renders via reflection instead
        // of as a continuation.
        if (getCompletion() == null) {
            String strRenderLambdaToString = Reflection.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(strRenderLambdaToString, "renderLambdaToString(...)");
            return strRenderLambdaToString;
        }
        return super.toString();
    }
}
