/*
 * Drives the main screen end to end. Each test may seed saved places in preferences, launches
 * MainActivity through launch(), lets its looper-driven startup run, and then checks the pager,
 * toolbar title, forecast page, dialogs and started activities. TestServer answers the forecast
 * requests. shownWeather and TestServer.await poll until asynchronous work reaches the page.
 * Launched controllers are collected so tearDown can close them, and the default time zone is
 * restored because some tests shift it to tell a place's date from the device's.
 */
package com.ixdelor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.weather.adapter.ForecastPagerAdapter;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.Preference;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.fragments.HourlyForecastFragment;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.Location.Geometry;
import com.ixdelor.weather.models.Location.Location;
import com.ixdelor.weather.models.weather.DataDay;
import com.ixdelor.weather.models.weather.DataHour;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.weather.AdConfig;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The main screen through MainActivity as the launcher starts it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    /**
     * Every controller made by launch() is kept here so tearDown closes it even when an assertion
     * fails partway.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();
    /**
     * Captured at construction so tests that call TimeZone.setDefault leave later tests on the
     * device's own zone.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started for every test because one test takes the server down inside its loop.
        TestServer.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : launched) c.close();
        TimeZone.setDefault(deviceZone);
    }

    /** Launches MainActivity and runs its start (splash, post-splash checks) on the looper's clock. */
    private MainActivity launch() throws Exception {
        // Clears the record of shown dialogs so dialogWith only finds dialogs from this launch.
        ShadowDialog.reset();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(c);
        // Advances the looper's clock nine seconds in 100 ms steps, so delayed messages posted
        // during the splash each run at their due time and in order.
        for (int i = 0; i < 90; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return c.get();
    }

    /**
     * A saved place needs coordinates; they go into a Location wrapped in a Geometry before
     * Preference stores the address.
     */
    private static void savePlace(Context context, String name, double lat, double lng) {
        Address a = new Address(name, false);
        a.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(context, a);
    }

    /** Not a first run, no current location: the pager shows the saved places. */
    private void savedPlacesOnly() {
        // Clearing both flags before launch makes the pager hold only the two saved places, which
        // the count of five and the titles in the paging test depend on.
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        savePlace(app, "Paris, France", 48.8566, 2.3522);
        savePlace(app, "Hanoi, Vietnam", 21.0278, 105.8342);
    }

    private static ViewPager pager(MainActivity a) {
        return a.findViewById(R.id.pager);
    }

    private static View page(MainActivity a) {
        ViewPager p = pager(a);
        // The adapter's item at the current index is the fragment on screen; its view stays null
        // until that fragment is created, which shownWeather polls for.
        return ((ForecastPagerAdapter) p.getAdapter()).getItem(p.getCurrentItem()).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(MainActivity a) {
        return text(a.findViewById(R.id.toolbar), R.id.tvTitle);
    }

    /** Waits until the shown page holds a forecast. */
    private static View shownWeather(MainActivity a) throws Exception {
        // Polls because the forecast comes from TestServer asynchronously, and it treats
        // ll_current being visible as the sign that a forecast is bound.
        assertTrue("no weather on the page", TestServer.await(() -> page(a) != null
                && page(a).findViewById(R.id.ll_current).getVisibility() == View.VISIBLE));
        // One more 100 ms lets the layout and the updates posted after binding finish before the
        // page is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return page(a);
    }

    /** Pages as a swipe does; the pager's settling scroll runs as drawing would run it. */
    private static void swipeTo(ViewPager p, int item) {
        // A smooth scroll starts a scroller, but with no drawing nothing calls computeScroll, so
        // the loop below calls it.
        p.setCurrentItem(item, true);
        // Sixty 16 ms frames, about one second, let the settling animation end and the page-change
        // callbacks fire.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            p.computeScroll();
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches any text in the dialog's view tree, so a dialog is found by its title or
            // message; only dialogs still showing count.
            if (d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    @Test
    public void firstRunShowsTheCurrentPlaceWithCurrentHourlyAndDailyWeather() throws Exception {
        // No flags are saved, so this launch is a first run; the app takes the current location,
        // so KEY_CURRENT_LOCATION ends true and the title is the current address.
        MainActivity a = launch();
        View page = shownWeather(a);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app));
        Address current = ApplicationModules.getCurrentAddress(app);
        assertNotNull(current.getGeometry());
        assertEquals(current.getFormatted_address(), title(a));
        assertTrue(text(page, R.id.tv_temperature).matches("-?\\d+"));
        assertEquals(24, ((RecyclerView) page.findViewById(R.id.rv_hourly)).getAdapter().getItemCount());
        RecyclerView daily = page.findViewById(R.id.rv_daily);
        assertEquals(8, daily.getAdapter().getItemCount());
        // A child count equal to the item count means all eight rows were laid out, not just a
        // visible window, so the list does not scroll within the page.
        assertEquals("every day laid out on the scrolling page", 8, daily.getChildCount());
        assertNull("network dialog while online", dialogWith(a.getString(R.string.msg_network_setttings)));

        // The device's position, handed on as LocationService does: saved, then its broadcast.
        Address here = new Address("Paris, France", false);
        here.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        PreferenceHelper.saveObjectSPR(here, "KEY_OBJECT_ADDRESS", app);
        // The activity's receiver reacts to this action by reloading the current place; the await
        // below waits until the reloaded entity is what the page shows.
        app.sendBroadcast(new Intent("com.ixdelor.weatherBROADCAST_LOCATION_SERVICE_ACTION"));
        assertTrue("the page moves to the new position", TestServer.await(() -> {
            WeatherEntity w = ApplicationModules.getInstants().getWeatherData(app, "CURRENT_ADDRESS");
            // Both must hold so a stale page cannot pass: the served zone for the new fix, and the
            // temperature converted from Fahrenheit to Celsius and rounded, Celsius being the
            // default unit here.
            return "Etc/GMT".equals(w.getTimezone()) && text(page, R.id.tv_temperature).equals(
                    String.valueOf(Math.round(com.ixdelor.weather.util.WeatherUtils.fahrenheitToCelsius(w.getCurrently().getTemperature()))));
        }));
        assertEquals("Paris, France", title(a));
    }

    @Test
    public void twoPlacesPageWithWrapAroundAndTheTitleFollows() throws Exception {
        savedPlacesOnly();
        MainActivity a = launch();
        ViewPager p = pager(a);
        // [ad, Paris, Hanoi, ad, Paris]: the ad entry ends the list.
        assertEquals(5, p.getAdapter().getCount());
        // Index 0 is an ad entry, so the first real place sits at index 1.
        assertEquals(1, p.getCurrentItem());
        assertEquals("Paris, France", title(a));
        shownWeather(a);
        assertNull("network dialog while online", dialogWith(a.getString(R.string.msg_network_setttings)));

        swipeTo(p, 2);
        assertEquals("Hanoi, Vietnam", title(a));
        assertTrue(text(shownWeather(a), R.id.tv_date_time).length() > 0);

        swipeTo(p, 3);
        swipeTo(p, 4);
        // Landing on index 4, the trailing copy of Paris, the pager jumps back to index 1 so that
        // paging can continue without end.
        assertEquals("the copy of the first place gives way to it", 1, p.getCurrentItem());
        assertEquals("Paris, France", title(a));

        swipeTo(p, 0);
        // Paging left from index 0 wraps the other way, to index 3, the ad entry, whose title is
        // the advertisement label.
        assertEquals(3, p.getCurrentItem());
        assertEquals(a.getString(R.string.txt_advertisement), title(a));

        // The minute tick reaches the pager's listener (it threw while nothing set it).
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling delivers the tick; the check is that nothing throws.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aDayRowOpensThatDaysHoursFetchedThenCached() throws Exception {
        // A device zone of UTC-12 puts the device's date apart from Paris's, so the header's date
        // shows which zone is used.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        savedPlacesOnly();
        MainActivity a = launch();
        RecyclerView days = shownWeather(a).findViewById(R.id.rv_daily);
        // The second day of the same entity the day list shows; its start time anchors the
        // expected hours.
        DataDay day = ApplicationModules.getInstants().getWeatherData(app, "Paris, France").getDaily().getData().get(1);

        // Two passes: the first fetches the hours from TestServer, and the second runs with the
        // server down, so it must be served from the cache.
        for (int open = 0; open < 2; open++) {
            // Clicks the day label inside the row, not the row itself, which in the dialog test
            // opens a dialog instead.
            days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvDayItem).performClick();
            ShadowLooper.idleMainLooper();
            HourlyForecastFragment f = a.hourlyForecastFragment;
            ListView list = f.getView().findViewById(R.id.lvHour);
            assertTrue("no hours", TestServer.await(() -> list.getAdapter() != null));
            // The hour fragment replaces the pager rather than covering it, so the pager is gone.
            assertEquals(View.GONE, pager(a).getVisibility());
            // 24 hour rows from the day's start, then the list's ad row.
            assertEquals(25, list.getAdapter().getCount());
            for (int h = 0; h < 24; h++) {
                // Each row is the day's start plus h hours in seconds; for example h = 2 gives
                // day.getTime() + 7200.
                assertEquals(day.getTime() + h * 3600L, ((DataHour) list.getAdapter().getItem(h)).getTime());
            }
            // The place's date (Paris: UTC+2 here rounds to +0), not the device's (UTC-12).
            java.text.DateFormat place = android.text.format.DateFormat.getMediumDateFormat(app);
            place.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
            // The header must end with the day's date formatted in GMT; multiplying by 1000 turns
            // epoch seconds into milliseconds.
            assertTrue(text(f.getView(), R.id.tv_hourly_time).endsWith(place.format(day.getTime() * 1000L)));

            // Back closes the hour list and brings the pager back for the next pass.
            a.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, pager(a).getVisibility());
            // The second opening reads the cache: no server needed.
            TestServer.down();
        }
        // Restarts the server that the second pass took down.
        TestServer.start();
    }

    @Test
    public void detailDialogsAndAUnitChangeRenderThePage() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        savedPlacesOnly();
        MainActivity a = launch();
        // Jumps without animation to Hanoi at index 2.
        pager(a).setCurrentItem(2, false);
        View page = shownWeather(a);
        WeatherEntity hanoi = ApplicationModules.getInstants().getWeatherData(app, "Hanoi, Vietnam");

        page.findViewById(R.id.tv_details).performClick();
        // The details dialog is found by the humidity label it contains.
        Dialog details = dialogWith(a.getString(R.string.weather_lbl_humidity));
        assertNotNull("details dialog", details);
        details.dismiss();

        RecyclerView days = page.findViewById(R.id.rv_daily);
        days.findViewHolderForAdapterPosition(1).itemView.performClick();
        DataDay day = hanoi.getDaily().getData().get(1);
        java.text.DateFormat place = android.text.format.DateFormat.getMediumDateFormat(app);
        place.setTimeZone(TimeZone.getTimeZone(hanoi.getTimezone()));
        // The day dialog must show the date in Hanoi's served zone; with the device at UTC-12, a
        // date in the device's zone could differ and would not match.
        Dialog dayDialog = dialogWith(place.format(day.getTime() * 1000L));
        assertNotNull("the day's dialog with the place's date", dayDialog);
        dayDialog.dismiss();
        ((RecyclerView) page.findViewById(R.id.rv_hourly)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The latest dialog is the hour dialog; an hour dialog opened right after a day dialog
        // must still show its temperature.
        Dialog hourDialog = ShadowDialog.getLatestDialog();
        assertEquals("an hour's temperature after a day's dialog", View.VISIBLE, hourDialog.findViewById(R.id.tvTemperature).getVisibility());
        hourDialog.dismiss();

        assertEquals("°C", text(page, R.id.tv_temperature_unit));
        // The string "true" under KEY_TEMPERATURE selects Fahrenheit, and notifyChanged makes the
        // open page render again without a relaunch.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", app);
        AdConfig.TemperatureUnitEvent.notifyChanged();
        assertEquals("°F", text(page, R.id.tv_temperature_unit));
        // In Fahrenheit the served temperature is only rounded, while the first test converts it
        // to Celsius.
        assertEquals(String.valueOf(Math.round(hanoi.getCurrently().getTemperature())), text(page, R.id.tv_temperature));

        // The hourly list keeps today's moon phase for its hour dialogs through a unit change.
        page.findViewById(R.id.tv_hourly_more).performClick();
        ShadowLooper.idleMainLooper();
        ListView hours = a.findViewById(R.id.lvHour);
        // Switching back to Celsius while the hour list is open must not lose the moon phase the
        // list keeps for its dialogs.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", app);
        AdConfig.TemperatureUnitEvent.notifyChanged();
        // getView with a null convertView builds row 0 afresh, and clicking that row opens the
        // hour's dialog.
        hours.getAdapter().getView(0, null, hours).performClick();
        // The expected phase is today's, day index 0, parsed from the string the entity stores and
        // named through WeatherUtils.
        String moon = com.ixdelor.weather.util.WeatherUtils.getMoonPhaseName(Double.parseDouble(hanoi.getDaily().getData().get(0).getMoonPhase()), app);
        assertEquals(moon, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_moon_phases));
    }

    @Test
    public void closedDuringTheSplashItsLaterChecksNeverRun() throws Exception {
        savedPlacesOnly();
        // Set up directly rather than through launch(), so the activity is destroyed before the
        // looper runs any delayed splash work.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.pause().stop().destroy();
        // The nine seconds still pass after destroy, so any check posted during the splash would
        // have run by now.
        for (int i = 0; i < 90; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The post-splash checks end with the pro prompt's launch count.
        assertEquals(0, SharedPreference.getInt(app, "GET_PRO_APP_VERSION", 0));
    }

    @Test
    public void backOpensTheExitDialogAndNeverShowAgainExitsAtOnce() throws Exception {
        savedPlacesOnly();
        MainActivity a = launch();
        a.onBackPressed();
        // The first back press shows the exit dialog instead of finishing.
        Dialog exit = dialogWith(a.getString(R.string.msg_exit_app));
        assertNotNull("exit dialog", exit);
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        ((android.support.v7.app.AlertDialog) exit).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Checking never-show-again and pressing the negative button closes the dialog and keeps
        // the activity open.
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());

        ShadowDialog.reset();
        // With the choice saved, back finishes at once and shows no dialog.
        a.onBackPressed();
        assertNull(dialogWith(a.getString(R.string.msg_exit_app)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void afterTheLocationIconsJumpALaterFixLeavesTheSwipedPlace() throws Exception {
        savedPlacesOnly();
        // Current location is turned on, with permissions granted and GPS enabled, so the location
        // icon has a provider to use.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity a = launch();
        ViewPager p = pager(a);
        // Moves to Hanoi before tapping the location icon, so the jump to the current place can be
        // seen.
        swipeTo(p, 2);
        a.findViewById(R.id.ivLocation).performClick();
        // The fix, handed on as LocationService does: saved, then its broadcast.
        Address here = new Address("Oslo, Norway", false);
        here.setGeometry(new Geometry(new Location(59.91, 10.75)));
        PreferenceHelper.saveObjectSPR(here, "KEY_OBJECT_ADDRESS", app);
        Intent fix = new Intent("com.ixdelor.weatherBROADCAST_LOCATION_SERVICE_ACTION");
        app.sendBroadcast(fix);
        // After the icon's jump, the first fix puts the new address in the title.
        ShadowLooper.idleMainLooper();
        assertEquals("Oslo, Norway", title(a));

        // Swiping away from the current place; a later fix must not pull the pager back.
        swipeTo(p, 2);
        assertEquals("Paris, France", title(a));
        app.sendBroadcast(fix);
        ShadowLooper.idleMainLooper();
        assertEquals("a later fix leaves the swiped place", "Paris, France", title(a));
    }

    @Test
    public void thePlaceNameOpensMyLocationsAfterAListScreen() throws Exception {
        savedPlacesOnly();
        MainActivity a = launch();
        // Opens and then closes the hourly list screen, so the title tap is checked after a list
        // screen.
        shownWeather(a).findViewById(R.id.tv_hourly_more).performClick();
        ShadowLooper.idleMainLooper();
        a.onBackPressed();
        // One second lets the back transition finish before any touch target is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A finger on the place name: the view under it that takes touches gets the tap.
        View name = a.findViewById(R.id.tvTitle);
        while (shadowOf(a).getNextStartedActivityForResult() != null) ; // the start's permission request
        // Window coordinates of the title's centre, so the touch goes through normal dispatch like
        // a finger and reaches whichever view on top takes it.
        int[] at = new int[2];
        name.getLocationInWindow(at);
        float x = at[0] + name.getWidth() / 2f, y = at[1] + name.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("the tap reached no listener", opened);
        // The screen started for a result must carry request code 110 to count as the tap's
        // launch.
        assertEquals(110, opened.requestCode);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void offlineThePlaceNameAsksForTheNetworkUnderAWholeTitle() throws Exception {
        // Native graphics measure real text, so the title's layout and ellipsis count below
        // reflect true line breaks.
        savedPlacesOnly();
        MainActivity a = launch();
        // The network goes down only after launch, so startup still loads the forecast and the tap
        // on the title meets the offline path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        a.findViewById(R.id.llTitleToolbar).performClick();
        ShadowLooper.idleMainLooper();
        TextView title = dialogWith(a.getString(R.string.msg_network_setttings)).findViewById(R.id.alertTitle);
        // The offline dialog's title is the network-not-found text, read from the dialog's own
        // title view.
        assertEquals(a.getString(R.string.network_not_found), title.getText().toString());
        // AppCompat's title takes a second line before it cuts the text short.
        assertEquals(0, title.getLayout().getEllipsisCount(title.getLayout().getLineCount() - 1));
    }

    @Test
    public void theProPromptShowsOnTheThirdLaunchOnlyAndOpensTheProStorePage() throws Exception {
        savedPlacesOnly();
        String prompt = app.getString(R.string.lbl_get_pro_version_title);
        // All four launches share preferences, so the launch count climbs from 1 to 4 and only the
        // third shows the prompt.
        for (int launch = 1; launch <= 4; launch++) {
            MainActivity a = launch();
            Dialog d = dialogWith(prompt);
            assertEquals("launch " + launch, launch == 3, d != null);
            if (d != null) {
                ((com.afollestad.materialdialogs.MaterialDialog) d).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
                Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals("market://details?id=com.droidteam.forecastpro", store.getDataString());
                // Clears the disable flag so that the prompt's absence on the fourth launch comes
                // from the count alone.
                SharedPreference.setBoolean(app, "GET_PRO_APP_VERSION_DISABLE", false);
            }
            // Closes each launch before the next so only one activity is alive; removing it from
            // the list keeps tearDown from closing it twice.
            launched.remove(launched.size() - 1).close();
        }
        // The build under test is the free one.
        assertFalse(BuildFlags.proVersion);
    }
}
