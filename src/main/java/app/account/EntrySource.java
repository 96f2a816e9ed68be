package app.account;

/**
 * Where an account or share flow was opened from. A login or bind opened from a video's paywall
 * sends the open video's id.
 */
public enum EntrySource {
    MINE,
    /**
     * The open video's id is sent only for this source.
     */
    PAYWALL
}
