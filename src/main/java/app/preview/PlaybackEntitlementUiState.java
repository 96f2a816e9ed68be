/*
 * Immutable pair of flags, allowPaywall and showPreviewLock, with value equality. The string form
 * also reports a showPaywallEntry field fixed at false.
 */
package app.preview;

public final class PlaybackEntitlementUiState {
    public final boolean allowPaywall;
    public final boolean showPreviewLock;

    public PlaybackEntitlementUiState(boolean allowPaywall, boolean showPreviewLock) {
        this.allowPaywall = allowPaywall;
        this.showPreviewLock = showPreviewLock;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PlaybackEntitlementUiState)) {
            return false;
        }
        PlaybackEntitlementUiState other = (PlaybackEntitlementUiState)object;
        // Equality uses only the two stored flags. This stays consistent with hashCode, because
        // the constant false term adds the same amount to every hash.
        return this.allowPaywall == other.allowPaywall && this.showPreviewLock == other.showPreviewLock;
    }

    @Override
    public final int hashCode() {
        // the paywall entry is always hidden, so its flag is the constant false
        int result = Boolean.hashCode(false);
        result = result * 31 + Boolean.hashCode(this.allowPaywall);
        result = result * 31 + Boolean.hashCode(this.showPreviewLock);
        return result;
    }

    @Override
    public final String toString() {
        return "PlaybackEntitlementUiState(showPaywallEntry=false, allowPaywall=" + this.allowPaywall + ", showPreviewLock=" + this.showPreviewLock + ")";
    }
}
