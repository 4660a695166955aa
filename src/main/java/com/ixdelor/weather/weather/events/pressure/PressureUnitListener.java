package com.ixdelor.weather.weather.events.pressure;

/**
 * Told by AdConfig.PressureUnitEvent when the pressure unit changes: onPressureUnitChanged() first, then
 * onUnitsChanged(), which the four unit listeners share.
 */
public interface PressureUnitListener {
    void onPressureUnitChanged();

    void onUnitsChanged();
}
