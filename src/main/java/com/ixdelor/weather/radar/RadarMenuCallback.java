/*
 * Receives the radar type that the user picked in the drop menu.
 */
package com.ixdelor.weather.radar;

import com.ixdelor.weather.models.radar.RadarType;

public interface RadarMenuCallback {
    void onRadarTypeSelected(RadarType radarType);
}
