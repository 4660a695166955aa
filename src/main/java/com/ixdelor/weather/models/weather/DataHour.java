/*
 * Holds one hour of the hourly block and, through the empty subclass Currently, the weather now.
 * The class has no setters, so its values come only from the parsed response. ServiceLockScreen
 * reads the temperature, summary and icon of Currently for its overlay.
 */
package com.ixdelor.weather.models.weather;

import java.io.Serializable;

/**
 * One hour of a forecast; time is in Unix seconds, temperatures in °F.
 */
public class DataHour implements Serializable {
    private long time;
    /**
     * The summary goes to WeatherUtils.translateSummary for the text and, together with icon, to
     * getWeatherIconId for the image.
     */
    private String summary;
    private String icon;
    /**
     * Rounded with Math.round for the lock screen, after conversion when Celsius is set; for
     * example, 50.4 shows as "50°F".
     */
    private double temperature;
    private double apparentTemperature;
    private String precipType;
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

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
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
}
