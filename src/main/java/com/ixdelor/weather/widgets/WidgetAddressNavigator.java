/*
 * Moves a widget through the saved address list and stores which address it shows. selectAddress
 * clamps a requested position into range and saves it. showNextAddress and showPreviousAddress
 * read the stored position, step it forward or back with wrap-around, and save the new address id
 * and position through WidgetStateManager. Both then broadcast an update to every instance of the
 * given widget class.
 */
package com.ixdelor.weather.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetAddressNavigator {
    /**
     * Looks up cached weather by the address's id, so the result depends on what
     * ApplicationModules has already stored for that id.
     */
    public WeatherEntity loadWeather(Context context, Address address) {
        return ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
    }

    /**
     * Out-of-range positions are clamped instead of rejected. With 3 addresses, 5 becomes 2 and -1
     * becomes 0. An empty list stores an empty id at position 0 and returns null, so callers must
     * handle null.
     */
    public Address selectAddress(Context context, int position, int widgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty()) {
            if (position < 0) {
                position = 0;
            }
            if (position >= addresses.size()) {
                position = addresses.size() - 1;
            }
            Address currentAddress = addresses.get(position);
            WidgetStateManager.saveWidgetAddress(context, widgetId, ApplicationModules.getAddressId(currentAddress), position);
            return currentAddress;
        }
        WidgetStateManager.saveWidgetAddress(context, widgetId, "", 0);
        return null;
    }

    public void showNextAddress(Context context, int widgetId, Class widgetClass) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        // Returns -1 when this widget has no stored entry; the branches below treat that as
        // "before the first address".
        int currentPosition = WidgetStateManager.loadWidgetPosition(context, widgetId);

        DebugLog.loge("[" + widgetId + "]: " + currentPosition);
        if (!addresses.isEmpty()) {
            // A position at or past the last index wraps to the first address, which also covers
            // stale positions after the list shrank. With 3 addresses, 2 becomes 0, while -1 falls
            // to the else branch and becomes 0 as well.
            if (currentPosition >= addresses.size() - 1) {
                Address address = addresses.get(0);
                WidgetStateManager.saveWidgetAddress(context,
                        widgetId,
                        ApplicationModules.getAddressId(address), 0);
            } else {
                Address address = addresses.get(currentPosition + 1);
                WidgetStateManager.saveWidgetAddress(context,
                        widgetId,
                        ApplicationModules.getAddressId(address), currentPosition + 1);
            }
        }
        // Sent even when the list is empty and nothing was saved, so widgets still redraw.
        sendUpdateBroadcast(context, widgetClass);
        DebugLog.loge("-> [" + widgetId + "]: " + WidgetStateManager.loadWidgetPosition(context, widgetId));
    }

    public void showPreviousAddress(Context context, int widgetId, Class widgetClass) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int currentPosition = WidgetStateManager.loadWidgetPosition(context, widgetId);
        DebugLog.loge("[" + widgetId + "]: " + currentPosition);
        if (!addresses.isEmpty()) {
            // Both -1 (no stored entry) and stale positions past the end wrap to the last index.
            // With 3 addresses, 0 and 7 both become 2.
            if (currentPosition <= 0
                    || currentPosition > addresses.size() - 1) {
                Address address = addresses.get(addresses.size() - 1);
                WidgetStateManager.saveWidgetAddress(context,
                        widgetId,
                        ApplicationModules.getAddressId(address),
                        addresses.size() - 1);
            } else {
                Address address = addresses.get(currentPosition - 1);
                WidgetStateManager.saveWidgetAddress(context,
                        widgetId,
                        ApplicationModules.getAddressId(address),
                        currentPosition - 1);
            }
        }
        sendUpdateBroadcast(context, widgetClass);
        DebugLog.loge("-> [" + widgetId + "]: " + WidgetStateManager.loadWidgetPosition(context, widgetId));
    }

    /**
     * Updates every instance of widgetClass, not only the widget that changed. When no instance
     * exists, nothing is sent.
     */
    public void sendUpdateBroadcast(Context context, Class widgetClass) {
        Intent updateIntent = new Intent(context, widgetClass);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, widgetClass);
        int[] ids = manager.getAppWidgetIds(componentName);

        if (ids != null && ids.length > 0) {
            // The extra name is the value of AppWidgetManager.EXTRA_APPWIDGET_IDS, which an
            // AppWidgetProvider reads in onUpdate.
            updateIntent.putExtra("appWidgetIds", ids);
            context.sendBroadcast(updateIntent);
        }
    }
}
