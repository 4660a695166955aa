/*
 * Five distinct event constants; the trailing comma after the last is legal Java.
 */
package com.ixdelor.weather.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED,
    DARK_BACKGROUND_ENABLE,
    OPEN_NAV_MENU,
    CURRENT_ADDRESS_CHANGED,
    CHECK_AUTO_START_MANAGER,
}
