package app.purchase;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.FunctionReferenceImpl;

import org.vellevia.ds.payment.PaymentWebActivity;

/**
 * OnBackPressedCallback whose back step is picked by classId. owner is what it acts on (the
 * payment activity for 1, a FragmentManagerState for 2).
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public FunctionReferenceImpl enabledChangedCallback;
    public int classId;
    public Object owner;
    public boolean enabled;
    public final CopyOnWriteArrayList cancellables;

    /**
     * Host-bound callbacks are created with enabled true.
     */
    public BackPressCallback(ComponentActivity host, int classId) {
        this(true);
        this.classId = classId;
        this.owner = host;
    }

    public BackPressCallback(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
        // Copy-on-write, so entries can be added or removed while the list is being iterated.
        this.cancellables = new CopyOnWriteArrayList<>();
    }

    /**
     * The manager-bound form fixes classId to 2 and enabled to false.
     */
    public BackPressCallback(fragment.FragmentManagerState manager) {
        this(false);
        this.classId = 2;
        this.owner = manager;
    }

    /**
     * Back on the payment screen (classId 1) goes back in the page's history, and leaves the screen
     * from its first page or from the failure panel. The manager-bound form has no back step here.
     */
    @Override
    public void handleOnBackPressed() {
        if (this.classId == 1) {
            // The cast throws unless owner is a PaymentWebActivity whenever classId is 1.
            PaymentWebActivity activity = (PaymentWebActivity) this.owner;
            // A null binding or a failed page finishes the activity instead of walking the web
            // view's history.
            if (activity.binding != null && !activity.failed && activity.binding.webView.canGoBack()) {
                activity.binding.webView.goBack();
            } else {
                activity.finish();
            }
        }
    }
}
