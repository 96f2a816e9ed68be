package app.purchase;

import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

import app.bootstrap.ApiClient;
import app.bootstrap.Video;
import app.bootstrap2.RuntimeState;

/**
 * Coroutine body that creates a share for the given video.
 */
public final class ShareVideoContinuation extends X1.g_2 implements e2.p_2 {
    public final MainActivity activity;
    public final Video request;

    public ShareVideoContinuation(MainActivity mainActivity, Video video, V1.d_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.request = video;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((ShareVideoContinuation) h((V1.d_2) continuation, scope)).j(R1.i.a);
    }

    @Override
    public final V1.d_2 h(V1.d_2 continuation, Object value) {
        return new ShareVideoContinuation(this.activity, this.request, continuation);
    }

    @Override
    public final Object j(Object obj) {
        try {
            d0.f_2.R0(obj);
            RuntimeState state = this.activity.userState;
            if (state == null) {
                f2.h.i("state");
                throw null;
            }
            int videoId = this.request.id;
            ApiClient api = state.api;
            // The video id is sent unchecked here, unlike the redeem path.
            JSONObject object = new JSONObject().put("videoId", videoId);
            // The share endpoint answers 201 Created on success.
            return ApiClient.parseShare(api.request("/v1/shares", object, d0.f_2.N0(201)));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
