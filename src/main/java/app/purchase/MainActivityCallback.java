package app.purchase;

import org.vellevia.ds.MainActivity;

/**
 * Callback whose classId picks the action: 0 to 2 refresh the activity's pending state, any other
 * value calls e on the held object.
 */
public final class MainActivityCallback extends f2.g_2 implements e2.a_2 {
    public final int classId;

    public MainActivityCallback(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        super(i, obj, cls, str, str2, i2);
        this.classId = i3;
    }

    @Override
    public final Object b() {
        switch (this.classId) {
            case 0:
                MainActivity.refreshPendingState((MainActivity) this.m);
                return R1.i.a;
            case 1:
                MainActivity.refreshPendingState((MainActivity) this.m);
                return R1.i.a;
            case 2:
                MainActivity.refreshPendingState((MainActivity) this.m);
                return R1.i.a;
            case 3:
                ((a.w_2) this.m).e();
                return R1.i.a;
            default:
                ((a.w_2) this.m).e();
                return R1.i.a;
        }
    }
}
