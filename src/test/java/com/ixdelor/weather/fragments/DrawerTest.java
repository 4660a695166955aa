/*
 * Robolectric tests that tap the navigation drawer of a fully started MainActivity. Each checks
 * what a row or toggle causes: started intents, dialogs, stored settings, scheduled jobs,
 * notifications or services. setUp starts the test server, grants location permissions and calls
 * launch. launch waits until a temperature is shown, idles past the splash and drains every
 * activity and service start recorded so far, so tap returns only what its own click started.
 * Toggle tests relaunch midway to check that the new state was stored and is read back.
 */
package com.ixdelor.weather.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.R;
import com.ixdelor.weather.TestServer;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.news.WeatherNewsHelper;
import com.ixdelor.weather.radar.RadarActivity;
import com.ixdelor.weather.activities.MyLocationActivity;
import com.ixdelor.weather.service.OngoingNotificationService;
import com.ixdelor.weather.service.ServiceLockScreen;
import com.ixdelor.weather.util.LocaleHelper;
import com.ixdelor.weather.widget_guide.AppWidgetsGuideActivity;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The drawer's rows, language chooser and toggles, tapped on the running main screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Its shadow records started activities and services and the granted permissions.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Owns the current MainActivity; launch replaces it and tearDown destroys it.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;
    /**
     * Root view of the drawer fragment; rows and toggles are found under it, so every launch must
     * refresh it.
     */
    View drawer;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Granted before the first launch, so that startup already runs with location access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        launch(null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Starts the main screen as the launcher does (or from the given intent) and lets its startup run. */
    void launch(Intent intent) throws Exception {
        // The previous screen is torn down first, so only one MainActivity is alive at a time.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        drawer = main.navigationDrawer.getView();
        // Up to 60 rounds of 500 ms looper time, about 30 s, plus 50 ms of real sleep each, until
        // a shown temperature view appears; if none does, the loop simply ends.
        for (int i = 0; i < 60 && shownView(main.getWindow().getDecorView(), R.id.tv_temperature) == null; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Past the splash's 2 s and the checks after it, as a user's first tap comes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    /** The first view with this id that is shown, or null. */
    static View shownView(View v, int id) {
        // isShown needs the view and every ancestor to be visible, so a match inside a hidden
        // container is skipped; the search goes depth first in child order.
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownView(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    Intent tap(int id) {
        // The click goes to the view as found, even if it is hidden.
        drawer.findViewById(id).performClick();
        // Two seconds of looper time let delayed work posted by the click run before the started
        // intent is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Null when the click started no activity; because launch drained earlier starts, any
        // intent here came from this click or from work it posted.
        return shadowOf(app).getNextStartedActivity();
    }

    ToggleButton toggle(int id) {
        return drawer.findViewById(id);
    }

    static Dialog dialogAfter(Dialog before) throws Exception {
        // Waits up to 15 s for a different dialog; on timeout the old one is returned, and the
        // caller's cast or checks fail.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void autoStartWarningOnlyWithThePhonesAutoStartScreen() throws Exception {
        // The weather news is on, but none of the listed screens is installed: no icon, no row.
        assertEquals(View.GONE, main.findViewById(R.id.iv_warning_auto_start_manager).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.rl_auto_start_manager).getVisibility());

        ComponentName screen = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Registering this activity makes the auto-start screen resolvable; the relaunch below
        // checks for it again.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        launch(null);
        View warning = main.findViewById(R.id.iv_warning_auto_start_manager);
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        ShadowLooper.idleMainLooper(); // ButterKnife's click guard lets clicks through again
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming opens exactly the registered component and hides the warning icon.
        assertEquals(screen, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void storeMailAndShareRows() throws Exception {
        // A share target that resolves ACTION_SEND with text/plain, so the share row has a package
        // to aim at.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new android.content.pm.ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "com.facebook.ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        Intent share = tap(R.id.llShare);
        // The share row wraps its intent in a chooser; the inner intent is aimed at the registered
        // package and ends with the store link.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent target = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", target.getPackage());
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ixdelor.weather"));

        // The report row also goes through a chooser, whose inner intent is a send with one
        // recipient.
        Intent mail = tap(R.id.ll_report_problem).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("app@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Rate and full version open store URIs, and the full-version row is shown in this build.
        assertEquals("market://details?id=com.ixdelor.weather", tap(R.id.llRate).getDataString());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.rl_get_full_version).getVisibility());
        assertEquals("market://details?id=com.droidteam.forecastpro", tap(R.id.ll_get_full_version).getDataString());

        drawer.findViewById(R.id.llMoreApp).performClick();
        // More apps answers only after a request to the test server, so the test waits for the
        // start.
        assertTrue(TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals("market://developer?id=ixdelor", shadowOf(app).getNextStartedActivity().getDataString());
        // The part of the URI after the scheme is kept under MORE_APPS_INFO.
        assertEquals("developer?id=ixdelor", SharedPreference.getString(app, "MORE_APPS_INFO", ""));
    }

    @Test
    public void screenRows() throws Exception {
        assertEquals("Version 1.0", ((TextView) drawer.findViewById(R.id.tv_version)).getText().toString());
        ViewPager pager = main.findViewById(R.id.pager);
        // Moves away from the first real page so that the home row has something to undo.
        pager.setCurrentItem(2, false);
        tap(R.id.llHome);
        // Home returns to position 1, the first real page.
        assertEquals(1, pager.getCurrentItem());

        Intent radar = tap(R.id.llWeatherRadar);
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        assertNotNull(radar.getStringExtra("ADDRESS_NAME"));
        assertEquals(AppWidgetsGuideActivity.class.getName(), tap(R.id.ll_weather_widgets).getComponent().getClassName());
        assertEquals(MyLocationActivity.class.getName(), tap(R.id.llLocation).getComponent().getClassName());
        // The location row starts My locations for result with request 110, the code MainActivity
        // matches when the result comes back.
        assertEquals(110, shadowOf(main).getNextStartedActivityForResult().requestCode);

        tap(R.id.ll_unit_settings);
        // Units open as a dialog fragment tagged "dialog", not as an activity.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof UnitSettingsDialogFragment);
    }

    /** Taps the language row and returns the chooser that opens once the country is known. */
    MaterialDialog languages() throws Exception {
        // Remembered so that dialogAfter can tell the new chooser from dialogs opened earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(R.id.ll_languages_settings);
        return (MaterialDialog) dialogAfter(before);
    }

    @Test
    public void languageFromSimRestartsTheAppInIt() throws Exception {
        // A SIM country of FR is expected to put French in the chooser's third slot.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("FR");
        MaterialDialog dialog = languages();
        assertEquals("Français", dialog.getItems().get(2).toString());
        // French appears once, so the suggested entry is not repeated further down the list.
        assertEquals(1, dialog.getItems().stream().filter(s -> s.toString().equals("Français")).count());
        dialog.setSelectedIndex(2);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The restart comes after a delay; three seconds of looper time let it be posted.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK makes the new MainActivity replace the old task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("fr", LocaleHelper.getSavedLanguage(app));
        // Relaunching from the restart intent shows the app as the user would see it in French.
        launch(restart);
        assertEquals("fr", Locale.getDefault().getLanguage());
        String date = ((TextView) shownView(main.getWindow().getDecorView(), R.id.tv_date_time)).getText().toString();
        // The date line must start with a French weekday abbreviation and a dot.
        assertTrue(date, date.matches("(lun|mar|mer|jeu|ven|sam|dim)\\..*"));
        // Restores the default locale so later tests run in English.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void languageFromCachedOrServerCountry() throws Exception {
        // A cached country code is used without any lookup.
        SharedPreference.setString(app, "KEY_COUNTRY_CODE_BY_IP", "DE");
        MaterialDialog dialog = languages();
        assertEquals("Deutsch", dialog.getItems().get(2).toString());
        dialog.dismiss();

        // An empty cache forces a lookup against the test server, whose answer is then stored.
        SharedPreference.setString(app, "KEY_COUNTRY_CODE_BY_IP", "");
        dialog = languages();
        // 127.0.0.1 lies in the United Arab Emirates for the replacement server.
        assertEquals("AE", SharedPreference.getString(app, "KEY_COUNTRY_CODE_BY_IP", ""));
        // The expected entry is Arabic named in Arabic, built with Locale rather than spelled out.
        assertEquals(new Locale("ar").getDisplayName(new Locale("ar")), dialog.getItems().get(2).toString());
    }

    @Test
    public void dailyNotificationToggle() throws Exception {
        // Switching daily notifications on schedules one morning job and one afternoon job.
        tap(R.id.tg_alarm);
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_morning_notification").size());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_afternoon_notification").size());
        // After the relaunch, the toggle shows the stored state.
        launch(null);
        assertTrue(toggle(R.id.tg_alarm).isChecked());
        tap(R.id.tg_alarm);
        assertTrue(JobManager.instance().getAllJobRequestsForTag("job_morning_notification").isEmpty());
        // The setting is stored as the string "false", so it is read with getStringKey.
        assertEquals("false", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app));
    }

    @Test
    public void dailyToggleWithSystemNotificationsOff() throws Exception {
        // With system notifications off, the toggle shows a toast and schedules nothing.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        tap(R.id.tg_alarm);
        assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertTrue(JobManager.instance().getAllJobRequestsForTag("job_morning_notification").isEmpty());
        assertFalse(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", app)));
    }

    @Test
    public void ongoingNotificationToggle() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        tap(R.id.tg_notifi_ongoing);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        // Robolectric only records started services, so the service is built here and loadWeather
        // run by hand to post notification 1122.
        Robolectric.setupService(OngoingNotificationService.class).loadWeather();
        assertNotNull(shadowOf(nm).getNotification(1122));
        launch(null);
        assertTrue(toggle(R.id.tg_notifi_ongoing).isChecked());
        tap(R.id.tg_notifi_ongoing);
        // Switching off cancels notification 1122 as well as clearing the flag.
        assertNull(shadowOf(nm).getNotification(1122));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
    }

    @Test
    public void lockScreenToggle() throws Exception {
        // With overlay drawing allowed, turning the toggle on starts the lock screen service.
        ShadowSettings.setCanDrawOverlays(true);
        tap(R.id.tg_lock_screen);
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        launch(null);
        assertTrue(toggle(R.id.tg_lock_screen).isChecked());
        tap(R.id.tg_lock_screen);
        // Switching off asks for confirmation first; the positive button stops the service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // The toggle itself ends unchecked after the confirmation.
        assertFalse(toggle(R.id.tg_lock_screen).isChecked());
    }

    @Test
    public void weatherNewsToggle() throws Exception {
        // Weather news starts out enabled.
        assertTrue(toggle(R.id.tg_daily_weather_news).isChecked());
        Dialog before = ShadowDialog.getLatestDialog();
        tap(R.id.tg_daily_weather_news);
        ((MaterialDialog) dialogAfter(before)).getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button of the dialog that opens turns weather news off.
        ShadowLooper.idleMainLooper();
        assertFalse(WeatherNewsHelper.shouldShowWeatherNews(app));
        launch(null);
        assertFalse(toggle(R.id.tg_daily_weather_news).isChecked());
        // Turning it back on needs no dialog.
        tap(R.id.tg_daily_weather_news);
        assertTrue(WeatherNewsHelper.isWeatherNewsEnabled(app));
        assertTrue(toggle(R.id.tg_daily_weather_news).isChecked());
    }

    @Test
    public void darkBackgroundToggle() throws Exception {
        tap(R.id.tg_dark_background);
        // The dark background image shows at once, without a relaunch.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_dark_background).getVisibility());
        launch(null);
        assertTrue(toggle(R.id.tg_dark_background).isChecked());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_dark_background).getVisibility());
        tap(R.id.tg_dark_background);
        // Switching off hides it again.
        assertEquals(View.GONE, main.findViewById(R.id.iv_dark_background).getVisibility());
    }
}
