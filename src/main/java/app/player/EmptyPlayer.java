package app.player;

public final class EmptyPlayer extends BasePlayer {
    /**
     * Shared instance built with mode 0, so its extras is an empty LinkedHashMap.
     */
    public static final EmptyPlayer EMPTY = new EmptyPlayer(0);
    public EmptyPlayer(int mode) {
        super(mode);
    }

    // Mode 0 holds creation extras, which have nothing to seek.
    @Override
    public void seekInternal(int windowIndex, long positionMs, boolean repeatCurrent) {
    }
}
