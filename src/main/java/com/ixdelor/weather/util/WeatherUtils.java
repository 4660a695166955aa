package com.ixdelor.weather.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.icu.util.ULocale;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.ixdelor.weather.R;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.Precipitation;
import com.ixdelor.weather.models.Pressure;
import com.ixdelor.weather.models.WindSpeed;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.service.ServiceLockScreen;
import com.ixdelor.weather.widgets.WidgetAddressNavigator;
import com.ixdelor.weather.widgets.WidgetProvider_4x1;
import com.ixdelor.weather.widgets.WidgetProvider_4x2;
import com.ixdelor.weather.widgets.WidgetProvider_4x3;
import com.ixdelor.weather.widgets.WidgetProvider_4x4;
import com.ixdelor.weather.widgets.WidgetProvider_5x1;
import com.ixdelor.weather.widgets.WidgetProvider_5x2;
import com.ixdelor.weather.widgets.WidgetProvider_5x3;
import com.ixdelor.weather.widgets.WidgetProvider_5x4;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens, services, receivers and widgets. Forecast values arrive in
 * Fahrenheit, miles per hour, inches per hour and hectopascals, with times in epoch seconds.
 */
public final class WeatherUtils {
    /** The request code MainActivity.onActivityResult handles for the lock screen's overlay grant. */
    private static final int REQUEST_CODE_OVERLAY_LOCK_SCREEN = 1102;
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    private static final String LAST_WIDGET_UPDATE = "com.ixdelor.weatherLAST_WIDGET_UPDATE";

    private static final Class[] WIDGET_PROVIDERS = {WidgetProvider_4x1.class, WidgetProvider_4x2.class,
            WidgetProvider_4x3.class, WidgetProvider_4x4.class, WidgetProvider_5x1.class, WidgetProvider_5x2.class,
            WidgetProvider_5x3.class, WidgetProvider_5x4.class};

    /** The forecast's icon names; each index matches the two drawable arrays below. */
    private static final String[] ICON_NAMES = {"clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog",
            "cloudy", "partly-cloudy-day", "partly-cloudy-night"};
    private static final int[] ICONS_SMALL = {R.drawable.ic_clear_day_min, R.drawable.ic_clear_night_min,
            R.drawable.ic_rain_min, R.drawable.ic_snow_min, R.drawable.ic_sleet_min, R.drawable.ic_wind_min,
            R.drawable.ic_fog_min, R.drawable.ic_cloudy_min, R.drawable.ic_partly_cloudy_day_min,
            R.drawable.ic_partly_cloudy_night_min};
    private static final int[] ICONS_LARGE = {R.drawable.ic_clear_day_max, R.drawable.ic_clear_night_max,
            R.drawable.ic_rain_max, R.drawable.ic_snow_max, R.drawable.ic_sleet_max, R.drawable.ic_wind_max,
            R.drawable.ic_fog_max, R.drawable.ic_cloudy_max, R.drawable.ic_partly_cloudy_day_max,
            R.drawable.ic_partly_cloudy_night_max};

    /** Summary texts of the forecast that have a string resource, matched ignoring case. */
    private static final String[] SUMMARIES = {"Clear", "Partly Cloudy", "Mostly Cloudy", "Cloudy", "Overcast",
            "Rain", "Light Rain", "Drizzle", "Snow", "Light Snow", "Sleet", "Windy", "Breezy", "Foggy", "Humid"};
    private static final int[] SUMMARY_NAMES = {R.string.summary_clear, R.string.summary_partly_cloudy,
            R.string.summary_mostly_cloudy, R.string.summary_cloudy, R.string.summary_overcast, R.string.summary_rain,
            R.string.summary_light_rain, R.string.summary_drizzle, R.string.summary_snow, R.string.summary_light_snow,
            R.string.summary_sleet, R.string.summary_windy, R.string.summary_breezy, R.string.summary_foggy,
            R.string.summary_humid};

    /** New moon, waxing crescent, first quarter, ... waning crescent: one eighth of the cycle each. */
    private static final int[] MOON_ICONS = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent,
            R.drawable.ic_moon_first_quarter, R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full,
            R.drawable.ic_moon_waning_gibbous, R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};

    private static ProgressDialog loadingDialog;

    private WeatherUtils() {
    }

    // region protocol and text

    /** URL-safe Base64 of the UTF-8 text, without padding or line breaks, so a URL carries it as is. */
    public static String encodeParam(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), BASE64_FLAGS);
    }

    /**
     * The reverse of encodeParam. Null when the body is null or not valid URL-safe Base64 (the
     * platform decoder would skip foreign characters instead of failing).
     */
    public static String decodeResponse(String body) {
        if (body == null || !body.matches("[A-Za-z0-9_-]*")) {
            return null;
        }
        try {
            return new String(Base64.decode(body, BASE64_FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encodeUrl(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** Lower case, accents stripped and trimmed, e.g. " Hà Nội " becomes "ha noi". */
    public static String normalize(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return decomposed.replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.US).trim();
    }

    /** Capitalizes the first letter, e.g. "français" becomes "Français". */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /** Reads a whole asset file as UTF-8 text. */
    public static String readAssetFile(Context context, String fileName) throws IOException {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Null when the text is not a forecast in JSON. */
    public static WeatherEntity parseWeatherEntity(String json) {
        return JsonHelper.fromJson(json, WeatherEntity.class);
    }

    // endregion

    // region time

    /** Milliseconds. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static String formatTime(long millis, String pattern) {
        return UtilsLib.getDateTime(millis, pattern);
    }

    /** The day label of a forecast day (time in seconds) in the place's zone, e.g. "Mon 03/06". */
    public static String formatDay(long timeSeconds, String timeZoneId, Context context) {
        return DateHelper.formatWithZone(timeSeconds * 1000L, timeZoneId, "EEE dd/MM");
    }

    /** The date of a forecast day (time in seconds) in the place's zone, in the chosen date format. */
    public static String formatDate(long timeSeconds, String timeZoneId, Context context) {
        return DateHelper.formatDateWithZone(context, timeSeconds * 1000L, timeZoneId);
    }

    /** The stored DATE_FORMAT pattern, or the device's date pattern when the system format is chosen. */
    public static String getDateFormat(Context context) {
        String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        if (!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            return dateFormat;
        }
        java.text.DateFormat systemFormat = DateFormat.getMediumDateFormat(context);
        return systemFormat instanceof SimpleDateFormat ? ((SimpleDateFormat) systemFormat).toPattern() : "dd/MM/yyyy";
    }

    public static String getTimePattern(Context context) {
        return getTimeFormatSetting(context) ? "hh:mm a" : "HH:mm";
    }

    // endregion

    // region settings

    /** KEY_TEMPERATURE, written as "true"/"false" in the default preferences: true means Fahrenheit. */
    public static boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
    }

    /** KEY_FORMAT_TIME_12H, written as "true"/"false" in the default preferences: true means 12-hour. */
    public static boolean getTimeFormatSetting(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    /** KEY_NOTIFICATION, written by the drawer's alarm toggle as "true"/"false" in the default preferences. */
    public static boolean isDailyNotificationEnabled(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
    }

    /** KEY_NOTIFICATION_ONGOING, written with saveBooleanSPR by the drawer's ongoing toggle. */
    public static boolean isOngoingNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    /** The ongoing notification is drawn only while it is switched on and the system lets the app notify. */
    public static boolean canShowNotification(Context context) {
        return isOngoingNotificationEnabled(context) && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** KEY_CURRENT_LOCATION: the current location is one of the shown places. */
    public static boolean isAutoLocationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    /** A new fix is wanted while the current location is shown and a location provider is on. */
    public static boolean shouldUpdateLocation(Context context) {
        return isAutoLocationEnabled(context) && isLocationProviderEnabled(context);
    }

    /** Full address text instead of the short one: no setting turns it on. */
    public static boolean isFullAddressEnabled(Context context) {
        return false;
    }

    /**
     * After the temperature unit or time format changes, and after the saved places change: the
     * widgets and the ongoing notification are drawn again from the stored values.
     */
    public static void notifyDataChanged(Context context) {
        updateAllWidgets(context);
        if (isOngoingNotificationEnabled(context)) {
            NotificationScheduler.startOngoingNotification(context);
        }
    }

    /**
     * The language of key_language_support most spoken in the country, e.g. "vi" for "vn" or "de"
     * for "ch", else "en" (always so before Android 7, which lacks the likely-language data).
     */
    public static String getLanguageForCountry(Context context, String countryCode) {
        String language = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? ULocale.addLikelySubtags(new ULocale("und", countryCode)).getLanguage() : "";
        for (String supported : context.getResources().getStringArray(R.array.key_language_support)) {
            if (supported.equalsIgnoreCase(language)) return supported;
        }
        return "en";
    }

    // endregion

    // region system

    public static boolean isNetworkAvailable(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    /** True when the GPS or the network location provider is on. */
    public static boolean isLocationProviderEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean canDrawOverlays(Context context) {
        return RuntimePermissions.checkOverlayPermission(context);
    }

    /** Opens the overlay settings; MainActivity handles the result under request code 1102. */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), REQUEST_CODE_OVERLAY_LOCK_SCREEN);
        }
    }

    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    /** Sends ACTION_APPWIDGET_UPDATE to every placed widget of each provider. */
    public static void updateAllWidgets(Context context) {
        WidgetAddressNavigator navigator = new WidgetAddressNavigator();
        for (Class provider : WIDGET_PROVIDERS) {
            navigator.sendUpdateBroadcast(context, provider);
        }
    }

    /** Notes when a widget with hourly and daily rows was last drawn. */
    public static void recordWidgetUpdate(Context context, int widgetId) {
        SharedPreference.setLong(context, LAST_WIDGET_UPDATE, currentTime());
    }

    /** True once the hour has changed since the last recorded draw, so the hourly rows move on. */
    public static boolean shouldRefreshOnTick(Context context) {
        return currentTime() / 3600000L != SharedPreference.getLong(context, LAST_WIDGET_UPDATE, 0L) / 3600000L;
    }

    // endregion

    // region views

    public static void showLoading(Context context, String message) {
        hideLoading();
        loadingDialog = ProgressDialog.show(context, null, message);
    }

    public static void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public static void setKeyboardVisible(Activity activity, boolean visible) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        if (visible) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Sets the drawable on the view; a background (fill) is cropped to cover the whole view. */
    public static void loadImageResource(Context context, int resId, ImageView imageView, boolean fill) {
        if (fill) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setImageResource(resId);
    }

    /** The background drawn behind the widget previews. */
    public static int getDefaultBackground() {
        return R.drawable.bg1;
    }

    // endregion

    // region units

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double windSpeedToKmh(double mph) {
        return mph * 1.609344;
    }

    public static double windSpeedToMs(double mph) {
        return mph * 0.44704;
    }

    public static double windSpeedToKnot(double mph) {
        return mph * 0.868976;
    }

    public static double windSpeedToFts(double mph) {
        return mph * 5280 / 3600;
    }

    public static double precipitationToMm(double inches) {
        return inches * 25.4;
    }

    public static double pressureToMmHg(double hPa) {
        return hPa * 0.750062;
    }

    public static double pressureToInHg(double hPa) {
        return hPa * 0.0295300;
    }

    /** Names follow the enum's declaration order. */
    public static String getWindSpeedUnitName(Context context, WindSpeed windSpeed) {
        return context.getResources().getStringArray(R.array.wind_speed_unit_names)[windSpeed.ordinal()];
    }

    public static String getPressureUnitName(Context context, Pressure pressure) {
        return context.getResources().getStringArray(R.array.pressure_unit_names)[pressure.ordinal()];
    }

    public static String getPrecipitationUnitName(Context context, Precipitation precipitation) {
        return context.getResources().getStringArray(R.array.precipitation_unit_names)[precipitation.ordinal()];
    }

    // endregion

    // region forecast texts and icons

    /** The localized summary when it is a known one, else the text as given. */
    public static String translateSummary(String summary, Context context) {
        for (int i = 0; i < SUMMARIES.length; i++) {
            if (SUMMARIES[i].equalsIgnoreCase(summary)) return context.getString(SUMMARY_NAMES[i]);
        }
        return summary;
    }

    /**
     * The drawable for the forecast's icon name, small (rows, status bar) or large; an unknown or
     * empty icon shows clouds.
     */
    public static int getWeatherIconId(String summary, String icon, boolean small) {
        int index = Arrays.asList(ICON_NAMES).indexOf(icon);
        if (index < 0) index = Arrays.asList(ICON_NAMES).indexOf("cloudy");
        return small ? ICONS_SMALL[index] : ICONS_LARGE[index];
    }

    /** "rain", "snow" or "sleet"; no type (nothing falls) reads as rain. */
    public static String getPrecipTypeName(Context context, String precipType) {
        if ("snow".equals(precipType)) return context.getString(R.string.precip_type_snow);
        if ("sleet".equals(precipType)) return context.getString(R.string.precip_type_sleet);
        return context.getString(R.string.precip_type_rain);
    }

    public static int getPrecipIcon(String precipType) {
        if ("snow".equals(precipType)) return R.drawable.ic_precip_snow;
        if ("sleet".equals(precipType)) return R.drawable.ic_precip_sleet;
        return R.drawable.ic_precip_rain;
    }

    /** Eight compass points, from the bearing in degrees the wind blows from. */
    public static String getWindDirection(double bearing, Context context) {
        String[] names = context.getResources().getStringArray(R.array.wind_direction_names);
        return names[(int) Math.round(((bearing % 360) + 360) % 360 / 45) % 8];
    }

    /** Low below 3, moderate below 6, high below 8, very high below 11, else extreme. */
    public static String getUvIndexLevel(Context context, double uvIndex) {
        String[] levels = context.getResources().getStringArray(R.array.uv_index_levels);
        int level = uvIndex < 3 ? 0 : uvIndex < 6 ? 1 : uvIndex < 8 ? 2 : uvIndex < 11 ? 3 : 4;
        return levels[level];
    }

    /** The whole index and its level, e.g. "5 (Moderate)". */
    public static String formatUvIndex(Context context, double uvIndex) {
        return (int) uvIndex + " (" + getUvIndexLevel(context, uvIndex) + ")";
    }

    /** The phase is the fraction of the lunation: 0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter. */
    public static String getMoonPhaseName(double phase, Context context) {
        return context.getResources().getStringArray(R.array.moon_phase_names)[moonPhaseIndex(phase)];
    }

    public static int getMoonPhaseIcon(double phase) {
        return MOON_ICONS[moonPhaseIndex(phase)];
    }

    private static int moonPhaseIndex(double phase) {
        return (int) Math.round(phase * 8) % 8;
    }

    // endregion
}
