package time

/** The device-proof holder's clock (kind 1): the time in whole seconds. */
class SecondsClock(private val kind: Int) : () -> Long {
    /**
     * Integer division truncates: 1999 ms gives 1 s.
     */
    override fun invoke(): Long = System.currentTimeMillis() / 1000L
}
