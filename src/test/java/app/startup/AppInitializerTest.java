/*
 * Runs AppInitializer's metadata discovery and checks dependency order and caching. Player depends
 * on Clock, and each create appends to the static created list, so the list records both the order
 * and the number of creations.
 */
package app.startup;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;
import androidx.startup.Initializer;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {
    /**
     * Shared by both initializers and the assertions; nothing here clears it.
     */
    static final List<String> created = new ArrayList<>();

    public static class Clock implements Initializer<String> {
        public String create(Context context) { created.add("clock"); return "clock"; }
        /**
         * No dependencies, so Clock can be created first.
         */
        public List<Class<? extends Initializer<?>>> dependencies() { return List.of(); }
    }

    public static class Player implements Initializer<String> {
        public String create(Context context) { created.add("player"); return "player"; }
        /**
         * Declaring Clock means it must be created before Player.
         */
        public List<Class<? extends Initializer<?>>> dependencies() { return List.of(Clock.class); }
    }

    @Test
    public void componentFromMetadataIsCreatedAfterItsDependency() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle metadata = new Bundle();
        // Only the entry whose value is "androidx.startup" counts as a component; the second key
        // has another value and produces no creation.
        metadata.putString(Player.class.getName(), "androidx.startup");
        metadata.putString("not.a.Component", "something else");
        AppInitializer initializer = new AppInitializer(context);
        initializer.discoverComponents(metadata);
        // Discovering Player alone created Clock first, then Player.
        assertEquals(List.of("clock", "player"), created);
        // initialized holds each create result keyed by the initializer class.
        assertEquals("player", initializer.initialized.get(Player.class));
        // Asking for Clock again, with an empty set, returns the stored "clock", and the created
        // size staying at 2 shows create was not called a second time.
        assertEquals("clock", initializer.initializeComponent(Clock.class, new java.util.HashSet()));
        assertEquals(2, created.size());
    }
}
