package com.ixdelor.weather.weather.events.datetimeformat;

/**
 * Told by AdConfig.DateTimeFormatEvent when the 12/24-hour setting or the date pattern changes.
 */
public interface DateTimeFormatListener {
    void onTimeFormatChanged();

    void onDateFormatChanged();
}
