/*
 * Builds an UpdateManager whose HTTP client is bound to a physical network found by
 * NetworkSelector. invokeSuspend does all the work without suspending. run calls it directly,
 * while invoke and create first copy the activity into a fresh instance. The same bound
 * OkHttpClient goes both to the ClientSupplier and to the UpdateManager.
 */
package app.purchase;

import android.content.Context;
import android.net.Network;

import java.util.Set;

import app.bootstrap.NetworkSelector;
import app.http.ClientSupplier;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import app.update.UpdateManager;
import org.vellevia.ds.MainActivity;

public final class NetworkClientCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public NetworkClientCoroutine(MainActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    /** Runs the body at once (it never suspends), from a caller already on the IO dispatcher. */
    public NetworkClientCoroutine(MainActivity activity) {
        this(activity, null);
    }

    public final UpdateManager run(CoroutineScope scope) {
        // Unit is passed as a successful result, so throwOnFailure lets the body proceed, and the
        // returned object is cast to UpdateManager.
        return (UpdateManager) invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        // Builds a fresh instance through create and runs it at once with Unit.
        return ((NetworkClientCoroutine) create(coroutineScope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NetworkClientCoroutine(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Set mimeTypes = UpdateManager.apkMimeTypes;
        MainActivity mainActivity = this.activity;
        Context applicationContext = mainActivity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        Context context = applicationContext.getApplicationContext();
        Intrinsics.checkNotNull(context);
        // The first physical network in the list is the one the bound client uses.
        OkHttpClient client = NetworkSelector.createBoundClient((Network) CollectionsKt.first(new NetworkSelector(context).findPhysicalNetworks()));
        // ValueSupplier and ClientSupplier are both built with 2, and the supplier shares the same
        // bound client as the manager.
        ValueSupplier downloadBase = new ValueSupplier(2);
        ClientSupplier clientSupplier = new ClientSupplier(2, client);
        // The manager receives the application context, never the activity itself.
        return new UpdateManager(context, downloadBase, clientSupplier, client);
    }
}
