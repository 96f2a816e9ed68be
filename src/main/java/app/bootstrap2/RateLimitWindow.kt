package app.bootstrap2

/**
 * A sliding-window limit: at most [limit] entries (times in milliseconds) within [windowMillis].
 * Users synchronize on the instance around [entries].
 */
class RateLimitWindow {
    var windowMillis: Long = 0L
    var limit: Int = 0
    /**
     * A var, so the deque can be replaced; callers lock the instance, not the deque.
     */
    var entries: ArrayDeque<Long> = ArrayDeque()
}
