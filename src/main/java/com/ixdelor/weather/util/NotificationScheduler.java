/*
 * Starts and stops the ongoing weather notification and schedules the three daily notification
 * jobs. Stopping cancels the notification, stops the background helper and cancels its alarm.
 * Scheduling first cancels every older alarm and job, then schedules one job per tag through
 * JobScheduler. Tags and request codes must stay the same for scheduling and cancelling, because
 * cancelling finds its targets only by them.
 */
package com.ixdelor.weather.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;
import com.ixdelor.weather.job.BackgroundRunHelper;
import com.ixdelor.weather.job.JobScheduler;
import com.ixdelor.weather.receiver.AlarmOngoingNotification;
import com.ixdelor.weather.service.AlarmService;
import com.ixdelor.weather.service.OngoingNotificationService;

public class NotificationScheduler {

    public static void startOngoingNotification(Context context){
        // The intent is passed to OngoingNotificationService.launch with no action or extras.
        Intent intent = new Intent();
        OngoingNotificationService.launch(context, intent);
    }

    /**
     * 1122 goes to NotificationManagerCompat.from's result, then the background helper stops and the ongoing alarm is
     * cancelled.
     */
    public static void stopOngoingNotification(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(1122);
        BackgroundRunHelper.stop();
        cancelOngoingAlarm(context);
    }

    private static void cancelOngoingAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, AlarmOngoingNotification.class);
            // The receiver class and request code 102 identify the alarm; both must match the ones
            // used when it was set.
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 102, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            assert alarmManager != null;
            alarmManager.cancel(alarmPendingIntent);
        } catch (Exception e) {
            // Errors are printed and not thrown, so stopOngoingNotification still returns
            // normally.
            e.printStackTrace();
        }
    }

    public static void scheduleNotifications(Context context) {
        // Cancelling first keeps a repeated call from leaving two copies of each job.
        cancelNotificationAlarms(context);

        // These tags must match the ones that cancelAllForTag receives below; the numbers are
        // passed unchanged to JobScheduler.schedule.
        JobScheduler.schedule("job_morning_notification", 6);
        JobScheduler.schedule("job_midday_notification", 12);
        JobScheduler.schedule("job_afternoon_notification", 18);
    }

    /**
     * One AlarmService intent with request codes 111, 112 and 113 yields three distinct
     * PendingIntents, and each is cancelled. The job tags are then passed to manager.cancelAllForTag.
     */
    public static void cancelNotificationAlarms(Context context) {
        Intent alarmIntentMorning = new Intent(context, AlarmService.class);
        AlarmManager alarmManagerMorning = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent alarmPendingIntentMorning = PendingIntent.getService
                (context, 111, alarmIntentMorning, PendingIntent.FLAG_CANCEL_CURRENT);

        assert alarmManagerMorning != null;
        alarmManagerMorning.cancel(alarmPendingIntentMorning);

        PendingIntent alarmPendingIntentAfternoon = PendingIntent.getService
                (context, 112, alarmIntentMorning, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManagerMorning.cancel(alarmPendingIntentAfternoon);

        PendingIntent alarmPendingIntentMidnight = PendingIntent.getService
                (context, 113, alarmIntentMorning, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManagerMorning.cancel(alarmPendingIntentMidnight);

        //Cancel jobs as well
        JobManager manager = JobManager.instance();
        manager.cancelAllForTag("job_morning_notification");
        manager.cancelAllForTag("job_midday_notification");
        manager.cancelAllForTag("job_afternoon_notification");
    }
}
