/*
 * Holds one pair of coordinates, set only by the constructor; GetDataNewsService and
 * ServiceLockScreen pass getLat and getLng to WeatherFetcher.
 */
package com.ixdelor.weather.models.Location;

import java.io.Serializable;

/**
 * Latitude and longitude in degrees.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
