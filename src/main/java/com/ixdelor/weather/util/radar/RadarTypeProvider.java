package com.ixdelor.weather.util.radar;

import android.content.Context;

import com.ixdelor.weather.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the radar layer menu, one for each RadarConstants.OverlayType, in its order.
 */
public class RadarTypeProvider {

    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();
        for (RadarConstants.OverlayType overlayType : RadarConstants.OverlayType.values()) {
            radarTypes.add(new RadarType(overlayType.toString(), context.getString(overlayType.title),
                    overlayType.icon, overlayType.iconActive));
        }
        return radarTypes;
    }
}
