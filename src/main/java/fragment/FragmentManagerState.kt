package fragment

import shared.MergedHolder
import android.content.Context

/**
 * The parts of a fragment manager that the lifecycle-callback dispatcher copy (shared.MergedHolder kind 13) reads:
 * the host with its context, the parent fragment whose getParentFragmentManager() is its manager, and
 * the manager's own lifecycleCallbacksDispatcher. androidx.fragment keeps these package-private.
 */
class FragmentManagerState(@JvmField val host: Host) {
    /**
     * Null when the manager has no parent fragment. Only then does getParentFragmentManager() lead
     * to an enclosing manager.
     */
    @JvmField var parent: Parent? = null

    /**
     * Built with this state as its owner, so the dispatcher copy can reach host and parent through
     * it.
     */
    @JvmField val lifecycleCallbacksDispatcher = MergedHolder(this)

    class Host(@JvmField val context: Context)

    class Parent(private val manager: FragmentManagerState) {
        fun getParentFragmentManager(): FragmentManagerState = manager
    }
}
