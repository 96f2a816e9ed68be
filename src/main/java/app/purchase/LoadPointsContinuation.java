package app.purchase;

import org.vellevia.ds.MainActivity;

import app.bootstrap2.RuntimeState;

/**
 * Coroutine body that fetches a video by the id passed in, despite the class name.
 */
public final class LoadPointsContinuation extends X1.g_2 implements e2.p_2 {
    public final MainActivity activity;
    public final int videoId;

    public LoadPointsContinuation(MainActivity mainActivity, int i, V1.d_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.videoId = i;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((LoadPointsContinuation) h((V1.d_2) continuation, scope)).j(R1.i.a);
    }

    @Override
    public final V1.d_2 h(V1.d_2 continuation, Object value) {
        return new LoadPointsContinuation(this.activity, this.videoId, continuation);
    }

    @Override
    public final Object j(Object obj) {
        d0.f_2.R0(obj);
        RuntimeState state = this.activity.userState;
        // Fails if the user state has not been set yet.
        if (state == null) {
            f2.h.i("state");
            throw null;
        }
        int id = this.videoId;
        return state.api.getVideo(id);
    }
}
