package app.purchase;

import org.vellevia.ds.MainActivity;

/**
 * Callback whose classId picks the action: 0 to 2 refresh the activity's pending state, any other
 * value calls e on the held object.
 */
public final class MainActivityCallback extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public final int classId;

    public MainActivityCallback(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        super(i, obj, cls, str, str2, i2);
        this.classId = i3;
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
