/*
 * Fills a RecyclerView with one row per DataHour, showing a weather icon, the temperature, a time
 * formatted with a UTC offset, and a precipitation icon with a percentage. The offset, unit choice
 * and clock style are fixed in the constructor. onCreateViewHolder and onBindViewHolder forward to
 * inflateViewHolder and bindHour. Rows get no click handling in this code.
 */
package com.ixdelor.weather.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.weather.R;
import com.ixdelor.weather.models.weather.DataHour;
import com.ixdelor.weather.util.DateHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.weather.listener.DayClickListener;
import com.ixdelor.weather.weather.listener.HourClickListener;

import java.util.ArrayList;

public class HourAdapter extends RecyclerView.Adapter<HourAdapter.HourViewHolder> {

    /**
     * Held by reference and read directly by getItemCount and bindHour, so changes to it need a
     * notify call before the next layout.
     */
    private ArrayList<DataHour> hours;
    private int utcOffset = 0;
    private boolean useFahrenheit;
    private boolean use12Hour;
    private HourClickListener hourListener;
    private DayClickListener listener;
    protected Context context;

    public class HourViewHolder extends RecyclerView.ViewHolder
    {
        public TextView timeText;
        public TextView tempText;
        public TextView rainText;
        public ImageView summaryIcon;
        public ImageView rainIcon;
        private LinearLayout hourRow;

        public HourViewHolder(View itemView)
        {
            super(itemView);
            timeText=itemView.findViewById(R.id.tvHourItem);
            tempText=itemView.findViewById(R.id.tvTemperature);
            summaryIcon = itemView.findViewById(R.id.iv_hourly_summary);
            rainText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
            hourRow=itemView.findViewById(R.id.ll_hour);
        }
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, int position) {
        bindHour(holder,position);
    }

    public HourAdapter(Context context, ArrayList<DataHour> hours, int utcOffset, boolean useFahrenheit , boolean use12Hour, DayClickListener listener, HourClickListener hourListener)
    {
        this.context=context;
        this.utcOffset = utcOffset;
        this.hours=hours;
        this.use12Hour = use12Hour;
        this.useFahrenheit = useFahrenheit;
        this.listener = listener;
        this.hourListener = hourListener;
    }

    public HourViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourViewHolder(v);
    }

    public void bindHour(final HourViewHolder holder, final int position)
    {

        final DataHour hour=hours.get(position);

        int resId = WeatherUtils.getWeatherIconId(hour.getSummary(), hour.getIcon(), true);
        holder.summaryIcon.setImageResource(resId);

        if(useFahrenheit)
        {
            // Unlike the day rows, hourly temperatures get no leading zero, so 7 shows as "7" and
            // -3 as "-3".
            holder.tempText.setText(String.valueOf(Math.round(hour.getTemperature())));
        }
        else
        {
            holder.tempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
        }

        // use12Hour only switches the pattern string; the time value and offset passed to
        // DateHelper are the same in both branches.
        if(!use12Hour)
        {
            // getTime is multiplied by 1000L, turning a count of seconds into milliseconds. The
            // long literal makes the product a long, so a large value cannot overflow int.
            holder.timeText.setText(DateHelper.formatWithOffset(hour.getTime() * 1000L, utcOffset, "HH:mm"));
        }
        else
        {
            holder.timeText.setText(DateHelper.formatWithOffset(hour.getTime() * 1000L, utcOffset, "hh:mm a"));
        }

        // Same rule as the day rows: null reads as "0", a parse failure gives 0, and the scaled
        // value is truncated, so "0.5" shows "50%" and "0.999" shows "99%".
        float chanceOfRain = 0;
        try
        {
            chanceOfRain = Float.parseFloat((hour.getPrecipProbability() == null) ? "0" : hour.getPrecipProbability());
        }
        //catch parse exception from converting string to a float
        catch(NumberFormatException ex)
        {
            chanceOfRain = 0;
        }
        chanceOfRain *= 100;

        StringBuilder builder = new StringBuilder();
        builder.append((int) chanceOfRain);
        builder.append("%");

        // The icon depends only on the precipitation type, not on the probability, so a 0% hour
        // still shows whatever getPrecipIcon returns for its type.
        resId = WeatherUtils.getPrecipIcon(hour.getPrecipType());
        holder.rainIcon.setImageResource(resId);
        holder.rainText.setText(builder.toString());
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

}
