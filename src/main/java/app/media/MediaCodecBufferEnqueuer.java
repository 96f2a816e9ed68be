package app.media;

import android.os.Bundle;

import androidx.media3.decoder.CryptoInfo;

/**
 * How a MediaCodec's input is queued, as media3's MediaCodecBufferEnqueuer has it; the library keeps
 * that interface package-private, so ListenerHolder's synchronous enqueuer kind implements this one.
 */
public interface MediaCodecBufferEnqueuer {
    /**
     * presentationTimeUs is in microseconds; flags are MediaCodec buffer flags.
     */
    void queueInput(int index, int size, long presentationTimeUs, int flags);

    /**
     * For encrypted samples; info describes how the buffer is encrypted.
     */
    void queueSecureInput(int index, CryptoInfo info, long presentationTimeUs, int flags);

    void setParameters(Bundle parameters);

    void flush();

    void start();

    void shutdown();

    void awaitQueueing();
}
