/*
 * Tracks a preview time budget in milliseconds that drains only while the lease is marked playing.
 * Each evaluate call first charges the time elapsed since the previous tick using the old playing
 * flag, then records the new state and reports whether to renew or pause. Purchased leases never
 * drain.
 */
package app.preview;

public final class PreviewLease {
    public long remainingMillis;
    public long lastTickMillis;
    public boolean playing;
    public boolean exhausted;
    public boolean purchased;

    /**
     * The constructor accepts 0 to 3600 seconds, and requires 0 when purchased, throwing
     * IllegalArgumentException otherwise. The lease starts not playing, so the first tick charges
     * nothing.
     */
    public PreviewLease(int remainingSeconds, long nowMillis, boolean purchased) {
        this.purchased = purchased;
        if (remainingSeconds < 0 || remainingSeconds >= 3601) {
            throw new IllegalArgumentException("试看租约无效");
        }
        if (purchased && remainingSeconds != 0) {
            throw new IllegalArgumentException("已购播放不应受试看租约限制");
        }
        this.remainingMillis = remainingSeconds * 1000L;
        this.lastTickMillis = nowMillis;
    }

    /**
     * For example, with 5000 ms left, a playing lease evaluated 3500 ms later consumes 3500 and
     * keeps 1500. It then reports shouldRenew true unless a renewal is pending, and mustPause
     * false.
     */
    public final PreviewLeaseDecision evaluate(long nowMillis, boolean currentlyPlaying, boolean ended, boolean serverRenewalPending) {
        long consumedMillis = this.consumeElapsed(nowMillis);
        if (this.purchased) {
            this.playing = currentlyPlaying;
            return new PreviewLeaseDecision(this.remainingMillis, 0L, false, false);
        }
        // The exhausted flag is only ever set here. It stays true until setAwaitingResume clears
        // it.
        if (this.remainingMillis == 0L && ended) {
            this.exhausted = true;
        }
        // Once the budget reaches 0, playing is forced false, so later ticks charge nothing.
        this.playing = currentlyPlaying && this.remainingMillis > 0;
        boolean shouldRenew = (currentlyPlaying || ended || this.exhausted) && this.remainingMillis <= 2000L && !serverRenewalPending;
        return new PreviewLeaseDecision(this.remainingMillis, consumedMillis, shouldRenew, this.remainingMillis == 0L);
    }

    /**
     * Throws IllegalArgumentException if the clock moves backwards. lastTickMillis advances even
     * when nothing is charged, so paused time is never billed later. The charge is capped at the
     * remaining budget, so remainingMillis never goes negative.
     */
    public final long consumeElapsed(long nowMillis) {
        if (nowMillis < this.lastTickMillis) {
            throw new IllegalArgumentException("试看租约时钟回退");
        }
        long elapsed = nowMillis - this.lastTickMillis;
        this.lastTickMillis = nowMillis;
        if (this.purchased) {
            return 0L;
        }
        if (!this.playing || elapsed == 0L) {
            return 0L;
        }
        long consumed = Math.min(elapsed, this.remainingMillis);
        this.remainingMillis -= consumed;
        return consumed;
    }

    // The names PlayTrialTask uses for consumeElapsed, exhausted, remainingMillis, lastTickMillis and playing.
    public final void advanceTo(long nowMillis) {
        consumeElapsed(nowMillis);
    }

    public final boolean getAwaitingResume() {
        return this.exhausted;
    }

    public final void setAwaitingResume(boolean value) {
        this.exhausted = value;
    }

    public final long getTrialMillis() {
        return this.remainingMillis;
    }

    public final void setTrialMillis(long value) {
        this.remainingMillis = value;
    }

    public final long getUpdatedAt() {
        return this.lastTickMillis;
    }

    public final void setUpdatedAt(long value) {
        this.lastTickMillis = value;
    }

    public final boolean getRunning() {
        return this.playing;
    }

    public final void setRunning(boolean value) {
        this.playing = value;
    }
}
