package callbacks;

/** The listener given when the WebView's proxy override is cleared (kind 1): nothing follows. */
public final class ProxyClearCallback implements Runnable {
    public final int kind;

    public ProxyClearCallback(int kind) {
        this.kind = kind;
    }

    /**
     * Does nothing. Clearing the override has no follow-up step.
     */
    @Override
    public void run() {
    }
}
