package com.ixdelor.weather.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixdelor.weather.BaseApplication;
import com.ixdelor.weather.receiver.AlarmOngoingNotification;

/**
 * Keeps the ongoing notification refreshed while it is on: a repeating alarm wakes
 * AlarmOngoingNotification every 15 minutes, which relaunches OngoingNotificationService while
 * KEY_NOTIFICATION_ONGOING is set. Request code 102 is the one NotificationScheduler cancels.
 */
public class BackgroundRunHelper {

    public static void start() {
        Context context = BaseApplication.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, getAlarmIntent(context));
    }

    public static void stop() {
        Context context = BaseApplication.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmOngoingNotification.class);
        return PendingIntent.getBroadcast(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
