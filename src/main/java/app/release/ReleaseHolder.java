package app.release;

import android.widget.PopupWindow;

/**
 * media3 PlayerControlView's track-selection list (its TrackSelectionAdapter, private there) as the merged item-click
 * lambda in ClickHandler reads it: the R8 class id (0 = the audio list), the control view whose settings sub-texts the
 * audio choice is written to, and the control view whose settings popup the click closes.
 */
public final class ReleaseHolder {
    public final int mode;
    public final ControlView controller;
    public final ControlView dialog;

    public ReleaseHolder(int mode, ControlView controlView) {
        this.mode = mode;
        this.controller = controlView;
        this.dialog = controlView;
    }

    /** The control view's parts those reads reach: its settings list's state and its settings popup. */
    public static final class ControlView {
        public final SettingsState state;
        public final PopupWindow dialogRef;

        public ControlView(SettingsState state, PopupWindow dialogRef) {
            this.state = state;
            this.dialogRef = dialogRef;
        }
    }

    /** The settings list's sub-texts, one per settings row (row 1 is the audio track). */
    public static final class SettingsState {
        public final String[] labels;

        public SettingsState(String[] labels) {
            this.labels = labels;
        }
    }
}
