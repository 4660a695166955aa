package com.ixdelor.weather.models.weather;

import java.util.ArrayList;

/**
 * The daily block of a forecast.
 */
public class Daily {
    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
