package app.release;

import android.widget.PopupWindow;

/**
 * media3 PlayerControlView's track-selection list (its TrackSelectionAdapter, private there) as the merged item-click
 * lambda in ClickHandler reads it: which list it is (0 = the audio list), the control view whose settings sub-texts the
 * audio choice is written to, and the control view whose settings popup the click closes.
 */
public final class TrackSelectionAdapter {
    public final int mode;
    public final ControlView controlView;
    public final ControlView popupOwner;

    public TrackSelectionAdapter(int mode, ControlView controlView) {
        this.mode = mode;
        this.controlView = controlView;
        // Always the same view as controlView; the two fields serve different reads.
        this.popupOwner = controlView;
    }

    /** The control view's parts those reads reach: its settings list and its settings popup. */
    public static final class ControlView {
        public final SettingsAdapter settingsAdapter;
        public final PopupWindow settingsWindow;

        public ControlView(SettingsAdapter settingsAdapter, PopupWindow settingsWindow) {
            this.settingsAdapter = settingsAdapter;
            this.settingsWindow = settingsWindow;
        }
    }

    /** The settings list's sub-texts, one per settings row (row 1 is the audio track). */
    public static final class SettingsAdapter {
        public final String[] subTexts;

        public SettingsAdapter(String[] subTexts) {
            // The array is held, not copied, so a write to subTexts changes the caller's array.
            this.subTexts = subTexts;
        }
    }
}
