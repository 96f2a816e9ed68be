/*
 * Holds a private SharedPreferences handle opened by a fixed file name, plus one static lock
 * object shared by every instance.
 */
package app.bootstrap;

import android.content.Context;
import android.content.SharedPreferences;

public final class RuntimeIntegrityPrefs {

    public static final Object LOCK = new Object();

    public final SharedPreferences prefs;


    public RuntimeIntegrityPrefs (final Context context) {

        super();

        this.prefs = context.getSharedPreferences("kuaibo_runtime_integrity", Context.MODE_PRIVATE);

    }

}
