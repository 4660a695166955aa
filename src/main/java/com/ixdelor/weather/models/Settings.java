/*
 * Serializable bundle of five boolean switches for time format, temperature unit, lock screen and
 * two kinds of notification; every one starts false.
 */
package com.ixdelor.weather.models;

import java.io.Serializable;

public class Settings implements Serializable {
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;

}
