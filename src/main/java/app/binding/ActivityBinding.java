/*
 * Binds the views of one inflated screen layout (a WebView, a title, back and home buttons, a
 * progress bar, and a failure panel with a message and a retry button) into final fields. inflate
 * builds the view tree without a parent and looks up each required child by id in a fixed order.
 * It passes the views it finds to the constructor. The first id that is absent stops the lookups
 * and is named in a NullPointerException. The constructor fills statusText by its own id lookup
 * instead of taking it as an argument.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import org.vellevia.ds.R;

public final class ActivityBinding {
    public final ImageButton backButton;
    public final TextView messageText;
    public final ProgressBar progressBar;
    public final Button homeButton;
    public final Button retryButton;
    public final LinearLayout failurePanel;
    public final LinearLayout root;
    public final TextView titleText;
    public final WebView webView;
    /** The header label, which the payment page's clients set. */
    public final TextView statusText;

    public ActivityBinding(LinearLayout root, ImageButton backButton, Button retryButton, TextView messageText, LinearLayout failurePanel, ProgressBar progressBar, Button homeButton, TextView titleText, WebView webView) {
        this.root = root;
        this.backButton = backButton;
        this.retryButton = retryButton;
        this.messageText = messageText;
        this.failurePanel = failurePanel;
        this.progressBar = progressBar;
        this.homeButton = homeButton;
        this.titleText = titleText;
        this.webView = webView;
        // headerLabel is not a constructor parameter: it is read from the root by findViewById,
        // which returns null when the id is absent, so a root built some other way without that id
        // leaves statusText null rather than failing.
        this.statusText = root.findViewById(R.id.headerLabel);
    }

    public static ActivityBinding inflate(LayoutInflater layoutInflater) {
        int missingId;
        // With a null parent and attachToRoot false, inflate returns the layout's own top-level
        // view, not yet attached to any window or parent.
        View root = layoutInflater.inflate(R.layout.activity_splash, null, false);
        // missingId is set just before every lookup, so when a lookup returns null it names
        // exactly that view; for example, if backBtn is found but btnRetry is not, the error names
        // btnRetry and no later id is tried.
        missingId = R.id.backBtn;
        ImageButton backButton = (ImageButton) ViewBindings.findChildViewById(root, R.id.backBtn);
        if (backButton != null) {
            missingId = R.id.btnRetry;
            Button retryButton = (Button) ViewBindings.findChildViewById(root, R.id.btnRetry);
            if (retryButton != null) {
                missingId = R.id.errorMsg;
                TextView messageText = (TextView) ViewBindings.findChildViewById(root, R.id.errorMsg);
                if (messageText != null) {
                    missingId = R.id.errorRow;
                    LinearLayout failurePanel = (LinearLayout) ViewBindings.findChildViewById(root, R.id.errorRow);
                    if (failurePanel != null) {
                        missingId = R.id.headerLabel;
                        // headerLabel is only checked for presence here and not kept; the
                        // constructor looks it up again to fill statusText.
                        if (ViewBindings.findChildViewById(root, R.id.headerLabel) != null) {
                            missingId = R.id.loaderCircle;
                            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, R.id.loaderCircle);
                            if (progressBar != null) {
                                missingId = R.id.nav_reload_btn;
                                Button homeButton = (Button) ViewBindings.findChildViewById(root, R.id.nav_reload_btn);
                                if (homeButton != null) {
                                    missingId = R.id.pageTitle;
                                    TextView titleText = (TextView) ViewBindings.findChildViewById(root, R.id.pageTitle);
                                    if (titleText != null) {
                                        missingId = R.id.webView;
                                        WebView webView = (WebView) ViewBindings.findChildViewById(root, R.id.webView);
                                        if (webView != null) {
                                            // The top-level view is cast to LinearLayout, so the
                                            // layout's root must be one; otherwise a
                                            // ClassCastException is thrown instead of the
                                            // missing-view error.
                                            return new ActivityBinding((LinearLayout) root, backButton, retryButton, messageText, failurePanel, progressBar, homeButton, titleText, webView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the numeric id into
        // its package:type/name form for the message.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
