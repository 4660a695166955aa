/*
 * Receives the radar type tapped in the drop-menu list.
 */
package com.ixdelor.weather.radar.dropmenu;

import com.ixdelor.weather.models.radar.RadarType;

public interface DropMenuListener {
    void onRadarTypeSelected(RadarType radarType);
}
