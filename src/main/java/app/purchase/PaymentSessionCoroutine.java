package app.purchase;

import app.bootstrap.ApiClient;
import app.bootstrap.AuthMode;
import app.bootstrap.OrderInfo;
import app.bootstrap.PaymentSession;
import app.bootstrap2.RuntimeState;
import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

/**
 * Coroutine body that creates a payment session for one video, plan and channel, and returns a
 * PaymentSession.
 */
public final class PaymentSessionCoroutine extends X1.g_2 implements e2.p_2 {
    public final MainActivity activity;
    public final int videoId;
    public final OrderInfo plan;
    public final AuthMode channel;

    public PaymentSessionCoroutine(MainActivity activity, int videoId, OrderInfo plan, AuthMode channel, V1.d_2 completion) {
        super(completion);
        this.activity = activity;
        this.videoId = videoId;
        this.plan = plan;
        this.channel = channel;
    }

    @Override
    public final Object f(Object o, Object o1) {
        o2.q_2 completion = (o2.q_2) o;
        return ((PaymentSessionCoroutine) h((V1.d_2) o1, completion)).j(R1.i.a);
    }

    @Override
    public final V1.d_2 h(V1.d_2 obj, Object obj2) {
        return new PaymentSessionCoroutine(this.activity, this.videoId, this.plan, this.channel, obj);
    }

    @Override
    public final Object j(Object result) {
        try {
            d0.f_2.R0(result);
            RuntimeState runtimeState = this.activity.userState;
            // A missing userState fails through f2.h.i before any request is made.
            if (runtimeState == null) {
                f2.h.i("state");
                throw null;
            }
            String productType = this.plan.productType;
            int channelId = this.channel.channelId;
            Integer boxedChannelId = new Integer(channelId);
            ApiClient api = runtimeState.api;
            JSONObject body = new JSONObject().put("videoId", this.videoId);
            // productType is sent only when it is non-null and m2.h.P is false for it; videoId and
            // channelId are always sent.
            if (productType != null && !m2.h.P(productType)) {
                body.put("productType", productType);
            }
            body.put("channelId", boxedChannelId.intValue());
            // The post is given 201 through d0.f_2.N0 as its status argument.
            JSONObject response = api.post("/v1/payments/sessions", body, d0.f_2.N0(201));
            // JSONObject.getLong throws JSONException when expiresAt is missing or not numeric,
            // and that exception is passed on unchanged by sneakyThrow.
            return new PaymentSession(d0.f_2.g(response, "sessionId"), d0.f_2.g(response, "purchaseUrl"),
                    response.getLong("expiresAt"));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
