package com.ixdelor.weather.weather.events.precipitation;

/**
 * Told by AdConfig.PrecipitationUnitEvent when the precipitation unit changes: onPrecipitationUnitChanged() first, then
 * onUnitsChanged(), which the four unit listeners share.
 */
public interface PrecipitationUnitListener {
    void onPrecipitationUnitChanged();

    void onUnitsChanged();
}
