package com.ixdelor.weather.weather.events.windspeed;

/**
 * Told by AdConfig.WindSpeedUnitEvent when the wind speed unit changes: onWindSpeedUnitChanged() first, then
 * onUnitsChanged(), which the four unit listeners share.
 */
public interface WindSpeedUnitListener {
    void onWindSpeedUnitChanged();

    void onUnitsChanged();
}
