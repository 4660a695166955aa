package com.ixdelor.weather.job;

import android.content.Intent;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.ixdelor.weather.service.DailyNotificationService;

/**
 * Hands android-job the job for each tag that JobScheduler schedules. The three daily notification
 * tags all run the same job; the hour it is for travels in the request's extras.
 */
public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "job_morning_notification":
            case "job_midday_notification":
            case "job_afternoon_notification":
                return new DailyNotificationJob();
            default:
                return null;
        }
    }

    /**
     * Runs once a day inside its window and passes its hour to DailyNotificationService, which posts
     * notification 1100 at most once for that date and hour.
     */
    static class DailyNotificationJob extends DailyJob {

        @Override
        protected DailyJobResult onRunDailyJob(Params params) {
            Intent intent = new Intent();
            intent.putExtra("HOUR_OF_DAY", params.getExtras().getInt("HOUR_OF_DAY", -1));
            DailyNotificationService.enqueue(getContext(), intent);
            return DailyJobResult.SUCCESS;
        }
    }
}
