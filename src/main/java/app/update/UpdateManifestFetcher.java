/*
 * A coroutine lambda that downloads and checks the update manifest, then reports whether a newer
 * version exists. It builds the manifest URL from the manager's download base and makes a blocking
 * OkHttp call. It requires status 200, a matching response address and an accepted media type, and
 * reads at most 65536 bytes. Those bytes are decoded as strict UTF-8 and passed to the manifest
 * verifier. The resulting UpdateInfo has its APK URL resolved against the base, and its
 * versionCode is compared with the installed one. Any throwable, checked or not, leaves through
 * rethrow.
 */
package app.update;

import app.coroutine.AbstractLambda;

import okhttp3.Call;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import release.ApkUrlResolver;

import kotlin.io.CloseableKt;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.ResponseBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.HttpUrl.Builder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public final class UpdateManifestFetcher extends AbstractLambda implements Function2 {

    public final UpdateManager manager;

    public UpdateManifestFetcher(UpdateManager updateManager, Continuation continuation) {
        super(continuation);
        this.manager = updateManager;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        // Creates a fresh instance for the given completion and runs it at once, with Unit as the
        // resumed value.
        return ((UpdateManifestFetcher) create((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new UpdateManifestFetcher(this.manager, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            UpdateManager updateManager = this.manager;
            ResultKt.throwOnFailure(obj);
            String baseUrlText = updateManager.downloadBase.invoke();
            // HttpUrl.get throws IllegalArgumentException on a malformed base, and that failure
            // reaches rethrow like any other.
            HttpUrl baseUrl = HttpUrl.get(baseUrlText);
            OkHttpClient httpClient = updateManager.buildHttpClient();
            Builder urlBuilder = baseUrl.newBuilder();
            // Path segments are appended in order, giving base/download/kuaibo-release.json.
            urlBuilder.addPathSegment("download");
            urlBuilder.addPathSegment("kuaibo-release.json");
            HttpUrl manifestUrl = urlBuilder.build();
            Call call = httpClient.newCall(UpdateManager.buildRequest(updateManager, manifestUrl, "application/json", null));
            // execute blocks the calling thread until the response headers arrive.
            Response response = call.execute();
            UpdateInfo updateInfo;
            try {
                int code = response.code();
                // OkHttp's response request is the final one after any redirects, so this is the
                // address actually reached.
                HttpUrl responseUrl = response.request().url();
                if (code != 200) {
                    throw new IllegalArgumentException(("更新服务返回 HTTP " + code).toString());
                }
                UpdateManager.verifyResponseAddress(updateManager, responseUrl, manifestUrl);
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("更新清单为空");
                }
                UpdateManager.checkManifestMediaType(updateManager, body.contentType());
                long contentLength = body.contentLength();
                // -1 means the length is unknown; the read loop still caps the size.
                if (-1 > contentLength || contentLength >= 65537) {
                    throw new IllegalArgumentException("更新清单过大");
                }
                InputStream inputStream = body.byteStream();
                byte[] byteArray;
                try {
                    // Math.min(65536, 4096) starts the buffer at 4096 bytes, and it grows as data
                    // arrives.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.min(65536, 4096));
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        // The check runs before each write, so a body of exactly 65536 bytes
                        // passes and one more byte throws, even when no length was declared.
                        if (byteArrayOutputStream.size() + read > 65536) {
                            throw new IllegalArgumentException("响应内容过大");
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                    byteArray = byteArrayOutputStream.toByteArray();
                    Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(inputStream, th);
                    }
                }
                CloseableKt.closeFinally(inputStream, null);
                UpdateManifestVerifier verifier = updateManager.getManifestVerifier();
                // REPORT makes malformed or unmappable bytes throw CharacterCodingException
                // instead of being replaced with U+FFFD.
                CharsetDecoder decoder = Charsets.UTF_8.newDecoder();
                CodingErrorAction codingErrorAction = CodingErrorAction.REPORT;
                updateInfo = verifier.parseManifest(decoder.onMalformedInput(codingErrorAction).onUnmappableCharacter(codingErrorAction).decode(ByteBuffer.wrap(byteArray)).toString());
            } catch (Throwable th2) {
                try {
                    throw th2;
                } finally {
                    CloseableKt.closeFinally(response, th2);
                }
            }
            CloseableKt.closeFinally(response, null);
            ApkUrlResolver.resolve(baseUrl, updateInfo);
            long currentVersionCode = updateManager.getCurrentVersionCode();
            // A manifest versionCode equal to the installed one counts as up to date: with 42
            // installed, 42 gives UpToDate and 43 gives UpdateAvailable.
            return updateInfo.versionCode <= currentVersionCode ? UpToDate.INSTANCE : new UpdateAvailable(updateInfo);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged and no value is
        // ever returned.
        throw (T) thrown;
    }
}
