package app.player;

import f2.Intrinsics;

import java.util.LinkedHashMap;

public final class PlayerSnapshot extends BasePlayer {
    public PlayerSnapshot(int i) {
        // The argument is ignored; copies the extras of the shared empty instance.
        this(EmptyPlayer.EMPTY);
    }

    public PlayerSnapshot(BasePlayer initialExtras) {
        // Mode 0 makes extras a LinkedHashMap, so the copy below is a shallow copy of the given
        // map.
        super(0);
        Intrinsics.e(initialExtras, "initialExtras");
        ((LinkedHashMap) this.extras).putAll((LinkedHashMap) initialExtras.extras);
    }
}
