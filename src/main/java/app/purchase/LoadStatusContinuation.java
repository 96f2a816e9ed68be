package app.purchase;

import org.vellevia.ds.MainActivity;

import app.bootstrap2.RuntimeState;

/**
 * Coroutine body that fetches the user profile.
 */
public final class LoadStatusContinuation extends X1.g_2 implements e2.p_2 {
    public final MainActivity activity;

    public LoadStatusContinuation(MainActivity mainActivity, V1.d_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((LoadStatusContinuation) h((V1.d_2) continuation, scope)).j(R1.i.a);
    }

    @Override
    public final V1.d_2 h(V1.d_2 continuation, Object value) {
        return new LoadStatusContinuation(this.activity, continuation);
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
        return state.api.fetchProfile();
    }
}
