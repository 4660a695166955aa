/*
 * Base fragment that receives Volley errors, weather request results and five unit and format
 * change events, all with empty bodies that subclasses override as needed. onCreate(Bundle) builds
 * a WeatherPresenter around this fragment and subscribes it to the AdConfig events, and
 * onDestroy() removes those subscriptions, so a subclass overriding either must call super.
 * is12HourFormat() and isFahrenheit() read string preferences through the overridden getContext()
 * and parse them as booleans. showToast(String) shows a long toast on the MainActivity instance.
 */
package com.ixdelor.weather.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.activities.WidgetGuideData;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.request.WeatherListener;
import com.ixdelor.weather.weather.AdConfig;
import com.ixdelor.weather.weather.events.datetimeformat.DateTimeFormatListener;
import com.ixdelor.weather.weather.events.precipitation.PrecipitationUnitListener;
import com.ixdelor.weather.weather.events.pressure.PressureUnitListener;
import com.ixdelor.weather.weather.events.temperature.TemperatureUnitListener;
import com.ixdelor.weather.weather.events.windspeed.WindSpeedUnitListener;
import com.ixdelor.weather.weather.presenter.WeatherPresenter;

public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, WeatherListener, DateTimeFormatListener, TemperatureUnitListener, WindSpeedUnitListener, PressureUnitListener, PrecipitationUnitListener {
    /**
     * Set once when the fragment object is constructed, so it keeps the MainActivity instance that
     * existed at that moment even if getInstance() later returns another.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    private WeatherPresenter weatherPresenter;

    @Override // android.support.v4.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override // android.support.v4.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each of these five registrations is undone in onDestroy(). Keep both lists in step when adding
        // or removing an event.
        this.weatherPresenter = new WeatherPresenter(this);
        AdConfig.TemperatureUnitEvent.register(this);
        AdConfig.WindSpeedUnitEvent.register(this);
        AdConfig.DateTimeFormatEvent.register(this);
        AdConfig.PressureUnitEvent.register(this);
        AdConfig.PrecipitationUnitEvent.register(this);
    }

    @Override // android.support.v4.app.Fragment
    public void onDestroy() {
        // Drops the five registrations made in onCreate(Bundle) before the parent's onDestroy() runs.
        AdConfig.TemperatureUnitEvent.unregister(this);
        AdConfig.WindSpeedUnitEvent.unregister(this);
        AdConfig.DateTimeFormatEvent.unregister(this);
        AdConfig.PressureUnitEvent.unregister(this);
        AdConfig.PrecipitationUnitEvent.unregister(this);
        super.onDestroy();
    }

    @Override // android.support.v4.app.Fragment
    public Context getContext() {
      // Every getContext() call in this class and its subclasses returns WidgetGuideData's context, not one
      // taken from the fragment itself.
      return WidgetGuideData.getContext();
    }

    /**
     * Empty, like the other listener callbacks below, so a subclass overrides only those it needs;
     * HourlyForecastFragment still calls super first.
     */
    @Override // com.android.volley.Response.ErrorListener
    public void onErrorResponse(VolleyError error) {
    }

    @Override // com.ixdelor.weather.request.WeatherListener
    public void onError(RequestType requestType, int errorCode, String message) {
    }

    @Override // com.ixdelor.weather.request.WeatherListener
    public void onSuccess(RequestType requestType, String response, String addressId) {
    }

    @Override
    public void onTimeFormatChanged() {
    }

    @Override
    public void onDateFormatChanged() {
    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onWindSpeedUnitChanged() {
    }

    @Override
    public void onPressureUnitChanged() {
    }

    @Override
    public void onPrecipitationUnitChanged() {
    }

    @Override
    public void onUnitsChanged() {
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; a missing key (null) or
     * any other text gives false, so 24-hour time is the default.
     */
    public boolean is12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    /**
     * Parsed the same way as is12HourFormat(): only a stored "true" means Fahrenheit, and anything
     * else, including no value, gives false.
     */
    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getContext()));
    }

    public void showToast(String message) {
        // message + "" turns a null message into the text "null".
        Toast.makeText(MainActivity.getInstance(), message + "", Toast.LENGTH_LONG).show();
    }
}
