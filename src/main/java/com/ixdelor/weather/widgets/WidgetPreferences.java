/*
 * Static getters and setters for widget display options kept in shared preferences under fixed
 * keys, with each getter supplying a default when nothing is stored. The location-name and
 * date-time setters compare the new value with the current one and refresh all widgets only when
 * it changed.
 */
package com.ixdelor.weather.widgets;

import android.content.Context;

import com.ixdelor.weather.util.AppSettings2;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.SharedPreference;

public class WidgetPreferences {
    public static void setTransparentOpacity(Context context, float opacity) {
        SharedPreference.setFloat(context, "TRANSPARENT_WIDGET_OPACITY", opacity);
    }

    public static float getTransparentOpacity(Context context) {
        // Falls back to 0.05 opacity when no value has been saved.
        return SharedPreference.getFloat(
                context,
                "TRANSPARENT_WIDGET_OPACITY",
                0.05f);
    }

    public static void setShowSettingOnWidget(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "SHOW_SETTING_ON_WIDGET", enabled);
    }

    public static boolean isShowSettingOnWidget(Context context) {
        return SharedPreference.getBoolean(context, "SHOW_SETTING_ON_WIDGET", true);
    }

    public static void setOpenCalendarOnDateClick(Context context, boolean open) {
        SharedPreference.setBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", open);
    }

    public static boolean isOpenCalendarOnDateClick(Context context) {
        return SharedPreference.getBoolean(context,
                "OPEN_CALENDAR_WHEN_CLICK_DATE", false);
    }

    public static void setOpenAlarmOnTimeClick(Context context, boolean open) {
        SharedPreference.setBoolean(context,"OPEN_ALARM_WHEN_CLICK_TIME", open);
    }

    public static boolean isOpenAlarmOnTimeClick(Context context) {
        return SharedPreference.getBoolean(context,
                "OPEN_ALARM_WHEN_CLICK_TIME", false);
    }

    public static void setShowCurrentLocationName(Context context, boolean enabled) {
        // The old value must be read before writing; reading after the write would always compare
        // the new value with itself and never trigger a widget refresh.
        boolean hasChanged = isShowCurrentLocationName(context) != enabled;
        SharedPreference.setBoolean(context, "SHOW_CURRENT_LOCATION_NAME", enabled);
        if (hasChanged) {
            WeatherUtils.updateAllWidgets(context);
        }
    }

    public static boolean isShowCurrentLocationName(Context context) {
        // The default is not fixed: until the user sets a value, this follows AppSettings2's
        // hide-by-default setting and can change with it.
        return SharedPreference.getBoolean(context,
                "SHOW_CURRENT_LOCATION_NAME", !AppSettings2.hidesWidgetDetailsByDefault(context));
    }

    public static void setShowDateTime(Context context, boolean enabled) {
        // Read before the write for the same reason as the location-name setter.
        boolean hasChanged = isShowDateTime(context) != enabled;
        SharedPreference.setBoolean(context, "SHOW_DATE_TIME", enabled);
        if (hasChanged) {
            WeatherUtils.updateAllWidgets(context);
        }
    }

    public static boolean isShowDateTime(Context context) {
        return SharedPreference.getBoolean(context,
                "SHOW_DATE_TIME", !AppSettings2.hidesWidgetDetailsByDefault(context));
    }
}
