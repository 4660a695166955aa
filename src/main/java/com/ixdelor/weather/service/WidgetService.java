/*
 * Refreshes the weather behind one home-screen widget address on request, then redraws every
 * widget. onHandleWork loads the address named in the intent and calls refreshAddress, which
 * either reuses data under 30 minutes old, asks WeatherFetcher for fresh data, or first resolves a
 * current location by IP. Callbacks chain through Rx observables that parse on an io thread and
 * return to the main thread, and every path ends in finishRefresh. The volatile isRefreshing flag
 * keeps the job's work thread spinning until finishRefresh clears it or two minutes pass.
 */
package com.ixdelor.weather.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ixdelor.weather.R;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.request.LocationFetcher;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.request.WeatherFetcher;
import com.ixdelor.weather.request.WeatherListener;
import com.ixdelor.weather.util.LocationPermission;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.Location.Geometry;
import com.ixdelor.weather.models.Location.Location;
import com.ixdelor.weather.models.LocationNetwork;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.widgets.WidgetStateManager;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WidgetService extends JobIntentService implements WeatherListener {

    private Address address;
    private LocationFetcher locationFetcher;
    /**
     * Kept from the intent so the WidgetStateManager calls in the callbacks refer to the requested
     * address.
     */
    private String addressId = "";
    private Context appContext;
    private WeatherFetcher weatherRequester;
    private Handler handler = new Handler();
    private volatile boolean isRefreshing = false;
    /**
     * Set at the start of each job and used only by the two-minute timeout check.
     */
    private long refreshStartTime = 0;

    public static void launch(Context context, Intent intent) {
        enqueueWork(context, WidgetService.class, 114, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        locationFetcher = new LocationFetcher(this);
        // Both fetchers report back to this service's WeatherListener methods.
        weatherRequester = new WeatherFetcher(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent.getExtras() != null) {
            try {
                refreshStartTime = System.currentTimeMillis();
                Bundle bundle = intent.getExtras();
                // Only intents carrying the WIDGET_REFRESH key start a refresh; otherwise
                // isRefreshing stays false and the job returns at once.
                if (bundle.containsKey("com.ixdelor.weatherWIDGET_REFRESH")) {
                    addressId = bundle.getString("ADDRESS_ID");
                    address = ApplicationModules.getAddressByName(appContext, addressId);
                    // A non-null id with no stored address still calls refreshAddress, which takes
                    // its no-address branch and finishes after 1.5 s.
                    if (addressId != null)
                        refreshAddress(address);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            //keep the work running until the refresh completes or times out
            while (isRefreshing) {
                long diff = System.currentTimeMillis() - refreshStartTime;
                // 120000 ms is two minutes; after that the loop calls finishRefresh itself, which
                // clears the flag and ends the loop.
                if (diff >= 120000L) {
                    DebugLog.loge("TIME_OUT");
                    finishRefresh();
                }
            }
        }
    }

    private void finishRefresh() {
        try {
            DebugLog.loge("Address: " + ApplicationModules.getAddressId(address));
            isRefreshing = false;
            // Dropping the address from WidgetStateManager before redrawing every widget lets them
            // show the result of this refresh.
            WidgetStateManager.removeAddress(ApplicationModules.getAddressId(address));
            WeatherUtils.updateAllWidgets(appContext);
            this.stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAddress(Address address) {
        // Set before any check so every branch below, including the early exits, reaches
        // finishRefresh.
        isRefreshing = true;
        if (UtilsLib.isNetworkConnect(appContext) && address != null) {
            DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
            if (!WeatherUtils.isNetworkAvailable(appContext)) {
                finishRefresh();
                return;
            }

            // Starting LocationService is a side task; a failure to start it is only logged and
            // the refresh goes on.
            if (LocationPermission.getInstance().hasLocationPermission(appContext) && WeatherUtils.isAutoLocationEnabled(appContext))
                try {
                    appContext.startService(new Intent(appContext, LocationService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // A current-location address saved without coordinates is resolved first; the result
            // comes back through onSuccess as CURRENT_LOCATION_IP.
            if (address.isCurrentAddress && address.getGeometry() == null) {
                handler.post(() -> {
                    detectLocation();
                });
            } else {
                final double latitude = address.getGeometry().getLocation().getLat();
                final double longitude = address.getGeometry().getLocation().getLng();

                WeatherEntity weatherData = ApplicationModules.getInstants().getWeatherData(appContext, ApplicationModules.getAddressId(address));

                // If either coordinate is exactly 0 nothing is posted, so the refresh ends only
                // through the two-minute timeout in onHandleWork.
                if (latitude != 0 && longitude != 0) {
                    // 1800000 ms is 30 minutes; data saved 20 minutes earlier is kept and the
                    // refresh finishes after 3 s without a request.
                    if (weatherData == null || System.currentTimeMillis() - weatherData.getUpdatedTime() >= 1800000L) {
                        weatherRequester.setAddress(address.getFormatted_address());
                        handler.post(() -> requestWeatherAt(latitude, longitude));
                    } else {
                        handler.postDelayed(() -> {
                            finishRefresh();
                        }, 3000);
                    }
                }
            }
        } else {
            handler.postDelayed(() -> {
                finishRefresh();
            }, 1500);
        }
    }

    private void detectLocation() {
        locationFetcher.detectLocation(appContext);
    }

    private void requestWeatherAt(double latitude, double longitude) {
        weatherRequester.getWeatherDataHourly(latitude, longitude, 0L);
    }

    @SuppressLint("CheckResult")
    private void saveWeatherResponse(String response) {
        //Parse weather info to Object
        Observable
                .create(emitter -> saveWeatherEntity(response, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onWeatherSaved(o),
                        throwable -> onWeatherSaveError(throwable)
                );
    }

    /**
     * Emits true when a parsed entity was stored and false when the response did not parse; a
     * thrown exception goes to onError instead.
     */
    private void saveWeatherEntity(String response, ObservableEmitter<Object> emitter) {
        try {
            WeatherEntity weatherData = WeatherUtils.parseWeatherEntity(response);
            if (weatherData != null) {
                weatherData.setUpdatedTime(System.currentTimeMillis());
                // The entity is stored under the id of the address field loaded from the intent,
                // not of a location resolved later.
                ApplicationModules.getInstants().saveWeatherData(appContext, ApplicationModules.getAddressId(address), weatherData);
                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onWeatherSaved(Object saved) {
        // True clears the address's refreshed mark and false sets it; either way the job winds up
        // 1 s later.
        if ((Boolean) saved)
            WidgetStateManager.clearRefreshed(addressId);
        else
            WidgetStateManager.markRefreshed(addressId);
        handler.postDelayed(() -> finishRefresh(), 1000);
    }

    private void onWeatherSaveError(Throwable throwable) {
        WidgetStateManager.markRefreshed(addressId);
        handler.postDelayed(() -> finishRefresh(), 1000);
    }

    @SuppressLint("CheckResult")
    private void lookupCurrentLocation(String response) {
        Observable
                .create(emitter -> parseLocation(response, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onLocationResolved(o),
                        throwable -> onLocationError(throwable)
                );

    }

    /**
     * Builds a current-location address from the IP lookup JSON and emits it even when parts are
     * missing.
     */
    private void parseLocation(String response, ObservableEmitter<Object> emitter) {
        try {
            LocationNetwork location = parseLocationNetwork(response);
            Address mAddress = new Address();
            mAddress.isCurrentAddress = true;
            try {
                // A null city yields ",Country"; a null LocationNetwork from a failed parse throws
                // here instead, leaving an address with the current-location label and no
                // geometry.
                mAddress.setFormatted_address(String.format("%s,%s", location.getCity() == null ? "" : location.getCity(), location.getCountry()));
                mAddress.setGeometry(new Geometry(new Location(location.getLatitude(), location.getLongitude())));
                // Only a fully built address is saved to preferences under KEY_OBJECT_ADDRESS.
                PreferenceHelper.saveObjectSPR(mAddress, "KEY_OBJECT_ADDRESS", appContext);
            } catch (Exception e) {
                mAddress.setFormatted_address(appContext.getString(R.string.txt_current_location));
            }
            emitter.onNext(mAddress);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onLocationResolved(Object result) {
        Address mAddress = (Address) result;
        // An address without geometry cannot be queried, so it is treated as a failure rather than
        // passed back into refreshAddress.
        if (mAddress.getGeometry() == null) {
            showWidgetError();
            return;
        }
        // With geometry set, this second pass takes the coordinate branch and requests weather.
        refreshAddress(mAddress);
    }

    private void onLocationError(Throwable throwable) {
        showWidgetError();
    }

    private void showWidgetError() {
        // Every failure path marks the requested address and finishes after 1 s.
        WidgetStateManager.markRefreshed(addressId);
        handler.postDelayed(() -> finishRefresh(), 1000);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(RequestType tag, String response, String addressId) {
        DebugLog.loge("\nGet weather data success\n" + addressId);
        // Responses arriving after the refresh finished, such as after the timeout, are dropped.
        if (!isRefreshing) return;
        if (tag.equals(RequestType.WEATHER_REQUEST)) {
            saveWeatherResponse(response);
        } else if (tag.equals(RequestType.CURRENT_LOCATION_IP)) {
            //Parse raw location response
            lookupCurrentLocation(response);
        }
    }

    private LocationNetwork parseLocationNetwork(String res) {
        try {
            Gson gson = new Gson();
            // Parsed to a tree first, then mapped to LocationNetwork; malformed JSON returns null
            // rather than throwing.
            JsonElement je = gson.fromJson(res, JsonElement.class);
            return gson.fromJson(je, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onError(RequestType tag, int errorCode, String message) {
        DebugLog.loge("\nTAG: " + tag + "\naddress_id: " + this.addressId);
        // Any request error, whatever its tag, ends the refresh through the shared failure path.
        showWidgetError();
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }
}
