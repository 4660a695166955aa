/*
 * Checks at runtime whether the app holds location permission, through a lazily created shared
 * instance.
 */
package com.ixdelor.weather.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class LocationPermission {
    private static LocationPermission instance;

    public static LocationPermission getInstance() {
        if(instance == null)
            instance = new LocationPermission();
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        //Api >= 23
        int fine = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both fine and coarse must be granted; granting only coarse gives false.
        return fine == PackageManager.PERMISSION_GRANTED && coarse == PackageManager.PERMISSION_GRANTED;
    }
}
