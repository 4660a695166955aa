package com.ixdelor.weather.models.CurrentLocation;

import java.util.ArrayList;

/**
 * One reverse-geocoding result: the full address text and its parts.
 */
public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
