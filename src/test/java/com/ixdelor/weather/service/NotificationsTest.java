/*
 * Checks the ongoing weather notification, the three daily notification jobs and what a boot
 * broadcast restores, using Robolectric's notification, job and alarm services. setUp clears
 * process-wide job state and saves Oslo as a place. cache() writes a weather reading for it with a
 * chosen age, localTimeNow() shifts the default time zone so the wall clock reads a chosen hour,
 * and tearDown restores the zone. The ongoing service runs on a worker thread while the main
 * looper is stepped, and daily jobs run through android-job's PlatformJobService by hand. Results
 * are read back as posted notifications, pending platform jobs and scheduled alarms.
 */
package com.ixdelor.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.ixdelor.weather.R;
import com.ixdelor.weather.TestServer;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.Preference;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.Location.Geometry;
import com.ixdelor.weather.models.Location.Location;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.receiver.AlarmOngoingNotification;
import com.ixdelor.weather.receiver.LockScreenReceiver;
import com.ixdelor.weather.util.NotificationScheduler;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.SharedPreference;

import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The ongoing notification, the daily notifications and what a boot brings back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static final String OSLO = "Oslo, Norway";
    /**
     * Index i belongs to the hour 6 + 6 × i: 6, 12 and 18.
     */
    private static final String[] TAGS = {"job_morning_notification", "job_midday_notification", "job_afternoon_notification"};
    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    /**
     * The default zone at the time the test object is built, restored in tearDown after
     * localTimeNow changes it.
     */
    private final DateTimeZone zone = DateTimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // one process holds the JobManager and JobIntentService's job enqueuers: start each test afresh
        JobManager.instance().cancelAll();
        // Read by reflection because the field is private and static; clearing its map drops
        // enqueuers built for an earlier test's application.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        Address a = new Address();
        a.setFormatted_address(OSLO);
        a.setGeometry(new Geometry(new Location(59.9139, 10.7522)));
        // The place whose name keys the cached weather and titles the notifications.
        Preference.saveAddress(context, a);
    }

    @After
    public void tearDown() {
        DateTimeZone.setDefault(zone);
    }

    /** Weather saved for the place minutes ago, as ApplicationModules keeps it. */
    private void cache(double fahrenheit, int minutes) throws Exception {
        // The temperature is in Fahrenheit: 68 shows as 20°C, 23 as -5°C and 212 as 100°C.
        // updatedTime is in milliseconds, counted the given number of minutes back from now.
        String entity = "{\"currently\":{\"temperature\":" + fahrenheit + ",\"summary\":\"Clear\",\"icon\":\"clear-day\"},"
                + "\"updatedTime\":" + (System.currentTimeMillis() - minutes * 60000L) + "}";
        // The stored value is a JSON object mapping place names to entity text, here holding only
        // Oslo.
        SharedPreference.setString(context, "com.ixdelor.weatherWEATHER_DATA", new JSONObject().put(OSLO, entity).toString());
    }

    /** The app reads the wall clock: a time zone in which it is now hour:minute. */
    private static void localTimeNow(int hour, int minute) {
        long day = TimeUnit.DAYS.toMillis(1);
        // Now modulo one day is the UTC time of day, so this is the target minus it, brought into
        // 0 to 24 hours; at 20:00 UTC, aiming at 06:00 gives -14 h mod 24 h = +10 h.
        long offset = Math.floorMod(hour * 3600000L + minute * 60000L - System.currentTimeMillis(), day);
        // Offsets of 12 hours or more are moved a day back, keeping the zone between -12 h and +12
        // h; aiming at 12:05 at 23:00 UTC gives 13 h 05, and so -10 h 55.
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) (offset >= day / 2 ? offset - day : offset)));
    }

    private static String text(Notification n, int id) {
        // RemoteViews need a parent to inflate into; the FrameLayout serves only as that.
        View v = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Runs the service's work on its own thread (it waits for main-looper steps) while the main looper runs. */
    private Notification runOngoing() throws Exception {
        OngoingNotificationService service = Robolectric.setupService(OngoingNotificationService.class);
        // Called directly on the test thread, the work would block the only thread that idles the
        // main looper.
        Thread work = new Thread(() -> service.onHandleWork(new Intent()));
        work.start();
        while (work.isAlive()) {
            // Each pass runs 20 ms of main-looper time, then sleeps 20 ms of real time so the
            // worker can go on; the loop ends once the worker returns.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // 1122 is the id the ongoing notification is posted under.
        return shadowOf(nm).getNotification(1122);
    }

    @Test
    public void ongoingNotificationShowsTemperatureIconAndRefreshes() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        cache(68, 0);
        Notification n = runOngoing();
        assertEquals(OSLO, text(n, R.id.tv_address_name));
        // 68 °F gives (68 - 32) × 5 / 9 = 20 °C, followed by the cached summary in parentheses.
        assertEquals("20°C (Clear)", text(n, R.id.tv_temperature));
        assertEquals(drawable("t20"), n.getSmallIcon().getResId());
        // Posted as an ongoing event, which the user cannot swipe away.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        cache(23, 0);
        n = runOngoing();
        assertEquals("-5°C (Clear)", text(n, R.id.tv_temperature));
        // The small icon follows the temperature: t20 for 20 °C above, t65 here for -5 °C.
        assertEquals(drawable("t65"), n.getSmallIcon().getResId());

        // its refresh button: the broadcast reaches ClockReceiver, which enqueues the service's work;
        // the work fetches the weather, which is now 20 minutes old
        TestServer.start();
        // Twenty minutes old, so the refreshed work fetches new weather instead of reusing the
        // cache.
        cache(23, 20);
        View views = n.contentView.apply(context, new FrameLayout(context));
        views.findViewById(R.id.iv_refresh_notification).performClick();
        ShadowLooper.idleMainLooper();
        // 121 is the job id under which work for OngoingNotificationService is enqueued.
        assertEquals(OngoingNotificationService.class.getName(), jobs.getPendingJob(121).getService().getClassName());
        n = runOngoing();
        WeatherEntity fetched = ApplicationModules.getInstants().getWeatherData(context, OSLO);
        // Less than a minute old: the fetch replaced the twenty-minute-old reading.
        assertTrue(System.currentTimeMillis() - fetched.getUpdatedTime() < 60000);
        long celsius = Math.round(WeatherUtils.fahrenheitToCelsius(fetched.getCurrently().getTemperature()));
        // The shown temperature is the fetched Fahrenheit value converted and rounded, so the two
        // must agree.
        assertTrue(text(n, R.id.tv_temperature).startsWith(celsius + "°C ("));
    }

    private int drawable(String name) {
        // Returns 0 when no drawable of that name exists, which would make the icon comparisons
        // fail.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @Test
    public void dailyJobsScheduledAt6And12And18() {
        NotificationScheduler.scheduleNotifications(context);
        // Scheduled twice, yet exactly one request per tag remains: scheduling again does not add
        // duplicates.
        NotificationScheduler.scheduleNotifications(context);
        for (int i = 0; i < 3; i++) {
            assertEquals(1, JobManager.instance().getAllJobRequestsForTag(TAGS[i]).size());
            JobRequest r = JobManager.instance().getAllJobRequestsForTag(TAGS[i]).iterator().next();
            // For i = 1 the hour is 12, so the window starts 43,200,000 ms after midnight and ends
            // 900,000 ms later, at 44,100,000.
            assertEquals(6 + 6 * i, r.getExtras().getInt("HOUR_OF_DAY", -1));
            // android-job's daily window: the hour's first 15 minutes
            assertEquals(TimeUnit.HOURS.toMillis(6 + 6 * i), r.getExtras().getLong("EXTRA_START_MS", -1));
            assertEquals(TimeUnit.HOURS.toMillis(6 + 6 * i) + 900000L, r.getExtras().getLong("EXTRA_END_MS", -1));
        }
    }

    /** Runs the android-job request as its job service does; returns the work (the same extra) it hands on. */
    private Intent runDailyJob(String tag) {
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        PlatformJobService jobService = Robolectric.setupService(PlatformJobService.class);
        // Executes the request as the platform job service would; the job hands its work on to
        // DailyNotificationService under job id 131.
        new JobProxy.Common(jobService, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
        assertEquals(DailyNotificationService.class.getName(), jobs.getPendingJob(131).getService().getClassName());
        // Builds the work intent from the request's own HOUR_OF_DAY, the one extra the job hands
        // on.
        return new Intent().putExtra("HOUR_OF_DAY", request.getExtras().getInt("HOUR_OF_DAY", -1));
    }

    @Test
    public void dailyJobPostsOnceForItsHour() throws Exception {
        TestServer.start();
        // 212 °F is 100 °C and a day old; "100°C" in the posted text would mean the stale cache
        // was shown.
        cache(212, 60 * 24);
        NotificationScheduler.scheduleNotifications(context);
        // 12:05 local time, inside the midday hour this job belongs to.
        localTimeNow(12, 5);
        Intent work = runDailyJob("job_midday_notification");

        // the cached weather is a day old: nothing is posted from it, one post follows the fetch
        DailyNotificationService service = Robolectric.setupService(DailyNotificationService.class);
        service.onHandleWork(work);
        // Nothing is posted right away; the notification appears only after the fetch answers.
        assertNull(shadowOf(nm).getNotification(1100));
        assertTrue(TestServer.await(() -> shadowOf(nm).getNotification(1100) != null));
        Notification n = shadowOf(nm).getNotification(1100);
        assertEquals(OSLO, n.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(n.extras.getString(Notification.EXTRA_TEXT).startsWith("100°C"));

        // a second run in the same hour posts nothing
        nm.cancelAll();
        // Same hour and the same work intent, so nothing must be posted again.
        Robolectric.setupService(DailyNotificationService.class).onHandleWork(work);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(nm).getNotification(1100));
    }

    @Test
    public void dailyRunShowsCacheOnceWhenFetchFails() throws Exception {
        TestServer.down();
        // An hour old, with the server down: the fetch fails and the service falls back to this
        // reading.
        cache(212, 60);
        localTimeNow(18, 0);
        // The hour is passed in the work intent directly, with no scheduled job behind it.
        Robolectric.setupService(DailyNotificationService.class).onHandleWork(new Intent().putExtra("HOUR_OF_DAY", 18));
        assertNull(shadowOf(nm).getNotification(1100));
        assertTrue(TestServer.await(() -> shadowOf(nm).getNotification(1100) != null));
        // 212 °F shown as the cached 100 °C with its summary.
        assertEquals("100°C (Clear)", shadowOf(nm).getNotification(1100).extras.getString(Notification.EXTRA_TEXT));
    }

    private void boot() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idled so the boot receivers run before the checks.
        ShadowLooper.idleMainLooper();
    }

    private boolean lockScreenReceiverRegistered() {
        // The lock-screen receiver is registered at run time, so it is looked for among the
        // application's registered receivers.
        for (ShadowApplication.Wrapper w : shadowOf(context).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof LockScreenReceiver) return true;
        }
        return false;
    }

    @Test
    public void bootRestoresWhatWasOnAndLeavesWhatWasOff() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This switch is stored as the string "false" or "true"; the other two below are booleans.
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
        boot();
        // With everything off, a boot schedules no android-job request, no ongoing job and no
        // alarm, registers no lock-screen receiver and starts no service.
        assertTrue(JobManager.instance().getAllJobRequests().isEmpty());
        assertNull(jobs.getPendingJob(121));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertFalse(lockScreenReceiverRegistered());
        assertNull(shadowOf(context).getNextStartedService());

        // as the drawer writes them
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        boot();
        for (String tag : TAGS) assertEquals(1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        assertEquals(OngoingNotificationService.class.getName(), jobs.getPendingJob(121).getService().getClassName());
        // The next alarm's PendingIntent targets the AlarmOngoingNotification receiver.
        assertEquals(AlarmOngoingNotification.class.getName(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        // The receiver is registered at boot even though no lock-screen service is started.
        assertTrue(lockScreenReceiverRegistered());
        // from Android 8 on the code starts neither the lock-screen nor the location service at boot
        assertNull(shadowOf(context).getNextStartedService());
    }
}
