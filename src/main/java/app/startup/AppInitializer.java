/*
 * Creates startup components named in a metadata Bundle, each at most once, with its dependencies
 * created first. A lazily built singleton keeps the application context, the set of discovered
 * component classes and a map from each finished class to the value its create returned.
 * discoverComponents fills the set and then calls initializeComponent for each class.
 * initializeComponent recurses into dependencies and tracks the classes in progress to catch
 * cycles.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.vellevia.ds.R;

public final class AppInitializer {
   /**
    * Volatile lets the unlocked first check in getInstance see a fully built instance.
    */
   public static volatile AppInitializer instance;
   public static final Object lock = new Object();
   public final Context context;
   public final HashSet discoveredClasses;
   public final HashMap initialized;

   /**
    * Stores the application context, not the one passed in.
    */
   public AppInitializer(Context context) {
      this.context = context.getApplicationContext();
      this.discoveredClasses = new HashSet();
      this.initialized = new HashMap();
   }

   public static AppInitializer getInstance(Context context) {
      // The second check under the lock keeps two racing threads from building two instances.
      // Later calls ignore their context argument.
      if (instance == null) {
         synchronized (lock) {
            if (instance == null) {
               instance = new AppInitializer(context);
            }
         }
      }

      return instance;
   }

   public final void discoverComponents(Bundle metadata) {
      // Metadata entries whose value equals this string resource name startup components.
      String marker = this.context.getString(R.string.androidx_startup);
      // A null Bundle discovers and initializes nothing.
      if (metadata != null) {
         try {
            HashSet initializing = new HashSet();

            for (String key : metadata.keySet()) {
               if (marker.equals(metadata.getString(key, null))) {
                  Class component = Class.forName(key);
                  // Keys naming classes that are not Initializer are skipped. A key naming a
                  // class that cannot be loaded aborts the whole discovery.
                  if (Initializer.class.isAssignableFrom(component)) {
                     this.discoveredClasses.add(component);
                  }
               }
            }

            // Every discovered class, including any found by earlier calls, goes through
            // initializeComponent. Classes already finished come back from the cache.
            Iterator components = this.discoveredClasses.iterator();

            while (components.hasNext()) {
               this.initializeComponent((Class)components.next(), initializing);
            }
         } catch (ClassNotFoundException e) {
            throw new StartupException(e);
         }
      }
   }

   public final Object initializeComponent(Class component, HashSet initializing) {
      boolean tracing = androidx.tracing.Trace.isEnabled();
      try {
         if (tracing) {
            androidx.tracing.Trace.beginSection(component.getSimpleName());
         }

         // A class met again while still in progress means a cycle. If A depends on B and B on A,
         // then A and B are both in progress when A is reached again, so this throws.
         if (initializing.contains(component)) {
            String message = "Cannot initialize " + component.getName() + ". Cycle detected.";
            throw new IllegalStateException(message);
         }

         Object result;
         // A class already in the map returns its stored result without a new instance.
         if (!this.initialized.containsKey(component)) {
            initializing.add(component);
            try {
               Initializer initializer = (Initializer)component.getDeclaredConstructor().newInstance();
               List dependencies = initializer.dependencies();
               if (!dependencies.isEmpty()) {
                  for (Object dependency : dependencies) {
                     if (!this.initialized.containsKey(dependency)) {
                        this.initializeComponent((Class)dependency, initializing);
                     }
                  }
               }

               result = initializer.create(this.context);
               // Leaves the in-progress set only after create succeeds, then caches the result.
               initializing.remove(component);
               this.initialized.put(component, result);
            } catch (Throwable error) {
               // Catching Throwable also wraps the cycle IllegalStateException thrown by a nested
               // call, so callers see StartupException either way.
               throw new StartupException(error);
            }
         } else {
            result = this.initialized.get(component);
         }

         return result;
      } finally {
         Trace.endSection();
      }
   }
}
