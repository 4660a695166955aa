package com.ixdelor.weather.util;

import android.content.Context;

import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.GeoPlace;

/**
 * Reverse-geocoded addresses kept by coordinates, so a failed lookup can answer from an earlier
 * one. Callers round the coordinates to four decimals (DecimalFormat "#.####") for both saving and
 * finding. Each place is stored as an object under "lat,lng".
 */
public class GeoPlaceStore {

    public static void saveGeoPlace(Context context, GeoPlace geoPlace) {
        PreferenceHelper.saveObjectSPR(geoPlace, key(geoPlace.latitude, geoPlace.longitude), context);
    }

    /**
     * Null when nothing was saved for these coordinates.
     */
    public static GeoPlace findGeoPlace(Context context, String latitude, String longitude) {
        return (GeoPlace) PreferenceHelper.getObjectSPR(key(latitude, longitude), GeoPlace.class, context);
    }

    private static String key(String latitude, String longitude) {
        return latitude + "," + longitude;
    }
}
