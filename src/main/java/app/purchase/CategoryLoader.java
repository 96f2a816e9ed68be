/*
 * Coroutine body that fetches the category list from the API and turns it into CategoryItem
 * objects. It reads the "categories" array from the /v1/categories response and converts it into a
 * list of JSONObjects. It then maps each element's integer id and its name into a new item,
 * keeping the order. Any exception, including checked JSON errors, leaves through sneakyThrow
 * unchanged, so the coroutine fails with the original cause.
 */
package app.purchase;

import java.util.ArrayList;
import java.util.Iterator;

import app.bootstrap.CategoryItem;
import app.bootstrap2.RuntimeState;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.bootstrap.AppLogger;
import app.collect.CollectionUtils;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONArray;
import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

public final class CategoryLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public CategoryLoader(MainActivity mainActivity, Continuation continuation) {
        // Arity 2 matches the Function2 shape of scope plus continuation.
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((CategoryLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new CategoryLoader(this.activity, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            RuntimeState runtimeState = this.activity.userState;
            if (runtimeState != null) {
                // getJSONArray throws if the key is missing or is not an array, so a malformed
                // response fails the load instead of giving an empty list.
                JSONArray jsonArray = runtimeState.api.getJson("/v1/categories").getJSONArray("categories");
                Intrinsics.checkNotNullExpressionValue(jsonArray, "getJSONArray(...)");
                ArrayList<? extends JSONObject> objectList = AppLogger.toObjectList(jsonArray);
                // Used only as the initial capacity of the result list.
                int size = CollectionUtils.collectionSizeOrDefault(objectList);
                ArrayList categories = new ArrayList(size);
                Iterator<? extends JSONObject> it = objectList.iterator();
                while (it.hasNext()) {
                    JSONObject element = it.next();
                    // A single element without an integer id aborts the whole load. An empty array
                    // gives an empty list.
                    int id = element.getInt("id");
                    String name = AppLogger.requireString(element, "name");
                    // CategoryItem takes the name first and the id second.
                    categories.add(new CategoryItem(name, id));
                }
                return categories;
            }
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        } catch (Throwable thrown) {
            // The catch-all lets checked JSON exceptions leave invokeSuspend without a throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSON errors) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
