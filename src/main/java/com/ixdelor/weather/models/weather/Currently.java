package com.ixdelor.weather.models.weather;

/**
 * The weather now: the same fields as an hour of the forecast.
 */
public class Currently extends DataHour {
}
