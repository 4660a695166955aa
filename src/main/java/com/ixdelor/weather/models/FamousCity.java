/*
 * Serializable city record: names default to empty strings, coordinates to 0, and selected to
 * false.
 */
package com.ixdelor.weather.models;

import java.io.Serializable;

public class FamousCity implements Serializable {
    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;
    public boolean selected = false;
}
