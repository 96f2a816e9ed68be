/*
 * Checks back dispatch: an enabled callback consumes the back press, and once it is disabled the
 * dispatcher's fallback task finishes the activity. It also checks that BackEventCompat copies
 * progress and swipe edge from a platform BackEvent.
 */
package app.back;

import static org.junit.Assert.*;

import android.window.BackEvent;
import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackHandlingTest {
    @Test
    public void backGoesToTheEnabledCallbackThenToTheActivity() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // The fallback runs only when no enabled callback takes the press; the test expects it to
        // finish the activity.
        OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(new DeferredActivityTask(activity, 1));
        activity.getLifecycle().addObserver(new BackCallbackRegistrar(dispatcher, activity));
        int[] handled = {0};
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handled[0]++;
            }
        };
        dispatcher.addCallback(callback);

        dispatcher.onBackPressed();
        assertEquals(1, handled[0]);
        assertFalse(activity.isFinishing());

        callback.setEnabled(false);
        dispatcher.onBackPressed();
        assertEquals(1, handled[0]);
        assertTrue(activity.isFinishing());

        // Touch at 3, 4 with progress 0.5 from the right edge; only progress and edge are checked.
        BackEventCompat event = new BackEventCompat(new BackEvent(3f, 4f, 0.5f, BackEvent.EDGE_RIGHT));
        assertEquals(0.5f, event.progress, 0f);
        assertEquals(BackEvent.EDGE_RIGHT, event.swipeEdge);
    }
}
