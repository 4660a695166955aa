/*
 * Adds sunrise, sunset, chance of rain, wind, humidity and UV index to the extended widget. It
 * runs the parent update first, which sets weather and utcOffsetMillis and pushes once. It then
 * fills the extra fields from today's daily entry and the current conditions and pushes again.
 * Without cached weather every extra field shows "--".
 */
package com.ixdelor.weather.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.ixdelor.weather.R;
import com.ixdelor.weather.util.DateHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.models.weather.DataDay;

public abstract class FullWidgetProvider extends ExtendedWidgetProvider {

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        super.updateWidget(context, appWidgetManager, widgetId);

        if (remoteViews != null) {
            if (weather != null) {
                // Entry 0 of the daily list is taken as today, and both sunrise and sunset are
                // read from it.
                DataDay today = weather.getDaily().getData().get(0);

                if (timeFormat.equals("12h")) {
                    // Times are in seconds. Multiplying by 1000L gives long milliseconds, so
                    // 1600000000 becomes 1600000000000 without int overflow. utcOffsetMillis comes
                    // from the parent's update.
                    remoteViews.setTextViewText(R.id.tv_sunrise, DateHelper.formatWithOffset(today.getSunriseTime() * 1000L, utcOffsetMillis, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_sunset, DateHelper.formatWithOffset(today.getSunsetTime() * 1000L, utcOffsetMillis, "hh:mm a"));
                } else {
                    // In 24-hour mode a sunrise shows as, for example, 06:42, and in 12-hour mode
                    // as 06:42 AM.
                    remoteViews.setTextViewText(R.id.tv_sunrise, DateHelper.formatWithOffset(today.getSunriseTime() * 1000L, utcOffsetMillis, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_sunset, DateHelper.formatWithOffset(today.getSunsetTime() * 1000L, utcOffsetMillis, "HH:mm"));
                }

                // Unlike the detailed widget there is no label prefix, so the text reads "(<type>)
                // 53%". A null probability counts as "0", and unparsable text prints 0.
                StringBuilder sb = new StringBuilder()
                        .append("(")
                        .append(WeatherUtils.getPrecipTypeName(context, weather.getCurrently().getPrecipType()))
                        .append(")");
                try {
                    sb.append(" ")
                            .append(Math.round(Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently()
                                    .getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    sb.append(" 0");
                }
                sb.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, sb.toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weather.getCurrently().getWindSpeed()));
                // Humidity is a fraction, so 0.64 shows as "64%" with no label.
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf((Math.round(weather.getCurrently().getHumidity() * 100.0))) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.formatUvIndex(context, weather.getCurrently().getUvIndex()));
            } else {
                remoteViews.setTextViewText(R.id.tv_sunrise, "--");
                remoteViews.setTextViewText(R.id.tv_sunset, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
            }
            // This second push carries the added fields to the widget.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
