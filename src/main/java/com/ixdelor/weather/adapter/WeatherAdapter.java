/*
 * Lets a ListView show the rows of one of two RecyclerView adapters. The constructor picks hour or
 * day mode from whether hours is null and builds the matching adapter over the same list. getView
 * asks that adapter to create and bind holders, and keeps each holder in its row's tag for reuse.
 * Positions past the list belong to the ad row. The ad row has its own view type, so the ListView
 * reuses a FrameLayout only in the ad slot.
 */
package com.ixdelor.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.ixdelor.weather.R;
import com.ixdelor.weather.fragments.WeatherDetailDialogs;
import com.ixdelor.weather.models.weather.DataDay;
import com.ixdelor.weather.models.weather.DataHour;
import com.ixdelor.weather.util.AdHelper;

import java.util.ArrayList;

/**
 * ListView rows of the hourly and daily list screens: one row per hour when an hour list is
 * given, otherwise one per day. The rows are bound by HourAdapter and DayAdapter, so they read
 * as on the weather page. A tap opens the detail dialog of that hour or day; hours take the moon
 * phase given to setMoonPhase. When an ad view is given it is the last row.
 */
public class WeatherAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Object> items;
    /**
     * True when an hour list was passed; the days list is then not used.
     */
    private boolean hourly;
    private String timeZone;
    /**
     * Passed unchanged to HourAdapter and to the detail dialogs.
     */
    private int offset;
    private AdView adView;
    /**
     * Null until setMoonPhase is called; hour rows read it when tapped, so a later call still
     * reaches rows already bound.
     */
    private String moonPhase;
    private HourAdapter hourAdapter;
    private DayAdapter dayAdapter;
    private WeatherDetailDialogs detailDialogs = new WeatherDetailDialogs();

    @SuppressWarnings("unchecked")
    public WeatherAdapter(Context context, ArrayList<Object> hours, ArrayList<Object> days, String timeZone, int offset, AdView adView, boolean useFahrenheit, boolean use12Hour) {
        this.context = context;
        this.hourly = hours != null;
        this.items = hourly ? hours : days;
        this.timeZone = timeZone;
        this.offset = offset;
        this.adView = adView;
        if (hourly) {
            // The row adapter gets the same list object, so its positions match this adapter's;
            // its last two arguments are null, and getView sets the row click itself.
            hourAdapter = new HourAdapter(context, (ArrayList) items, offset, useFahrenheit, use12Hour, null, null);
        } else {
            dayAdapter = new DayAdapter(context, (ArrayList) items, timeZone, useFahrenheit, null, null);
        }
    }

    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getCount() {
        // Example: 24 hours with an ad view give 25 rows, the ad at position 24; without one, 24.
        return items.size() + (adView != null ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : adView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, weather rows and the ad, so a recycled ad container is never handed to a
        // weather row or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            // Only an ad-type view can be recycled here, so the cast to FrameLayout holds.
            FrameLayout adContainer = convertView != null ? (FrameLayout) convertView : new FrameLayout(context);
            AdHelper.showBannerInContainer(adContainer, adView);
            return adContainer;
        }
        if (hourly) {
            // A recycled row carries the holder stored in its tag when the row was first built.
            HourAdapter.HourViewHolder holder = convertView != null ? (HourAdapter.HourViewHolder) convertView.getTag()
                    : hourAdapter.new HourViewHolder(LayoutInflater.from(context).inflate(R.layout.item_weather_hour, parent, false));
            holder.itemView.setTag(holder);
            hourAdapter.bindHour(holder, position);
            // The listener is replaced on every bind, so a recycled row opens the hour now at its
            // position; moonPhase is read at tap time.
            holder.itemView.setOnClickListener(v -> detailDialogs.showForecastItemDialog(context, null, (DataHour) items.get(position), offset, timeZone, moonPhase));
            return holder.itemView;
        }
        DayAdapter.DayViewHolder holder = convertView != null ? (DayAdapter.DayViewHolder) convertView.getTag()
                : dayAdapter.new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_day, parent, false));
        holder.itemView.setTag(holder);
        dayAdapter.bindDay(holder, position);
        DataDay day = (DataDay) items.get(position);
        // Days use their own moon phase rather than the one given to setMoonPhase.
        holder.itemView.setOnClickListener(v -> detailDialogs.showForecastItemDialog(context, day, null, offset, timeZone, day.getMoonPhase()));
        return holder.itemView;
    }
}
