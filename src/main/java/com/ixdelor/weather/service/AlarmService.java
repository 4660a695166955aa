/*
 * Shows the daily weather notification when an alarm intent with HOUR_OF_DAY arrives within the
 * first five minutes of that hour. A key made of the date and the hour, stored in shared
 * preferences, allows one run per hour per day. loadWeather picks the address and shows a
 * notification from cached weather. If the cache is missing or at least 15 minutes old and the
 * network is up, it also requests fresh data. onSuccess then parses the reply, shows the
 * notification again and saves the data. The fields carry the address and weather from loadWeather
 * to the fetch callbacks.
 */
package com.ixdelor.weather.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.R;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.Preference;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.weather.Currently;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.request.WeatherFetcher;
import com.ixdelor.weather.request.WeatherListener;
import com.ixdelor.weather.util.LocaleHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherListener {

    /**
     * Created with the service on the main thread, so posted work runs there rather than on the
     * onHandleIntent worker thread.
     */
    private Handler handler = new Handler();
    private WeatherEntity weatherData;
    /**
     * formattedAddress is the notification title set in loadWeather. notificationKey is the day in
     * dd/MM/yyyy form, a space and the alarm hour, so the same hour on a new day gives a new key.
     */
    private String formattedAddress, notificationKey;
    /**
     * Replaced in loadWeather, possibly with null; onSuccess saves weather only while it is
     * non-null.
     */
    private Address address = new Address();

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses the context returned by LocaleHelper.applySavedLocale as the base, so strings and
        // summary translations read by the service come from it.
        super.attachBaseContext(LocaleHelper.applySavedLocale(newBase));
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Intents without HOUR_OF_DAY are dropped; getInt would otherwise return 0 and could match
        // midnight.
        if (intent.getExtras() == null || !intent.getExtras().containsKey("HOUR_OF_DAY")) {
            return;
        }
        int hour = intent.getExtras().getInt("HOUR_OF_DAY");
        // HH is the 24-hour clock, so HOUR_OF_DAY must be 0 to 23 to ever match.
        int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
        int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
        DebugLog.loge("hour: " + hour);
        DebugLog.loge("currentHour: " + currentHour);
        DebugLog.loge("currentMinutes: " + currentMinutes);

        notificationKey = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
        // Example: alarm hour 7 handled at 7:04 passes. At 7:06 or 8:00 nothing happens, and a
        // second delivery at 7:05 the same day is blocked by the stored key.
        if (hour == currentHour && currentMinutes <= 5) {
            if (!SharedPreference.getString(AlarmService.this, "com.ixdelor.weather.DAILY_NOTIFICATION_FLAG", "")
                    .equals(notificationKey)) {
                // The key is written before loading, so a run that fails later is not retried in
                // the same window.
                SharedPreference.setString(AlarmService.this, "com.ixdelor.weather.DAILY_NOTIFICATION_FLAG", notificationKey);
                loadWeather();
            }
        }

    }

    /**
     * Fetch errors do nothing, so only a notification already shown from the cache remains.
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String message) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String addressId) {
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            weatherData = WeatherUtils.parseWeatherEntity(response);
            // Shown before the timestamp is set. A null parse result posts nothing, because
            // showNotification skips null data.
            showNotification();
            if (weatherData != null) {
                // Stamping the time lets any run within the next 15 minutes reuse this saved copy
                // instead of fetching.
                weatherData.setUpdatedTime(System.currentTimeMillis());

                if (address != null) {
                    weatherData.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherData);
                }

            }

        }

    }

    /**
     * Posts weatherData with the address as title and the temperature plus translated summary as
     * text; tapping it opens MainActivity. With no weather data nothing is posted. Every post uses
     * id 1100, so each one replaces the last, and loadWeather cancels that id when no address is
     * found.
     */
    private void showNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weatherData != null) {
            Currently currentData = weatherData.getCurrently();

            // The raw temperature goes through fahrenheitToCelsius and is rounded for the °C text.
            // When KEY_TEMPERATURE parses as true, the raw value is rounded and shown as °F
            // instead. Example: a converted 20.5 rounds to 21°C.
            String temperatureName = (Math.round(WeatherUtils.fahrenheitToCelsius(currentData.getTemperature()))) + "°C (" + WeatherUtils.translateSummary(currentData.getSummary(), this) + ")";
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this))) {
                temperatureName = (Math.round(currentData.getTemperature())) + "°F (" + WeatherUtils.translateSummary(currentData.getSummary(), this) + ")";
            }

            int imageResource = WeatherUtils.getWeatherIconId(currentData.getSummary(), currentData.getIcon(), true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
            // activity intent.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setContentIntent(
                    PendingIntent.getActivity(
                            this,
                            0,
                            notificationIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT)).setContentTitle(formattedAddress)
                    .setContentText(temperatureName).setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(imageResource);
            // Android O and later require a channel; creating one that already exists only updates
            // its name.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("weather_daily_notification", getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
                notificationBuilder.setChannelId("weather_daily_notification");
                notificationManager.createNotificationChannel(mChannel);
            }
            Notification notification = notificationBuilder.build();
            // Auto-cancel removes the notification when the user taps it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(1100, notification);
        }

    }

    /**
     * The address is the stored current-location object when KEY_CURRENT_LOCATION is on, otherwise
     * the first saved address. Without an address, or without geometry and location, no weather is
     * shown or fetched.
     */
    private void loadWeather() {

        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
                this);

        Type type = new TypeToken<Address>() {
        }.getType();

        // Reset so the previous run's address is not reused when neither source yields one.
        address = null;
        if (isCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type,
                    this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                address = Preference.getAddressList(this).get(0);
            }
        }
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }

        if (address != null
                && address.getGeometry() != null
                && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            final double latitude = address.getGeometry().getLocation().getLat();
            final double longitude = address.getGeometry().getLocation().getLng();

            weatherData = ApplicationModules.getInstants()
                    .getWeatherData(this, ApplicationModules.getAddressId(address));

            // Cached weather is shown first; with an empty cache this posts nothing.
            showNotification();

            if (weatherData != null) {
                long age = System.currentTimeMillis()
                        - weatherData.getUpdatedTime();

                // 900000 ms is 15 minutes. Data updated 10 minutes ago (600000 ms) is kept and no
                // request is made, while data from 20 minutes ago (1200000 ms) falls through to a
                // fetch.
                if (age < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: "
                            + UtilsLib.getDateTime(weatherData.getUpdatedTime(),
                            "dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }

            if (WeatherUtils.isNetworkAvailable(this)) {
                // Offline, the cached notification shown above is all the user gets.
                handler.post(() -> requestWeather(latitude, longitude));
            }
        }
    }

    /**
     * Requests weather for the coordinates as NOTIFI_WEATHER; the reply reaches this service's
     * onSuccess or onError.
     */
    private void requestWeather(final double latitude, final double longitude) {
        WeatherFetcher mWeatherFetcher = new WeatherFetcher(
                RequestType.NOTIFI_WEATHER, AlarmService.this);
        mWeatherFetcher.getWeatherData(latitude, longitude, 0);
    }
}
