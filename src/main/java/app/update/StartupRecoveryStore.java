/*
 * Opens a private SharedPreferences file from the application context; the store keeps only the
 * preferences and holds no Context.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

public final class StartupRecoveryStore {
    public final SharedPreferences preferences;

    public StartupRecoveryStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("kuaibo_startup_recovery", Context.MODE_PRIVATE);
    }

}
