package app.purchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

import app.bootstrap.OrderInfo;
import app.bootstrap2.RuntimeState;
import app.collections.CollectionUtils;
import app.common.AppLogger;
import app.concurrent.CoroutineScope;
import V1.Continuation;
import app.coroutine.AbstractLambda;
import app.functions.Function2;
import app.intrinsics.Intrinsics;
import app.lang.Unit;

/**
 * Coroutine body that loads the product list from the payments endpoint.
 */
public final class FetchProductsSuspend extends AbstractLambda implements Function2 {
    public final MainActivity activity;

    public FetchProductsSuspend(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override // app.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        return ((FetchProductsSuspend) create((Continuation) obj2, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Continuation continuation, Object obj) {
        return new FetchProductsSuspend(this.activity, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object result) {
        try {
            AppLogger.throwOnFailure(result);
            RuntimeState runtimeState = this.activity.userState;
            if (runtimeState != null) {
                // The response must contain a products array; if the key is missing, getJSONArray
                // throws.
                JSONArray jSONArray = runtimeState.api.getJson("/v1/payments/products").getJSONArray("products");
                Intrinsics.checkNotNullExpressionValue(jSONArray, "getJSONArray(...)");
                ArrayList<JSONObject> arrayList = AppLogger.toList(jSONArray);
                ArrayList arrayList2 = new ArrayList(CollectionUtils.capacityOf(arrayList));
                for (JSONObject jSONObject : arrayList) {
                    // Each product needs type, name and a numeric price, or the whole load fails.
                    arrayList2.add(new OrderInfo(AppLogger.stringField(jSONObject, "type"), AppLogger.stringField(jSONObject, "name"), jSONObject.getDouble("price")));
                }
                // Products keep the order of the response.
                return arrayList2;
            }
            Intrinsics.throwUninitialized("state");
            throw null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
