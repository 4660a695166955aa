package com.ixdelor.weather.job;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the android-job daily jobs that AppJobCreator creates (not the platform JobScheduler).
 */
public class JobScheduler {

    /**
     * The job runs every day within the first 15 minutes of hourOfDay, the window in which
     * DailyNotificationService posts. Scheduling a tag again replaces its earlier request.
     */
    public static void schedule(String tag, int hourOfDay) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt("HOUR_OF_DAY", hourOfDay);
        DailyJob.schedule(new JobRequest.Builder(tag).setExtras(extras),
                TimeUnit.HOURS.toMillis(hourOfDay), TimeUnit.HOURS.toMillis(hourOfDay) + TimeUnit.MINUTES.toMillis(15));
    }
}
