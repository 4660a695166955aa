package com.ixdelor.weather.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Tells whether the system lets this app post notifications.
 */
public class NotificationChecker {
    private Context context;

    public NotificationChecker(Context context) {
        this.context = context;
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
