/*
 * Shows a list of daily forecasts passed in through fragment arguments, under a toolbar that
 * becomes the activity's action bar, with a bottom banner and an optional dark overlay.
 * onCreateView inflates the layout and then runs setupViews. setupViews binds the views, reads the
 * "KEY_DAY", "KEY_OFFSET", "KEY_TIMEZONE" and "KEY_ADDRESS_NAME" arguments, copies the days into
 * the items list and hands that list to a WeatherAdapter. When the temperature unit or time format
 * changes, a fresh adapter is built over the same items so the current unit and format flags are
 * read again. setupViews must run after inflation because every view lookup goes through rootView.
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

import com.ixdelor.weather.BuildFlags;
import com.ixdelor.weather.R;
import com.ixdelor.weather.adapter.WeatherAdapter;
import com.ixdelor.weather.models.weather.DataDay;
import com.ixdelor.weather.util.AdHelper;
import com.ixdelor.weather.weather.AdConfig;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class DailyFragment extends BaseWeatherFragment {
    private View rootView;
    private Toolbar mToolbar;
    private ListView listView;
    private WeatherAdapter adapter;
    /**
     * Adapter-facing list: refreshItems refills it from days, and every adapter built in this
     * class is given this same instance.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<DataDay> days = new ArrayList<>();
    private String timeZone, addressName;
    private ImageView ivDarkBackground;
    private int offset = 0;
    private TextView tvAddressName;
    private LinearLayout llBanner;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Static counter bumped on every view creation here and in HourlyFragment.
        AdConfig.viewCount++;
        setupViews();
        return rootView;
    }

    /**
     * Replaces items with the current contents of days, so days must already hold the argument
     * list, since addAll rejects null.
     */
    private void refreshItems() {
        items.clear();
        items.addAll(days);
        boolean nativeAdEnabled = BuildFlags.adsEnabled;
    }

    private void setupViews() {
        // The hosting context must be an AppCompatActivity, because the toolbar is installed as
        // its support action bar with an up arrow.
        mToolbar = rootView.findViewById(R.id.toolbar_daily);
        tvAddressName = rootView.findViewById(R.id.tv_address_name);
        listView = rootView.findViewById(R.id.lvDay);
        llBanner = rootView.findViewById(R.id.ll_banner_bottom);
        ivDarkBackground = rootView.findViewById(R.id.iv_dark_background);
        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(mToolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The banner is placed before the arguments are read, so it doesn't depend on them.
        updateBanner();

        Bundle bundle = getArguments();
        // getArguments must be non-null here; the cast is unchecked, so a list of another element
        // type only fails when its elements are read.
        days = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        // getInt yields 0 when "KEY_OFFSET" is absent.
        offset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");

        tvAddressName.setText(addressName);
        refreshItems();
        // The first list argument is null and the daily items go in the second slot, whereas
        // HourlyFragment passes its hours first and its days second.
        adapter = new WeatherAdapter(getActivity(), null, items, timeZone, offset, AdConfig.bannerAdViewPage, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        // With no days the list is hidden and the activity's home background switches to the
        // search-location drawable; nothing in this class switches it back.
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);

            mainActivity.setHomeBackgroundResource(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The overlay stays hidden when "KEY_DARK_BACKGROUND_ENABLE" was never stored, since false
        // is the default.
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void updateBanner() {
        // Puts the shared static banner view into this fragment's bottom container.
        AdHelper.showBannerInContainer(llBanner, AdConfig.bannerAdView);
    }

    /**
     * Builds a new adapter so isFahrenheit() and is12HourFormat() are read again.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        adapter = new WeatherAdapter(getActivity(), null, items, timeZone, offset, AdConfig.bannerAdViewPage, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild as onTemperatureUnitChanged, so the new 12-hour flag reaches the rows.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        adapter = new WeatherAdapter(getActivity(), null, items, timeZone, offset, AdConfig.bannerAdViewPage, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
