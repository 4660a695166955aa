package com.ixdelor.weather.models.CurrentLocation;

import java.util.List;

/**
 * A reverse-geocoding answer; the first result is the best match.
 */
public class CurrentLocation {
    private List<AddressLocation> results;

    public List<AddressLocation> getResults() {
        return results;
    }
}
