/*
 * Holds a default ActivityState that is built once at class load, plus a mutable slot for the
 * active one.
 */
package app.coroutine;

import app.json.ActivityState;

public abstract class BootstrapDefaults {
    public static final ActivityState defaultConfig = new ActivityState(null, null, null, 11);
    public static ActivityState activeConfig;
}
