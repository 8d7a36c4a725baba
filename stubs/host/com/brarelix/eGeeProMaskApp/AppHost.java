/*
 * Stand-in for what Android itself does for the app while Robolectric hosts it: the phone's
 * Bluetooth switched on, the permissions granted, the services that the app starts or binds
 * created, and time let pass on the main thread.
 */
package com.brarelix.eGeeProMaskApp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppHost {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();

    /** A fresh phone: permissions granted, Bluetooth on, LocationService ready to be bound. */
    public static Application phone() {
        Application app = RuntimeEnvironment.getApplication();
        services.clear();
        activities.clear();
        BLEService.Ble_Mode = 0;
        BLEService.Ble_ReplyMode = 0;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setBluetoothOn(true);
        ServiceController<LocationService> locationService = Robolectric.buildService(LocationService.class).create();
        services.put(LocationService.class.getName(), locationService);
        // onBind gets null here; Android passes the binding Intent.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), locationService.get().onBind(null));
        return app;
    }

    public static void setBluetoothOn(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
    }

    /**
     * Destroys the activities that have finished, runs the services started so far, then lets the
     * given time pass on the main thread.
     */
    public static void runFor(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        for (Iterator<ActivityController<? extends Activity>> it = activities.values().iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> activity = it.next();
            if (activity.get().isFinishing()) {
                // Finished activities are destroyed only when runFor is called, not on their own
                // as Android does.
                activity.pause().stop().destroy();
                it.remove();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> service = services.computeIfAbsent(intent.getComponent().getClassName(),
                    name -> Robolectric.buildService(serviceClass(name), null).create());
            // Every start gets startId 1, unlike Android, which gives each start a new, increasing
            // startId.
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates the activity that the given one started last, as Android does when it opens. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
            activities.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Brings an activity that next opened back to the front, as when the screen above it closes. */
    public static void returnTo(Activity activity) {
        activities.get(activity).pause().resume();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
