package P2

/** R8-merged clock lambdas chosen by kind; kind 1, the device-proof holder's clock, gives the time in whole seconds. */
class u_2(private val kind: Int) : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis() / 1000L
}
