/*
 * Holds one entry of the daily block. It is read-only: the class has no setters, so every value
 * comes from the parsed forecast response and is never changed afterwards. WeatherNewsDialog picks
 * today's entry by its time and shows its minimum and maximum temperatures, icon, summary, wind
 * speed and rain probability. Serializable lets the whole forecast be passed and stored as an
 * object.
 */
package com.ixdelor.weather.models.weather;

import java.io.Serializable;

/**
 * One day of a forecast; times are in Unix seconds, temperatures in °F, and the moon phase is a
 * fraction as text.
 */
public class DataDay implements Serializable {
    /**
     * The start of the day. WeatherNewsDialog.getToday treats the day as over once (time + 86400)
     * * 1000 is no longer later than the current milliseconds.
     */
    private long time;
    private String summary;
    private String icon;
    /**
     * When the app is set to Celsius, this is converted with WeatherUtils.fahrenheitToCelsius and
     * then rounded for display.
     */
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private String precipType;
    /**
     * Kept as text, not a number. WeatherNewsDialog reads null as "0", parses the rest as a
     * fraction and multiplies it by 100.
     */
    private String precipProbability;
    private double precipIntensity;
    private double humidity;
    private double windSpeed;
    private double windBearing;
    private double uvIndex;
    private double pressure;
    private double dewPoint;
    private double cloudCover;
    private double ozone;
    private long sunriseTime;
    private long sunsetTime;
    private String moonPhase;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public String getPrecipType() {
        return precipType;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getPressure() {
        return pressure;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getOzone() {
        return ozone;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }
}
