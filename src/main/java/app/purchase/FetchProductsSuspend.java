/*
 * Coroutine body that fetches the payment product list from /v1/payments/products and maps each
 * entry to a Product built from type, name and price. The body has no suspension points, so
 * invoke() and the Function2 invoke both run it straight through on the calling thread and return
 * the list.
 */
package app.purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

import app.bootstrap.Product;
import app.bootstrap2.RuntimeState;
import app.collect.CollectionUtils;
import app.bootstrap.AppLogger;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import app.coroutine.AbstractLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class FetchProductsSuspend extends AbstractLambda implements Function2 {
    public final MainActivity activity;

    public FetchProductsSuspend(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    /** Loads the products at once (blocking; callers run it on the IO dispatcher). */
    @SuppressWarnings("unchecked")
    public final List<Product> invoke() {
        return (List<Product>) invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        // Builds a fresh instance bound to the given continuation, then runs its body once with
        // Unit as the resumed value.
        return ((FetchProductsSuspend) create((Continuation) obj2, coroutineScope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Continuation continuation, Object obj) {
        return new FetchProductsSuspend(this.activity, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            RuntimeState runtimeState = this.activity.userState;
            if (runtimeState != null) {
                // getJSONArray throws a JSONException when "products" is missing or not an array;
                // an empty array yields an empty list.
                JSONArray products = runtimeState.api.getJson("/v1/payments/products").getJSONArray("products");
                Intrinsics.checkNotNullExpressionValue(products, "getJSONArray(...)");
                ArrayList<JSONObject> objects = AppLogger.toObjectList(products);
                // Presized to the object count.
                ArrayList plans = new ArrayList(CollectionUtils.collectionSizeOrDefault(objects));
                for (JSONObject product : objects) {
                    // getDouble fails on a missing or non-numeric price, so one bad entry fails
                    // the whole load.
                    plans.add(new Product(AppLogger.requireString(product, "type"), AppLogger.requireString(product, "name"), product.getDouble("price")));
                }
                return plans;
            }
            // A null userState throws UninitializedPropertyAccessException naming state.
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
