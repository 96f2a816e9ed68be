package tasks;

import browser.ProxyTarget;

import org.vellevia.ds.web.ProxyWebActivity;

/** Runs once the WebView's proxy override is in place (kind 11): the proxy screen loads its page. */
public final class ProxyPageLoadTask implements Runnable {
    public final ProxyWebActivity activity;
    public final int kind;
    public final ProxyTarget target;

    public ProxyPageLoadTask(ProxyWebActivity activity, int kind, ProxyTarget target) {
        this.activity = activity;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ProxyWebActivity activity = this.activity;
        // By the time this runs the screen may be closing, have lost its binding or already show
        // an error; then nothing loads.
        if (activity.isFinishing() || activity.isDestroyed() || activity.binding == null || activity.errorShown) return;
        activity.binding.webView.loadUrl(target.url);
    }
}
