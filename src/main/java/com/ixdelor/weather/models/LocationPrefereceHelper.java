/*
 * Saves and reads one int under the "POSITION" key through PreferenceHelper; both methods must
 * keep the same key so a stored position reads back.
 */
package com.ixdelor.weather.models;

import android.content.Context;

import com.ixdelor.weather.database.PreferenceHelper;

public class LocationPrefereceHelper {
    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", position, context);
    }

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }
}
