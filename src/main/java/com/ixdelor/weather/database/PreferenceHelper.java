/*
 * Reads and writes app settings through Android SharedPreferences, spread over several stores: a
 * file named after the package for saveBoolean, getBoolean, getInt and setInt, one file per key
 * for the SPR boolean pair, the default shared preferences for strings, JSON objects, SPR ints,
 * the location API key and the radar type, and the com.utility SharedPreference helper for the
 * open-app ad time. A value is found only by a reader that uses the same store as its writer, so a
 * key saved with saveIntSPR is not seen by getInt. The writes made here with an Editor use apply,
 * which updates memory at once and writes to disk in the background. Every member is static and
 * the constructor is private.
 */
package com.ixdelor.weather.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixdelor.weather.util.radar.RadarConstants;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;

public class PreferenceHelper {
    private static String TAG = "PreferenceHelper";
    private static final String PREFERENCE_NAME = "preference";
    private static final String RADAR_TYPE = "RADAR_TYPE";
    private static final String OPA_SHOW_TIME = "OPA_SHOW_TIME";

    private static Context context;
    /**
     * Cached by getInt and setInt from the last non-null context they were given, and reused when
     * a later call passes a null context.
     */
    private static SharedPreferences sharedPreferences;

    private PreferenceHelper() {

    }

    /**
     * A null context makes this a no-op; otherwise the value goes to the package-named file that
     * getBoolean reads.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            // With no context, false comes back whatever defaultValue is.
            return false;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * String.valueOf turns the key object into its string form, so a null key reads the entry
     * named "null". Any failure is logged and answered with defValue, such as a null cached store
     * on a first call without a context, or a ClassCastException when the key holds another type.
     */
    public static Integer getInt(Context context, Object key, Integer defValue) {
        if (context != null)
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        try {
            return sharedPreferences.getInt(String.valueOf(key), defValue);
        } catch (Exception e) {
            DebugLog.loge(e);
            return defValue;
        }
    }

    /**
     * Uses the same store and key conversion as getInt. A null data fails on unboxing, and that
     * exception is logged with nothing written.
     */
    public static void setInt(Context context, Object key, Integer data) {
        try {
            if (context != null)
                sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(String.valueOf(key), data);
            editor.apply();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static SharedPreferences getPreference() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }


    /**
     * Reads the flag that saveBooleanSPR stores under "KEY_LOCK_SCREEN", and gives false if it was
     * never set.
     */
    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    /**
     * The key also names the preference file, so each flag sits alone in its own file and only
     * getBooleanSPR with the same key finds it.
     */
    public static void saveBooleanSPR(String key, boolean value, Context context){
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }

    public static boolean getBooleanSPR(String key, Context context){
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public static void saveStringSPR(String key, String value, Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Nothing is written when any argument is null, or when Gson.toJson returns null.
     */
    public static void saveObjectSPR(Object object, String key, Context context) {
        if (object != null && key != null && context != null) {
            try {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                Gson gson = new Gson();
                String json = gson.toJson(object);
                if (json == null) return;
                editor.putString(key, json);
                editor.apply();
            } catch (Exception e) {
                // Serialisation errors are printed and nothing is stored.
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing key passes "" to Gson.fromJson. A JsonSyntaxException is printed and null is returned.
     */
    public static Object getObjectSPR(String key, Type type, Context context){
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            String json = sp.getString(key, "");
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing key gives the literal "fail", so callers test for that value rather than for null
     * or empty.
     */
    public static String getStringKey(String key, Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, "fail");
    }

    public static void saveIntSPR(String key, int value, Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getIntSPR(String key, Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives 0.
        return sp.getInt(key, 0);
    }

    public static void saveApiKeyFindLocation(Context context, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("API_KEY", value);
        editor.apply();
    }

    public static String getApiKeyFindLocation(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Gives an empty string until saveApiKeyFindLocation has stored a value.
        return sp.getString("API_KEY", "");
    }

    public static String getRadarType(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to RadarConstants.RADAR_TYPE_BASIC until setRadarType stores a value.
        return sp.getString(RADAR_TYPE, RadarConstants.RADAR_TYPE_BASIC);
    }

    public static void setRadarType(Context context, String type) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(RADAR_TYPE, type);
        editor.apply();
    }

    public static void saveTimeShowAdsOPA(Context context, long time) {
        SharedPreference.setLong(context, OPA_SHOW_TIME, time);
    }

    public static boolean canShowAdsOPA(Context context) {
        // A time that was never saved reads as 0, so the gap is the whole epoch time and the check
        // passes.
        long timeShowOPA = SharedPreference.getLong(context, OPA_SHOW_TIME, 0L);
        // Example: a save at 1,000,000 ms and a check at 1,180,000 give a gap of exactly 180000,
        // which is false because the test is strict. One millisecond later gives true.
        long currentTime = System.currentTimeMillis();
        // At least three minutes since the last open-app ad
        return (currentTime - timeShowOPA) > 180000L;
    }
}
