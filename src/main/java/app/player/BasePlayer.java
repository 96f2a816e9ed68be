/*
 * Supplies shared playback logic for subclasses that are also media3 Player instances. Each method
 * casts this to Player, reads the current timeline and turns navigation requests into calls on the
 * abstract seekInternal. Mode 1 makes extras a reusable Timeline.Window, which getDuration and the
 * isCurrentWindow checks fill in place. Any other mode makes it a LinkedHashMap, and those window
 * methods would then fail their cast. seekToNext and seekToPrevious pick a target index from the
 * timeline using the repeat and shuffle settings, then hand it to seekInternal.
 */
package app.player;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;

import java.util.LinkedHashMap;

public abstract class BasePlayer {
    public final Object extras;

    /**
     * Mode only chooses the type of extras; the timeline queries below need the Window that mode 1
     * creates.
     */
    public BasePlayer(int mode) {
        switch (mode) {
            case 1:
                this.extras = new Timeline.Window();
                return;
            default:
                this.extras = new LinkedHashMap();
                return;
        }
    }

    public long getDuration() {
        // Assumes every subclass is also a Player; the cast throws otherwise.
        Player player = (Player) this;
        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty()) {
            // This constant is media3's C.TIME_UNSET (Long.MIN_VALUE + 1), returned as the unknown
            // duration when there is no timeline.
            return -9223372036854775807L;
        }
        // Fills the shared extras Window for the current index with no default-position projection
        // (0), then converts microseconds to milliseconds, e.g. 5000000 us gives 5000 ms.
        return Util.usToMs(timeline.getWindow(player.getCurrentMediaItemIndex(), (Timeline.Window) this.extras, 0L).durationUs);
    }

    // A seek with no target (index -1), which the player ignores.
    public void seekToDefaultPosition() {
        seekInternal(-1, -9223372036854775807L, false);
    }

    public boolean isCommandAvailable(int command) {
        Player player = (Player) this;
        return player.getAvailableCommands().contains(command);
    }

    public boolean isCurrentWindowSeekable() {
        Player player = (Player) this;
        Timeline timeline = player.getCurrentTimeline();
        return !timeline.isEmpty() && timeline.getWindow(player.getCurrentMediaItemIndex(), (Timeline.Window) this.extras, 0L).isSeekable;
    }

    public boolean isCurrentWindowLive() {
        Player player = (Player) this;
        Timeline timeline = player.getCurrentTimeline();
        return !timeline.isEmpty() && timeline.getWindow(player.getCurrentMediaItemIndex(), (Timeline.Window) this.extras, 0L).isLive();
    }

    public boolean isPlaying() {
        Player player = (Player) this;
        // Counts as playing only in state 3 (STATE_READY), with play-when-ready set and
        // suppression reason 0 (none). A buffering or suppressed player reports false even while
        // play is requested.
        return player.getPlaybackState() == 3 && player.getPlayWhenReady() && player.getPlaybackSuppressionReason() == 0;
    }

    public void pause() {
        Player player = (Player) this;
        player.setPlayWhenReady(false);
    }

    /**
     * Subclasses perform the real seek. The helpers below pass index -1 with C.TIME_UNSET for the
     * no-target case, and repeatCurrent is true only when the chosen target equals the current
     * index.
     */
    public abstract void seekInternal(int windowIndex, long positionMs, boolean repeatCurrent);

    public void seekToNext() {
        Player player = (Player) this;
        // With an empty timeline or while an ad plays, no seek target is computed.
        if (player.getCurrentTimeline().isEmpty() || player.isPlayingAd()) {
            seekToDefaultPosition();
            return;
        }
        Timeline timeline = player.getCurrentTimeline();
        int nextIndex;
        if (timeline.isEmpty()) {
            nextIndex = -1;
        } else {
            int currentIndex = player.getCurrentMediaItemIndex();
            // Repeat-one mode is looked up as repeat-off.
            int repeatMode = player.getRepeatMode();
            // getNextWindowIndex returns -1 (C.INDEX_UNSET) when no next window exists, e.g. on
            // the last item with repeat off and no shuffle.
            nextIndex = timeline.getNextWindowIndex(currentIndex, repeatMode == 1 ? 0 : repeatMode, player.getShuffleModeEnabled());
        }
        if (nextIndex == -1) {
            // At the end of the list, a window that is both live and dynamic is sought again at
            // its own default position instead of taking the no-target seek.
            if (isCurrentWindowLive() && isCurrentWindowDynamic()) {
                seekInternal(player.getCurrentMediaItemIndex(), -9223372036854775807L, false);
                return;
            } else {
                seekToDefaultPosition();
                return;
            }
        }
        // The next index is computed again from a fresh timeline read. With repeat-all on a
        // one-item list, getNextWindowIndex(0, 2, false) returns 0, which equals the current
        // index, so seekInternal gets repeatCurrent true.
        Timeline nextTimeline = player.getCurrentTimeline();
        int targetIndex;
        if (nextTimeline.isEmpty()) {
            targetIndex = -1;
        } else {
            int currentIndex = player.getCurrentMediaItemIndex();
            int repeatMode = player.getRepeatMode();
            targetIndex = nextTimeline.getNextWindowIndex(currentIndex, repeatMode == 1 ? 0 : repeatMode, player.getShuffleModeEnabled());
        }
        if (targetIndex == -1) {
            seekToDefaultPosition();
        } else if (targetIndex == player.getCurrentMediaItemIndex()) {
            seekInternal(player.getCurrentMediaItemIndex(), -9223372036854775807L, true);
        } else {
            seekInternal(targetIndex, -9223372036854775807L, false);
        }
    }

    public void seekToPrevious() {
        Player player = (Player) this;
        if (player.getCurrentTimeline().isEmpty() || player.isPlayingAd()) {
            seekToDefaultPosition();
            return;
        }
        Timeline timeline = player.getCurrentTimeline();
        int previousIndex;
        if (timeline.isEmpty()) {
            previousIndex = -1;
        } else {
            int currentIndex = player.getCurrentMediaItemIndex();
            // Repeat-one mode is looked up as repeat-off.
            int repeatMode = player.getRepeatMode();
            previousIndex = timeline.getPreviousWindowIndex(currentIndex, repeatMode == 1 ? 0 : repeatMode, player.getShuffleModeEnabled());
        }
        boolean hasPrevious = previousIndex != -1;
        // A live window that cannot be sought is never restarted: the call moves to the previous
        // window if there is one, otherwise it takes the no-target seek.
        if (isCurrentWindowLive() && !isCurrentWindowSeekable()) {
            if (hasPrevious) {
                Timeline previousTimeline = player.getCurrentTimeline();
                int targetIndex;
                if (previousTimeline.isEmpty()) {
                    targetIndex = -1;
                } else {
                    int currentIndex = player.getCurrentMediaItemIndex();
                    int repeatMode = player.getRepeatMode();
                    targetIndex = previousTimeline.getPreviousWindowIndex(currentIndex, repeatMode == 1 ? 0 : repeatMode, player.getShuffleModeEnabled());
                }
                if (targetIndex == -1) {
                    seekToDefaultPosition();
                    return;
                } else if (targetIndex == player.getCurrentMediaItemIndex()) {
                    seekInternal(player.getCurrentMediaItemIndex(), -9223372036854775807L, true);
                    return;
                } else {
                    seekInternal(targetIndex, -9223372036854775807L, false);
                    return;
                }
            }
            seekToDefaultPosition();
            return;
        }
        if (hasPrevious) {
            // With a maximum of 3000 ms, a position of 2500 ms moves back a window, while 4000 ms
            // falls through to the restart at the end.
            long position = player.getCurrentPosition();
            // Goes to the previous window only while the position is at or before the maximum
            // seek-to-previous position; later positions restart the current window.
            if (position <= player.getMaxSeekToPreviousPosition()) {
                Timeline previousTimeline = player.getCurrentTimeline();
                int targetIndex;
                if (previousTimeline.isEmpty()) {
                    targetIndex = -1;
                } else {
                    int currentIndex = player.getCurrentMediaItemIndex();
                    int repeatMode = player.getRepeatMode();
                    targetIndex = previousTimeline.getPreviousWindowIndex(currentIndex, repeatMode == 1 ? 0 : repeatMode, player.getShuffleModeEnabled());
                }
                if (targetIndex == -1) {
                    seekToDefaultPosition();
                } else if (targetIndex == player.getCurrentMediaItemIndex()) {
                    seekInternal(player.getCurrentMediaItemIndex(), -9223372036854775807L, true);
                } else {
                    seekInternal(targetIndex, -9223372036854775807L, false);
                }
                return;
            }
        }
        // Reached when there is no previous window or the position is past the limit. It seeks the
        // current window to position 0.
        seekToWindow(7, 0L);
    }

    public boolean isCurrentWindowDynamic() {
        Player player = (Player) this;
        Timeline timeline = player.getCurrentTimeline();
        return !timeline.isEmpty() && timeline.getWindow(player.getCurrentMediaItemIndex(), (Timeline.Window) this.extras, 0L).isDynamic;
    }

    public void seekToWindow(int command, long positionMs) {
        seekInternal(((Player) this).getCurrentMediaItemIndex(), positionMs, false);
    }

    public void seekRelative(int command, long offsetMs) {
        Player player = (Player) this;
        // The target is the current position plus the offset, clamped to the duration when that is
        // known, then raised to at least 0. For example, position 5000 with offset -8000 gives
        // -3000, clamped to 0; position 9000 with offset 5000 and duration 10000 gives 10000.
        long position = player.getCurrentPosition() + offsetMs;
        long duration = player.getDuration();
        if (duration != -9223372036854775807L) {
            position = Math.min(position, duration);
        }
        seekToWindow(command, Math.max(position, 0L));
    }
}
