package com.ixdelor.weather.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.j;
import android.widget.Toast;

import com.a.a.p;
import com.a.a.u;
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

/**
 * Base for weather screens. Every listener method here is an empty default, so subclasses override
 * only the callbacks they need.
 */
public class BaseWeatherFragment extends j implements p.a_2, WeatherListener, DateTimeFormatListener, TemperatureUnitListener, WindSpeedUnitListener, PressureUnitListener, PrecipitationUnitListener {
    public MainActivity mainActivity = MainActivity.getInstance();
    private WeatherPresenter weatherPresenter;

    @Override // android.support.v4.app.j
    public void a(Activity activity) {
        super.a(activity);
    }

    @Override // android.support.v4.app.j
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Each of these five registrations is undone in C(). Keep both lists in step when adding
        // or removing an event.
        this.weatherPresenter = new WeatherPresenter(this);
        AdConfig.TemperatureUnitEvent.register(this);
        AdConfig.WindSpeedUnitEvent.register(this);
        AdConfig.DateTimeFormatEvent.register(this);
        AdConfig.PressureUnitEvent.register(this);
        AdConfig.PrecipitationUnitEvent.register(this);
    }

    @Override // android.support.v4.app.j
    public void C() {
        // Drops the five registrations made in a(Bundle) before the parent's C() runs.
        AdConfig.TemperatureUnitEvent.unregister(this);
        AdConfig.WindSpeedUnitEvent.unregister(this);
        AdConfig.DateTimeFormatEvent.unregister(this);
        AdConfig.PressureUnitEvent.unregister(this);
        AdConfig.PrecipitationUnitEvent.unregister(this);
        super.C();
    }

    @Override // android.support.v4.app.j
    public Context l() {
      // Every l() call in this class and its subclasses returns WidgetGuideData's context, not one
      // taken from the fragment itself.
      return WidgetGuideData.getContext();
    }

    @Override // com.a.a.p.a_2
    public void a(u error) {
    }

    @Override // com.ixdelor.weather.request.WeatherListener
    public void onError(RequestType requestType, int errorCode, String message) {
    }

    @Override // com.ixdelor.weather.request.WeatherListener
    public void onSuccess(RequestType requestType, String response, String requestUrl) {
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

    public boolean is12HourFormat() {
        // Settings are stored as strings. Boolean.parseBoolean yields true only for "true" (any
        // case), so a missing or null value reads as false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", l()));
    }

    public boolean isTemperatureEnabled() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", l()));
    }

    public void showToast(String message) {
        // message + "" turns a null message into the text "null". Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(MainActivity.getInstance(), message + "", 1).show();
    }
}
