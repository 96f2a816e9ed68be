package databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.vellevia.ds.R;

/**
 * The web screen's views (app.binding.ActivityBinding, layout activity_splash) under the names the payment
 * screen, the proxy page and their clients read them by.
 */
public final class ActivityBinding {
    public final LinearLayout root;
    public final ImageButton backButton;
    public final ImageButton closeButton;
    public final TextView titleText;
    public final TextView titleView;
    public final Button homeButton;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public final WebView webView;
    public final LinearLayout failurePanel;
    public final LinearLayout errorView;
    public final TextView messageText;
    public final Button retryButton;

    private ActivityBinding(app.binding.ActivityBinding views) {
        this.root = views.rootLayout;
        this.backButton = views.backButton;
        this.closeButton = views.backButton;
        this.titleText = views.titleText;
        this.titleView = views.titleText;
        this.homeButton = views.reloadButton;
        this.statusText = views.rootLayout.findViewById(R.id.headerLabel);
        this.progressBar = views.loadingBar;
        this.webView = views.webView;
        this.failurePanel = views.contentLayout;
        this.errorView = views.contentLayout;
        this.messageText = views.messageText;
        this.retryButton = views.retryButton;
    }

    public static ActivityBinding inflate(LayoutInflater inflater) {
        return new ActivityBinding(app.binding.ActivityBinding.inflate(inflater));
    }
}
