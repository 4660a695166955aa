package com.ixdelor.weather.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.request.WeatherListener;
import com.ixdelor.weather.util.LocaleHelper;

/**
 * Base of the app's screens. The request callbacks are empty defaults for the screens to override,
 * and the back key goes through onBackAction.
 */
public class BaseActivity extends AppCompatActivity implements WeatherListener {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
    }

    /**
     * The screen itself: permission requests made with it report back here, and dialogs built on
     * it belong to it.
     */
    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    /**
     * What the back key does; by default it closes the screen.
     */
    public void onBackAction() {
        super.onBackPressed();
    }

    public void onRequestError(VolleyError error) {
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String address) {
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
    }
}
