package com.ixdelor.weather.util.radar;

import android.content.Context;
import android.net.Uri;

import com.ixdelor.weather.R;
import com.ixdelor.weather.models.Precipitation;
import com.ixdelor.weather.models.Pressure;
import com.ixdelor.weather.models.WindSpeed;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.SharedPreference;

/**
 * The radar layers. A layer's type id (saved as RADAR_TYPE) is its OverlayType name; the page
 * knows it by its overlay key, and its unit (metric) follows the app's unit settings.
 */
public class RadarConstants {

    /**
     * The page's overlay key (also a JS identifier in W.overlays.<key>), the title and the menu
     * icons of each layer, in menu order.
     */
    public enum OverlayType {
        TEMPERATURE("temp", R.string.radar_type_temperature, R.drawable.ic_radar_temperature, R.drawable.ic_radar_temperature_active),
        WIND("wind", R.string.radar_type_wind, R.drawable.ic_radar_wind, R.drawable.ic_radar_wind_active),
        RAIN("rain", R.string.radar_type_rain, R.drawable.ic_radar_rain, R.drawable.ic_radar_rain_active),
        CLOUDS("clouds", R.string.radar_type_clouds, R.drawable.ic_radar_clouds, R.drawable.ic_radar_clouds_active),
        PRESSURE("pressure", R.string.radar_type_pressure, R.drawable.ic_radar_pressure, R.drawable.ic_radar_pressure_active),
        HUMIDITY("rh", R.string.radar_type_humidity, R.drawable.ic_radar_humidity, R.drawable.ic_radar_humidity_active);

        final String overlayKey;
        final int title;
        final int icon;
        final int iconActive;

        OverlayType(String overlayKey, int title, int icon, int iconActive) {
            this.overlayKey = overlayKey;
            this.title = title;
            this.icon = icon;
            this.iconActive = iconActive;
        }
    }

    /**
     * The layer shown until the user picks one.
     */
    public static final String RADAR_TYPE_BASIC = OverlayType.TEMPERATURE.toString();

    /**
     * Type ids compare without case; an unknown id is the default layer.
     */
    static OverlayType getOverlayType(String type) {
        for (OverlayType overlayType : OverlayType.values()) {
            if (overlayType.toString().equalsIgnoreCase(type)) {
                return overlayType;
            }
        }
        return OverlayType.valueOf(RADAR_TYPE_BASIC);
    }

    public static String getRadarTitle(Context context, String type) {
        return context.getString(getOverlayType(type).title);
    }

    public static String getOverlayKey(String type) {
        return getOverlayType(type).overlayKey;
    }

    /**
     * The layer's unit in the page's words, from the app's unit settings; "" for a layer without
     * one.
     */
    public static String getMetric(Context context, String type) {
        switch (getOverlayType(type)) {
            case TEMPERATURE:
                return WeatherUtils.isFahrenheit(context) ? "\u00b0F" : "\u00b0C";
            case WIND:
                String windSpeed = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
                if (windSpeed.equals(WindSpeed.Mph.toString())) return "mph";
                if (windSpeed.equals(WindSpeed.Knot.toString())) return "kt";
                // The page has no feet per second: m/s is the nearest unit of the same kind.
                if (windSpeed.equals(WindSpeed.Ms.toString()) || windSpeed.equals(WindSpeed.Fts.toString())) return "m/s";
                return "km/h";
            case RAIN:
                return SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
                        .equals(Precipitation.in.toString()) ? "in" : "mm";
            case PRESSURE:
                String pressure = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
                // mbar and hPa are the same unit.
                if (pressure.equals(Pressure.mmHg.toString()) || pressure.equals(Pressure.inHg.toString())) return pressure;
                return "hPa";
            default:
                return "";
        }
    }

    /**
     * The metric as a query-string tail for the page address, "" for a layer without one.
     */
    public static String getMetricQuery(Context context, String type) {
        String metric = getMetric(context, type);
        return metric.isEmpty() ? "" : "&metric=" + Uri.encode(metric);
    }
}
