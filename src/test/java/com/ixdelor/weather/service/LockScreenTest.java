/*
 * Exercises the lock-screen weather feature through MainActivity, the ServiceLockScreen service
 * and the broadcasts the screen sends. Before each test the static receiver field is reset and two
 * places are saved. MainActivity is launched past its splash, lock-service starts are picked out
 * of Robolectric's started-service list and run by hand, and the overlay is found among the
 * windows the service added. Each test then follows a preference, a screen event, an
 * overlay-permission answer or a dialog button through to the home icon, the drawer toggle, the
 * stored switch and the service start or stop it leads to.
 */
package com.ixdelor.weather.service;

import static com.ixdelor.weather.TestServer.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.R;
import com.ixdelor.weather.TestServer;
import com.ixdelor.weather.database.Preference;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.Location.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Lock-screen weather: screen events, the overlay window, and the on/off switches of the app. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * Robolectric's application for the current test; its shadow holds the started and stopped
     * services and the sent broadcasts that the helpers read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // One receiver per process: a new test's application needs its own registration.
        Field f = ServiceLockScreen.class.getDeclaredField("lockScreenReceiver");
        f.setAccessible(true);
        // Null for both the target and the value because the field is static; clearing it lets the
        // service register a receiver on this test's application.
        f.set(null, null);
        // Written before any test launches MainActivity.
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, app);
        // Paris is saved first and is the place the lock screen shows; removing entry 0 twice
        // empties the list again.
        Preference.saveAddress(app, place("Paris, France", 48.8566, 2.3522));
        Preference.saveAddress(app, place("Oslo, Norway", 59.9139, 10.7522));
    }

    /** The next start of the lock-screen service, or null. */
    private Intent nextLockStart() {
        // Each call consumes started services up to and including the first lock-screen start, so
        // other starts in between are dropped and the next call sees only later starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (ServiceLockScreen.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private boolean lockStopped() {
        // The same draining as nextLockStart, over stopped services.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            if (ServiceLockScreen.class.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    /** The lock-screen window among those added through WindowManager, or null. */
    private static View lockWindow(ServiceController<ServiceLockScreen> sc) {
        ShadowWindowManagerImpl wm = Shadow.extract(sc.get().getSystemService(WindowManager.class));
        // A window counts as the lock screen when it holds a tv_lock_time view; the first such
        // window is returned.
        for (View v : wm.getViews()) if (v.findViewById(R.id.tv_lock_time) != null) return v;
        return null;
    }

    /** Launches the app and runs past its splash (the lock service is started after it). */
    private static ActivityController<MainActivity> startApp() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Twenty steps of 500 ms move the main looper's clock ten seconds ahead, past the splash,
        // so the lock service start is queued before tests look for it.
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return c;
    }

    private static int icon(Activity a) {
        ImageView iv = a.findViewById(R.id.iv_lock_home);
        // Compares by the resource id the drawable was created from: ic_lock_home while the
        // feature is on, ic_unlock_home while it is off.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    private static boolean drawerToggle(Activity a) {
        // The drawer's switch, which must show the same on/off state as the home icon.
        return ((ToggleButton) a.findViewById(R.id.tg_lock_screen)).isChecked();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOnShowsLockScreenWeatherAndTurningOffThereReachesTheApp() throws Exception {
        // The feature is on and overlays are allowed before launch, so the app starts the service
        // by itself.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> c = startApp();
        MainActivity a = c.get();
        assertEquals(R.drawable.ic_lock_home, icon(a));
        assertTrue(drawerToggle(a));

        // The app starts the service with the feature on; that registers the screen receiver.
        Intent arm = nextLockStart();
        assertNotNull(arm);
        // Run by hand with the queued intent; this first start only sets up the screen receiver,
        // so no window exists yet.
        ServiceController<ServiceLockScreen> sc = Robolectric.buildService(ServiceLockScreen.class, arm).create().startCommand(0, 1);
        assertNull(lockWindow(sc));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        Intent show = nextLockStart();
        // The screen receiver passes the screen action on in the intent that starts the service.
        assertEquals(Intent.ACTION_SCREEN_ON, show.getAction());
        // A new startId on the same instance, as a running service gets on a second start.
        sc.withIntent(show).startCommand(0, 2);
        // Showing the overlay puts the service in the foreground with a notification.
        assertNotNull(shadowOf(sc.get()).getLastForegroundNotification());
        View lock = lockWindow(sc);
        assertEquals("Paris, France", text(lock, R.id.tv_lock_address));
        // Waits for the weather answer from TestServer; the temperature shows as whole degrees
        // Celsius, possibly negative.
        assertTrue(TestServer.await(() -> text(lock, R.id.tv_lock_temperature).matches("-?\\d+°C")));
        assertFalse(text(lock, R.id.tv_lock_summary).isEmpty());
        // One or two hour digits, a colon and two minute digits; anything may follow, such as a
        // day-period mark.
        assertTrue(text(lock, R.id.tv_lock_time).matches("\\d\\d?:\\d\\d.*"));

        // Turning off from the lock screen itself must clear the preference, remove the window,
        // stop the service and update the open MainActivity.
        lock.findViewById(R.id.tv_lock_turn_off).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceHelper.isLockScreenEnable(app));
        assertNull(lockWindow(sc));
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertEquals(R.drawable.ic_unlock_home, icon(a));
        assertFalse(drawerToggle(a));

        // Off: the next screen event stops the lock screen and starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertNull(nextLockStart());
        // With the feature off, the receiver answers a screen event with a stop of the service
        // instead of a start.
        assertTrue(lockStopped());
        c.close();
    }

    @Test
    public void screenEventsStartNothingInACallOrWithoutAPlace() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // Started without an intent; because setUp cleared the static field, this creation
        // registers a new screen receiver.
        Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
        AudioManager am = app.getSystemService(AudioManager.class);
        // A refused audio-focus request stands for a call in progress, so the screen-off event
        // after it must start nothing.
        shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(nextLockStart());
        // Kept so the end of the test can check that the next event abandons this same listener.
        AudioManager.OnAudioFocusChangeListener first = shadowOf(am).getLastAudioFocusRequest().listener;

        shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        // Removing index 0 twice deletes both places saved in setUp, leaving none.
        Preference.removeDataBase(app, 0);
        Preference.removeDataBase(app, 0);
        // Focus is granted this time, so only the missing place keeps the service from starting.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertNull(nextLockStart());
        assertSame("the next event gives up the focus of the one before", first, shadowOf(am).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void withoutPermissionTurningOnAsksAndStaysOff() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> c = startApp();
        MainActivity a = c.get();
        ShadowActivity sa = shadowOf(a);
        // Drains the start queued at launch and then clears the list, so the null check further
        // down sees only starts caused by the click.
        nextLockStart();
        shadowOf(app).clearStartedServices();

        a.findViewById(R.id.ll_lock_home).performClick();
        ShadowActivity.IntentForResult ask = sa.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(1102, ask.requestCode);
        // The user backs out without allowing overlays, so the feature stays off.
        sa.receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceHelper.isLockScreenEnable(app));
        assertEquals(R.drawable.ic_unlock_home, icon(a));
        assertFalse(drawerToggle(a));
        assertNull(nextLockStart());

        // Asked again from the drawer, the user allows it: on, and the service starts.
        ((ToggleButton) a.findViewById(R.id.tg_lock_screen)).setChecked(true);
        ask = sa.getNextStartedActivityForResult();
        assertEquals(1102, ask.requestCode);
        // The permission is granted before the result arrives while the result code stays
        // RESULT_CANCELED, so the app must decide by the permission itself, not by the result
        // code.
        ShadowSettings.setCanDrawOverlays(true);
        sa.receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceHelper.isLockScreenEnable(app));
        assertEquals(R.drawable.ic_lock_home, icon(a));
        assertTrue(drawerToggle(a));
        // The service start is queued only once the permission is there.
        assertNotNull(nextLockStart());
        c.close();
    }

    @Test
    public void turningOffInTheAppAsksFirst() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> c = startApp();
        MainActivity a = c.get();

        a.findViewById(R.id.ll_lock_home).performClick();
        // The home button's confirmation is a support-library dialog, unlike the framework dialog
        // the drawer toggle opens below.
        android.support.v7.app.AlertDialog keep = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the feature: the preference stays on and the service is not
        // stopped.
        keep.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceHelper.isLockScreenEnable(app));
        assertFalse(lockStopped());

        ((ToggleButton) a.findViewById(R.id.tg_lock_screen)).setChecked(false);
        android.app.AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms turning off: the preference is cleared, the service stopped
        // and the home icon switched.
        off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceHelper.isLockScreenEnable(app));
        assertTrue(lockStopped());
        assertEquals(R.drawable.ic_unlock_home, icon(a));
        c.close();
    }
}
