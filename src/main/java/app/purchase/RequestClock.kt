package app.purchase

/**
 * The activity's request generation (`MainActivity.clock`): a task takes `millis` when it starts and, when it
 * ends, shows its result only while `isCurrent` still holds; `advance()` makes every running task stale.
 */
class RequestClock {
    @JvmField var millis: Long = System.currentTimeMillis()

    fun isCurrent(token: Long): Boolean = token == millis

    fun advance() {
        // Always moves forward, even when the wall clock goes back, e.g. millis 1000 with a clock
        // of 900 gives 1001.
        millis = maxOf(millis + 1, System.currentTimeMillis())
    }
}
