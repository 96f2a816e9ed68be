package app.purchase;

import org.vellevia.ds.MainActivity;

import app.bootstrap.Video;
import app.bootstrap2.RuntimeState;

/**
 * Coroutine body that fetches one video by the id of the given Video.
 */
public final class LoadVideoContinuation extends X1.g_2 implements e2.p_2 {
    public final MainActivity activity;
    public final Video request;

    public LoadVideoContinuation(MainActivity mainActivity, Video video, V1.d_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.request = video;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((LoadVideoContinuation) h((V1.d_2) continuation, scope)).j(R1.i.a);
    }

    @Override
    public final V1.d_2 h(V1.d_2 continuation, Object value) {
        return new LoadVideoContinuation(this.activity, this.request, continuation);
    }

    @Override
    public final Object j(Object obj) {
        d0.f_2.R0(obj);
        RuntimeState state = this.activity.userState;
        // Fails if the activity's user state has not been set yet.
        if (state == null) {
            f2.h.i("state");
            throw null;
        }
        int id = this.request.id;
        return state.api.getVideo(id);
    }
}
