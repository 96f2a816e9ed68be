package app.bootstrap;

/**
 * How the runtime routes its traffic: AUTO tries the standalone proxy line first, DIRECT never
 * uses it.
 */
public enum RoutingMode {
    /**
     * ordinal() follows declaration order, so reordering changes ordinal values.
     */
    AUTO,
    DIRECT
}
