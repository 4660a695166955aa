/*
 * Keeps an ongoing status-bar notification showing the weather for the first saved address,
 * refreshing it from the network when the stored data is stale. Each job runs loadWeather, which
 * reads the cached entity, draws the notification at once and then either finishes after a short
 * delay or starts a WeatherFetcher request whose callbacks redraw it. The volatile isRefreshing
 * flag is shared: onHandleWork spins while it is true, updateNotification picks the spinner or the
 * refresh button from it, and the finish, success and error paths clear it. The address, its text
 * and the weather entity are fields so each redraw can reuse them.
 */
package com.ixdelor.weather.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdelor.weather.R;
import com.ixdelor.weather.activities.SettingActivity;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.request.WeatherFetcher;
import com.ixdelor.weather.request.WeatherListener;
import com.ixdelor.weather.util.LocaleHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.weather.Currently;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.receiver.ClockReceiver;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

/**
 * Receives both Volley errors and WeatherListener callbacks from the fetcher built in
 * requestWeather.
 */
public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, WeatherListener {

    private Address address = new Address();
    private WeatherEntity weatherData;
    private String addressText;
    private volatile boolean isRefreshing = false;
    /**
     * Delayed steps posted here run on this handler's thread rather than the job's work thread,
     * which is blocked in onHandleWork's loop.
     */
    private Handler handler = new Handler();

    public static void launch(Context context, Intent intent) {
        // Every launch enqueues under the same job id 121.
        enqueueWork(context, OngoingNotificationService.class, 121, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // loadWeather sets isRefreshing before posting any delayed step, so the loop below waits
        // for finishUpdate or a callback to clear it; paths that return before that leave it false
        // and the job ends at once.
        loadWeather();
        // keep the work alive until the refresh has finished
        while (isRefreshing) {

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the saved locale to resources loaded by this service.
        super.attachBaseContext(LocaleHelper.applySavedLocale(newBase));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("OngoingNotificationService onDestroy");
    }

    public void loadWeather() {
        try {
            // Cleared first so a failed lookup cannot leave the previous address in use.
            address = null;
            List<Address> listAddress = ApplicationModules.getAddressList(this);
            if (listAddress != null && !listAddress.isEmpty())
                address = listAddress.get(0);

            if (address == null) {
                //remove notification
                NotificationManagerCompat.from(this).cancel(1122);
                return;
            }

            // Without geometry or a location there are no coordinates to query, so the method
            // returns without drawing, and the job ends because isRefreshing is still false.
            if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                return;
            }

            addressText = address.getFormatted_address();
            final double latitude = address.getGeometry().getLocation().getLat();
            final double longitude = address.getGeometry().getLocation().getLng();

            //Get weatherData
            weatherData = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));

            // Set before the first updateNotification so the notification appears with the
            // spinning refresh view.
            isRefreshing = true;

            if (weatherData != null) {
                // Cached data is drawn immediately, even when it is about to be replaced.
                updateNotification();
                //check last update
                long diff = System.currentTimeMillis() - weatherData.getUpdatedTime();
                // 900000 ms is 15 minutes; data saved 10 minutes ago is shown as is and the job is
                // wound up 1.5 s later instead of calling the network.
                if (diff < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(Long.valueOf(weatherData.getUpdatedTime()), "dd-MM-yyyy HH:mm:ss"));
                    handler.postDelayed(() -> finishUpdate(), 1500);
                    return;
                }

            } else {
                updateNotification();
            }

            // Reached when the cache is empty or at least 15 minutes old.
            handler.post(() -> requestWeather(latitude, longitude));

        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag first lets the redraw show the refresh button and lets
            // onHandleWork return.
            isRefreshing = false;
            updateNotification();
            this.stopSelf();
        }
    }

    private void finishUpdate() {
        isRefreshing = false;
        updateNotification();
        this.stopSelf();
    }

    private void requestWeather(double latitude, double longitude) {
        WeatherFetcher weatherFetcher = new WeatherFetcher(RequestType.NOTIFI_TEMP_WEATHER, this);
        weatherFetcher.getWeatherData(latitude, longitude, -1L);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {
        try {
            if (WeatherUtils.canShowNotification(this)) {
                final Context context = LocaleHelper.applySavedLocale(this);

                Notification.Builder mBuilder = new Notification.Builder(this);
                RemoteViews mCustomContentView = new RemoteViews(this.getPackageName(), R.layout.layout_custom_notification);

                String currentTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
                // The 12-hour preference switches the clock text from HH:mm to hh:mm a.
                mCustomContentView.setTextViewText(R.id.tv_time_system, is12HourFormat() ? UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), "hh:mm a") : currentTime);

                mCustomContentView.setTextViewText(R.id.tv_address_name, this.addressText);

                if (weatherData != null) {
                    Currently current = weatherData.getCurrently();
                    int temperature;
                    // The preference string is parsed with Boolean.parseBoolean, so a missing key
                    // or any text other than "true" means Celsius.
                    boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this));
                    String text;
                    if (isFahrenheit) {
                        // The stored temperature is used unchanged for Fahrenheit and converted
                        // for Celsius, so the stored value is read as Fahrenheit.
                        temperature = (int) Math.round(current.getTemperature());
                        text = temperature + "°F (" + WeatherUtils.translateSummary(current.getSummary(), context) + ")";
                        // The icons cover -130..140°F; a value beyond them shows the nearest end.
                        temperature = Math.max(-130, Math.min(140, temperature));
                        //shift temperatures -130 to -1 into their own icon range
                        if (-130 <= temperature && temperature <= -1) {
                            temperature = 140 - temperature;
                        }
                    } else {
                        temperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature()));
                        text = temperature + "°C (" + WeatherUtils.translateSummary(current.getSummary(), context) + ")";
                        // The icons cover -60..60°C; a value beyond them shows the nearest end.
                        temperature = Math.max(-60, Math.min(60, temperature));
                        //shift temperatures -60 to -1 into their own icon range
                        if (-60 <= temperature && temperature <= -1) {
                            temperature = 60 - temperature;
                        }
                    }
                    // After clamping and shifting, temperature is never negative, so the name is f
                    // or t followed by the number; 72°F gives f72, -5°F gives 140+5 = f145, and
                    // -5°C gives 60+5 = t65.
                    String textTemp = isFahrenheit ? ((-130 <= temperature && temperature <= -1) ? "ft" : "f") : ((-60 <= temperature && temperature <= -1) ? "t_" : "t");
                    textTemp += Math.abs(temperature);
                    int resId = this.getResources().getIdentifier(textTemp, "drawable", "com.ixdelor.weather");
                    // With no drawable of that name the method returns before notify, so the
                    // notification is not updated at all.
                    if (resId == 0)
                        return;
                    mBuilder.setSmallIcon(resId);

                    int id = WeatherUtils.getWeatherIconId(current.getSummary(), current.getIcon(), false);
                    // The weather icon id is turned into its name and looked up again in the
                    // locale-wrapped context.
                    String drawableName = context.getResources().getResourceEntryName(id);
                    int iconId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

                    mCustomContentView.setTextViewText(R.id.tv_temperature, text);
                    mCustomContentView.setImageViewResource(R.id.iv_large_weather, iconId);
                } else {
                    // Without weather data the notification shows "--" and a cloudy icon.
                    mCustomContentView.setTextViewText(R.id.tv_temperature, "--");
                    mCustomContentView.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);
                    String drawableName = context.getResources().getResourceEntryName(R.drawable.ic_cloudy_min);
                    mBuilder.setSmallIcon(context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()));
                }


                //add action intent
                Intent intent = new Intent(this, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tapping the notification body opens SettingActivity; FLAG_UPDATE_CURRENT
                // refreshes the extras of an existing matching PendingIntent.
                PendingIntent pi = PendingIntent.getActivity(this, 134217728, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(pi);

                Intent intentClock = new Intent(this, ClockReceiver.class);
                intentClock.setAction("REFRESH_ONGOING_NOTIFICATION");
                // The refresh icon sends REFRESH_ONGOING_NOTIFICATION to ClockReceiver; it targets
                // a different component, so it stays distinct from the activity intent despite the
                // shared request code.
                PendingIntent piClock = PendingIntent.getBroadcast(this, 134217728, intentClock, PendingIntent.FLAG_UPDATE_CURRENT);
                mCustomContentView.setOnClickPendingIntent(R.id.iv_refresh_notification, piClock);

                mBuilder.setAutoCancel(true);
                mBuilder.setContent(mCustomContentView);
                mBuilder.setOngoing(true);

                // Only one of the static refresh icon and its animated twin is visible, chosen by
                // whether a refresh is in flight.
                if (isRefreshing) {
                    mCustomContentView.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
                    mCustomContentView.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
                } else {
                    mCustomContentView.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
                    mCustomContentView.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                assert notificationManager != null;

                // On API 26 and later a notification without a channel is not shown, so the
                // channel, with vibration, lights and sound off, is created before notify.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    //NotificationChannel
                    NotificationChannel channel = new NotificationChannel("weather_forecast_ongoing_notification", "Ongoing Notification", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    channel.setSound(null, null);
                    mBuilder.setChannelId("weather_forecast_ongoing_notification");
                    notificationManager.createNotificationChannel(channel);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setGroup("com.ixdelor.weather.OngoingNotification");
                }

                Notification mNotify = mBuilder.build();
                // Assigning replaces every flag the builder set, auto-cancel included, so only
                // no-clear and ongoing remain and the user cannot swipe it away.
                mNotify.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

                //Show notification
                notificationManager.notify(1122, mNotify);

            } else {
                //remove notification
                NotificationManagerCompat.from(this).cancel(1122);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public boolean is12HourFormat() {
        // Any value other than "true" gives the 24-hour clock.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onSuccess(RequestType tag, String response, String addressId) {
        // Cleared before redrawing so the notification shows the refresh button and onHandleWork's
        // loop ends.
        isRefreshing = false;
        if (tag.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // A response that fails to parse leaves weatherData null, and the redraw shows the
            // "--" placeholder.
            weatherData = WeatherUtils.parseWeatherEntity(response);

            updateNotification();

            if (weatherData != null) {
                // The timestamp stored here is what loadWeather compares with its 15-minute limit.
                weatherData.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherData.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherData);
                }
            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Both error paths wait 1 s before clearing the flag and redrawing, keeping the spinner
        // briefly visible.
        handler.postDelayed(() -> resetAfterErrorResponse(), 1000);
    }

    private void resetAfterErrorResponse() {
        isRefreshing = false;
        updateNotification();
    }

    @Override
    public void onError(RequestType tag, int errorCode, String message) {
        handler.postDelayed(() -> resetAfterError(), 1000);
    }

    private void resetAfterError() {
        isRefreshing = false;
        updateNotification();
    }
}
