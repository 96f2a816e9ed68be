/*
 * Host stand-in (test side only): the device's part of starting and binding the app's own services.
 * Robolectric never creates a started or bound service and hands onServiceConnected a null binder;
 * this shadow of ContextImpl creates the service named by an explicit intent of the app's package
 * (once per context, again after it stopped itself), runs onStartCommand for a start, and hands
 * its onBind binder to the binding. Listed in src/test/resources/robolectric.properties.
 */
package standin.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceHost extends ShadowContextImpl {
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent intent) {
        ServiceController<? extends Service> service = serviceFor(intent);
        // The start id is always 1; a device counts it up with each start.
        if (service != null) service.startCommand(0, 1);
        return super.startForegroundService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ServiceController<? extends Service> service = serviceFor(intent);
        if (service != null) {
            // onBind runs for each bind; a device calls it once per intent.
            Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
        }
        return super.bindService(intent, connection, flags);
    }

    private ServiceController<? extends Service> serviceFor(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) return null;
        ServiceController<? extends Service> service = services.get(component);
        if (service == null || Shadows.shadowOf(service.get()).isStoppedBySelf()) {
            if (service != null) service.destroy();
            try {
                service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                return null;
            }
            services.put(component, service);
        }
        return service;
    }
}
