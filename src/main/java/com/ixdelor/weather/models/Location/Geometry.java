/*
 * Wraps one Location so that an Address can hold its coordinates; callers check both objects for
 * null before reading lat and lng.
 */
package com.ixdelor.weather.models.Location;

import java.io.Serializable;

/**
 * Holds the coordinates of an Address.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
