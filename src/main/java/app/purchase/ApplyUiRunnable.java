package app.purchase;

import org.vellevia.ds.MainActivity;

/** Shows a text on the UI thread (ActivityCallback 5: a connecting step on the connecting overlay; other kinds: a message). */
public final class ApplyUiRunnable implements Runnable {
    public final MainActivity activity;
    public final String text;
    public final int mode;

    public ApplyUiRunnable(MainActivity activity, String text, int mode) {
        this.activity = activity;
        this.text = text;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Mode 0 rewrites the banner text in place. Every other mode shows text as a message.
        if (mode == 0) {
            activity.binding.bannerText.setText(text);
        } else {
            activity.showMessage(text);
        }
    }
}
