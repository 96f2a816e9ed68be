/*
 * A Kotlin function object whose behaviour depends on variant. Variants 0 and 1 both decode the
 * String argument as Base64 with default flags and return the bytes. Any other variant cancels the
 * receiver, as a CancellableContinuation, using the argument as the cause, and returns Unit.
 */
package app.update;

import android.util.Base64;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuation;

import kotlin.Unit;

public final class Base64DecodeFunction extends FunctionReferenceImpl implements Function1 {
    public final int variant;

    public Base64DecodeFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant) {
        super(arity, receiver, owner, name, signature, flags);
        this.variant = variant;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                String text = (String) obj;
                Intrinsics.checkNotNullParameter(text, "p0");
                // Malformed input throws IllegalArgumentException.
                return Base64.decode(text, Base64.DEFAULT);
            case 1:
                String text2 = (String) obj;
                Intrinsics.checkNotNullParameter(text2, "p0");
                return Base64.decode(text2, Base64.DEFAULT);
            // Here the argument must be a Throwable or null, and the receiver must be the
            // continuation given at construction, or the casts throw.
            default:
                ((CancellableContinuation) this.receiver).cancel((Throwable) obj);
                return Unit.INSTANCE;
        }
    }
}
