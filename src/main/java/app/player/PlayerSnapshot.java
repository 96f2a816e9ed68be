/*
 * A map-backed BasePlayer whose extras start with the entries of another player's map. The int
 * constructor copies from the shared EmptyPlayer.EMPTY. The source must be a mode-0 player or the
 * cast fails, and seeks do nothing.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;

public final class PlayerSnapshot extends BasePlayer {
    public PlayerSnapshot(int unused) {
        this(EmptyPlayer.EMPTY);
    }

    public PlayerSnapshot(BasePlayer initialExtras) {
        super(0);
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        ((LinkedHashMap) this.extras).putAll((LinkedHashMap) initialExtras.extras);
    }

    // Mode 0 holds creation extras, which have nothing to seek.
    @Override
    public void seekInternal(int windowIndex, long positionMs, boolean repeatCurrent) {
    }
}
