/*
 * Posts a session request with the video id and lease version 1, accepting only status 201. It
 * then checks the response fields in a fixed order, and each failed check throws an
 * IllegalArgumentException with its own message. The checks cover preview length, remaining
 * preview time, the lease version against the entitled flag, and lease length and presence. Only
 * when every check passes are the response fields and its parsed "video" object packed into a
 * PlaybackSession. Checked JSON exceptions for missing fields pass through sneakyThrow unchanged.
 */
package app.purchase;

import org.json.JSONObject;
import org.vellevia.ds.MainActivity;

import app.bootstrap.ApiClient;
import app.bootstrap.PlaybackSession;
import app.bootstrap.Video;
import app.bootstrap2.RuntimeState;
import app.coroutine.AbstractLambda;
import app.log.CoroutineHelpers;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that opens a playback session for a video and validates the preview lease fields
 * before building a PlaybackSession.
 */
public final class PreviewSessionLoader extends AbstractLambda implements Function2 {
    public final MainActivity activity;
    public final Video video;

    public PreviewSessionLoader(MainActivity mainActivity, Video video, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.video = video;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((PreviewSessionLoader) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // app.coroutine.AbstractLambda
    public final Continuation create(Continuation continuation, Object obj) {
        return new PreviewSessionLoader(this.activity, this.video, continuation);
    }

    @Override // app.coroutine.AbstractLambda
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineHelpers.throwOnFailure(obj);
            RuntimeState runtimeState = this.activity.userState;
            // i is later used as the result of the lease-presence check, where 0 means invalid.
            int i = 0;
            if (runtimeState != null) {
                int i2 = this.video.id;
                ApiClient apiClient = runtimeState.api;
                JSONObject put = new JSONObject().put("videoId", i2).put("previewLeaseVersion", 1);
                Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                // 201 is the only status passed as accepted.
                JSONObject postJsonAccepting = apiClient.postJson("/v1/playback/sessions", put, CoroutineHelpers.acceptedStatuses(201));
                boolean z = postJsonAccepting.getBoolean("entitled");
                int i3 = postJsonAccepting.getInt("previewSeconds");
                // previewSeconds must be in 1..3600. For example, 0 or 3601 fails with the
                // preview-length error.
                if (1 <= i3 && i3 < 3601) {
                    int i4 = postJsonAccepting.getInt("previewRemaining");
                    // previewRemaining must be in 0..previewSeconds. For example, 30 of 60 passes
                    // and 61 of 60 fails.
                    if (i4 >= 0 && i4 <= i3) {
                        int i5 = postJsonAccepting.getInt("previewLeaseVersion");
                        // An entitled response must report version 0, and a non-entitled one
                        // version 1. Any other pairing raises its own error.
                        if (z ? i5 == 0 : i5 == 1) {
                            String string = CoroutineHelpers.getString(postJsonAccepting, "sessionId");
                            String string2 = CoroutineHelpers.getString(postJsonAccepting, "manifestUrl");
                            // The backup URL is optional here, unlike sessionId and manifestUrl,
                            // which are read through getString.
                            String optString = postJsonAccepting.optString("manifestBackupUrl");
                            Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                            int i6 = postJsonAccepting.getInt("heartbeatSeconds");
                            int i7 = postJsonAccepting.getInt("leaseSeconds");
                            // leaseSeconds must be in 0..3600 and no larger than previewRemaining.
                            // For example, remaining 20 with lease 30 fails.
                            if (i7 >= 0 && i7 < 3601 && i7 <= i4) {
                                // Entitled sessions carry no lease; otherwise a lease exists exactly when preview time remains.
                                if (z ? i7 == 0 : (i4 == 0) == (i7 == 0)) {
                                    i = 1;
                                }
                                // Trace for the non-entitled case: remaining 20 with lease 20
                                // passes, remaining 0 with lease 0 passes, and remaining 20 with
                                // lease 0 fails with the lease-state error.
                                if (i != 0) {
                                    JSONObject jSONObject = postJsonAccepting.getJSONObject("video");
                                    Intrinsics.checkNotNullExpressionValue(jSONObject, "getJSONObject(...)");
                                    // Argument order is sessionId, manifest URL, backup URL,
                                    // entitled, previewSeconds, previewRemaining,
                                    // heartbeatSeconds, version, leaseSeconds and the parsed
                                    // video.
                                    return new PlaybackSession(string, string2, optString, z, i3, i4, i6, i5, i7, ApiClient.parseVideo(jSONObject));
                                }
                                throw new IllegalArgumentException("试看租约状态无效");
                            }
                            throw new IllegalArgumentException("试看租约无效");
                        }
                        throw new IllegalArgumentException("服务端暂不支持安全试看，请稍后重试");
                    }
                    throw new IllegalArgumentException("试看余额无效");
                }
                throw new IllegalArgumentException("试看时长无效");
            }
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        } catch (Throwable th) {
            // Lets checked exceptions escape invokeSuspend without a throws clause.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSON errors) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
