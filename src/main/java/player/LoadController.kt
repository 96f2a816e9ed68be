package player

/** Per-player load states, keyed by player (ActivityState kind 15); the media3 class is unidentified. */
class LoadController {
    /**
     * Keyed by player in a plain HashMap, so a null key is allowed and access is not synchronized.
     */
    @JvmField val states = HashMap<Any?, LoadState>()
}

/** A player's count of periods still held. */
class LoadState {
    @JvmField var pendingCount = 0
}
