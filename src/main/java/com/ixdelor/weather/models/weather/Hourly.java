package com.ixdelor.weather.models.weather;

import java.util.ArrayList;

/**
 * The hourly block of a forecast.
 */
public class Hourly {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
