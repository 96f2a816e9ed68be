/*
 * Adapts MainActivity actions to a one-argument Kotlin function, and the kind fixed at
 * construction picks the action. Kind 0 takes a Boolean and sets fullscreen. Kinds 1 to 4 take a
 * Video and all make the same playVideo call. Kind 5 and every other kind take a String and post
 * an ApplyUiRunnable to the UI thread with mode 0 or mode 1. Every branch returns Unit.
 */
package app.purchase;

import app.bootstrap.Video;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.vellevia.ds.MainActivity;

public final class ActivityCallback implements Function1 {
    /**
     * Chooses the branch in invoke. Any value other than 0 to 5 falls into the default branch,
     * which uses ApplyUiRunnable mode 1.
     */
    public final int kind;
    public final MainActivity activity;

    public ActivityCallback(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Unboxing throws NullPointerException if a null Boolean is passed.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                mainActivity.setFullscreen(booleanValue);
                return unit;
            case 1:
                Video video = (Video) obj;
                // A null argument fails here with the parameter name "video", before playback is
                // touched.
                Intrinsics.checkNotNullParameter(video, "video");
                MainActivity.playVideo(mainActivity, video, false, 6);
                return unit;
            case 2:
                Video video2 = (Video) obj;
                Intrinsics.checkNotNullParameter(video2, "video");
                MainActivity.playVideo(mainActivity, video2, false, 6);
                return unit;
            case 3:
                Video video3 = (Video) obj;
                Intrinsics.checkNotNullParameter(video3, "video");
                MainActivity.playVideo(mainActivity, video3, false, 6);
                return unit;
            case 4:
                Video video4 = (Video) obj;
                Intrinsics.checkNotNullParameter(video4, "video");
                MainActivity.playVideo(mainActivity, video4, false, 6);
                return unit;
            case 5:
                String step = (String) obj;
                // runOnUiThread lets this callback be called off the main thread, while the
                // runnable still touches views on the UI thread.
                mainActivity.runOnUiThread(new ApplyUiRunnable(mainActivity, step, 0));
                return unit;
            default:
                String message = (String) obj;
                mainActivity.runOnUiThread(new ApplyUiRunnable(mainActivity, message, 1));
                return unit;
        }
    }
}
