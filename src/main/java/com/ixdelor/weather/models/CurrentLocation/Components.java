package com.ixdelor.weather.models.CurrentLocation;

import java.util.List;

/**
 * One part of an address, e.g. a country, with the kinds it belongs to.
 */
public class Components {
    public String long_name;
    public List<String> types;
}
