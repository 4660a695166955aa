package com.ixdelor.weather.weather.listener;

/**
 * The host of a HourAdapter; the adapter calls nothing on it.
 */
public interface HourClickListener {
}
