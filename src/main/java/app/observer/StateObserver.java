package app.observer;

/**
 * One-method observer of state values.
 */
public interface StateObserver {
    /**
     * Gets each new value as Object, so each caller casts it to the type it expects.
     */
    void accept(Object value);
}
