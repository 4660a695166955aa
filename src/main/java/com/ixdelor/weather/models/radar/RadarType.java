package com.ixdelor.weather.models.radar;

/**
 * One entry of the radar layer menu. type is the id saved as RADAR_TYPE; icon and iconActive are
 * drawable ids for the normal and the selected row.
 */
public class RadarType {
    public String type;
    public String title;
    public int icon;
    public int iconActive;

    public RadarType(String type, String title, int icon, int iconActive) {
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
