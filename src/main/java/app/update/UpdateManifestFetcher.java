package app.update;

import app.coroutine.AbstractLambda;

import app.json.HttpCall;

import V1.Continuation;

import R1.Unit;

import H2.ExceptionFactory;

import a3.DelayedAction;

import d0.AppLogger;

import e2.Function2;

import f2.Intrinsics;

import m2.Encodings;

import o2.CoroutineScope;

import w2.CoreRuntime;
import w2.DownloadCall;
import w2.DownloadClient;
import w2.HttpResponse;
import w2.RequestBuilder;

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

    @Override // e2.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((UpdateManifestFetcher) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.a);
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new UpdateManifestFetcher(this.manager, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            UpdateManager updateManager = this.manager;
            AppLogger.R0(obj);
            String str = (String) updateManager.configStore.b();
            DownloadCall baseUrl = ExceptionFactory.T(str);
            DownloadClient httpClient = UpdateManager.buildHttpClient(updateManager);
            RequestBuilder urlBuilder = baseUrl.f();
            // Path segments are appended in order, giving base/download/kuaibo-release.json; the
            // third argument is each segment's length.
            urlBuilder.e("download", 0, 8, false, false);
            urlBuilder.e("kuaibo-release.json", 0, 19, false, false);
            DownloadCall manifestUrl = urlBuilder.b();
            HttpCall call = new HttpCall(httpClient, UpdateManager.buildRequest(manifestUrl, "application/json", null));
            HttpResponse response = call.e();
            UpdateInfo updateInfo;
            try {
                int code = response.o;
                DownloadCall responseUrl = (DownloadCall) response.l.b;
                if (code != 200) {
                    throw new IllegalArgumentException(("更新服务返回 HTTP " + code).toString());
                }
                // Compares the final response address with the requested address before the body
                // is trusted.
                UpdateManager.verifyResponseAddress(responseUrl, manifestUrl);
                CoreRuntime body = response.r;
                if (body == null) {
                    throw new IOException("更新清单为空");
                }
                UpdateManager.checkManifestMediaType(body.c());
                long contentLength = body.a();
                // -1 means the length is unknown; the read loop still caps the size.
                if (-1 > contentLength || contentLength >= 65537) {
                    throw new IllegalArgumentException("更新清单过大");
                }
                InputStream inputStream = body.d().p();
                byte[] byteArray;
                try {
                    // Caps the initial capacity at 4096 bytes; the whole body may reach 65536
                    // bytes.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.min(65536, 4096));
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        // Checked before writing, so a body of exactly 65536 bytes passes and one
                        // more byte fails.
                        if (byteArrayOutputStream.size() + read > 65536) {
                            throw new IllegalArgumentException("响应内容过大");
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                    byteArray = byteArrayOutputStream.toByteArray();
                    Intrinsics.d(byteArray, "toByteArray(...)");
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        // Closes the stream on failure and attaches any close error to the
                        // original throwable.
                        DelayedAction.d(inputStream, th);
                    }
                }
                DelayedAction.d(inputStream, null);
                ManifestParser parser = updateManager.base64Codec;
                CharsetDecoder decoder = Encodings.a.newDecoder();
                CodingErrorAction codingErrorAction = CodingErrorAction.REPORT;
                // Decoding reports malformed or unmappable bytes instead of replacing them, so a
                // corrupt manifest throws.
                updateInfo = parser.parse(decoder.onMalformedInput(codingErrorAction).onUnmappableCharacter(codingErrorAction).decode(ByteBuffer.wrap(byteArray)).toString());
            } catch (Throwable th2) {
                try {
                    throw th2;
                } finally {
                    DelayedAction.d(response, th2);
                }
            }
            DelayedAction.d(response, null);
            // Runs after the response is closed, with the base address and the parsed info.
            ExceptionFactory.e(baseUrl, updateInfo);
            long currentVersionCode = updateManager.getCurrentVersionCode();
            // An equal version code counts as up to date, so only a strictly higher code is
            // offered.
            return updateInfo.versionCode <= currentVersionCode ? UpToDate.INSTANCE : new UpdateAvailable(updateInfo);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
