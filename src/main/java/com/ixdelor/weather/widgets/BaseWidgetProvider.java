/*
 * Renders one home-screen weather widget for a stored address. It reads the widget's saved
 * position, asks the navigator for the address at that position, and fills a new RemoteViews with
 * the clock, date, place name, current conditions and temperature. The address and weather it
 * loads stay in protected fields, so subclasses can run this update first and then add more views
 * from the same data. When no weather is cached it shows placeholders and may start a refresh
 * service. The finished views are pushed to the AppWidgetManager at the end, whichever branch ran.
 */
package com.ixdelor.weather.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.ixdelor.weather.R;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.util.DateHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.widgets.base.WeatherWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

public abstract class BaseWidgetProvider extends WeatherWidgetProvider {
    /**
     * Both fields are reassigned by updateWidget, and weather only when an address was found.
     * Subclasses read them after super returns.
     */
    protected Address address;
    protected WeatherEntity weather;

    @Override
    public void updateWidget(Context context,
                             AppWidgetManager appWidgetManager, int widgetId) {
        // The navigator is created on the first update and reused by later ones.
        if (widgetNavigator == null) {
            widgetNavigator = new WidgetAddressNavigator();
        }

        int position = WidgetStateManager.loadWidgetPosition(context, widgetId);
        address = widgetNavigator.selectAddress(context, position, widgetId);
        // The views come from the subclass's layout before the address check. With no address they
        // are replaced by whatever buildEmptyViews returns.
        remoteViews = new RemoteViews(context.getPackageName(), getLayoutResource(context));

        if (address == null) {
            remoteViews = buildEmptyViews(context, widgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            weather = widgetNavigator.loadWeather(context, address);
            // The clock starts with the device's time, and these texts are overwritten below with
            // the location's time if weather loads. In 24-hour mode the AM/PM view is cleared.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");

            // Any timeFormat other than "12h" keeps the 24-hour text. In 12-hour mode 14:05 shows
            // as 02:05, with the marker from pattern "a" beside it.
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            remoteViews.setTextViewText(R.id.tv_widget_date, getDateText(context, TimeZone.getDefault().getID()));
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));

            // A current-location address shows the generic label unless the preference to show its
            // real name is on.
            if (address.isCurrentAddress && !WidgetPreferences.isShowCurrentLocationName(context)) {
                remoteViews.setTextViewText(R.id.tv_widget_address_name, context.getString(R.string.txt_current_location));
            } else {
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            }


            // This becomes true only when no weather is cached and a refresh was started. It swaps
            // the refresh icon for its animation further down.
            boolean isLoading = false;
            if (weather != null) {
                // The offset for the address's zone makes the clock show the place's local time
                // rather than the device's.
                int utcOffsetMillis = getUtcOffsetMillis(address, weather);
                remoteViews.setTextViewText(R.id.tv_widget_date, getDateText(context, weather.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_widget_hour, DateHelper.formatCurrentTimeWithOffset(utcOffsetMillis, "HH:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");

                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateHelper.formatCurrentTimeWithOffset(utcOffsetMillis, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, DateHelper.formatCurrentTimeWithOffset(utcOffsetMillis, "a"));
                }

                remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(weather.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, getWeatherIconResource(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));

                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, weather.getCurrently().getIcon()));

                // Temperatures are read as Fahrenheit. "C" converts and rounds, and any other unit
                // shows the raw value rounded, so 68.4 shows as 20 C or as 68 F.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                // Clears any bitmap left in the image background view.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                // With weather cached, the widget keeps showing the cached values and
                // refreshIfStale decides whether to refresh.
                refreshIfStale(context, address, weather);
            } else {
                // A refresh starts only when the per-address check allows it and the device is
                // online. Otherwise the placeholders show with no loading state.
                if (WidgetStateManager.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    isLoading = true;
                }

                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getWeatherIconId("", "", false));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
            }
            // The arrows for paging between addresses are hidden when there is at most one
            // address.
            if (addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }


            // This runs before the isLoading block, so that block's visibility changes are the
            // last ones applied to the refresh views.
            updateRefreshButton(context, widgetId);

            if (isLoading) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click actions are bound only when an address exists. The empty views from
            // buildEmptyViews are pushed as they are.
            bindWidgetActions(context, remoteViews, widgetId, address);
        }


        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }
}
