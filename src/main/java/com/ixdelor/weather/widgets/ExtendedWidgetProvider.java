/*
 * Renders a weather widget for one stored address the way the base provider does, and also writes
 * today's high and low. Each update reads the saved position for the widget id, resolves the
 * address through the navigator, loads cached weather and fills a new RemoteViews. Subclasses call
 * it first and then add views from the fields it sets. With no cached weather it shows
 * placeholders and may start a refresh; with old weather it may refresh in the background. The
 * result is pushed to the AppWidgetManager in every branch.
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

/**
 * Same flow as BaseWidgetProvider, plus today's high and low in the main views. It keeps
 * utcOffsetMillis so FullWidgetProvider can format sunrise and sunset in the location's zone.
 */
public abstract class ExtendedWidgetProvider extends WeatherWidgetProvider {

    /**
     * It is set only when weather is present, and with no weather it keeps the previous update's
     * value. Readers should check weather before using it.
     */
    protected int utcOffsetMillis;
    /**
     * Both fields are reassigned on every update. Weather is forced to null when no address is
     * found.
     */
    protected Address address;
    protected WeatherEntity weather;

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The navigator is created on the first update and reused by later ones.
        if (widgetNavigator == null) {
            widgetNavigator = new WidgetAddressNavigator();
        }

        int position = WidgetStateManager.loadWidgetPosition(context, widgetId);
        address = widgetNavigator.selectAddress(context, position, widgetId);
        // The views come from the subclass's layout. If no address is found they are replaced by
        // the empty views.
        remoteViews = new RemoteViews(context.getPackageName(), getLayoutResource(context));


        if (address == null) {
            // Clearing weather here makes subclasses show "--" instead of data left over from an
            // earlier update.
            weather = null;
            remoteViews = buildEmptyViews(context, widgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            weather = widgetNavigator.loadWeather(context, address);

            // The clock starts with the device's time and is overwritten below with the location's
            // time when weather exists.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");

            // In 12-hour mode 14:05 shows as 02:05 plus the AM/PM marker, and any other format
            // stays at 24 hours.
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            // The date uses the device's zone until the weather supplies the location's zone id.
            remoteViews.setTextViewText(R.id.tv_widget_date, getDateText(context, TimeZone.getDefault().getID()));
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));

            // A current-location address shows the generic label unless the preference to show its
            // real name is on.
            if (address.isCurrentAddress && !WidgetPreferences.isShowCurrentLocationName(context)) {
                remoteViews.setTextViewText(R.id.tv_widget_address_name, context.getString(R.string.txt_current_location));
            } else {
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            }


            // This becomes true only when a refresh starts because nothing is cached. It then
            // swaps the refresh icon for the animation.
            boolean isLoading = false;
            if (weather != null) {
                // The offset is stored in the field as well as used here, so subclasses can format
                // other times of day in the same zone.
                utcOffsetMillis = getUtcOffsetMillis(address, weather);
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

                // Source temperatures are Fahrenheit. "C" converts before rounding, so 68.4 shows
                // as 20, while any other unit shows 68 F.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    // Today's high and low come from entry 0 of the daily list.
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Clears any bitmap left in the image background view.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);

                // Refresh in the background when the cached data is at least 30 minutes old
                if (WidgetStateManager.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context) && Math.abs(System.currentTimeMillis() - weather.getUpdatedTime()) >= 1800000L) {
                    startRefreshService(context, address);
                }
            } else {
                // With nothing cached, a refresh starts only when allowed and online, and only
                // then is the loading state shown.
                if (WidgetStateManager.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    isLoading = true;
                }

                // High and low get placeholders here, because this subclass shows them in the main
                // views.
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getWeatherIconId("", "", false));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
            }
            // The address paging arrows are hidden when there is at most one address.
            if (addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }


            // This runs before the isLoading block, so that block's visibility changes are applied
            // last.
            updateRefreshButton(context, widgetId);

            if (isLoading) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click actions are bound only when an address exists.
            bindWidgetActions(context, remoteViews, widgetId, address);
        }


        // This push happens in every branch, including the empty-views case.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }
}
