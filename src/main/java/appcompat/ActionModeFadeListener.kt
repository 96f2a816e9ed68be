package appcompat

import shared.MergedHolder
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter

/**
 * Ends an action mode's fade-out (kind 2): the mode view is hidden and cleared, its popup dismissed,
 * and the delegate's insets asked again.
 */
class ActionModeFadeListener(private val kind: Int, private val target: Any) : ViewPropertyAnimatorListenerAdapter() {
    override fun onAnimationEnd(view: View) {
        // target must be a MergedHolder whose n is an ActionModeState, or these casts throw.
        val delegate = (target as MergedHolder).n as ActionModeState
        val modeView = delegate.actionModeView
        modeView.visibility = View.GONE
        val popup = delegate.actionModePopup
        // The parent's insets are asked only when there is no popup.
        if (popup != null) {
            popup.dismiss()
        } else if (modeView.parent is View) {
            ViewCompat.requestApplyInsets(modeView.parent as View)
        }
        modeView.killMode()
        // The listener is detached before the animator is dropped, so this end step can't fire
        // again from it.
        delegate.fadeAnim?.setListener(null)
        delegate.fadeAnim = null
        ViewCompat.requestApplyInsets(delegate.subDecor)
    }
}
