package com.ixdelor.weather.weather.listener;

/**
 * The host of a HourAdapter or DayAdapter; the adapters call nothing on it.
 */
public interface DayClickListener {
}
