package app.player;

import c0.Player;
import c0.Timeline;
import c0.TimelineWindow;

import f0.BrandNames;

import java.util.LinkedHashMap;

import k0.Builder;

public abstract class BasePlayer implements Player {
    public final Object extras;

    /**
     * Mode 1 stores a TimelineWindow used by the window queries below; every other value stores a
     * LinkedHashMap, and those queries would then fail the cast.
     */
    public BasePlayer(int i) {
        switch (i) {
            case 1:
                this.extras = new TimelineWindow();
                return;
            default:
                this.extras = new LinkedHashMap();
                return;
        }
    }

    @Override // c0.Player
    public long getDuration() {
        // Assumes every subclass is also a Builder; the cast throws otherwise.
        Builder player = (Builder) this;
        Timeline timeline = player.z();
        if (timeline.p()) {
            // Returned when the timeline is empty, the same sentinel seekRelative treats as an
            // unknown duration.
            return -9223372036854775807L;
        }
        return BrandNames.V(timeline.m(player.v(), (TimelineWindow) this.extras, 0L).m);
    }

    // Only verifies the calling thread; used where a seek has no target.
    @Override // c0.Player
    public void seekToDefaultPosition() {
        ((Builder) this).b0();
    }

    @Override // c0.Player
    public boolean isCommandAvailable(int i) {
        Builder player = (Builder) this;
        player.b0();
        return player.S.a.a.get(i);
    }

    @Override // c0.Player
    public boolean isCurrentWindowSeekable() {
        Builder player = (Builder) this;
        Timeline timeline = player.z();
        return !timeline.p() && timeline.m(player.v(), (TimelineWindow) this.extras, 0L).h;
    }

    @Override // c0.Player
    public boolean isCurrentWindowLive() {
        Builder player = (Builder) this;
        Timeline timeline = player.z();
        return !timeline.p() && timeline.m(player.v(), (TimelineWindow) this.extras, 0L).a();
    }

    @Override // c0.Player
    public boolean isPlaying() {
        Builder player = (Builder) this;
        // Playing only when state is 3, playWhenReady holds and the suppression reason is 0.
        return player.E() == 3 && player.D() && player.F() == 0;
    }

    @Override // c0.Player
    public void pause() {
        Builder player = (Builder) this;
        player.b0();
        player.Y(1, false);
    }

    /**
     * A time of -9223372036854775807 asks for the window's default position; repeatCurrent marks a
     * seek back onto the same window.
     */
    public abstract void seekInternal(int windowIndex, long positionMs, boolean repeatCurrent);

    @Override // c0.Player
    public void seekToNext() {
        Builder player = (Builder) this;
        // With an empty timeline or while I() holds, no seek target is computed.
        if (player.z().p() || player.I()) {
            seekToDefaultPosition();
            return;
        }
        Timeline timeline = player.z();
        int nextIndex;
        if (timeline.p()) {
            nextIndex = -1;
        } else {
            int currentIndex = player.v();
            player.b0();
            // Repeat-one mode is looked up as repeat-off.
            int repeatMode = player.H;
            player.b0();
            nextIndex = timeline.e(currentIndex, repeatMode == 1 ? 0 : repeatMode, player.I);
        }
        // With no next window, a live dynamic window jumps to its own default position and
        // anything else gets no seek.
        if (nextIndex == -1) {
            if (isCurrentWindowLive() && isCurrentWindowDynamic()) {
                seekInternal(player.v(), -9223372036854775807L, false);
                return;
            } else {
                seekToDefaultPosition();
                return;
            }
        }
        // Recomputes the same index against a fresh timeline before seeking.
        Timeline nextTimeline = player.z();
        int targetIndex;
        if (nextTimeline.p()) {
            targetIndex = -1;
        } else {
            int currentIndex = player.v();
            player.b0();
            int repeatMode = player.H;
            player.b0();
            targetIndex = nextTimeline.e(currentIndex, repeatMode == 1 ? 0 : repeatMode, player.I);
        }
        if (targetIndex == -1) {
            seekToDefaultPosition();
        } else if (targetIndex == player.v()) {
            seekInternal(player.v(), -9223372036854775807L, true);
        } else {
            seekInternal(targetIndex, -9223372036854775807L, false);
        }
    }

    @Override // c0.Player
    public void seekToPrevious() {
        Builder player = (Builder) this;
        if (player.z().p() || player.I()) {
            seekToDefaultPosition();
            return;
        }
        Timeline timeline = player.z();
        int previousIndex;
        if (timeline.p()) {
            previousIndex = -1;
        } else {
            int currentIndex = player.v();
            player.b0();
            // Repeat-one mode is looked up as repeat-off.
            int repeatMode = player.H;
            player.b0();
            previousIndex = timeline.k(currentIndex, repeatMode == 1 ? 0 : repeatMode, player.I);
        }
        boolean hasPrevious = previousIndex != -1;
        // A live window that cannot seek can only move to the previous window, never restart
        // itself.
        if (isCurrentWindowLive() && !isCurrentWindowSeekable()) {
            if (hasPrevious) {
                Timeline previousTimeline = player.z();
                int targetIndex;
                if (previousTimeline.p()) {
                    targetIndex = -1;
                } else {
                    int currentIndex = player.v();
                    player.b0();
                    int repeatMode = player.H;
                    player.b0();
                    targetIndex = previousTimeline.k(currentIndex, repeatMode == 1 ? 0 : repeatMode, player.I);
                }
                if (targetIndex == -1) {
                    seekToDefaultPosition();
                    return;
                } else if (targetIndex == player.v()) {
                    seekInternal(player.v(), -9223372036854775807L, true);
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
            long position = player.x();
            player.b0();
            // Goes to the previous window only while the position is at or before m0; later
            // positions restart the current window.
            if (position <= player.m0) {
                Timeline previousTimeline = player.z();
                int targetIndex;
                if (previousTimeline.p()) {
                    targetIndex = -1;
                } else {
                    int currentIndex = player.v();
                    player.b0();
                    int repeatMode = player.H;
                    player.b0();
                    targetIndex = previousTimeline.k(currentIndex, repeatMode == 1 ? 0 : repeatMode, player.I);
                }
                if (targetIndex == -1) {
                    seekToDefaultPosition();
                } else if (targetIndex == player.v()) {
                    seekInternal(player.v(), -9223372036854775807L, true);
                } else {
                    seekInternal(targetIndex, -9223372036854775807L, false);
                }
                return;
            }
        }
        // Restarts the current window at position 0.
        seekToWindow(7, 0L);
    }

    @Override // c0.Player
    public boolean isCurrentWindowDynamic() {
        Builder player = (Builder) this;
        Timeline timeline = player.z();
        return !timeline.p() && timeline.m(player.v(), (TimelineWindow) this.extras, 0L).i;
    }

    @Override // c0.Player
    public void seekToWindow(int command, long positionMs) {
        seekInternal(((Builder) this).v(), positionMs, false);
    }

    @Override // c0.Player
    public void seekRelative(int command, long offsetMs) {
        Builder player = (Builder) this;
        // Clamped to [0, duration], e.g. 3000 + -5000 becomes 0; with an unknown duration only the
        // lower bound applies.
        long position = player.x() + offsetMs;
        long duration = player.C();
        if (duration != -9223372036854775807L) {
            position = Math.min(position, duration);
        }
        seekToWindow(command, Math.max(position, 0L));
    }
}
