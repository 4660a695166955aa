/*
 * Robolectric tests of the daily weather news dialog that a screen-on broadcast can bring. setUp
 * starts the TestServer, clears JobIntentService's enqueuer map, moves the zone to local noon and
 * grants the overlay permission. It also saves a Paris address and marks the news as shown
 * yesterday, so the first screen-on is due. screenOn sends the broadcast, runs the enqueued job's
 * onHandleWork directly and waits for a new dialog. Tests change the flag, the hour, the overlay
 * permission or the server between calls to see when it returns null. tearDown restores both the
 * Java and the Joda default zones, because localHour changes both.
 */
package com.ixdelor.weather.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.TextView;

import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.R;
import com.ixdelor.weather.TestServer;
import com.ixdelor.weather.database.Preference;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.fragments.NavigationDrawerFragment;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.Location.Geometry;
import com.ixdelor.weather.models.Location.Location;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The daily weather news: when a screen-on brings it, what it shows, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {
    /**
     * Preference key holding the day the news was last shown; shownYesterday writes a dd/MM/yyyy
     * date here, and one test sets it empty.
     */
    private static final String FLAG = "com.utilityFLAG_SHOW_WEATHER_NEWS";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before setUp's localHour runs, so tearDown can put
     * the zone back.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // JobIntentService keeps its enqueuer (with the first test's JobScheduler) per process.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // Noon keeps the screen-on clear of the early hour that one test shows is refused.
        localHour(12);
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, app);
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.saveAddress(app, paris);
        // The flag is set to yesterday so that today's first screen-on is due.
        shownYesterday();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(savedZone));
    }

    /** Moves the device's zone so that the local time now is hour:mm. */
    private static void localHour(int hour) {
        // floorMod keeps the difference in 0..23. For example, to get hour 12 at UTC hour 20: 12 -
        // 20 = -8, which becomes 16.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // Offsets above 12 are moved down by 24 (16 becomes -8, and 20 - 8 = 12), so every offset
        // stays within -11..+12. Whole-hour offsets leave the minutes unchanged.
        TimeZone zone = TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset));
        TimeZone.setDefault(zone);
        // Joda keeps its own default zone, so it is set too.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
    }

    private void shownYesterday() {
        // 86400000 ms is one day; the date is formatted in the default zone as it stands when this
        // is called.
        String yesterday = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        SharedPreference.setString(app, FLAG, yesterday);
    }

    /**
     * A screen-on to the receiver the app registered at start; the news job it enqueues runs
     * through the service's own onHandleWork. The news shown, or null.
     */
    private WeatherNewsDialog screenOn() throws Exception {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Cancelling everything first means a job found below can only have been enqueued by this
        // broadcast.
        jobs.cancelAll();
        Dialog before = ShadowDialog.getLatestDialog();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // With no job pending under id 141, the receiver chose not to fetch news, so there is
        // nothing to wait for.
        if (jobs.getPendingJob(141) == null) return null;
        // onHandleWork is called on a created service instance instead of having the scheduler run
        // the job.
        Robolectric.buildService(GetDataNewsService.class).create().get().onHandleWork(new Intent());
        // The news dialog appears only after the service's weather fetch, so this polls until a
        // dialog other than the earlier one exists.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != before);
        Dialog news = ShadowDialog.getLatestDialog();
        // A new dialog that is not showing also counts as no news; the cast expects any new dialog
        // to be the news.
        return news != before && news.isShowing() ? (WeatherNewsDialog) news : null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Launches the app with this intent and runs past its splash. */
    private static ActivityController<MainActivity> startApp(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Twenty 500 ms steps give ten seconds of main-looper time.
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return c;
    }

    private Intent nextActivity() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newsShowsOnceOnTheFirstDueScreenOn() throws Exception {
        WeatherNewsDialog news = screenOn();
        assertNotNull(news);
        assertEquals("Paris, France", text(news, R.id.tv_address_name));
        assertFalse(text(news, R.id.tvDate).isEmpty());
        assertTrue(text(news, R.id.tvHour).matches("\\d\\d:\\d\\d"));
        // The minimum is parsed as an integer, so any non-numeric text fails here.
        int min = Integer.parseInt(text(news, R.id.tv_temp_min));
        assertTrue(min <= Integer.parseInt(text(news, R.id.tv_temp_max)));
        assertEquals("°C", text(news, R.id.tv_temp_min_unit));
        // The "Lowest" line repeats the same minimum with the default Celsius unit.
        assertEquals("Lowest: " + min + "°C", text(news, R.id.tvMinTemperature));
        assertFalse(text(news, R.id.tvSummary).isEmpty());
        assertNotNull(news.ivSummary.getDrawable());
        assertTrue(text(news, R.id.tvWind).matches("Wind: \\d+ .+"));
        assertTrue(text(news, R.id.tv_rain_probability).matches("Chance of rain: \\d+%"));

        news.findViewById(R.id.btn_got_it).performClick();
        assertFalse(news.isShowing());
        // After Got it, the flag holds today, so a second screen-on the same day brings nothing.
        assertNull(screenOn());
    }

    @Test
    public void dueOnlyFromTheSecondDayAfterFiveWithTheOverlayPermission() throws Exception {
        // An empty flag is not due: neither this screen-on nor the next one shows news.
        SharedPreference.setString(app, FLAG, "");
        assertNull(screenOn());
        assertNull(screenOn());
        shownYesterday();
        // At 3 a.m. the news is not yet due; the hour goes back to noon before the overlay check.
        localHour(3);
        assertNull(screenOn());
        localHour(12);
        ShadowSettings.setCanDrawOverlays(false);
        assertNull(screenOn());
        // Without any weather (server down, nothing cached) nothing shows and it stays due.
        ShadowSettings.setCanDrawOverlays(true);
        TestServer.down();
        assertNull(screenOn());
        TestServer.start();
        // Once the server is back, the still-due news shows.
        assertNotNull(screenOn());
    }

    @Test
    public void eachButtonDoesWhatItSays() throws Exception {
        WeatherNewsDialog news = screenOn();
        news.findViewById(R.id.btn_more_details).performClick();
        assertFalse(news.isShowing());
        Intent open = nextActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // More details opens MainActivity without the OPEN_APP_SETTINGS extra that the settings
        // link sets.
        assertFalse(open.hasExtra("OPEN_APP_SETTINGS"));

        // The flag goes back to yesterday before each screen-on, so the news is due again after
        // the last dismissal.
        shownYesterday();
        news = screenOn();
        news.findViewById(R.id.iv_background_weather_news).performClick();
        assertFalse(news.isShowing());

        shownYesterday();
        news = screenOn();
        news.findViewById(R.id.tv_link_app_settings).performClick();
        assertFalse(news.isShowing());
        open = nextActivity();
        assertTrue(open.getBooleanExtra("OPEN_APP_SETTINGS", false));
        // The app is started with the intent the settings link produced.
        ActivityController<MainActivity> c = startApp(open);
        // The drawer slides open frame by frame; nothing draws here, so the frames are run by hand.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // computeScroll advances the drawer's slide animation by one step.
            NavigationDrawerFragment.drawerLayout.computeScroll();
        }
        assertTrue(c.get().openSettingsRequested);
        assertTrue(NavigationDrawerFragment.drawerLayout.isDrawerOpen(NavigationDrawerFragment.drawerView));
        c.close();

        shownYesterday();
        news = screenOn();
        // The turn-off description shows on this early showing of the news.
        assertEquals(View.VISIBLE, news.findViewById(R.id.tv_turn_off_description).getVisibility());
        news.llTurnOffFeature.performClick();
        assertFalse(news.isShowing());
        // Turning the feature off disables news, so even a yesterday flag brings nothing at the
        // next screen-on.
        assertFalse(WeatherNewsHelper.isWeatherNewsEnabled(app));
        shownYesterday();
        assertNull(screenOn());
    }

    @Test
    public void turnOffDescriptionShowsTheFirstTenTimesOnly() throws Exception {
        // With the counter at 9, this showing still has the description and the next one does not,
        // matching the first-ten rule in the test's name.
        PreferenceHelper.setInt(app, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 9);
        WeatherNewsDialog news = screenOn();
        assertEquals(View.VISIBLE, news.findViewById(R.id.tv_turn_off_description).getVisibility());
        news.findViewById(R.id.btn_got_it).performClick();
        shownYesterday();
        assertEquals(View.GONE, screenOn().findViewById(R.id.tv_turn_off_description).getVisibility());
    }

    /** The app's prompt for the overlay permission, if showing. */
    private MaterialDialog newsPrompt() {
        // getShownDialogs also returns dialogs already dismissed, so each candidate must still be
        // showing and carry the news title.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof MaterialDialog && ((MaterialDialog) d).getTitleView().getText()
                    .toString().equals(app.getString(R.string.lbl_today_weather_news))) return (MaterialDialog) d;
        }
        return null;
    }

    @Test
    public void withoutTheOverlayTheAppAsksAndTurnsNewsOffAfterTwoRefusals() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> c = startApp(null);
        // Accepting starts activities for result; the loop skips them until it reaches the
        // overlay-permission settings intent.
        newsPrompt().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult asked;
        do asked = shadowOf(c.get()).getNextStartedActivityForResult();
        while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.intent.getAction()));
        // Each refusal comes on a fresh launch, and the news stays enabled before both refusals.
        for (int refusal = 0; refusal < 2; refusal++) {
            c.pause().stop().destroy();
            c = startApp(null);
            assertTrue(WeatherNewsHelper.isWeatherNewsEnabled(app));
            newsPrompt().getActionButton(DialogAction.NEGATIVE).performClick();
        }
        c.pause().stop().destroy();
        // After two refusals, a third launch shows no prompt and the news is off.
        c = startApp(null);
        assertNull(newsPrompt());
        assertFalse(WeatherNewsHelper.isWeatherNewsEnabled(app));
        c.close();
    }
}
