/*
 * Keeps per-widget state in two forms. Static maps hold, for the life of the process, widget id to
 * address id and address id to last refresh time. A JSON object in shared preferences maps each
 * widget id to its address id and position. The class also registers and unregisters the clock and
 * power-save receivers, holding each in a static field so the same instance can be unregistered
 * later. The JSON methods swallow errors and fall back to empty, -1 or unchanged values.
 */
package com.ixdelor.weather.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.ixdelor.weather.receiver.ClockReceiver;
import com.ixdelor.weather.receiver.PowerSaveModeReceiver;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStateManager {
    /**
     * Lost when the process dies, unlike the preference JSON; hasAddress treats an empty id the
     * same as no entry.
     */
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();
    /**
     * Keyed by address id, not widget id, so widgets sharing an address share one refresh
     * throttle.
     */
    private static Map<String, Long> refreshTimes = new HashMap<>();
    public static List<String> addressQueue = new ArrayList<>();
    public static List<String> idQueue = new ArrayList<>();
    private static ClockReceiver clockReceiver;
    private static PowerSaveModeReceiver powerSaveModeReceiver;

    public static boolean hasAddress(int widgetId) {
        return widgetAddressIds.containsKey(widgetId) && !widgetAddressIds.get(widgetId).isEmpty();
    }

    /**
     * Removes only the first widget found with this address and stops; other widgets with the same
     * address keep their entry. Returning right after remove also avoids calling next on an
     * iterator whose map was changed.
     */
    public static void removeAddress(String addressId) {
        Iterator iterator = widgetAddressIds.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (widgetAddressIds.get(key).equals(addressId)) {
                widgetAddressIds.remove(key);
                return;
            }
        }
    }

    public static void setAddress(int widgetId, String addressId) {
        widgetAddressIds.put(widgetId, addressId);
    }

    // A refresh is due when the last one was at least two minutes ago
    public static boolean isRefreshDue(String addressId) {
        if (refreshTimes.containsKey(addressId)) {
            // Math.abs measures distance either way, so a stored time in the future after a clock
            // change still throttles. A refresh 100000 ms ago gives 100000 < 120000, so not due.
            return Math.abs(System.currentTimeMillis() - refreshTimes.get(addressId)) >= 120000;
        }
        return true;
    }

    public static void markRefreshed(String addressId) {
        refreshTimes.put(addressId, System.currentTimeMillis());
    }

    public static void clearRefreshed(String addressId) {
        if (refreshTimes.containsKey(addressId)) {
            refreshTimes.remove(addressId);
        }
    }

    /**
     * Read-modify-write of the whole JSON string: the existing object is parsed, only this
     * widget's entry is replaced with its address id and position, and the result is written back,
     * so other widgets' entries are kept. Any failure, such as malformed stored JSON, leaves the
     * preference unchanged without notice.
     */
    public static void saveWidgetAddress(Context context, int widgetId, String addressId, int addressPosition) {
        try {
            String widgetAddresses = SharedPreference.getString(context, "com.ixdelor.weather.WIDGET_APP_IDS", "");
            // An unset preference comes back as "", which is not valid JSON, so it is replaced
            // with an empty object before parsing.
            if (widgetAddresses.isEmpty()) {
                widgetAddresses = "{}";
            }
            JSONObject allWidgets = new JSONObject(widgetAddresses);

            JSONObject addressInfo = new JSONObject();
            addressInfo.put("address_id", addressId);
            addressInfo.put("address_position", addressPosition);

            allWidgets.put(String.valueOf(widgetId), addressInfo);

            SharedPreference.setString(context, "com.ixdelor.weather.WIDGET_APP_IDS", allWidgets.toString());
        } catch (Exception e) {
        }
    }

    public static String loadWidgetAddress(Context context, int widgetId) {
        String addresses;
        JSONObject widgetsJson = null;
        try {
            addresses = SharedPreference.getString(context,
                    "com.ixdelor.weather.WIDGET_APP_IDS", "");
            if (addresses.isEmpty()) {
                addresses = "{}";
            }
            widgetsJson = new JSONObject(addresses);
            // Throws when this widget has no entry, which is caught and turned into "".
            JSONObject widgetJson = widgetsJson.getJSONObject(String.valueOf(widgetId));
            return widgetJson.getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static int loadWidgetPosition(Context context, int widgetId) {
        String addresses;
        JSONObject widgetsJson;
        try {
            addresses = SharedPreference.getString(context,
                    "com.ixdelor.weather.WIDGET_APP_IDS", "");
            if (addresses.isEmpty()) {
                addresses = "{}";
            }
            widgetsJson = new JSONObject(addresses);
            JSONObject widgetJson = widgetsJson.getJSONObject(String.valueOf(widgetId));
            // A missing entry or key throws and yields -1; the navigator's next/previous steps map
            // -1 to the first or last address.
            return widgetJson.getInt("address_position");

        } catch (Exception e) {
            return -1;
        }
    }

    public static void setLargeResolution(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "com.ixdelor.weatherLARGE_RESOLUTION", enabled);
    }

    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context,
                "com.ixdelor.weatherLARGE_RESOLUTION", false);
    }

    /**
     * ACTION_TIME_TICK is only delivered to receivers registered at runtime, which is why this is
     * done in code. Each call creates a new receiver and overwrites the field, so only the latest
     * one can be unregistered here.
     */
    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            clockReceiver = new ClockReceiver();
            context.registerReceiver(clockReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            // The null check plus clearing the field makes repeated calls harmless; errors such as
            // unregistering a receiver the context does not hold are only printed.
            if (clockReceiver != null) {
                context.unregisterReceiver(clockReceiver);
                clockReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerPowerSaveReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            // The power-save-mode change is listened for through a runtime registration held in
            // the static field below.
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            powerSaveModeReceiver = new PowerSaveModeReceiver();
            context.registerReceiver(powerSaveModeReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterPowerSaveReceiver(Context context) {
        try {
            // Same guard and clearing as the clock receiver, so a second call does nothing.
            if (powerSaveModeReceiver != null) {
                context.unregisterReceiver(powerSaveModeReceiver);
                powerSaveModeReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
