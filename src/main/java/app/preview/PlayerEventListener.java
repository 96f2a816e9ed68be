package app.preview;

import app.purchase.ActivityCallback;

import app.json.ActivityState;

import app.config.EventFlags;
import app.config.Player;
import app.config.PlayerEvents;
import app.config.PlayerListener;
import app.config.PlaybackError;

import app.purchase.PlaybackTicker;

import app.player.BasePlayer;

import kotlin.jvm.internal.Intrinsics;

import playback.VideoPlayer;

public final class PlayerEventListener implements PlayerListener {

    public final ActivityCallback errorCallback;

    public final ActivityState progressState;

    public PlayerEventListener(ActivityCallback errorCallback, ActivityState progressState) {
        this.errorCallback = errorCallback;
        this.progressState = progressState;
    }

    @Override // app.config.PlayerListener
    public final void onPlayerError(PlaybackError playbackError) {
        Intrinsics.checkNotNullParameter(playbackError, "error");
        // Every error kind shows the same fixed message; the error details are not used.
        this.errorCallback.invoke("\u64ad\u653e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
    }

    @Override // app.config.PlayerListener
    public final void onEvents(Player player, PlayerEvents playerEvents) {
        Intrinsics.checkNotNullParameter(player, "player");
        EventFlags eventFlags = playerEvents.flags;
        // Progress is pushed only when one of these three event flags is set.
        if (eventFlags.bits.get(11) || eventFlags.bits.get(7) || eventFlags.bits.get(4)) {
            PlaybackTicker playbackTicker = (PlaybackTicker) this.progressState.value;
            // With no ticker registered yet, the event is ignored.
            if (playbackTicker != null) {
                // The player must be both a VideoPlayer and a BasePlayer for these casts to hold.
                playbackTicker.invoke(((VideoPlayer) player).getPosition(), ((BasePlayer) player).isPlaying());
            }
        }
    }
}
