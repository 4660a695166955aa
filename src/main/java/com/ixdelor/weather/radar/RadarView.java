/*
 * View contract that the presenter drives for coordinates, unit settings and address, with
 * radar-type selection inherited from RadarMenuCallback.
 */
package com.ixdelor.weather.radar;

import com.ixdelor.weather.base.BaseView;
import com.ixdelor.weather.models.AppSettings;
import com.ixdelor.weather.models.Location.Address;

public interface RadarView extends BaseView, RadarMenuCallback {
    void showCoordinates(double latitude, double longitude);
    void showSettings(AppSettings settings);
    void showAddress(Address address);
}
