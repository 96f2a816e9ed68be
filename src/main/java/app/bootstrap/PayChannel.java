package app.bootstrap;

/** A pay method (payment channel) as the server lists it: its id, sent when a payment session is created, and its name. */
public final class PayChannel {
    public final int channelId;
    public final String name;

    /**
     * No checks: the id and name are kept exactly as given.
     */
    public PayChannel(int channelId, String name) {
        this.channelId = channelId;
        this.name = name;
    }
}
