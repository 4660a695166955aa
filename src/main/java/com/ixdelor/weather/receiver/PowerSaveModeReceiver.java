package com.ixdelor.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdelor.weather.util.WeatherUtils;

/**
 * Redraws the widgets when battery saver is turned on or off. Registered at run time by
 * WidgetStateManager.registerPowerSaveReceiver.
 */
public class PowerSaveModeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WeatherUtils.updateAllWidgets(context);
    }
}
