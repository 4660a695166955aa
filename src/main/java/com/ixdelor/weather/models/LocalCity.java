/*
 * Same fields and defaults as FamousCity, but a separate serializable type, so instances of one
 * aren't the other.
 */
package com.ixdelor.weather.models;

import java.io.Serializable;

public class LocalCity implements Serializable {
    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;
    public boolean selected = false;

}
