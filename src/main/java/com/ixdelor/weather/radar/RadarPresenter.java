/*
 * Presenter that reads unit settings and the stored address for a given name and pushes both to
 * the RadarView. loadRadar runs the settings step first and the address step second. Coordinates
 * are shown only when an address was found.
 */
package com.ixdelor.weather.radar;

import android.content.Context;

import com.ixdelor.weather.base.BasePresenter;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.models.AppSettings;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.WindSpeed;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter extends BasePresenter<RadarView>{
    private Context context;
    private AppSettings settings;
    private String addressName = "";

    /**
     * These stay 0 until loadAddress finds an address with a location.
     */
    private double latitude = 0;
    private double longitude = 0;
    private int pageIndex = 0;

    private String temperatureUnit = "";
    private String windSpeedUnit = "";

    RadarPresenter(Context context, String addressName){
        this.context = context;
        this.addressName = addressName;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    void loadRadar(){
        loadSettings();
        loadAddress();
    }

    private void loadAddress(){
        try {
            Address address = ApplicationModules.getAddressByName(context, addressName);
            // showAddress is called even with a null address. Any exception, including one from a
            // missing view or missing geometry, is caught and logged, which leaves the coordinates
            // unchanged.
            getView().showAddress(address);
            if (address != null){
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();

                getView().showCoordinates(latitude,longitude);
            }
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    private void loadSettings(){
        if (WeatherUtils.isFahrenheit(context))
            temperatureUnit = "F";
        else
            temperatureUnit = "C";

        // If the preference was never set, the name of WindSpeed.Kmh is used.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);

        // Unlike loadAddress, this step skips the view update when no view is attached.
        if (getView() != null)
            getView().showSettings(settings);

    }
}
