package g

import A0.f_2
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter

/**
 * R8-merged animator listeners chosen by kind. Kind 2 ends an action mode's fade-out: the mode view is
 * hidden and cleared, its popup dismissed, and the delegate's insets asked again.
 */
class r_2(private val kind: Int, private val target: Any) : ViewPropertyAnimatorListenerAdapter() {
    override fun onAnimationEnd(view: View) {
        val delegate = (target as f_2).n as z_2
        val modeView = delegate.G_3
        modeView.visibility = View.GONE
        val popup = delegate.H
        if (popup != null) {
            popup.dismiss()
        } else if (modeView.parent is View) {
            ViewCompat.requestApplyInsets(modeView.parent as View)
        }
        modeView.killMode()
        delegate.J?.setListener(null)
        delegate.J = null
        ViewCompat.requestApplyInsets(delegate.L)
    }
}
