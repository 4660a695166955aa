/*
 * On any broadcast it receives, restores each background feature the user has switched on. These
 * are the weather news screen receiver, the ongoing notification with its background runner, daily
 * notification scheduling and the lock screen receiver. The action is not checked. Below Android O
 * it also starts the lock screen and location services directly, because later versions restrict
 * background service starts. Everything runs in one try block, so an exception in one step skips
 * all later steps and is only logged.
 */
package com.ixdelor.weather.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.job.BackgroundRunHelper;
import com.ixdelor.weather.news.WeatherNewsHelper;
import com.ixdelor.weather.service.LocationService;
import com.ixdelor.weather.service.ServiceLockScreen;
import com.ixdelor.weather.util.NotificationScheduler;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

public class BootUpReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint({"UnsafeProtectedBroadcastReceiver"})
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("BootUpReceiver");
        try {
            // Weather news needs both its enabled setting and overlay permission; without overlay
            // permission nothing is registered, even if news is enabled.
            if (WeatherNewsHelper.isWeatherNewsEnabled(context) && RuntimePermissions.checkOverlayPermission(context)) {
                WeatherNewsHelper.registerScreenReceiver(context);
            }
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                NotificationScheduler.startOngoingNotification(context);
                BackgroundRunHelper.start();
            }
            if (WeatherUtils.isDailyNotificationEnabled(context)) {
                NotificationScheduler.scheduleNotifications(context);
            }
            boolean isLockScreenEnable = PreferenceHelper.isLockScreenEnable(context);
            DebugLog.loge("Lock Screen Enable: " + isLockScreenEnable);
            if (isLockScreenEnable) {
                registerLockScreenReceiver(context);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, ServiceLockScreen.class));
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, LocationService.class));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Registers a new LockScreenReceiver for screen on, screen off and user present. Screen on and
     * off can only be received through a runtime registration. Each call adds another
     * registration, and nothing here unregisters it.
     */
    private void registerLockScreenReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.USER_PRESENT");
            // A receiver's own context refuses registerReceiver, so the application context is
            // used. That registration also stays alive after onReceive returns.
            context.getApplicationContext().registerReceiver(new LockScreenReceiver(), filter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
