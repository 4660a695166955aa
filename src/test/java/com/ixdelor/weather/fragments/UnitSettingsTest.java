/*
 * Robolectric tests that open the unit settings dialog from the drawer, change every unit, press
 * done, and then check the main screen, a 5x2 home widget and the ongoing notification. setUp
 * first clears JobIntentService's static enqueuer map. It then runs the borrowed DrawerTest setup,
 * creates a widget and taps the drawer row, keeping the dialog fragment's root view. The choose
 * and done helpers click only inside that view. Every change is made through choose or a toggle
 * and ends with done, whose looper time lets the deferred updates land before anything is
 * asserted.
 */
package com.ixdelor.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.support.v4.app.JobIntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdelor.weather.R;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.service.OngoingNotificationService;
import com.ixdelor.weather.widgets.WidgetProvider_5x2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The unit settings dialog, opened from the drawer, and what its changes reach. */
@RunWith(RobolectricTestRunner.class)
public class UnitSettingsTest {
    /**
     * DrawerTest is used as a fixture, not run as a test: its setUp and tearDown are called by
     * hand, and its activity, app and its tap, dialogAfter and shownView helpers are borrowed.
     */
    private final DrawerTest d = new DrawerTest();
    private ShadowAppWidgetManager widgets;
    /**
     * Id returned by createWidget, used by widgetText to render this widget's current views.
     */
    private int widget;
    private View settings;

    @Before
    public void setUp() throws Exception {
        // JobIntentService keeps the first test's job scheduler in a static map; each test has its own.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        d.setUp();
        // The screen's locale context has its own AppWidgetManager here (on a device all share one service).
        widgets = shadowOf(AppWidgetManager.getInstance(d.main));
        // The widget exists before the dialog opens, so there is an instance for the app to update
        // when units change.
        widget = widgets.createWidget(WidgetProvider_5x2.class, R.layout.view_widget_5x2);
        d.tap(R.id.ll_unit_settings);
        // The dialog fragment is found by its "dialog" tag; the test later asserts that done
        // removes it.
        settings = ((UnitSettingsDialogFragment) d.main.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    @After
    public void tearDown() {
        d.tearDown();
    }

    /** The texts of the views with this id under the root, those left empty skipped. */
    static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        // Only TextViews with the id and non-empty text are kept, so rows with blank values never
        // reach the get(0) calls in the tests.
        if (v.getId() == id && v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        // Depth-first recursion returns matches in layout order, so get(0) is the first matching
        // view in the tree.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    String widgetText(int id) {
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    /** Taps the row, then the list entry at the position in the dialog it opens. */
    void choose(int row, int position) throws Exception {
        // The latest dialog is recorded first, so dialogAfter can tell it apart from the list
        // dialog the click opens.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(row).performClick();
        MaterialDialog list = (MaterialDialog) DrawerTest.dialogAfter(before);
        // Idling lets the list's RecyclerView lay out; findViewHolderForAdapterPosition returns
        // null for rows not yet laid out.
        ShadowLooper.idleMainLooper();
        list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    void done() {
        settings.findViewById(R.id.btn_done).performClick();
        // One second of main-looper time runs the delayed work that done posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void changesReachMainScreenWidgetAndOngoingNotification() throws Exception {
        // The ongoing notification is turned on before done, so the change leaves the job that is
        // checked near the end pending.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, d.app);
        // Both toggles flip away from the defaults: the temperature to Fahrenheit and the time
        // format to 12-hour, as the assertions below expect.
        settings.findViewById(R.id.tg_temperature).performClick();
        settings.findViewById(R.id.tg_time_format).performClick();
        choose(R.id.rl_date_format, 3); // yyyy/MM/dd
        choose(R.id.rl_distance_format, 0); // mph
        choose(R.id.rl_pressure_format, 1); // inHg
        choose(R.id.rl_precipitation_format, 1); // in
        done();
        assertNull(d.main.getSupportFragmentManager().findFragmentByTag("dialog"));
        // done closes only the dialog, not the activity.
        assertFalse(d.main.isFinishing());

        View home = d.main.getWindow().getDecorView();
        assertTrue(texts(home, R.id.tv_temperature_unit).contains("°F"));
        String date = ((TextView) DrawerTest.shownView(home, R.id.tv_date_time)).getText().toString();
        // The expected form is a weekday word, the year-first date, two spaces, then hh:mm and AM
        // or PM.
        assertTrue(date, date.matches("\\w+, \\d{4}/\\d\\d/\\d\\d  \\d\\d:\\d\\d [AP]M"));
        Dialog before = ShadowDialog.getLatestDialog();
        // Tapping the current-weather panel opens a dialog whose wind row carries the chosen unit.
        DrawerTest.shownView(home, R.id.ll_current).performClick();
        String wind = texts(DrawerTest.dialogAfter(before).getWindow().getDecorView(), R.id.tvWind).get(0);
        assertTrue(wind, wind.endsWith(" mph"));
        before = ShadowDialog.getLatestDialog();
        DrawerTest.shownView(home, R.id.tv_details).performClick();
        View details = DrawerTest.dialogAfter(before).getWindow().getDecorView();
        assertTrue(texts(details, R.id.tvPressure).get(0).endsWith(" inHg"));
        assertTrue(texts(details, R.id.tvPrecipitation).get(0).endsWith(" in"));

        assertEquals("F", widgetText(R.id.tv_widget_temp_unit));
        assertTrue(widgetText(R.id.tv_widget_hour_type).matches("[AP]M"));
        assertTrue(widgetText(R.id.tv_widget_date).matches("\\w+, \\d{4}/\\d\\d/\\d\\d"));
        assertTrue(widgetText(R.id.tv_wind).endsWith(" mph"));

        // The unit change left a job pending in the scheduler under id 121.
        assertNotNull(((JobScheduler) d.app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(121));
        // loadWeather is called directly on a service built by Robolectric instead of waiting for
        // the scheduled job to run.
        Robolectric.setupService(OngoingNotificationService.class).loadWeather();
        Notification n = shadowOf((NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1122);
        // apply inflates the notification's RemoteViews into real views, so texts() can search
        // them.
        View content = n.contentView.apply(d.app, null);
        // The temperature text shows the Fahrenheit value followed by a part in parentheses.
        assertTrue(texts(content, R.id.tv_temperature).get(0).contains("°F ("));
        assertTrue(texts(content, R.id.tv_time_system).get(0).matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void windUnitAloneReachesTheWidget() throws Exception {
        // The widget starts with the default km/h wind unit.
        assertTrue(widgetText(R.id.tv_wind).endsWith(" km/h"));
        choose(R.id.rl_distance_format, 2); // m/s
        done();
        // The expected unit comes from the app's string resource, and the actual text is passed as
        // the failure message.
        assertTrue(widgetText(R.id.tv_wind), widgetText(R.id.tv_wind).endsWith(" " + d.app.getString(R.string.distance_ms)));
    }
}
