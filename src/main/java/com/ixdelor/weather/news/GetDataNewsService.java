package com.ixdelor.weather.news;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.request.WeatherFetcher;
import com.ixdelor.weather.request.WeatherListener;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;

import java.util.List;

/**
 * Gets the day's weather of the first address, from the cache or the network, and shows the
 * weather news over other apps. The caller has checked that the news is due and the overlay
 * permission is granted.
 */
public class GetDataNewsService extends JobIntentService {

    public static void enqueue(Context context, Intent intent) {
        enqueueWork(context, GetDataNewsService.class, 141, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Context context = getApplicationContext();
        List<Address> listAddress = ApplicationModules.getAddressList(context);
        if (listAddress.isEmpty()) {
            return;
        }
        Address address = listAddress.get(0);
        // WeatherFetcher and the dialog need the main thread. The application context outlives
        // this job.
        new Handler(Looper.getMainLooper()).post(() -> loadWeather(context, address));
    }

    private static void loadWeather(Context context, Address address) {
        WeatherEntity cachedData = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        if (address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            showNews(context, address, cachedData);
            return;
        }
        WeatherFetcher weatherFetcher = new WeatherFetcher(RequestType.NOTIFI_WEATHER, new WeatherListener() {
            @Override
            public void onSuccess(RequestType tag, String response, String addressId) {
                WeatherEntity weatherData = WeatherUtils.parseWeatherEntity(response);
                if (weatherData != null) {
                    weatherData.setUpdatedTime(System.currentTimeMillis());
                    weatherData.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules.getAddressId(address), weatherData);
                }
                showNews(context, address, weatherData != null ? weatherData : cachedData);
            }

            @Override
            public void onError(RequestType tag, int errorCode, String message) {
                // Also reached without a request while the cache is younger than 15 minutes.
                showNews(context, address, cachedData);
            }
        });
        weatherFetcher.getWeatherData(address.getGeometry().getLocation().getLat(),
                address.getGeometry().getLocation().getLng(),
                cachedData == null ? -1L : cachedData.getUpdatedTime());
    }

    private static void showNews(Context context, Address address, WeatherEntity weatherData) {
        // With no weather at all nothing is shown, and the next due screen-on tries again.
        if (weatherData == null) {
            return;
        }
        try {
            new WeatherNewsDialog(context, address, weatherData).show();
            WeatherNewsHelper.markShownToday(context);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
