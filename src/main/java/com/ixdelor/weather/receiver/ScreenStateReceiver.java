/*
 * Reacts to screen-on and user-present broadcasts; a null or other action is ignored. Only
 * screen-on may queue the weather news job. Both actions then go through onScreenOn, which allows
 * refresh work at most once per minute using a stored timestamp. A refresh updates all widgets.
 * Below Android O only, it also relaunches the ongoing notification and starts the location
 * service when their settings and permissions allow.
 */
package com.ixdelor.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.news.GetDataNewsService;
import com.ixdelor.weather.news.WeatherNewsHelper;
import com.ixdelor.weather.service.LocationService;
import com.ixdelor.weather.service.OngoingNotificationService;
import com.ixdelor.weather.util.LocationPermission;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.loge("action: " + action);
        if (action != null
                && (action.equals(Intent.ACTION_SCREEN_ON)
                || action.equals(Intent.ACTION_USER_PRESENT))) {
            if (action.equals(Intent.ACTION_SCREEN_ON)) showWeatherNews(context);
            onScreenOn(context);
        }
    }

    /**
     * Queues the news fetch job only when the helper says news should show and overlay permission
     * is granted. An enqueue failure is printed, not thrown.
     */
    public void showWeatherNews(Context context) {
        DebugLog.loge("can Show Weather News: " + WeatherNewsHelper.shouldShowWeatherNews(context));
        if (WeatherNewsHelper.shouldShowWeatherNews(context)
                && RuntimePermissions.checkOverlayPermission(context)) {
            try {
                GetDataNewsService.enqueue(context, new Intent());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void onScreenOn(Context context) {
        long lastTime = SharedPreference.getLong(context, "last_time_screen_on", 0L);
        // The new time is stored before the check, so every call restarts the one-minute window.
        // For example, the first call reads 0 and refreshes. A call 50 s later gives a delta of
        // 50000 and skips. Another 50 s later also gives 50000 and skips again.
        SharedPreference.setLong(context, "last_time_screen_on", System.currentTimeMillis());
        long delta = System.currentTimeMillis() - lastTime;
        if (delta > 60000L) {    // 60000L = 1m
            DebugLog.loge("LAST_TIME_SCREEN_ON greater than 1 minute");
            WeatherUtils.updateAllWidgets(context);
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                OngoingNotificationService.launch(context, new Intent());
            }
            if (LocationPermission.getInstance().hasLocationPermission(context)
                    && WeatherUtils.isLocationProviderEnabled(context)
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, LocationService.class));
            }
        }
    }
}
