/*
 * Pairs temperature and wind-speed unit strings; the constructor always overwrites the "C" and Kmh
 * defaults, even with null.
 */
package com.ixdelor.weather.models;

public class AppSettings {
    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
    public String temperature = "C";
    public String windSpeed = WindSpeed.Kmh.toString();
}
