package com.ixdelor.weather.job;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.ixdelor.weather.BaseApplication;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.util.NotificationScheduler;

public class JobsHelper {

    /**
     * Called at app start, after the JobManager is created. While the daily notifications are on
     * (the drawer toggle saves KEY_NOTIFICATION as "true"), their jobs are scheduled if none is
     * pending, so a pending run of today is not moved to tomorrow.
     */
    public static void startJobs() {
        Context context = BaseApplication.getInstance();
        if (WeatherUtils.isDailyNotificationEnabled(context)
                && JobManager.instance().getAllJobRequestsForTag("job_morning_notification").isEmpty()) {
            NotificationScheduler.scheduleNotifications(context);
        }
    }
}
