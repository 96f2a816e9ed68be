package app.purchase

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.json.ActivityState

// The pay sheet's views as ActivityState kind 5 holds them (the close button, the grid of pay-method
// cards, the status / retry line), under the names the purchase code reads them by.
internal val ActivityState.primaryButton: View get() = primary as View
/**
 * These casts throw if the ActivityState holds a null or a different view type in that slot.
 */
internal val ActivityState.optionGroup: ViewGroup get() = secondary as ViewGroup
internal val ActivityState.retryView: View get() = tertiary as View

/** The checkout page for a payment session's URL (org.vellevia.ds.payment.PaymentWebActivity, extra "payment_url"). */
fun buildPaymentIntent(activity: Activity, url: String): Intent =
    Intent().setClassName(activity, "org.vellevia.ds.payment.PaymentWebActivity").putExtra("payment_url", url)

/** `MainActivity.filterState`: a created payment may still open its checkout page while the activity is started. */
class PaymentGate(private val owner: LifecycleOwner) {
    // Read on every access, so the value follows the lifecycle. STARTED and RESUMED give true.
    val enabled: Boolean get() = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
}
