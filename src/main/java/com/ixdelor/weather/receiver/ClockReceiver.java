/*
 * Handles time ticks and the REFRESH_ONGOING_NOTIFICATION action. Every broadcast refreshes all
 * widgets on a new thread. A tick refreshes them again when WeatherUtils.shouldRefreshOnTick
 * allows. The refresh action relaunches the ongoing notification service.
 */
package com.ixdelor.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixdelor.weather.service.OngoingNotificationService;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICK");
        // onReceive runs on the main thread, so widget updates are moved to short-lived threads
        // instead.
        new Thread(() -> updateWeatherInBackground(context)).start();

        if (android.content.Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            if (WeatherUtils.shouldRefreshOnTick(context))
                new Thread(() -> updateWeather(context)).start();
        } else if (TextUtils.equals(intent.getAction(), "REFRESH_ONGOING_NOTIFICATION")) {
            OngoingNotificationService.launch(context, new Intent());
        }
    }

    private static void updateWeatherInBackground(Context context) {
        WeatherUtils.updateAllWidgets(context);
    }

    private static void updateWeather(Context context) {
        WeatherUtils.updateAllWidgets(context);
    }
}
