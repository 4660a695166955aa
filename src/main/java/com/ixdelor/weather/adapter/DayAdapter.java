/*
 * Fills a RecyclerView with one row per DataDay, showing a formatted day label, a weather icon,
 * minimum and maximum temperatures, and a precipitation icon with a percentage. The list, time
 * zone, unit choice and listeners are fixed in the constructor, so every row is bound with the
 * same settings. onCreateViewHolder and onBindViewHolder only forward to inflateViewHolder and
 * bindDay, which do the work. When an AddressClickListener is given, the day label is underlined
 * and a tap on it reports the row position through that listener.
 */
package com.ixdelor.weather.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.weather.R;
import com.ixdelor.weather.models.weather.DataDay;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.weather.listener.AddressClickListener;
import com.ixdelor.weather.weather.listener.DayClickListener;

import java.util.ArrayList;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {

    protected Context context;
    private String timeZone;
    private boolean useFahrenheit;
    /**
     * Held by reference, not copied, and read directly by getItemCount and bindDay, so any change
     * to this list must be followed by a notify call.
     */
    private ArrayList<DataDay> days;
    private AddressClickListener clickListener;
    private DayClickListener dayListener;

    public DayAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean useFahrenheit , DayClickListener dayListener, AddressClickListener clickListener)
    {
        this.context=context;
        this.days=days;
        this.timeZone=timeZone;
        this.useFahrenheit = useFahrenheit;
        this.dayListener = dayListener;
        this.clickListener = clickListener;
    }

    /**
     * Looks up the row's child views once per inflated row, so rebinding a recycled row skips the
     * findViewById calls.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder
    {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public TextView rainText;
        public ImageView rainIcon;
        public ImageView dayIcon;
        public RelativeLayout dayRow;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tvDayItem);
            minTempText=itemView.findViewById(R.id.tvMinTemperature);
            maxTempText=itemView.findViewById(R.id.tvMaxTemperature);
            rainText = itemView.findViewById(R.id.tv_rain_probability);
            rainIcon = itemView.findViewById(R.id.iv_rain_probability);
            dayIcon=itemView.findViewById(R.id.ivIconDay);
            dayRow=itemView.findViewById(R.id.rl_day);
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        bindDay(holder,position);
    }

    public DayViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(v);
    }

    public void bindDay(final DayViewHolder holder, final int position){

        final DataDay day = days.get(position);

        String dateDay=WeatherUtils.formatDay(day.getTime(),timeZone,context);

        //underline the day when it is clickable
        if(clickListener != null)
        {
            // Html.fromHtml with a flags argument exists only from API 24 (N), so older devices
            // take the single-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                holder.dayText.setText(Html.fromHtml("<u>" + dateDay + "</u>", Html.FROM_HTML_MODE_LEGACY));
            }
            else
            {
                holder.dayText.setText(Html.fromHtml("<u>" + dateDay + "</u>"));
            }
        }
        //otherwise just set the plain text
        else
        {
            holder.dayText.setText(dateDay);
        }

        int resId = WeatherUtils.getWeatherIconId(day.getSummary(), day.getIcon(), true);
        holder.dayIcon.setImageResource(resId);

        // The rounded values only decide the padding below; the text then rounds the same value
        // again, so both give the same number.
        long maxDayFahrenheit=Math.round(day.getTemperatureMax());
        long minDayFahrenheit=Math.round(day.getTemperatureMin());
        long maxDayCelsius=Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
        long minDayCelsius=Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));

        if(useFahrenheit)
        {
            // Values from 0 to 9 get a leading zero, so 7 shows as "07". A value of 10 shows as
            // "10", and negatives are left alone, so -3 shows as "-3".
            if(minDayFahrenheit<10 && minDayFahrenheit>=0)
            {
                holder.minTempText.setText("0"+ Math.round(day.getTemperatureMin()));
            }
            else{
                holder.minTempText.setText(""+Math.round(day.getTemperatureMin()));
            }

            if(maxDayFahrenheit<10 && maxDayFahrenheit>=0)
            {
                holder.maxTempText.setText("0"+Math.round(day.getTemperatureMax()));
            }
            else{
                holder.maxTempText.setText(""+Math.round(day.getTemperatureMax()));
            }
        }
        else
        {
            // Same padding rule on the value from fahrenheitToCelsius: a result of 4.6 rounds to 5
            // and shows as "05".
            if(maxDayCelsius<10 && maxDayCelsius>=0)
            {
                holder.maxTempText.setText("0"+Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            }
            else{
                holder.maxTempText.setText(""+Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            }

            if(minDayCelsius<10 && minDayCelsius>=0)
            {
                holder.minTempText.setText("0"+Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            }
            else{
                holder.minTempText.setText(""+Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            }
        }

        resId = WeatherUtils.getPrecipIcon(day.getPrecipType());
        holder.rainIcon.setImageResource(resId);
        // A null probability is read as "0", and a string that fails to parse falls back to 0, so
        // the text is never blank. For example, "0.255" scales to about 25.5 and the int cast
        // truncates it to "25%".
        float chanceOfRain = 0;
        try
        {
            chanceOfRain = Float.parseFloat((day.getPrecipProbability() == null) ? "0" : day.getPrecipProbability());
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

        holder.rainText.setText(builder.toString());

        // clickListener is set only in the constructor, so either every row gets this listener or
        // none does. The lambda captures the position bound now.
        if(clickListener != null)
        {
            holder.dayText.setOnClickListener(v -> onDayClick(position, v));
        }
    }

    /**
     * Forwards the tap to the AddressClickListener with the row position and false; the null check
     * covers a call made without a listener.
     */
    private void onDayClick(int position, View v)
    {
        if(clickListener != null)
        {
            clickListener.onAddressClick(v, position, false);
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }


}
