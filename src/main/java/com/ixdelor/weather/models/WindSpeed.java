/*
 * Five wind-speed units whose value strings equal their constant names; AppSettings uses
 * Kmh.toString() as its default.
 */
package com.ixdelor.weather.models;

import android.content.Context;

import com.ixdelor.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
    Mph("Mph"),
    Kmh("Kmh"),
    Ms("Ms"),
    Knot("Knot"),
    Fts("Fts");
    protected String value;

    public String getValue() {
        return this.value;
    }

    WindSpeed(String value) {
        this.value = value;
    }

    /**
     * Returns WeatherUtils display names in declaration order, so position 0 is Mph and position 1
     * is Kmh.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed windSpeed : values()) {
            list.add(WeatherUtils.getWindSpeedUnitName(context, windSpeed));
        }
        return list;
    }
}
