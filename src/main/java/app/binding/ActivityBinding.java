package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import org.vellevia.ds.R;

/**
 * Holds the views of the activity_splash layout, whose root must be a LinearLayout.
 */
public final class ActivityBinding {
    public final ImageButton backButton;
    public final TextView messageText;
    public final ProgressBar loadingBar;
    public final Button reloadButton;
    public final Button retryButton;
    public final LinearLayout contentLayout;
    public final LinearLayout rootLayout;
    public final TextView titleText;
    public final WebView webView;
    /** The same views under the names the payment screen, the proxy page and their clients read. */
    public final LinearLayout root;
    public final ImageButton closeButton;
    public final TextView titleView;
    public final Button homeButton;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public final LinearLayout failurePanel;
    public final LinearLayout errorView;

    public ActivityBinding(LinearLayout linearLayout, ImageButton imageButton, Button button, TextView textView, LinearLayout linearLayout2, ProgressBar progressBar, Button button2, TextView textView2, WebView webView2) {
        this.rootLayout = linearLayout;
        this.backButton = imageButton;
        this.retryButton = button;
        this.messageText = textView;
        this.contentLayout = linearLayout2;
        this.loadingBar = progressBar;
        this.reloadButton = button2;
        this.titleText = textView2;
        this.webView = webView2;
        this.root = linearLayout;
        this.closeButton = imageButton;
        this.titleView = textView2;
        this.homeButton = button2;
        this.statusText = linearLayout.findViewById(R.id.headerLabel);
        this.progressBar = progressBar;
        this.failurePanel = linearLayout2;
        this.errorView = linearLayout2;
    }

    /**
     * Inflates with no parent and without attaching, so the caller adds the root itself. Each
     * required child is then looked up in turn. The first one not found ends the method with a
     * NullPointerException that names its resource.
     */
    public static ActivityBinding inflate(LayoutInflater layoutInflater) {
        // Reset before every lookup, so that when a lookup fails it still holds the ID of the view
        // that failed.
        int missingId;
        View inflate = layoutInflater.inflate(R.layout.activity_splash, (ViewGroup) null, false);
        missingId = R.id.backBtn;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(inflate, R.id.backBtn);
        if (imageButton != null) {
            missingId = R.id.btnRetry;
            Button button = (Button) ViewBindings.findChildViewById(inflate, R.id.btnRetry);
            if (button != null) {
                missingId = R.id.errorMsg;
                TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.errorMsg);
                if (textView != null) {
                    missingId = R.id.errorRow;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.errorRow);
                    if (linearLayout != null) {
                        missingId = R.id.headerLabel;
                        // The header label must be present but is only checked; the binding keeps
                        // no reference to it.
                        if (((TextView) ViewBindings.findChildViewById(inflate, R.id.headerLabel)) != null) {
                            missingId = R.id.loaderCircle;
                            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(inflate, R.id.loaderCircle);
                            if (progressBar != null) {
                                missingId = R.id.nav_reload_btn;
                                Button button2 = (Button) ViewBindings.findChildViewById(inflate, R.id.nav_reload_btn);
                                if (button2 != null) {
                                    missingId = R.id.pageTitle;
                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.pageTitle);
                                    if (textView2 != null) {
                                        missingId = R.id.webView;
                                        WebView webView2 = (WebView) ViewBindings.findChildViewById(inflate, R.id.webView);
                                        if (webView2 != null) {
                                            // The inflated root is cast to LinearLayout here, so a
                                            // different root type in the layout fails at this
                                            // point.
                                            return new ActivityBinding((LinearLayout) inflate, imageButton, button, textView, linearLayout, progressBar, button2, textView2, webView2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Converts the ID of the view that was not found into its resource name for the exception
        // message.
        String resourceName = inflate.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
