/*
 * Forwards player events to callbacks held elsewhere. A playback error becomes one fixed user
 * message through errorCallback. Changes in position, playing state or playback state push the
 * current position and playing flag to a ticker function, if one is stored in the holder's primary
 * slot.
 */
package app.preview;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.json.ActivityState;

import androidx.media3.common.Player;
import androidx.media3.common.Player.Events;
import androidx.media3.common.Player.Listener;
import androidx.media3.common.PlaybackException;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerEventListener implements Listener {

    public final Function1 errorCallback;

    public final ActivityState playerHolder;

    public PlayerEventListener(Function1 errorCallback, ActivityState playerHolder) {
        this.errorCallback = errorCallback;
        this.playerHolder = playerHolder;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException playbackError) {
        Intrinsics.checkNotNullParameter(playbackError, "error");
        // The error details are not passed on. Every failure shows the same message.
        this.errorCallback.invoke("\u64ad\u653e\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onEvents(Player player, Events playerEvents) {
        Intrinsics.checkNotNullParameter(player, "player");
        // Only these three events matter: a jump in position, a start or stop, or a playback state
        // change. Other event batches leave the ticker alone.
        if (playerEvents.contains(Player.EVENT_POSITION_DISCONTINUITY) || playerEvents.contains(Player.EVENT_IS_PLAYING_CHANGED) || playerEvents.contains(Player.EVENT_PLAYBACK_STATE_CHANGED)) {
            // The ticker sits in the player holder's free primary slot.
            Function2 playbackTicker = (Function2) this.playerHolder.primary;
            // No ticker is registered when the slot is null, so nothing is pushed.
            if (playbackTicker != null) {
                playbackTicker.invoke(player.getCurrentPosition(), player.isPlaying());
            }
        }
    }
}
