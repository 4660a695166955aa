package com.ixdelor.weather.models.weather;

/**
 * The weather now. Temperatures are in °F, humidity and cloud cover are fractions, and the
 * precipitation probability is a fraction as text.
 */
public class Currently {
    private String summary;
    private String icon;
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
}
