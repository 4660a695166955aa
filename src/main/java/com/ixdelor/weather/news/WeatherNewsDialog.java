/*
 * Builds the daily weather news overlay from one address and its cached or fresh forecast. The
 * constructor inflates and binds the layout, sets the window to an overlay type and fills the
 * views through showWeather. The four bound click methods each close the card: one only closes it,
 * two open MainActivity either normally or at its settings, and one marks the news as shown today.
 * The turn-off row saves the feature as off. The window type needs the overlay permission, and
 * GetDataNewsService catches any exception thrown while building or showing the dialog.
 */
package com.ixdelor.weather.news;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.R;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.weather.DataDay;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.util.DateHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.widgets.base.WeatherWidgetProvider;

/**
 * The daily weather news, shown over other apps: today's weather of one address. The views and
 * the four click methods are bound by WeatherNewsDialog_ViewBinding.
 */
public class WeatherNewsDialog extends Dialog {

    ImageView ivBackgroundWeatherNews;
    TextView tvAddressName;
    TextView tvDate;
    TextView tvHour;
    TextView tvHourType;
    TextView tvTempMin;
    TextView tvTempMinUnit;
    TextView tvTempMax;
    TextView tvTempMaxUnit;
    ImageView ivSummary;
    TextView tvSummary;
    TextView tvWind;
    TextView tvRainProbability;
    TextView tvMaxTemperature;
    TextView tvMinTemperature;
    TextView tvLinkToAppSettings;
    LinearLayout llAdsWeatherNews;
    LinearLayout llTurnOffFeature;
    LinearLayout llContentNews;
    CardView containerWeatherNews;
    RelativeLayout rlContainer;

    public WeatherNewsDialog(Context context, Address address, WeatherEntity weatherData) {
        // The translucent, title-less theme lets the card sit over whatever app is in front.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_weather_news);
        ButterKnife.bind(this);
        // A Dialog built on a non-activity context needs an overlay window type; Android O and
        // later accept only TYPE_APPLICATION_OVERLAY for this.
        getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE);
        // This listener is set by hand, unlike the four click methods below, which the generated
        // binding wires.
        llTurnOffFeature.setOnClickListener(v -> onTurnOffFeature());
        // The description is shown the first times only, as WeatherNewsHelper counts.
        if (WeatherNewsHelper.canShowTurnOffDescription(context)) {
            // Counts this showing; once canShowTurnOffDescription returns false, the description
            // row is hidden.
            WeatherNewsHelper.incrementTurnOffCount(context);
        } else {
            findViewById(R.id.tv_turn_off_description).setVisibility(View.GONE);
        }
        showWeather(context, address, weatherData);
    }

    private void showWeather(Context context, Address address, WeatherEntity weatherData) {
        // The offset is in hours as text; DateHelper takes milliseconds.
        int offset = (int) (Float.parseFloat(weatherData.getOffset()) * 60.0f * 60.0f * 1000.0f);
        DataDay today = getToday(weatherData);
        tvAddressName.setText(address.getFormatted_address());
        tvDate.setText(DateHelper.formatDayAndDate(context, offset));
        // True selects the 12-hour clock: hour and minute go in one view and the AM/PM marker in
        // the next, while the 24-hour branch blanks the marker view.
        if (WeatherUtils.getTimeFormatSetting(context)) {
            tvHour.setText(DateHelper.formatCurrentTimeWithOffset(offset, "hh:mm"));
            tvHourType.setText(DateHelper.formatCurrentTimeWithOffset(offset, "a"));
        } else {
            tvHour.setText(DateHelper.formatCurrentTimeWithOffset(offset, "HH:mm"));
            tvHourType.setText("");
        }

        // Model temperatures are Fahrenheit.
        boolean fahrenheit = WeatherUtils.isFahrenheit(context);
        String unit = fahrenheit ? "°F" : "°C";
        // Converted first and rounded afterwards, so the large numbers and the sentence lines
        // below use the same whole value; for example, 71.6°F shows as 72.
        long min = Math.round(fahrenheit ? today.getTemperatureMin() : WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()));
        long max = Math.round(fahrenheit ? today.getTemperatureMax() : WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()));
        tvTempMin.setText(String.valueOf(min));
        tvTempMinUnit.setText(unit);
        tvTempMax.setText(String.valueOf(max));
        tvTempMaxUnit.setText(unit);
        // The sentence lines reuse the rounded numbers with the unit appended, for example "72°F".
        tvMinTemperature.setText(context.getString(R.string.news_min_temperature, min + unit));
        tvMaxTemperature.setText(context.getString(R.string.news_max_temperature, max + unit));

        ivSummary.setImageResource(WeatherUtils.getWeatherIconId(today.getSummary(), today.getIcon(), false));
        tvSummary.setText(WeatherUtils.translateSummary(today.getSummary(), context));
        tvWind.setText(context.getString(R.string.news_wind, WeatherWidgetProvider.formatWindSpeed(context, today.getWindSpeed())));
        // The probability is a fraction as text: "0.35" shows as 35%.
        String probability = today.getPrecipProbability() == null ? "0" : today.getPrecipProbability();
        tvRainProbability.setText(context.getString(R.string.news_rain_probability, Math.round(Float.parseFloat(probability) * 100)));
    }

    /**
     * The first day that has not ended yet, so an older cache still gives today.
     */
    private static DataDay getToday(WeatherEntity weatherData) {
        // Walks the days in order. A day whose time is t seconds stays current until t + 86400;
        // for example, a day at 1,000,000 s stays today until 1,086,400,000 ms.
        for (DataDay day : weatherData.getDaily().getData()) {
            if ((day.getTime() + 86400L) * 1000L > System.currentTimeMillis()) {
                return day;
            }
        }
        // If every cached day has ended, the first day is shown anyway.
        return weatherData.getDaily().getData().get(0);
    }

    /**
     * Only closes the card; nothing is saved.
     */
    void onClickContainer() {
        dismiss();
    }

    void onOpenAppSettings() {
        openApp(true);
    }

    /**
     * Saves today as shown before closing.
     */
    void onGotIt() {
        WeatherNewsHelper.markShownToday(getContext());
        dismiss();
    }

    void onMoreDetails() {
        openApp(false);
    }

    /**
     * Saves the feature as off through WeatherNewsHelper and closes the card.
     */
    private void onTurnOffFeature() {
        WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
        dismiss();
    }

    /**
     * MainActivity opens its settings menu when the launch intent has OPEN_APP_SETTINGS. CLEAR_TOP
     * makes a running MainActivity start again with this intent.
     */
    private void openApp(boolean openSettings) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // NEW_TASK is needed because the dialog's context wraps the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (openSettings) {
            intent.putExtra("OPEN_APP_SETTINGS", true);
        }
        getContext().startActivity(intent);
        // Dismissed after the start, so the overlay does not cover the app it opened.
        dismiss();
    }
}
