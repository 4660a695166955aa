/*
 * Shows hourly forecasts from fragment arguments, with the day list supplying the moon phase for
 * the adapter. setupViews binds the views and installs the toolbar as the support action bar. It
 * then reads "KEY_HOURLY", "KEY_DAY", "KEY_TIMEZONE", "KEY_OFFSET" and "KEY_ADDRESS_NAME", copies
 * the hours into items and builds a WeatherAdapter over items and days. Each of the three settings
 * callbacks (temperature unit, time format, date format) builds a new adapter over the same lists.
 * Each one also reapplies the first day's moon phase, because the phase is set after construction
 * rather than passed in.
 */
package com.ixdelor.weather.fragments;

import android.os.Bundle;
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
import com.ixdelor.weather.models.weather.DataDay;
import com.ixdelor.weather.models.weather.DataHour;
import com.ixdelor.weather.util.AdHelper;
import com.ixdelor.weather.weather.AdConfig;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class HourlyFragment extends BaseWeatherFragment {

    private View rootView;
    private Toolbar mToolbar;
    private ListView listView;
    private TextView tvTitle;
    private String timeZone, addressName;
    private ImageView ivDarkBackground;
    private int offset = 0;
    private TextView tvAddressName;
    private LinearLayout llBanner;
    private WeatherAdapter adapter;
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Typed as Object, though every moon-phase lookup casts its first element to DataDay.
     */
    private ArrayList<Object> days = new ArrayList<>();
    private ArrayList<DataHour> hourlyList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        AdConfig.viewCount++;
        setupViews();
        return rootView;
    }


    private void refreshItems(){
        // When "KEY_HOURLY" is absent, items keeps its earlier contents, which on first setup is
        // empty, so the list view ends up hidden.
        if(hourlyList==null)return;
        items.clear();
        items.addAll(hourlyList);
    }

    private void setupViews() {
        mToolbar = rootView.findViewById(R.id.toolbar_hourly);
        tvAddressName = rootView.findViewById(R.id.tv_address_name);
        tvTitle = rootView.findViewById(R.id.tv_hourly_time);
        listView = rootView.findViewById(R.id.lvHour);
        llBanner = rootView.findViewById(R.id.ll_banner_bottom);
        ivDarkBackground = rootView.findViewById(R.id.iv_dark_background);
        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(mToolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        updateBanner();

        Bundle bundle = getArguments();
        // Unchecked cast; a wrong element type only surfaces when elements are read.
        hourlyList = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        days = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
        // Runs before the remaining arguments are read because it needs only hourlyList.
        refreshItems();
        timeZone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");

        tvAddressName.setText(addressName);
        tvTitle.setText(getContext().getString(R.string.title_hourly_weather));
        adapter = new WeatherAdapter(getActivity(), items, days, timeZone, offset, AdConfig.bannerAdViewPage, isFahrenheit(), is12HourFormat());
        // days must hold at least one element whose first entry is a DataDay, or this lookup
        // throws.
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);
            // Empty hourly data hides the list and swaps the activity's home background, as in
            // DailyFragment.
            mainActivity.setHomeBackgroundResource(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The overlay stays hidden unless the preference was stored as true.
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void updateBanner() {
        // Moves the shared static banner into this fragment's bottom container.
        AdHelper.showBannerInContainer(llBanner, AdConfig.bannerAdView);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        adapter = new WeatherAdapter(getActivity(), items, days, timeZone, offset, AdConfig.bannerAdViewPage, isFahrenheit(), is12HourFormat());
        // A new adapter has no moon phase until it is set again here.
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        adapter = new WeatherAdapter(getActivity(), items, days, timeZone, offset, AdConfig.bannerAdViewPage, isFahrenheit(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * DailyFragment has no counterpart for date-format changes; here the adapter is rebuilt the
     * same way.
     */
    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        adapter = new WeatherAdapter(getActivity(), items, days, timeZone, offset, AdConfig.bannerAdViewPage, isFahrenheit(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
