package com.ixdelor.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.R;
import com.ixdelor.weather.TestServer;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.Location.Geometry;
import com.ixdelor.weather.util.GeoPlaceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Current location: LocationService takes a fix, names it and saves it; a failure leads to the IP location. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private static final String ACTION = "com.ixdelor.weatherBROADCAST_LOCATION_SERVICE_ACTION";
    private Application app;
    private ServiceController<LocationService> service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.start();
        service = Robolectric.buildService(LocationService.class).create();
    }

    /** Gives the device a GPS position and starts the service as MainActivity does; returns the location broadcasts so far. */
    private List<Intent> locate(double lat, double lng) throws Exception {
        fix(lat, lng);
        DecimalFormat df = new DecimalFormat("#.####");
        int before = broadcasts().size();
        service.startCommand(0, ++startId);
        // The system's part: run the FetchAddressIntentService the service starts.
        TestServer.await(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent().getClassName().endsWith(".FetchAddressIntentService")) {
                Robolectric.buildService(FetchAddressIntentService.class, started).create().startCommand(0, 1);
            }
            // A found place is stored just after its broadcast: the next fix waits for that.
            return broadcasts().size() > before && (broadcasts().get(before).hasExtra("DETECT_LOCATION")
                    || GeoPlaceStore.findGeoPlace(app, df.format(lat), df.format(lng)) != null);
        });
        return broadcasts();
    }

    private void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    private List<Intent> broadcasts() {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (ACTION.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    private void assertCurrent(String name, double lat, double lng) {
        Address current = ApplicationModules.getCurrentAddress(app);
        assertEquals(name, current.getFormatted_address());
        assertEquals(lat, current.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(lng, current.getGeometry().getLocation().getLng(), 1e-9);
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Robolectric's Geocoder finds nothing unless told otherwise, so the web reverse geocode names each place. */
    @Test
    public void eachFixIsNamedSavedAndBroadcast() throws Exception {
        grant();
        List<Intent> sent = locate(48.8566, 2.3522);
        assertEquals(1, sent.size());
        assertNull(sent.get(0).getExtras());
        assertCurrent("Paris, France", 48.8566, 2.3522);

        sent = locate(21.0290, 105.8350);
        assertEquals(2, sent.size());
        assertNull(sent.get(1).getExtras());
        assertCurrent("Hanoi, Vietnam", 21.0290, 105.8350);

        service.destroy();
        assertTrue("the settings observer outlives the service",
                shadowOf(service.get().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    /** A Geocoder that answers what the test gives it (Robolectric's answers per instance). */
    @Implements(Geocoder.class)
    public static class GivenGeocoder {
        static List<android.location.Address> found = Collections.emptyList();

        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            return found;
        }
    }

    /** A Geocoder answer of one line names the place; stored, it answers later when the Geocoder and the web fail. */
    @Test
    @Config(shadows = GivenGeocoder.class)
    public void oneLineGeocoderAddressIsUsedAndKeptForLaterFailures() throws Exception {
        grant();
        TestServer.down();
        android.location.Address line = new android.location.Address(Locale.US);
        line.setAddressLine(0, "Rue de Rivoli, Paris, France");
        GivenGeocoder.found = Collections.singletonList(line);
        locate(48.8566, 2.3522);
        assertCurrent("Rue de Rivoli, Paris, France", 48.8566, 2.3522);

        GivenGeocoder.found = Collections.emptyList();
        List<Intent> sent = locate(48.85661, 2.35219);
        assertEquals(2, sent.size());
        assertNull(sent.get(1).getExtras());
        assertCurrent("Rue de Rivoli, Paris, France", 48.85661, 2.35219);
    }

    /** A failed lookup leads MainActivity to the IP location; the next good fix names the main screen again. */
    @Test
    public void failedLookupLeadsToTheIpLocationAndTheNextFixRenamesTheScreen() throws Exception {
        // Both permissions are needed: with coarse alone no fix is asked for, and the failure is told.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        fix(48.8566, 2.3522);
        service.startCommand(0, ++startId);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, broadcasts().size());
        assertFalse(broadcasts().get(0).getBooleanExtra("DETECT_LOCATION", true));

        // No Geocoder answer, nothing stored and the web lookup fails: the failure broadcast.
        grant();
        TestServer.down();
        List<Intent> sent = locate(48.8566, 2.3522);
        assertEquals(2, sent.size());
        assertFalse(sent.get(1).getBooleanExtra("DETECT_LOCATION", true));
        assertNull(ApplicationModules.getCurrentAddress(app));

        // MainActivity's receiver turns it into the IP lookup (a saved place keeps its start from doing so).
        TestServer.start();
        Address saved = new Address();
        saved.setFormatted_address("Paris, France");
        saved.setGeometry(new Geometry(new com.ixdelor.weather.models.Location.Location(48.8566, 2.3522)));
        PreferenceHelper.saveObjectSPR(saved, "KEY_OBJECT_ADDRESS", app);
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            TextView title = c.get().findViewById(R.id.tvTitle);
            app.sendBroadcast(sent.get(1));
            assertTrue(TestServer.await(() -> "Dubai,United Arab Emirates".equals(title.getText().toString())));
            assertEquals("Dubai,United Arab Emirates", ApplicationModules.getCurrentAddress(app).getFormatted_address());

            locate(48.8566, 2.3522);
            ShadowLooper.idleMainLooper();
            assertEquals("Paris, France", title.getText().toString());
        }
    }
}
