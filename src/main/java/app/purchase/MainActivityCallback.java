/*
 * Zero-argument function reference whose classId chooses the call: 0 to 2 each refresh the main
 * activity's pending state, and any higher value makes a back-pressed dispatcher update its
 * enabled callbacks. The receiver must have the matching type, or the cast in invoke throws.
 */
package app.purchase;

import org.vellevia.ds.MainActivity;

public final class MainActivityCallback extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public final int classId;

    /**
     * The first six arguments go straight to FunctionReferenceImpl, which stores the receiver that
     * invoke later reads.
     */
    public MainActivityCallback(int arity, Object receiver, Class owner, String name, String signature, int flags, int classId) {
        super(arity, receiver, owner, name, signature, flags);
        this.classId = classId;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                MainActivity.refreshPendingState((MainActivity) this.receiver);
                return kotlin.Unit.INSTANCE;
            case 1:
                MainActivity.refreshPendingState((MainActivity) this.receiver);
                return kotlin.Unit.INSTANCE;
            case 2:
                MainActivity.refreshPendingState((MainActivity) this.receiver);
                return kotlin.Unit.INSTANCE;
            case 3:
                ((backpress.BackPressedDispatcher) this.receiver).updateEnabledCallbacks();
                return kotlin.Unit.INSTANCE;
            default:
                ((backpress.BackPressedDispatcher) this.receiver).updateEnabledCallbacks();
                return kotlin.Unit.INSTANCE;
        }
    }
}
