package app.bootstrap;

/**
 * The JSON null node; there is one instance.
 */
public final class JsonNull implements JsonElement {
    public static final JsonNull INSTANCE = new JsonNull();

    /**
     * Private, so INSTANCE is the only instance and an identity check finds JSON null.
     */
    private JsonNull() {
    }
}
