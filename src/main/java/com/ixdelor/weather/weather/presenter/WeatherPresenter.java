package com.ixdelor.weather.weather.presenter;

import com.ixdelor.weather.fragments.BaseWeatherFragment;

/**
 * Presenter of a weather screen. BaseWeatherFragment builds one for itself and keeps it; it holds
 * no state beyond the screen it belongs to.
 */
public class WeatherPresenter {
    private BaseWeatherFragment view;

    public WeatherPresenter(BaseWeatherFragment view) {
        this.view = view;
    }
}
