package com.ixdelor.weather.weather.events.temperature;

/**
 * Told by AdConfig.TemperatureUnitEvent when the temperature unit changes: onTemperatureUnitChanged() first, then
 * onUnitsChanged(), which the four unit listeners share.
 */
public interface TemperatureUnitListener {
    void onTemperatureUnitChanged();

    void onUnitsChanged();
}
