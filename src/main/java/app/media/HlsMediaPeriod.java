package app.media;

import androidx.media3.exoplayer.source.TrackGroupArray;

/**
 * The state of media3's HlsMediaPeriod that ListenerHolder's HLS kind reads and writes (the library
 * keeps that class package-private): its sample wrappers, how many are still preparing, the track
 * groups merged once all are prepared, and the callback it reports to.
 */
public final class HlsMediaPeriod {
    public final HlsSampleStreamWrapper[] wrappers;
    public final Callback callback;
    public int pendingCount;
    /**
     * Null until every wrapper is prepared and their groups are merged.
     */
    public TrackGroupArray trackGroups;

    public HlsMediaPeriod(HlsSampleStreamWrapper[] wrappers, Callback callback) {
        this.wrappers = wrappers;
        this.callback = callback;
        // Starts at the wrapper count; with an empty array it is already 0.
        this.pendingCount = wrappers.length;
    }

    /** What the period tells its player: it is prepared, or it wants to load more. */
    public interface Callback {
        void onPrepared(HlsMediaPeriod period);

        void onContinueLoading(HlsMediaPeriod period);
    }
}
