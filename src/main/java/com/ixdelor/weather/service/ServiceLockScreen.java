/*
 * Runs the lock-screen overlay as a started service. onCreate registers one process-wide
 * LockScreenReceiver for screen on, screen off and user present. Each start that carries an action
 * adds the overlay window if it is not already attached, fills it from the cached weather of the
 * first saved address and asks WeatherFetcher for fresh data. onSuccess parses, stamps, saves and
 * redraws, while onError keeps what is already shown. The window, its views and the fetcher are
 * kept across starts, so later starts only refresh them, and hideLockScreen removes the window on
 * dismiss, on turn-off and in onDestroy.
 */
package com.ixdelor.weather.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelor.weather.R;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.weather.Currently;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.receiver.LockScreenReceiver;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.request.WeatherFetcher;
import com.ixdelor.weather.request.WeatherListener;
import com.ixdelor.weather.util.LocaleHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

/**
 * The lock-screen weather: an overlay window with the time and the weather of the first address.
 * Starts without an action (where the feature is turned on, at app start, after boot) only arm the
 * feature; LockScreenReceiver starts it with the screen event as the action, and then it shows.
 */
public class ServiceLockScreen extends Service implements WeatherListener {

    /**
     * Screen events reach only receivers registered at runtime. One instance per process, kept
     * registered after the service stops so the next screen event starts it again.
     */
    private static LockScreenReceiver lockScreenReceiver;

    private WindowManager windowManager;
    /**
     * Non-null exactly while the window is attached: showLockScreen adds the window only when this
     * is null, and hideLockScreen clears it, so the window is never added twice.
     */
    private View lockView;
    private TextView timeText;
    private TextView addressText;
    private TextView temperatureText;
    private TextView summaryText;
    private ImageView weatherIcon;
    /**
     * The first saved address as of the last showing. onSuccess labels and stores the fetched
     * weather under it, so if a newer start runs before the reply arrives, that start decides
     * where the reply is saved.
     */
    private Address address;
    /**
     * Created once, on the first showing whose address has coordinates, and reused afterwards;
     * this service is its listener.
     */
    private WeatherFetcher weatherFetcher;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper.applySavedLocale, so every string this service
        // loads goes through it.
        super.attachBaseContext(LocaleHelper.applySavedLocale(newBase));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The static null check stops a second creation in the same process from registering a
        // second receiver.
        if (lockScreenReceiver == null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            lockScreenReceiver = new LockScreenReceiver();
            // The application context is used because a receiver registered on the service would
            // be torn down together with the service.
            getApplicationContext().registerReceiver(lockScreenReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a START_STICKY restart, and a start without an action only arms
        // the feature; neither changes the overlay.
        if (intent != null && intent.getAction() != null) {
            // On O+ LockScreenReceiver starts it with startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Must come before showLockScreen: a service started with startForegroundService
                // has to call startForeground within a few seconds, or the system stops it.
                startForeground(1133, buildNotification());
            }
            showLockScreen();
        }
        // If the process is killed, the system recreates the service, onCreate registers the
        // receiver again in the new process, and onStartCommand gets a null intent, so nothing is
        // shown.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        hideLockScreen();
        super.onDestroy();
    }

    private void showLockScreen() {
        List<Address> listAddress = ApplicationModules.getAddressList(this);
        // With no saved address, nothing is shown and no request is made.
        if (listAddress.isEmpty()) {
            return;
        }
        address = listAddress.get(0);
        try {
            if (lockView == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.layout_lock_screen, null);
                timeText = view.findViewById(R.id.tv_lock_time);
                addressText = view.findViewById(R.id.tv_lock_address);
                temperatureText = view.findViewById(R.id.tv_lock_temperature);
                summaryText = view.findViewById(R.id.tv_lock_summary);
                weatherIcon = view.findViewById(R.id.iv_lock_weather);
                view.findViewById(R.id.btn_lock_dismiss).setOnClickListener(v -> hideLockScreen());
                view.findViewById(R.id.tv_lock_turn_off).setOnClickListener(v -> turnOffLockScreen());
                // Throws without the overlay permission; the catch below leaves lockView null.
                windowManager.addView(view, buildLayoutParams());
                lockView = view;
            }
            // The cached data is shown at once, before any network reply, or the "--" placeholder
            // when there is none.
            WeatherEntity weatherData = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
            updateViews(weatherData);
            if (address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                if (weatherFetcher == null) {
                    weatherFetcher = new WeatherFetcher(RequestType.LOCK_WEATHER, this);
                }
                // WeatherFetcher answers onError without a request while the cache is younger
                // than 15 minutes.
                weatherFetcher.getWeatherData(address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng(),
                        weatherData == null ? -1L : weatherData.getUpdatedTime());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private WindowManager.LayoutParams buildLayoutParams() {
        // Full-screen translucent window of the overlay type: FLAG_SHOW_WHEN_LOCKED lets it appear
        // above the keyguard, and FLAG_LAYOUT_IN_SCREEN places it over the status bar area.
        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
    }

    private void updateViews(WeatherEntity weatherData) {
        // The clock text is set only on a showing and after a successful fetch, so it shows the
        // time of the last update.
        timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), WeatherUtils.getTimePattern(this)));
        addressText.setText(address.getFormatted_address());
        // A missing forecast and a missing current block both fall back to placeholders: "--", no
        // summary and the default cloudy icon.
        if (weatherData == null || weatherData.getCurrently() == null) {
            temperatureText.setText("--");
            summaryText.setText("");
            weatherIcon.setImageResource(R.drawable.ic_cloudy_min);
            return;
        }
        Currently current = weatherData.getCurrently();
        // Model temperatures are Fahrenheit.
        if (WeatherUtils.isFahrenheit(this)) {
            // For example, 71.5 rounds to "72°F"; for Celsius the value is converted first and
            // then rounded.
            temperatureText.setText(Math.round(current.getTemperature()) + "°F");
        } else {
            temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())) + "°C");
        }
        summaryText.setText(WeatherUtils.translateSummary(current.getSummary(), this));
        weatherIcon.setImageResource(WeatherUtils.getWeatherIconId(current.getSummary(), current.getIcon(), false));
    }

    private void hideLockScreen() {
        // Does nothing when no window is attached, so dismiss, turn-off and onDestroy can all call
        // it.
        if (lockView != null) {
            try {
                windowManager.removeView(lockView);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Cleared even when removeView throws, so the next showing adds a new window.
            lockView = null;
        }
    }

    /**
     * Saves the feature off in the store the app reads and tells the open screens by the unlock
     * broadcast.
     */
    private void turnOffLockScreen() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, this);
        sendBroadcast(new Intent("com.ixdelor.weather.unlock"));
        hideLockScreen();
        // Stops the service after the window is gone; onDestroy then calls hideLockScreen, which
        // finds lockView null.
        stopSelf();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification buildNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not add another, so this can run on every
        // showing; IMPORTANCE_LOW keeps the required foreground notification quiet.
        NotificationChannel channel = new NotificationChannel("weather_lock_screen",
                getString(R.string.lock_screen_channel_name), NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
        return new Notification.Builder(this, "weather_lock_screen")
                .setSmallIcon(R.drawable.ic_lock_home)
                .setContentTitle(getString(R.string.lock_screen_notification_title))
                .build();
    }

    @Override
    public void onSuccess(RequestType tag, String response, String addressId) {
        WeatherEntity weatherData = WeatherUtils.parseWeatherEntity(response);
        // An unparsable reply changes nothing, and the cached view stays on screen.
        if (weatherData == null) {
            return;
        }
        // This stamp is what showLockScreen passes to WeatherFetcher on the next fetch.
        weatherData.setUpdatedTime(System.currentTimeMillis());
        weatherData.setAddressFormatted(address.getFormatted_address());
        ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherData);
        // The reply can arrive after dismiss or turn-off, in which case the data is only saved.
        if (lockView != null) {
            updateViews(weatherData);
        }
    }

    @Override
    public void onError(RequestType tag, int errorCode, String message) {
        // The cached weather, or "--", stays on screen.
    }
}
