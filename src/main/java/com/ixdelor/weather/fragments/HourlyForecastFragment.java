/*
 * Shows one day's hourly forecast for one place in a list. newInstance(...) packs the place name,
 * time zone, coordinates and time into arguments, onCreate(Bundle) unpacks them and creates a
 * WeatherFetcher, and onCreateView(...) inflates the layout, wires the views and starts
 * loadHourlyData(). That method shows a cached WeatherEntity when one exists, and otherwise
 * requests the data from the network; the result comes back in onSuccess(...), where it is shown
 * and then cached. showWeatherData(WeatherEntity) turns the entity's hour offset into milliseconds
 * and rebuilds the list adapter, while isLoading together with hourlyItems decides whether the
 * empty-area banner appears.
 */
package com.ixdelor.weather.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.weather.R;
import com.ixdelor.weather.adapter.WeatherAdapter;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.models.weather.DataDay;
import com.ixdelor.weather.models.weather.DataHour;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.request.WeatherFetcher;
import com.ixdelor.weather.util.AdHelper;
import com.ixdelor.weather.util.DateHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.weather.AdConfig;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyForecastFragment extends BaseWeatherFragment {
    private ImageView darkBackgroundView;
    private WeatherAdapter adapter;
    private DataDay dayData;
    private String timeZone;
    private String addressName;
    private double latitude;
    private double longitude;
    /**
     * Seconds, not milliseconds: every place that formats it multiplies by 1000 first, and it is
     * also part of the cache key.
     */
    private long time;
    private WeatherFetcher weatherRequester;
    private View rootView;
    private View progressBar;
    private Toolbar toolbar;
    private TextView addressNameText;
    private TextView hourlyTimeText;
    private ListView listView;
    private LinearLayout bannerBottomLayout;
    private LinearLayout bannerEmptyLayout;
    /**
     * Handed to each new WeatherAdapter; setHourlyItems(List) refills this same list rather than
     * replacing it.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    /**
     * Milliseconds added to times when formatting; it is 0 until showWeatherData(WeatherEntity)
     * parses the entity's offset.
     */
    private int timeOffset = 0;
    /**
     * When true, cache reads and writes use the key "CURRENT_ADDRESS" instead of addressName. It
     * must be set before onCreateView(...) runs, because loading starts there.
     */
    private boolean useCurrentAddress = false;
    /**
     * Stays true until data is shown or a success response arrives; updateBanners() fills the
     * empty-area banner only once this is false and hourlyItems is empty.
     */
    private boolean isLoading = true;



    public void setUseCurrentAddress(boolean useCurrentAddress) {
        this.useCurrentAddress = useCurrentAddress;
    }

    /**
     * Only the moon phase is used, and only if this is set before showWeatherData(WeatherEntity)
     * builds the adapter.
     */
    public void setDayData(DataDay dayData) {
        this.dayData = dayData;
    }



    /**
     * The keys written here are the ones onCreate(Bundle) reads back; "address_name" in particular
     * decides whether the fragment shows any content.
     */
    public static HourlyForecastFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without "address_name" every field stays unset, and the view-creating onCreateView() then falls
        // back to the superclass view.
        if (bundle != null && bundle.containsKey("address_name")) {
            this.addressName = bundle.getString("address_name");
            this.timeZone = bundle.getString("timeZone");
            this.latitude = bundle.getDouble("latitude");
            this.longitude = bundle.getDouble("longitude");
            this.time = bundle.getLong("time");
            this.weatherRequester = new WeatherFetcher(this);
            DebugLog.loge("address_name: " + this.addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.addressName != null) {
            this.rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            // initViews() must come first: loadHourlyData() and showWeatherData(WeatherEntity)
            // write to progressBar, listView and hourlyTimeText, which are null before it runs.
            initViews();
            loadHourlyData();
            return this.rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        this.progressBar = this.rootView.findViewById(R.id.progressBar);
        this.toolbar = this.rootView.findViewById(R.id.toolbar_hourly);
        this.addressNameText = this.rootView.findViewById(R.id.tv_address_name);
        this.hourlyTimeText = this.rootView.findViewById(R.id.tv_hourly_time);
        this.listView = this.rootView.findViewById(R.id.lvHour);
        this.bannerBottomLayout = this.rootView.findViewById(R.id.ll_banner_bottom);
        this.bannerEmptyLayout = this.rootView.findViewById(R.id.ll_banner_empty);
        this.darkBackgroundView = this.rootView.findViewById(R.id.iv_dark_background);
        // isLoading is still true here, so only the bottom banner is filled.
        updateBanners();
        this.progressBar.setVisibility(View.VISIBLE);
        this.addressNameText.setText(this.addressName);
        // timeOffset is still 0 at this point, so this first header shows the date without the
        // place's offset; showWeatherData(WeatherEntity) rewrites it once the offset is known.
        this.hourlyTimeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateHelper.formatWithOffset(this.time * 1000, this.timeOffset, WeatherUtils.getDateFormat(getContext())));
        // use the fragment's toolbar as the activity's action bar
        ((AppCompatActivity) getContext()).setSupportActionBar(this.toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The default is false, so the dark overlay stays hidden until the preference is set.
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            this.darkBackgroundView.setVisibility(View.GONE);
        } else {
            this.darkBackgroundView.setVisibility(View.VISIBLE);
        }
    }

    public void loadHourlyData() {
        String addressId = this.addressName;
        if (this.useCurrentAddress) {
            addressId = "CURRENT_ADDRESS";
        }
        // Cache lookup by this.time and the address key; a null result means nothing is stored for
        // that pair.
        WeatherEntity weatherEntity = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), this.time, addressId);
        if (weatherEntity != null) {
            this.isLoading = false;
            this.progressBar.setVisibility(View.GONE);
            showWeatherData(weatherEntity);
            return;
        }
        // Offline with no cache: a toast is shown and the spinner hidden, but isLoading stays
        // true, so no empty-area banner appears.
        if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            this.progressBar.setVisibility(View.GONE);
            return;
        }
        // The spinner stays visible; onSuccess(...) or onError(...) hides it when the request
        // ends.
        this.weatherRequester.requestWeatherHourly(this.latitude, this.longitude, this.time);
    }

    public void updateBanners() {
        AdHelper.showBannerInContainer(this.bannerBottomLayout, AdConfig.bannerAdView);
        if (!this.isLoading && this.hourlyItems.isEmpty()) {
            AdHelper.showBannerInContainer(this.bannerEmptyLayout, AdConfig.bannerAdView);
        }
    }

    private void setHourlyItems(List<DataHour> list) {
        // A null list leaves the previous items in place.
        if (list != null) {
            this.hourlyItems.clear();
            this.hourlyItems.addAll(list);
        }
    }

    public void showWeatherData(WeatherEntity weatherEntity) {
        this.isLoading = false;
        if (weatherEntity != null) {
            try {
                // The offset string is in hours: "5.5" gives 5.5 × 60 × 60 × 1000 = 19,800,000 ms,
                // and "-3" gives -10,800,000 ms.
                this.timeOffset = (int) ((Float.parseFloat(weatherEntity.getOffset()) * 60.0f) * 60.0f * 1000.0f);
            } catch (NumberFormatException e) {
                // keep the previous offset
            }
            this.hourlyTimeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateHelper.formatDateWithOffset(getActivity(), this.time * 1000, this.timeOffset));
            setHourlyItems(weatherEntity.getHourly().getData());
            this.timeZone = weatherEntity.getTimezone();
            // A new adapter is made on each call, so it picks up the Fahrenheit and 12-hour
            // settings stored at that moment.
            this.adapter = new WeatherAdapter(getActivity(), this.hourlyItems, null, weatherEntity.getTimezone(), this.timeOffset, AdConfig.bannerAdViewPage, isFahrenheit(), is12HourFormat());
            if (this.dayData != null) {
                this.adapter.setMoonPhase(this.dayData.getMoonPhase());
            }
            this.listView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
            // With no hourly rows, the list is hidden and the main activity gets the search
            // background. Because isLoading is now false, the empty-area banner is shown.
            if (this.hourlyItems.size() == 0) {
                this.listView.setVisibility(View.GONE);
                this.mainActivity.setHomeBackgroundResource(R.drawable.bg_search_location);
                updateBanners();
                return;
            }
            this.listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String result, String timeHour) {
        super.onSuccess(requestType, result, timeHour);
        // The spinner is hidden and isLoading cleared for any request type, before the type is
        // checked.
        this.progressBar.setVisibility(View.GONE);
        this.isLoading = false;
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            this.weatherRequester.setRequesting(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(result);
            if (weatherEntity != null) {
                try {
                    // Only an entity with current conditions is shown and cached; otherwise the
                    // spinner is simply hidden and the list is left as it was.
                    if (weatherEntity.getCurrently() != null) {
                        showWeatherData(weatherEntity);
                        String addressId = this.addressName;
                        if (this.useCurrentAddress) {
                            addressId = "CURRENT_ADDRESS";
                        }
                        // The callback's third argument is used as the time part of the cache key,
                        // with the same address rule as loadHourlyData().
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), timeHour, addressId, weatherEntity);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int responseCode, String errorString) {
        // Only hides the spinner; isLoading and the list stay as they were.
        super.onError(requestType, responseCode, errorString);
        this.progressBar.setVisibility(View.GONE);
    }
}
