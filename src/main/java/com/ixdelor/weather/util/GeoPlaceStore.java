package com.ixdelor.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixdelor.weather.models.GeoPlace;

/**
 * Reverse-geocoded addresses kept by coordinates, so a failed lookup can answer from an earlier
 * one. Callers round the coordinates to four decimals (DecimalFormat "#.####") for both saving and
 * finding. Each place is one Gson JSON value in its own preferences file, under "lat,lng".
 */
public class GeoPlaceStore {
    private static final String PREFS_NAME = "com.ixdelor.weather.GEO_PLACES";

    public static void saveGeoPlace(Context context, GeoPlace geoPlace) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(key(geoPlace.latitude, geoPlace.longitude), new Gson().toJson(geoPlace)).apply();
    }

    /**
     * Null when nothing was saved for these coordinates or the stored value cannot be parsed.
     */
    public static GeoPlace findGeoPlace(Context context, String latitude, String longitude) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            return new Gson().fromJson(preferences.getString(key(latitude, longitude), null), GeoPlace.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private static String key(String latitude, String longitude) {
        return latitude + "," + longitude;
    }
}
