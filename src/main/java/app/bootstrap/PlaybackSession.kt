package app.bootstrap

/**
 * A playback session (POST /v1/playback/sessions): its id, media URLs, whether the account owns the
 * video (entitled), the preview window and what is left of it (seconds), the heartbeat interval, the
 * preview lease version and the lease granted now (seconds; 0 when entitled).
 */
data class PlaybackSession(
    @JvmField val sessionId: String,
    @JvmField val manifestUrl: String,
    @JvmField val manifestBackupUrl: String,
    @JvmField val entitled: Boolean,
    @JvmField val previewSeconds: Int,
    @JvmField val previewRemaining: Int,
    @JvmField val heartbeatSeconds: Int,
    @JvmField val previewLeaseVersion: Int,
    @JvmField val leaseSeconds: Int,
    @JvmField val video: Video,
) {
    /** A payment that could not start may be retried by loading the session again while the video is not owned. */
    @JvmField val pending: Boolean = !entitled
    /**
     * Body properties: set from entitled at construction and outside the data class's equals,
     * hashCode, toString and copy.
     */
    @JvmField val retryable: Boolean = !entitled
}
