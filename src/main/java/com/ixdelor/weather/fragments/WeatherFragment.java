package com.ixdelor.weather.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.weather.R;
import com.ixdelor.weather.adapter.DayAdapter;
import com.ixdelor.weather.adapter.HourAdapter;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.weather.Currently;
import com.ixdelor.weather.models.weather.DataDay;
import com.ixdelor.weather.models.weather.DataHour;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.request.WeatherFetcher;
import com.ixdelor.weather.util.AdHelper;
import com.ixdelor.weather.util.DateHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.weather.AdConfig;
import com.ixdelor.weather.weather.listener.AddressClickListener;
import com.ixdelor.weather.weather.listener.DayClickListener;
import com.ixdelor.weather.weather.listener.HourClickListener;
import com.utility.UtilsLib;

import java.util.ArrayList;

/**
 * One page of the weather pager: the weather of one place. The cached forecast (keyed by
 * ApplicationModules.getAddressId) shows at once, and a fetch replaces it when it is older than
 * WeatherFetcher's 15 minutes. The page holds the current conditions, the next hours and the
 * coming days; they open the detail dialogs and, through MainActivity.showFragment, the hourly and
 * daily lists and the hours of one day. The ad entry of the pager list gets a page with only the
 * page banner.
 */
public class WeatherFragment extends BaseWeatherFragment implements AddressClickListener, DayClickListener, HourClickListener {
    private static final String KEY_ADDRESS = "KEY_ADDRESS";
    private static final String KEY_SHOULD_LOAD = "KEY_SHOULD_LOAD";
    // The page shows this many hours; the hourly list screen shows them all.
    private static final int PAGE_HOURS = 24;

    private Address address;
    private boolean shouldLoad = true;
    private boolean enabled = true;
    // Set when the page's place moved under the same cache id (the current location does), until
    // a forecast for the new position arrives.
    private boolean moved = false;
    private WeatherEntity weatherEntity;
    private int offset = 0;
    private WeatherFetcher weatherFetcher;
    private WeatherDetailDialogs detailDialogs = new WeatherDetailDialogs();

    private View rootView;
    private View currentLayout;
    private View hourlyLayout;
    private View dailyLayout;
    private View progressBar;
    private TextView dateTimeText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView summaryText;
    private TextView maxMinText;
    private ImageView summaryIcon;
    private RecyclerView hourlyList;
    private RecyclerView dailyList;
    private LinearLayout adsLayout;

    /**
     * shouldLoad false leaves the fetch to MainActivity (through the pager's loadPage or
     * refreshFragment) when a cached forecast can be shown meanwhile.
     */
    public static WeatherFragment newInstance(Address address, boolean shouldLoad) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ADDRESS, address);
        args.putBoolean(KEY_SHOULD_LOAD, shouldLoad);
        WeatherFragment fragment = new WeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLocation may have given the page another place since newInstance.
        if (address == null && getArguments() != null) {
            address = (Address) getArguments().getSerializable(KEY_ADDRESS);
            shouldLoad = getArguments().getBoolean(KEY_SHOULD_LOAD, true);
        }
        weatherFetcher = new WeatherFetcher(RequestType.WEATHER_REQUEST, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weather, container, false);
        currentLayout = rootView.findViewById(R.id.ll_current);
        hourlyLayout = rootView.findViewById(R.id.ll_hourly);
        dailyLayout = rootView.findViewById(R.id.ll_daily);
        progressBar = rootView.findViewById(R.id.progress_weather);
        dateTimeText = rootView.findViewById(R.id.tv_date_time);
        temperatureText = rootView.findViewById(R.id.tv_temperature);
        temperatureUnitText = rootView.findViewById(R.id.tv_temperature_unit);
        summaryText = rootView.findViewById(R.id.tv_summary);
        maxMinText = rootView.findViewById(R.id.tv_max_min);
        summaryIcon = rootView.findViewById(R.id.iv_summary);
        hourlyList = rootView.findViewById(R.id.rv_hourly);
        dailyList = rootView.findViewById(R.id.rv_daily);
        adsLayout = rootView.findViewById(R.id.ll_ads_page);
        hourlyList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        dailyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        dailyList.setNestedScrollingEnabled(false);

        currentLayout.setOnClickListener(v -> {
            if (enabled && weatherEntity != null) {
                detailDialogs.showCurrentlyDialog(getActivity(), weatherEntity.getCurrently(), offset, weatherEntity.getDaily().getData().get(0));
            }
        });
        rootView.findViewById(R.id.tv_details).setOnClickListener(v -> {
            if (enabled && weatherEntity != null) {
                detailDialogs.showWeatherDetailDialog(getActivity(), weatherEntity, weatherEntity.getCurrently(), offset);
            }
        });
        setRowClickListener(hourlyList);
        setRowClickListener(dailyList);
        rootView.findViewById(R.id.tv_hourly_more).setOnClickListener(v -> openHourlyList());
        rootView.findViewById(R.id.tv_daily_more).setOnClickListener(v -> openDailyList());

        updateAds();
        showPage(shouldLoad);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager keeps this fragment; a later refresh waits for the next view.
        rootView = null;
    }

    /**
     * Shows the page's place: the ad entry shows only the page banner, a place its cached
     * forecast, fetched as loadWeather says.
     */
    private void showPage(boolean fetch) {
        weatherEntity = null;
        if (address != null && !address.isAdView()) {
            loadWeather(fetch);
        } else {
            showWeather();
        }
    }

    /**
     * Shows the cached forecast of the place and, when asked to or when nothing is cached, fetches
     * a newer one. WeatherFetcher answers onError instead of fetching while its copy is younger
     * than 15 minutes.
     */
    private void loadWeather(boolean fetch) {
        String addressId = ApplicationModules.getAddressId(address);
        weatherEntity = moved ? null : ApplicationModules.getInstants().getWeatherData(getContext(), addressId);
        showWeather();
        if (!fetch && weatherEntity != null) {
            return;
        }
        if (address.getGeometry() == null || address.getGeometry().getLocation() == null
                || !UtilsLib.isNetworkConnect(getContext())) {
            return;
        }
        if (weatherEntity == null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        weatherFetcher.setAddress(addressId);
        weatherFetcher.getWeatherData(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(),
                weatherEntity == null ? 0 : weatherEntity.getUpdatedTime());
    }

    /**
     * The forecast's parts stay hidden while there is none to show.
     */
    private void showWeather() {
        if (rootView == null) {
            return;
        }
        int visibility = weatherEntity != null ? View.VISIBLE : View.GONE;
        currentLayout.setVisibility(visibility);
        hourlyLayout.setVisibility(visibility);
        dailyLayout.setVisibility(visibility);
        if (weatherEntity == null) {
            return;
        }
        try {
            // The offset is the place's UTC offset in hours as text, "5.5" giving 19,800,000 ms.
            offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
        } catch (Exception e) {
            // keep the previous offset
        }
        boolean fahrenheit = isFahrenheit();
        Currently currently = weatherEntity.getCurrently();
        DataDay today = weatherEntity.getDaily().getData().get(0);
        summaryIcon.setImageResource(WeatherUtils.getWeatherIconId(currently.getSummary(), currently.getIcon(), false));
        temperatureText.setText(formatTemperature(currently.getTemperature(), fahrenheit));
        temperatureUnitText.setText(fahrenheit ? "°F" : "°C");
        summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), getContext()));
        maxMinText.setText(formatTemperature(today.getTemperatureMax(), fahrenheit) + "°" + getContext().getString(R.string.weather_temperature_separator)
                + formatTemperature(today.getTemperatureMin(), fahrenheit) + "°");
        updateTime();

        ArrayList<DataHour> hours = weatherEntity.getHourly().getData();
        hourlyList.setAdapter(new HourAdapter(getActivity(), new ArrayList<>(hours.subList(0, Math.min(PAGE_HOURS, hours.size()))),
                offset, fahrenheit, is12HourFormat(), this, this));
        dailyList.setAdapter(new DayAdapter(getActivity(), weatherEntity.getDaily().getData(), weatherEntity.getTimezone(), fahrenheit, this, this));
    }

    private String formatTemperature(double temperature, boolean fahrenheit) {
        return String.valueOf(Math.round(fahrenheit ? temperature : WeatherUtils.fahrenheitToCelsius(temperature)));
    }

    /**
     * The place's date and clock, at its own offset.
     */
    private void updateTime() {
        if (weatherEntity == null || rootView == null) {
            return;
        }
        dateTimeText.setText(DateHelper.formatDayAndDate(getContext(), offset) + "  "
                + DateHelper.formatCurrentTimeWithOffset(offset, is12HourFormat() ? "hh:mm a" : "HH:mm"));
    }

    /**
     * Loads the page again, now if its view exists, otherwise as soon as it is built.
     */
    public void refreshWeather() {
        shouldLoad = true;
        if (rootView != null) {
            showPage(true);
        }
    }

    /**
     * While disabled, taps on the page open nothing.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Gives the page another place and shows it; the pager calls refreshWeather after it where it
     * wants the place fetched. The first place's page, like the one the pager creates at position
     * 1, leaves its fetch to MainActivity while it has a cached forecast.
     */
    public void setLocation(Address address, boolean isFirst) {
        moved = moved || this.address != null && ApplicationModules.getAddressId(this.address).equals(ApplicationModules.getAddressId(address))
                && !position(this.address).equals(position(address));
        this.address = address;
        this.shouldLoad = !isFirst;
        if (rootView != null) {
            showPage(shouldLoad);
        }
    }

    private static String position(Address address) {
        return address.getGeometry() == null || address.getGeometry().getLocation() == null ? ""
                : address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
    }

    /**
     * Puts the page banner in this page; it leaves the page that held it before.
     */
    public void updateAds() {
        if (rootView != null) {
            AdHelper.showBannerInContainer(adsLayout, AdConfig.bannerAdViewPage);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String addressId) {
        super.onSuccess(requestType, response, addressId);
        if (!requestType.equals(RequestType.WEATHER_REQUEST)) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(response);
        if (entity == null || entity.getCurrently() == null) {
            return;
        }
        ApplicationModules.getInstants().saveWeatherData(getContext(), addressId, entity);
        // The page may have been given another place while the answer was on its way.
        if (addressId.equals(ApplicationModules.getAddressId(address))) {
            moved = false;
            weatherEntity = entity;
            showWeather();
        } else {
            showPage(true);
        }
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        super.onError(requestType, errorCode, message);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        showWeather();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        showWeather();
    }

    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        showWeather();
    }

    /**
     * Sends a tap on a row of this list to onRowClick. The row adapters leave their rows without
     * a click listener, so one is set on each row as the list adds it.
     */
    private void setRowClickListener(RecyclerView list) {
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> onRowClick(list, list.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * A tap on an hour or a day: its detail dialog. Hours take today's moon phase.
     */
    private void onRowClick(RecyclerView list, int position) {
        if (!enabled || weatherEntity == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        if (list == hourlyList) {
            detailDialogs.showForecastItemDialog(getActivity(), null, weatherEntity.getHourly().getData().get(position), offset,
                    weatherEntity.getTimezone(), weatherEntity.getDaily().getData().get(0).getMoonPhase());
        } else {
            DataDay day = weatherEntity.getDaily().getData().get(position);
            detailDialogs.showForecastItemDialog(getActivity(), day, null, offset, weatherEntity.getTimezone(), day.getMoonPhase());
        }
    }

    /**
     * A tap on a day's label: the hours of that day, fetched and cached by HourlyForecastFragment.
     */
    @Override
    public void onAddressClick(View v, int position, boolean isLongClick) {
        if (!enabled || weatherEntity == null || address.getGeometry() == null) {
            return;
        }
        DataDay day = weatherEntity.getDaily().getData().get(position);
        HourlyForecastFragment fragment = HourlyForecastFragment.newInstance(address.getFormatted_address(), weatherEntity.getTimezone(),
                address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), day.getTime());
        fragment.setDayData(day);
        fragment.setUseCurrentAddress(address.isCurrentAddress);
        mainActivity.hourlyForecastFragment = fragment;
        openFragment(fragment);
    }

    private void openHourlyList() {
        if (!enabled || weatherEntity == null) {
            return;
        }
        HourlyFragment fragment = new HourlyFragment();
        fragment.setArguments(listArguments());
        mainActivity.hourlyFragment = fragment;
        openFragment(fragment);
    }

    private void openDailyList() {
        if (!enabled || weatherEntity == null) {
            return;
        }
        DailyFragment fragment = new DailyFragment();
        fragment.setArguments(listArguments());
        mainActivity.dailyFragment = fragment;
        openFragment(fragment);
    }

    /**
     * The arguments HourlyFragment and DailyFragment read.
     */
    private Bundle listArguments() {
        Bundle args = new Bundle();
        args.putSerializable("KEY_HOURLY", weatherEntity.getHourly().getData());
        args.putSerializable("KEY_DAY", weatherEntity.getDaily().getData());
        args.putString("KEY_TIMEZONE", weatherEntity.getTimezone());
        args.putInt("KEY_OFFSET", offset);
        args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
        return args;
    }

    /**
     * Covers the pager with a list screen. MainActivity's back handling undoes each step: the
     * pager, option bar and background come back and the drawer unlocks.
     */
    private void openFragment(Fragment fragment) {
        mainActivity.setHomeBackgroundResource(R.drawable.bg_search_location);
        mainActivity.setLocationClickableFlag(true);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainActivity.showFragment(fragment, true);
    }
}
