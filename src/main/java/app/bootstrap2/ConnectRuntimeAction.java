/*
 * Re-registers the device with the service as a coroutine body, using the recovery context held by
 * ConnectionManager. It first requires an active session and a recovery context. It then builds
 * one OkHttp client bound to the first physical network and tries each API base in order,
 * returning the first successful register result. Cancellation, non-retryable client errors and
 * non-I/O failures end the loop at once, while retryable, server or I/O errors move on to the next
 * base. The bound client is shut down whatever the outcome.
 */
package app.bootstrap2;

import android.content.Context;
import android.net.Network;

import app.bootstrap.ApiClient;
import app.bootstrap.ClientInfo;
import app.bootstrap.DsApiException;
import app.bootstrap.InstallationCredentialStore;
import app.bootstrap.NetworkSelector;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CancellationException;

public final class ConnectRuntimeAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ConnectionManager owner;

    public ConnectRuntimeAction(ConnectionManager connectionManager, Continuation continuation) {
        super(2, continuation);
        this.owner = connectionManager;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance for the given completion and runs it at once with Unit as the
        // starting value; the scope argument is only cast and is not kept.
        return ((ConnectRuntimeAction) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new ConnectRuntimeAction(this.owner, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        try {
            // Rethrows straight away if the coroutine was resumed with a failure.
            ResultKt.throwOnFailure(obj);
            // Both preconditions are checked before any network work, so a missing session or
            // recovery context fails without opening a client.
            if (this.owner.activeSession.get() == null) {
                throw new IllegalStateException("运行环境尚未初始化");
            }
            RecoveryContext recoveryContext = this.owner.activeRoute;
            if (recoveryContext == null) {
                throw new IllegalStateException("设备恢复信息尚未准备好");
            }
            Context appContext = this.owner.getAppContext();
            Intrinsics.checkNotNullExpressionValue(appContext, "access$getAppContext$p(...)");
            // first throws NoSuchElementException when no physical network is found; this happens
            // before the inner try, so no client exists yet to shut down.
            OkHttpClient boundClient = NetworkSelector.createBoundClient((Network) CollectionsKt.first(new NetworkSelector(appContext).findPhysicalNetworks()));
            try {
                Iterator it = recoveryContext.apiBases.iterator();
                Throwable lastError = null;
                while (it.hasNext()) {
                    String apiBase = (String) it.next();
                    try {
                        ConnectionManager connectionManager = this.owner;
                        InstallationCredentialStore credentialStore = connectionManager.credentialStore;
                        Context context = connectionManager.getAppContext();
                        Intrinsics.checkNotNullExpressionValue(context, "access$getAppContext$p(...)");
                        Set trustedProbeHosts = recoveryContext.trustedProbeHosts;
                        // Returns on the first base whose register call completes, and the
                        // remaining bases are not tried.
                        return new ApiClient(apiBase, boundClient, credentialStore, context, trustedProbeHosts).register(recoveryContext.deviceId, ClientInfo.clientVersion(), null);
                    } catch (Throwable error) {
                        if (error instanceof CancellationException) {
                            throw error;
                        }
                        if (error instanceof DsApiException) {
                            DsApiException apiError = (DsApiException) error;
                            // A DsApiException ends the loop only when it is non-retryable and its
                            // code is below 500. For example, a non-retryable 403 is thrown, while
                            // a 503 or any retryable error falls through to the next base.
                            if (!apiError.retryable && apiError.code < 500) {
                                throw error;
                            }
                        } else if (!(error instanceof IOException)) {
                            throw error;
                        }
                        // Only the most recent recoverable error is kept, to serve as the cause of
                        // the final IOException.
                        lastError = error;
                    }
                }
                // Reached when every base failed with a recoverable error, or when apiBases is
                // empty, in which case the cause is null.
                throw new IOException("无法连接快播服务", lastError);
            } finally {
                // Runs on success, on an early throw and on exhaustion alike, so the bound client
                // is closed before this call ends.
                ConnectionManager.shutdownClient(boundClient);
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable, checked or not, without wrapping it.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable leaves unchanged and the declared
        // RuntimeException return is never produced.
        throw (T) thrown;
    }
}
