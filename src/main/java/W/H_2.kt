package W

import A0.f_2
import android.content.Context

/**
 * The parts of a fragment manager that the lifecycle-callback dispatcher copy (A0.f_2 kind 13) reads:
 * t the host with its context m, v the parent fragment whose j() is its manager, l the manager's own
 * dispatcher. androidx.fragment keeps these package-private.
 */
class H_2(@JvmField val t: Host) {
    @JvmField var v: Parent? = null

    @JvmField val l = f_2(this)

    class Host(@JvmField val m: Context)

    class Parent(private val manager: H_2) {
        fun j(): H_2 = manager
    }
}
