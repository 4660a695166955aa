package com.ixdelor.weather.models.search;

import com.ixdelor.weather.models.FamousCity;

import java.util.List;

/**
 * The places found for one search text; results may be null.
 */
public class SearchAddress {
    public String key;
    public List<FamousCity> results;
}
