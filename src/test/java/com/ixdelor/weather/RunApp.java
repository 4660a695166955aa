package com.ixdelor.weather;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.ixdelor.weather.service.FetchAddressIntentService;
import com.ixdelor.weather.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: not a test (surefire's default includes skip this name); run it with
 * mvn -B -q test -Dtest=RunApp
 * It starts the replacement server, gives the device a position (Paris), launches MainActivity the
 * way the launcher does, lets its looper run the startup and writes what a person would see to
 * target/screenshots/ (main.png, and drawer.png with the drawer open).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    private ServiceController<LocationService> locationService;

    /** The system's part: Robolectric only records started services; the current location's two run here. */
    private void runStartedServices(Application app) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (name.equals(LocationService.class.getName())) {
                if (locationService == null) locationService = Robolectric.buildService(LocationService.class, i).create();
                locationService.withIntent(i).startCommand(0, 1);
            } else if (name.equals(FetchAddressIntentService.class.getName())) {
                Robolectric.buildService(FetchAddressIntentService.class, i).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void run() throws Exception {
        System.out.println("weather server -> " + TestServer.start());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);

        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            for (int i = 0; i < 40; i++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
                runStartedServices(app);
            }
            System.out.println("main screen -> " + Screens.save(a, null, "main"));
            System.out.print(Screens.texts(a.getWindow().getDecorView()));

            // The toolbar's menu icon opens the drawer; its slide runs as drawing would run it.
            a.openNavigationMenu();
            View drawer = a.findViewById(R.id.drawer_layout);
            for (int i = 0; i < 60; i++) {
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                drawer.computeScroll();
            }
            System.out.println("drawer -> " + Screens.save(a, null, "drawer"));
        }
    }
}
