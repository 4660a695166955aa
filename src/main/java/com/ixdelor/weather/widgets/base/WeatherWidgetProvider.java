/*
 * Shared base for the home-screen weather widgets: it fills the views for each widget id and
 * handles the taps those views send back. onUpdate captures the time format, temperature unit and
 * address count into fields, then calls the subclass's updateWidget for each id. The subclass
 * fills remoteViews using the helpers here for tap actions, list rows, refresh state, icons,
 * backgrounds, wind text and layout choice. Arrow and refresh taps come back as broadcasts to
 * getProviderClass(), which onReceive routes to the shared WidgetAddressNavigator. A refresh marks
 * the widget as loading in WidgetStateManager and starts WidgetService.
 */
package com.ixdelor.weather.widgets.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.R;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.WindSpeed;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.service.WidgetListService;
import com.ixdelor.weather.service.WidgetService;
import com.ixdelor.weather.util.DateHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.widgets.WidgetAddressNavigator;
import com.ixdelor.weather.widgets.WidgetPreferences;
import com.ixdelor.weather.widgets.WidgetStateManager;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

/**
 * Base of every size. onUpdate reads the unit settings and the address count, then lets the
 * subclass fill remoteViews; onReceive handles the arrows and the refresh button, whose intents are
 * explicit broadcasts to the provider class.
 */
public abstract class WeatherWidgetProvider extends AppWidgetProvider {
    /**
     * These strings are stored in PendingIntents held by the launcher. Renaming one means
     * already-drawn widgets send an action that onReceive no longer matches, until they are
     * redrawn.
     */
    public static final String ACTION_NEXT_ADDRESS = "com.ixdelor.weather.widget.NEXT_ADDRESS";
    public static final String ACTION_PREVIOUS_ADDRESS = "com.ixdelor.weather.widget.PREVIOUS_ADDRESS";
    public static final String ACTION_REFRESH_WIDGET = "com.ixdelor.weather.widget.REFRESH";

    // The system makes a new receiver for every broadcast, so the navigator is shared.
    protected static WidgetAddressNavigator widgetNavigator;
    // The one views object of an update; the subclasses fill it and updateRefreshButton writes it.
    protected RemoteViews remoteViews;
    // "12h" or "24h", and "C" or "F", from the app's own unit settings.
    protected String timeFormat;
    protected String temperatureUnit;
    /**
     * Set only in onUpdate, like the two strings above. On any other path through a fresh receiver
     * it keeps its default of 0.
     */
    protected int addressCount;

    /**
     * Used as the target of the arrow and refresh broadcasts and passed to the navigator, so it
     * must name the concrete provider of this size.
     */
    public abstract Class getProviderClass();

    public abstract int getLayoutResource(Context context);

    /**
     * The number of forecast rows handed to WidgetListService by bindRemoteAdapters.
     */
    public abstract int getRowCount();

    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Settings are read once per call, so every id in appWidgetIds is drawn with the same
        // values.
        timeFormat = WeatherUtils.getTimeFormatSetting(context) ? "12h" : "24h";
        temperatureUnit = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        addressCount = ApplicationModules.getAddressList(context).size();
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the system's widget broadcasts to onUpdate and the other
        // callbacks. The custom actions pass through it and are matched below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // A broadcast without the extra yields INVALID_APPWIDGET_ID, which is passed on unchanged.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // The field is static, so the navigator is created on the first broadcast to any provider
        // subclass and then reused.
        if (widgetNavigator == null) {
            widgetNavigator = new WidgetAddressNavigator();
        }
        if (ACTION_NEXT_ADDRESS.equals(action)) {
            widgetNavigator.showNextAddress(context, widgetId, getProviderClass());
        } else if (ACTION_PREVIOUS_ADDRESS.equals(action)) {
            widgetNavigator.showPreviousAddress(context, widgetId, getProviderClass());
        } else if (ACTION_REFRESH_WIDGET.equals(action)) {
            // The widget's saved position picks which place to refresh. A null result skips the
            // service but still redraws.
            Address address = widgetNavigator.selectAddress(context, WidgetStateManager.loadWidgetPosition(context, widgetId), widgetId);
            if (address != null) {
                // The widget shows its loading state until WidgetService removes the address.
                WidgetStateManager.setAddress(widgetId, ApplicationModules.getAddressId(address));
                startRefreshService(context, address);
            }
            // Sent after setAddress, so the redraw sees hasAddress as true and updateRefreshButton
            // shows the animation.
            widgetNavigator.sendUpdateBroadcast(context, getProviderClass());
        }
    }

    public void startRefreshService(Context context, Address address) {
        String addressId = ApplicationModules.getAddressId(address);
        // Starts the two-minute throttle of isRefreshDue for this address.
        WidgetStateManager.markRefreshed(addressId);
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("com.ixdelor.weatherWIDGET_REFRESH", true);
        intent.putExtra("ADDRESS_ID", addressId);
        WidgetService.launch(context, intent);
    }

    /**
     * Refreshes in the background when the cached data is at least 30 minutes old.
     */
    public void refreshIfStale(Context context, Address address, WeatherEntity weather) {
        // The throttle check runs first, so the network and age tests run only for an address that
        // is due. Math.abs makes an updated time in the future count by its distance too: 40
        // minutes either way triggers a refresh.
        if (WidgetStateManager.isRefreshDue(ApplicationModules.getAddressId(address)) && UtilsLib.isNetworkConnect(context) && Math.abs(System.currentTimeMillis() - weather.getUpdatedTime()) >= 1800000L) {
            startRefreshService(context, address);
        }
    }

    /**
     * Writes to remoteViews, so the subclass must have created it for this update before calling.
     * Only the visibility of the two refresh images changes.
     */
    public void updateRefreshButton(Context context, int widgetId) {
        // A refresh asked from the widget's button shows the animation until it ends.
        if (WidgetStateManager.hasAddress(widgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
    }

    /**
     * The "no address" views: a tap opens the app, where a location can be added.
     */
    public RemoteViews buildEmptyViews(Context context, int widgetId) {
        // Builds its own RemoteViews instead of using remoteViews, and the caller decides what to
        // push.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code widgetId*10 keeps each widget's intent apart. bindWidgetActions uses
        // offsets 1 to 7 above it, so widget 12 gets 120 here and 121 to 127 there.
        views.setOnClickPendingIntent(R.id.tv_widget_empty, PendingIntent.getActivity(context, widgetId * 10, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    public void bindWidgetActions(Context context, RemoteViews views, int widgetId, Address address) {
        // Each tap target has its own request code under widgetId*10, so FLAG_UPDATE_CURRENT
        // replaces only that target's intent when the widget is redrawn.
        views.setOnClickPendingIntent(R.id.iv_next_widget, buildBroadcast(context, widgetId, ACTION_NEXT_ADDRESS, 1));
        views.setOnClickPendingIntent(R.id.iv_previous_widget, buildBroadcast(context, widgetId, ACTION_PREVIOUS_ADDRESS, 2));
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, buildBroadcast(context, widgetId, ACTION_REFRESH_WIDGET, 3));

        // A tap on the widget opens the app on this widget's place.
        Intent appIntent = new Intent(context, MainActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appIntent.putExtra("KEY_HAS_WIDGET", true);
        appIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        PendingIntent openApp = PendingIntent.getActivity(context, widgetId * 10 + 4, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget_container, openApp);

        Intent settingsIntent = new Intent(context, MainActivity.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        settingsIntent.putExtra("OPEN_WIDGET_SETTINGS", true);
        views.setOnClickPendingIntent(R.id.iv_setting_widget, PendingIntent.getActivity(context, widgetId * 10 + 5, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setViewVisibility(R.id.iv_setting_widget, WidgetPreferences.isShowSettingOnWidget(context) ? View.VISIBLE : View.GONE);

        // Time and date taps default to the same intent as the container tap. Each is replaced
        // only when its widget preference is on.
        PendingIntent timeAction = openApp;
        if (WidgetPreferences.isOpenAlarmOnTimeClick(context)) {
            Intent alarmIntent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            timeAction = PendingIntent.getActivity(context, widgetId * 10 + 6, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.ll_widget_time, timeAction);

        PendingIntent dateAction = openApp;
        if (WidgetPreferences.isOpenCalendarOnDateClick(context)) {
            // The path carries the current epoch milliseconds at draw time, so the calendar opens
            // at the moment the widget was last drawn, not the moment it is tapped.
            Uri today = CalendarContract.CONTENT_URI.buildUpon().appendPath("time").appendPath(String.valueOf(System.currentTimeMillis())).build();
            Intent calendarIntent = new Intent(Intent.ACTION_VIEW, today);
            calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dateAction = PendingIntent.getActivity(context, widgetId * 10 + 7, calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.tv_widget_date, dateAction);

        // Time and date always share one visibility.
        int dateTimeVisibility = WidgetPreferences.isShowDateTime(context) ? View.VISIBLE : View.GONE;
        views.setViewVisibility(R.id.ll_widget_time, dateTimeVisibility);
        views.setViewVisibility(R.id.tv_widget_date, dateTimeVisibility);
        // The opacity set in ChangeOpacityFragment: a black layer over the widget's background, as its preview shows.
        views.setInt(R.id.iv_background_widget, "setBackgroundColor", Color.argb(Math.round(WidgetPreferences.getTransparentOpacity(context) * 255), 0, 0, 0));
    }

    private PendingIntent buildBroadcast(Context context, int widgetId, String action, int requestCode) {
        // The intent is explicit to getProviderClass(), so the tap returns to this provider's
        // onReceive, which routes it by action. The widget id extra says which widget was tapped.
        Intent intent = new Intent(context, getProviderClass());
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return PendingIntent.getBroadcast(context, widgetId * 10 + requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The forecast rows of the 3- and 4-row sizes: getRowCount() days of this widget's place.
     */
    public void bindRemoteAdapters(Context context, RemoteViews views, int widgetId) {
        Intent intent = new Intent(context, WidgetListService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(WidgetListService.EXTRA_ROW_COUNT, getRowCount());
        // The data makes the intent differ per widget, so each widget gets its own list.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.lv_widget_forecast, intent);
        // Asks the list factory to reload for this widget, so each bind shows current rows.
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.lv_widget_forecast);
    }

    public String getDateText(Context context, String timeZoneId) {
        return DateHelper.formatDayAndDateWithZone(context, timeZoneId);
    }

    /**
     * An offset of 5.5 gives 5.5 * 3600000 = 19800000 ms, and -4 gives -14400000. Text that
     * Float.parseFloat cannot read throws NumberFormatException.
     */
    public int getUtcOffsetMillis(Address address, WeatherEntity weather) {
        // The offset is in hours as text, e.g. "5.5".
        return (int) (Float.parseFloat(weather.getOffset()) * 60f * 60f * 1000f);
    }

    public int getWeatherIconResource(String summary, String icon) {
        return WeatherUtils.getWeatherIconId(summary, icon, false);
    }

    public int getBackgroundResource(Context context, String icon) {
        // icon must be non-null, since a switch on a null String throws NullPointerException. Any
        // value not listed, such as hail, gets WeatherUtils' default background.
        switch (icon) {
            case "clear-day":
            case "partly-cloudy-day":
                return R.drawable.bg_widget_day;
            case "clear-night":
            case "partly-cloudy-night":
                return R.drawable.bg_widget_night;
            case "cloudy":
            case "fog":
            case "wind":
                return R.drawable.bg_widget_cloudy;
            case "rain":
            case "sleet":
                return R.drawable.bg_widget_rain;
            case "snow":
                return R.drawable.bg_widget_snow;
            default:
                return WeatherUtils.getDefaultBackground();
        }
    }

    /**
     * Speed in the unit chosen in the unit settings (WIND_SPEED_UNIT, Kmh by default).
     */
    public static String formatWindSpeed(Context context, double windSpeed) {
        // The stored name is compared with each WindSpeed constant's toString, in the order below.
        String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        if (unit.equals(WindSpeed.Kmh.toString())) {
            return Math.round(WeatherUtils.windSpeedToKmh(windSpeed)) + " " + context.getString(R.string.distance_km);
        } else if (unit.equals(WindSpeed.Ms.toString())) {
            return Math.round(WeatherUtils.windSpeedToMs(windSpeed)) + " " + context.getString(R.string.distance_ms);
        } else if (unit.equals(WindSpeed.Knot.toString())) {
            return Math.round(WeatherUtils.windSpeedToKnot(windSpeed)) + " " + context.getString(R.string.distance_knot);
        } else if (unit.equals(WindSpeed.Fts.toString())) {
            return Math.round(WeatherUtils.windSpeedToFts(windSpeed)) + " " + context.getString(R.string.distance_fts);
        }
        // Any other stored value, including the mph setting, shows the input rounded without
        // conversion under the distance_mi label, so 12.6 shows as 13.
        return Math.round(windSpeed) + " " + context.getString(R.string.distance_mi);
    }

    // The layout variants: _note8 for screens of 2:1 and taller, _s8 for 19:10 up to 2:1, and _hl
    // when the large-resolution flag is set.
    public boolean hasFullHeight(Context context) {
        // A 2960x1440 screen gives about 2.06, so it counts both as full height and as minimum
        // height.
        return getScreenRatio(context) >= 2.0f;
    }

    public boolean hasMinimumHeight(Context context) {
        // A 2340x1200 screen gives 1.95, which is minimum height but not full height. A 1920x1080
        // screen gives about 1.78, which is neither.
        return getScreenRatio(context) >= 1.9f;
    }

    public boolean hasExtendedHeight(Context context) {
        // Does not depend on the ratio. It reads a stored flag, so it can be true on a screen of
        // any shape.
        return WidgetStateManager.isLargeResolution(context);
    }

    private float getScreenRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Divides the longer side by the shorter, so portrait and landscape give the same ratio.
        return (float) Math.max(metrics.heightPixels, metrics.widthPixels) / Math.min(metrics.heightPixels, metrics.widthPixels);
    }
}
