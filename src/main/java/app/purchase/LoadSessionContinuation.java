package app.purchase;

import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

import app.bootstrap.ApiClient;
import app.bootstrap.LinkState;
import app.bootstrap.OrderStatus;
import app.bootstrap2.RuntimeState;

/**
 * Coroutine body that fetches the current status of the linked payment session.
 */
public final class LoadSessionContinuation extends X1.g_2 implements e2.p_2 {
    public final MainActivity activity;
    public final LinkState request;

    public LoadSessionContinuation(MainActivity mainActivity, LinkState linkState, V1.d_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.request = linkState;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((LoadSessionContinuation) h((V1.d_2) continuation, scope)).j(R1.i.a);
    }

    @Override
    public final V1.d_2 h(V1.d_2 continuation, Object value) {
        return new LoadSessionContinuation(this.activity, this.request, continuation);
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
            String sessionId = this.request.sessionId;
            ApiClient api = state.api;
            // The id is validated before being appended to the path.
            ApiClient.validateSessionId(sessionId);
            JSONObject object = api.getJson("/v1/payments/sessions/".concat(sessionId));
            // Unlike PaymentSessionCheck, the reply fields are passed through unchecked: no match
            // against the requested id and no status or type whitelist.
            return new OrderStatus(d0.f_2.g(object, "sessionId"), d0.f_2.g(object, "status"), object.getBoolean("paid"),
                    d0.f_2.e(object, "productType"), object.getInt("videoId"), d0.f_2.d(object, "paidAt"));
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
