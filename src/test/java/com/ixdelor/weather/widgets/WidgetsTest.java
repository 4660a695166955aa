/*
 * Exercises the eight widget providers through Robolectric's shadow AppWidgetManager: tests save
 * places and a cached forecast, create widgets, then read the drawn views back. Taps reach the
 * provider through the widget's click intents. WidgetService's refresh work runs on a worker
 * thread while the test thread pumps the main looper, so the redraws the work triggers are
 * applied. The static place and only helpers are shared with the widget settings screen test.
 * Tests driven by broadcasts call only first, so the broadcast reaches just the provider under
 * test, as it would on a device.
 */
package com.ixdelor.weather.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ixdelor.weather.R;
import com.ixdelor.weather.TestServer;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.Preference;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.Location.Geometry;
import com.ixdelor.weather.models.Location.Location;
import com.ixdelor.weather.service.WidgetListService;
import com.ixdelor.weather.service.WidgetService;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.widgets.base.WeatherWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/** The eight home-screen widgets, bound through AppWidgetManager, their arrows, refresh and redraws. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    /**
     * createWidget binds ids in this shadow, and getViewFor returns the drawn view for an id.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(manager);

    /**
     * PROVIDERS and LAYOUTS are parallel arrays: index i pairs a provider with its layout. The
     * draw test's index ranges (1 to 3, 4 and up, 5 and up) depend on this order.
     */
    private static final Class[] PROVIDERS = {WidgetProvider_4x1.class, WidgetProvider_4x2.class, WidgetProvider_4x3.class,
            WidgetProvider_4x4.class, WidgetProvider_5x1.class, WidgetProvider_5x2.class, WidgetProvider_5x3.class, WidgetProvider_5x4.class};
    private static final int[] LAYOUTS = {R.layout.view_widget_4x1, R.layout.view_widget_4x2, R.layout.view_widget_4x3,
            R.layout.view_widget_4x4, R.layout.view_widget_5x1, R.layout.view_widget_5x2, R.layout.view_widget_5x3, R.layout.view_widget_5x4};
    // 79.52 °F is drawn as 26 °C (converted, then rounded once), a rain chance of "0.53" as 53%.
    private static final String WEATHER = "{\"timezone\":\"Europe/Paris\",\"offset\":\"1\",\"currently\":{\"summary\":\"Rain\",\"icon\":\"rain\","
            + "\"temperature\":79.52,\"precipType\":\"rain\",\"precipProbability\":\"0.53\",\"humidity\":0.63,\"windSpeed\":10,\"uvIndex\":3},"
            + "\"daily\":{\"data\":[{\"temperatureMax\":79.6,\"temperatureMin\":59.5,\"sunriseTime\":1700000000,\"sunsetTime\":1700040000},"
            + "{\"temperatureMax\":70},{\"temperatureMax\":70},{\"temperatureMax\":70}]}}";

    /**
     * Instance shortcut for the static helper, bound to the application context.
     */
    private void place(String name, double lat, double lng, boolean cached) {
        place(context, name, lat, lng, cached);
    }

    /** A saved place, with the forecast above cached for it or not. */
    public static void place(Context context, String name, double lat, double lng, boolean cached) {
        // The formatted address is also the key: the forecast is cached under the same name, and
        // WidgetService is later given that name as ADDRESS_ID.
        Address a = new Address();
        a.setFormatted_address(name);
        a.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(context, a);
        // With cached false nothing is stored, so the widget shows -- until a refresh fetches a
        // forecast.
        if (cached) ApplicationModules.getInstants().saveWeatherData(context, name, WeatherUtils.parseWeatherEntity(WEATHER));
    }

    /**
     * Looks the view up anew on each call, so it sees the widget's current drawing.
     */
    private View view(int widgetId, int viewId) {
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    /** Taps a view of the widget: its PendingIntent broadcast reaches the provider. */
    private void tap(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        // Idling delivers the click's broadcast and runs the provider's redraw before the caller
        // reads the widget.
        ShadowLooper.idleMainLooper();
    }

    /** On a device an explicit broadcast reaches its component alone; Robolectric also hands it to every receiver of the action. */
    public static void only(Context context, Class provider) {
        // Walks every receiver Robolectric holds for the update action and unregisters each
        // WeatherWidgetProvider of another class. Receivers that are not widget providers stay
        // registered.
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {
            if (r instanceof WeatherWidgetProvider && r.getClass() != provider) context.unregisterReceiver(r);
        }
    }

    @Test
    public void eachProviderDrawsCachedWeatherOrNoAddress() {
        // With no place saved, every provider draws the empty-state message.
        for (int i = 0; i < 8; i++) {
            int id = widgets.createWidget(PROVIDERS[i], LAYOUTS[i]);
            assertEquals("No location yet. Tap to open the app and add one.", text(id, R.id.tv_widget_empty));
        }
        place("Paris, France", 48.85, 2.35, true);
        // Once Paris is saved with its forecast, each new widget shows the name and 26C. The next
        // arrow stays hidden because there is one place.
        for (int i = 0; i < 8; i++) {
            int id = widgets.createWidget(PROVIDERS[i], LAYOUTS[i]);
            String name = PROVIDERS[i].getSimpleName();
            assertEquals(name, "Paris, France", text(id, R.id.tv_widget_address_name));
            assertEquals(name, "26C", text(id, R.id.tv_widget_temperature) + text(id, R.id.tv_widget_temp_unit));
            assertEquals(name, View.GONE, view(id, R.id.iv_next_widget).getVisibility());
            // Indexes 1 to 3 (4x2, 4x3, 4x4) carry max/min, rain chance and humidity views: 79.6
            // °F and 59.5 °F become 26 and 15.
            if (i > 0 && i < 4) {
                assertEquals(name, "26/15", text(id, R.id.tv_widget_temperature_max) + "/" + text(id, R.id.tv_widget_temperature_min));
                assertEquals(name, "Precipitation (Rain) 53%", text(id, R.id.tv_widget_chance_of_rain));
                assertEquals(name, "Humidity 63%", text(id, R.id.tv_widget_humidity));
            }
            // The 5-wide layouts (indexes 4 to 7) use their own max/min ids. From 5x2 up they add
            // rain, sunrise, wind, humidity and UV, with a UV of 3 labelled Moderate.
            if (i >= 4) assertEquals(name, "26/15", text(id, R.id.tv_temp_max) + "/" + text(id, R.id.tv_temp_min));
            if (i >= 5) {
                assertEquals(name, "(Rain) 53%", text(id, R.id.tv_rain_probability));
                assertEquals(name, "23:13", text(id, R.id.tv_sunrise));
                assertEquals(name, "16 km/h 63% 3 (Moderate)", text(id, R.id.tv_wind) + " " + text(id, R.id.tv_humidity) + " " + text(id, R.id.tv_uv_index));
            }
        }
    }

    @Test
    public void tallerWidgetsListTheFirstDays() {
        place("Paris, France", 48.85, 2.35, true);
        int id = widgets.createWidget(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        // The row count extra asks the list service for three rows. onDataSetChanged loads them
        // before getCount is read.
        Intent list = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(WidgetListService.EXTRA_ROW_COUNT, 3);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetListService.class).create().get().onGetViewFactory(list);
        rows.onDataSetChanged();
        assertEquals(3, rows.getCount());
        // The first row's views are inflated to check that its max and min match the header's 26
        // and 15.
        View row = rows.getViewAt(0).apply(context, null);
        assertEquals("26 15", ((TextView) row.findViewById(R.id.tv_item_temp_max)).getText() + " " + ((TextView) row.findViewById(R.id.tv_item_temp_min)).getText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFiveByOneFitsTheFourByOnesHeightWithItsBottomBarWhole() {
        place("Paris, France", 48.85, 2.35, true);
        View four = widgets.getViewFor(widgets.createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1));
        View five = widgets.getViewFor(widgets.createWidget(WidgetProvider_5x1.class, R.layout.view_widget_5x1));
        int width = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        // The 4x1 is measured 1000 px wide with unbounded height, and its height becomes the exact
        // height given to the 5x1.
        four.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = four.getMeasuredHeight();
        five.measure(width, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        five.layout(0, 0, 1000, height);
        View bar = (View) five.findViewById(R.id.iv_setting_widget).getParent();
        View content = (View) bar.getParent();
        // The bar that holds the settings icon must end inside its parent's bottom padding line,
        // so it is not clipped.
        assertTrue(bar.getBottom() <= content.getHeight() - content.getPaddingBottom());
    }

    @Test
    public void unitSettingsGiveFahrenheitAnd12Hours() {
        place("Paris, France", 48.85, 2.35, true);
        // The unit keys are stored as the string true. Temperatures then stay in °F, rounded
        // (79.52 to 80, 59.5 to 60), and the hour label shows AM or PM.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", context);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        int id = widgets.createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        assertEquals("80F", text(id, R.id.tv_widget_temperature) + text(id, R.id.tv_widget_temp_unit));
        assertEquals("80/60", text(id, R.id.tv_widget_temperature_max) + "/" + text(id, R.id.tv_widget_temperature_min));
        assertTrue(text(id, R.id.tv_widget_hour_type).matches("AM|PM"));
    }

    @Test
    public void arrowsCyclePlacesAndWrap() {
        // With two saved places, next moves Paris to Oslo and then back to Paris, and previous
        // from Paris wraps round to Oslo.
        only(context, WidgetProvider_5x2.class);
        place("Paris, France", 48.85, 2.35, true);
        place("Oslo, Norway", 59.91, 10.75, true);
        int id = widgets.createWidget(WidgetProvider_5x2.class, R.layout.view_widget_5x2);
        assertEquals("Paris, France", text(id, R.id.tv_widget_address_name));
        tap(id, R.id.iv_next_widget);
        assertEquals("Oslo, Norway", text(id, R.id.tv_widget_address_name));
        tap(id, R.id.iv_next_widget);
        assertEquals("Paris, France", text(id, R.id.tv_widget_address_name));
        tap(id, R.id.iv_previous_widget);
        assertEquals("Oslo, Norway", text(id, R.id.tv_widget_address_name));
        // Oslo's cached forecast is the same data, so its rain text matches Paris's.
        assertEquals("(Rain) 53%", text(id, R.id.tv_rain_probability));
    }

    /** Runs WidgetService's work for the place on another thread while the main looper runs its posts and replies. */
    private void runWidgetService(String addressId) throws Exception {
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        // The extras mark a widget refresh, and the address id is the saved place's name.
        Intent work = new Intent().putExtra("com.ixdelor.weatherWIDGET_REFRESH", true).putExtra("ADDRESS_ID", addressId);
        // setAccessible lets reflection call the method whatever its access.
        Method onHandleWork = WidgetService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        // The work runs on its own thread, leaving the test thread free to idle the main looper
        // while the work waits.
        Thread worker = new Thread(() -> {
            try {
                onHandleWork.invoke(service, work);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        // The test pumps the main looper in 100 ms slices with short sleeps until the worker ends
        // or 20 s pass. The final idle runs anything posted as the worker finished.
        long end = System.currentTimeMillis() + 20000;
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refreshFetchesFromServerAndRedraws() throws Exception {
        TestServer.start();
        only(context, WidgetProvider_4x1.class);
        place("Paris, France", 48.85, 2.35, false);
        int id = widgets.createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        assertEquals("--", text(id, R.id.tv_widget_temperature));
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        jobs.cancelAll(); // the first draw, with nothing cached, asked for a fetch already
        tap(id, R.id.iv_refresh_widget);
        // The tap schedules job 114 and shows the loading animation.
        assertNotNull(jobs.getPendingJob(114));
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget_animation).getVisibility());

        // After the work, the forecast is cached under the place name. The widget shows a
        // whole-number temperature, and the refresh icon has replaced the animation.
        runWidgetService("Paris, France");
        assertNotNull(ApplicationModules.getInstants().getWeatherData(context, "Paris, France"));
        assertTrue(text(id, R.id.tv_widget_temperature).matches("-?\\d+"));
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget).getVisibility());
    }

    @Test
    public void currentLocationWithoutCoordinatesIsFoundByIpFirst() throws Exception {
        TestServer.start();
        only(context, WidgetProvider_4x1.class);
        // With current location on and no saved coordinates, the widget first shows the Current
        // location label. The service run must cache a forecast under CURRENT_ADDRESS and replace
        // that label.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        int id = widgets.createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        assertEquals("Current location", text(id, R.id.tv_widget_address_name));

        runWidgetService("CURRENT_ADDRESS");
        assertNotNull(ApplicationModules.getInstants().getWeatherData(context, "CURRENT_ADDRESS"));
        assertTrue(text(id, R.id.tv_widget_temperature).matches("-?\\d+"));
        assertTrue(!text(id, R.id.tv_widget_address_name).equals("Current location"));
    }

    @Test
    public void clockAndBatterySaverRedraw() throws Exception {
        only(context, WidgetProvider_4x1.class);
        place("Paris, France", 48.85, 2.35, true);
        int id = widgets.createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        // Oslo is saved after the first draw, so the arrow appears only once the time-change
        // broadcast has redrawn the widget. await must report it visible.
        place("Oslo, Norway", 59.91, 10.75, true);
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(TestServer.await(() -> view(id, R.id.iv_next_widget).getVisibility() == View.VISIBLE));

        // Removing Oslo leaves one place, so the redraw after the power-save broadcast hides the
        // arrow again.
        Preference.removeAddressInDB(context, "Oslo, Norway");
        context.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view(id, R.id.iv_next_widget).getVisibility());
    }

    @Test
    public void refreshWithServerDownEndsTheLoading() throws Exception {
        // With the server down, the refresh must still end: the animation hides and the
        // temperature stays --.
        TestServer.down();
        only(context, WidgetProvider_4x1.class);
        place("Paris, France", 48.85, 2.35, false);
        int id = widgets.createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        tap(id, R.id.iv_refresh_widget);
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        runWidgetService("Paris, France");
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals("--", text(id, R.id.tv_widget_temperature));
    }
}
