package com.ixdelor.weather.weather.customview;

import android.support.v4.view.ViewPager;

import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.adapter.ForecastPagerAdapter;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.weather.AdConfig;

import java.util.ArrayList;

/**
 * Keeps the main screen in step with the weather pager: the title names the shown place, the
 * shown page gets its place and loads, its neighbours get theirs, and a page that comes to rest on
 * one of the two wrap-around copies is swapped, without animation, for the place it copies. It
 * also takes the minute tick, which reloads the shown page.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener, AdConfig.TimeTickListener {
    private ViewPager pager;
    private ForecastPagerAdapter pagerAdapter;
    private ArrayList<Address> addresses;
    private int currentPosition;

    public PageChangeListener(ViewPager pager, ForecastPagerAdapter pagerAdapter, ArrayList<Address> addresses) {
        this.pager = pager;
        this.pagerAdapter = pagerAdapter;
        this.addresses = addresses;
        this.currentPosition = pager.getCurrentItem();
        AdConfig.timeTickListener = this;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        MainActivity.getInstance().setTitle(addresses.get(pagerAdapter.getLocationIndex(position)).getFormatted_address());
        pagerAdapter.updateAdjacentFragments(position);
        pagerAdapter.updateFragmentAt(position - 1);
        pagerAdapter.updateFragmentAt(position + 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE || addresses.size() < 2) {
            return;
        }
        // [c, a, b, c, a]: resting on the first c shows the real c, on the last a the real a.
        if (currentPosition == 0) {
            pager.setCurrentItem(addresses.size(), false);
        } else if (currentPosition == addresses.size() + 1) {
            pager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onTimeTick() {
        pagerAdapter.refreshFragment(pager.getCurrentItem());
    }
}
