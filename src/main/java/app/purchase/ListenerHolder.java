package app.purchase;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.FunctionReferenceImpl;

import org.vellevia.ds.payment.PaymentWebActivity;

public final class ListenerHolder extends OnBackPressedCallback {
    public FunctionReferenceImpl callback;
    public int classId;
    public Object owner;
    public boolean isMainThread;
    public final CopyOnWriteArrayList listeners;

    /**
     * Host-bound holders are created with isMainThread true.
     */
    public ListenerHolder(ComponentActivity host, int classId) {
        this(true);
        this.classId = classId;
        this.owner = host;
    }

    public ListenerHolder(boolean isMainThread) {
        super(isMainThread);
        this.isMainThread = isMainThread;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * The manager-bound form fixes classId to 2 and isMainThread to false.
     */
    public ListenerHolder(fragment.FragmentManagerState manager) {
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
            PaymentWebActivity activity = (PaymentWebActivity) this.owner;
            if (activity.binding != null && !activity.failed && activity.binding.webView.canGoBack()) {
                activity.binding.webView.goBack();
            } else {
                activity.finish();
            }
        }
    }
}
