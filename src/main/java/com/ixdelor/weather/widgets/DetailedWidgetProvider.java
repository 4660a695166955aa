/*
 * Adds today's high and low, chance of rain and humidity to the base widget for the detailed
 * layouts. It first lets the base class build and push the views. Then it writes the extra fields
 * into the same RemoteViews and pushes again, so the second push carries the full set. Without
 * cached weather every extra field shows "--".
 */
package com.ixdelor.weather.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.ixdelor.weather.R;
import com.ixdelor.weather.util.WeatherUtils;

public abstract class DetailedWidgetProvider extends BaseWidgetProvider {

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // This call fills address, weather and remoteViews for the code below, and the base class
        // has already sent one update.
        super.updateWidget(context, appWidgetManager, widgetId);

        if (remoteViews != null) {
            if (weather != null) {
                // Daily entry 0 is read as today's forecast. The Fahrenheit source values are
                // converted only for "C", so a high of 77 F shows as 25.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMin()))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())));
                    remoteViews.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())));
                }

                // Builds text in the form "<rain label> (<precip type>) 53%".
                StringBuilder sb = new StringBuilder()
                        .append(context.getString(R.string.lbl_rain_probability))
                        .append(" ");
                sb.append("(")
                        .append(WeatherUtils.getPrecipTypeName(context, weather.getCurrently().getPrecipType()))
                        .append(")");
                // The probability arrives as a fraction string. Null counts as "0" and unparsable
                // text prints 0. It is rounded to a whole percent, so "0.53" shows as 53.
                try {
                    sb.append(" ")
                            .append(Math.round(Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently()
                                    .getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    sb.append(" 0");
                }
                sb.append("%");

                remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, sb.toString());


                String humidity = context.getString(R.string.details_weather_humidity);
                // Humidity is a fraction: 0.64 times 100 rounds to 64, shown after the humidity
                // label with a percent sign.
                long humidityValue = Math.round(weather.getCurrently().getHumidity() * 100.0);
                String humidityText = humidity + " " + humidityValue + "%";

                remoteViews.setTextViewText(R.id.tv_widget_humidity, humidityText);
            } else {
                remoteViews.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
                remoteViews.setTextViewText(R.id.tv_widget_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temperature_max, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temperature_min, "--");
            }

            // This second push carries the added fields to the widget.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
