/*
 * Relaunches the ongoing notification service whenever this broadcast arrives, but only while the
 * KEY_NOTIFICATION_ONGOING preference is on. Any exception is logged and swallowed, so the
 * receiver never crashes.
 */
package com.ixdelor.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.service.OngoingNotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                OngoingNotificationService.launch(context, new Intent());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }
}
