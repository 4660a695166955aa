/*
 * Builds and shows three weather detail popups: current conditions, an extended current-conditions
 * panel, and a single daily or hourly forecast entry. Each one fills views from the weather models
 * and presents them in a title-less Android Dialog stretched to the screen width. Each show method
 * inflates its own layout on first use, keeps the child views in fields and rebinds them on every
 * later call, so the views and any text left in them persist across calls on the same instance.
 * Unit choices are read from stored preferences on each call: isFahrenheit and is12HourFormat for
 * temperature and clock style, plus string keys for wind speed, precipitation and pressure units.
 * Model temperatures are shown as-is in Fahrenheit mode and passed through
 * WeatherUtils.fahrenheitToCelsius otherwise.
 */
package com.ixdelor.weather.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.weather.R;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.util.DateHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.models.Precipitation;
import com.ixdelor.weather.models.Pressure;
import com.ixdelor.weather.models.WindSpeed;
import com.ixdelor.weather.models.weather.Currently;
import com.ixdelor.weather.models.weather.DataDay;
import com.ixdelor.weather.models.weather.DataHour;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * Holds only inflated views between calls, no model data. Each layout is inflated with the Context
 * of the first call that needs it, and later calls reuse those views even when they pass a
 * different Context.
 */
public class WeatherDetailDialogs {

    /**
     * Cached root and children for the current-conditions popup; all stay null until the first
     * showCurrentlyDialog call inflates dialog_detail_currently.
     */
    private View currentlyView;
    private TextView dateText;
    private TextView hourText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private TextView windText;
    private TextView rainProbabilityText;
    private TextView summaryText;
    private ImageView summaryIcon;
    private ImageView closeIcon;
    private View containerView;

    /**
     * Cached root and children for the extended panel; null until the first
     * showWeatherDetailDialog call inflates dialog_weather_detail.
     */
    private View weatherDetailView;
    private TextView humidityText;
    private TextView chanceOfRainText;
    private TextView precipitationText;
    private TextView apparentTemperatureText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView moonPhaseText;
    private ImageView weatherIcon;
    private ImageView moonPhaseIcon;
    private ImageView weatherDetailCloseIcon;


    /**
     * Cached root and children for the forecast entry popup. The same views serve both daily and
     * hourly entries, so every call must set the visibility of the rows that differ between the
     * two.
     */
    private View itemView;
    TextView itemSummaryText;
    TextView itemTimeText;
    TextView itemDateText;
    TextView itemHumidityText;
    TextView itemChanceOfRainText;
    TextView itemPrecipitationText;
    TextView itemWindSpeedText;
    TextView itemApparentTemperatureText;
    TextView itemDewPointText;
    TextView itemCloudCoverText;
    TextView itemPressureText;
    TextView itemTemperatureText;
    TextView itemMinTemperatureText;
    TextView itemMaxTemperatureText;
    TextView itemWindDirectionText;
    TextView itemOzoneText;
    TextView itemDayText;
    TextView itemUvIndexText;
    TextView itemMoonPhaseText;
    ImageView itemWeatherIcon;
    LinearLayout itemTemperatureLayout;
    LinearLayout itemMinMaxTemperatureLayout;
    TextView itemTemperatureUnitText;
    View itemCloseIcon;

    /**
     * Fills the current-conditions popup from currently (temperature, rain chance, wind, summary,
     * icon) and from dataDay (the day's min and max), then shows it. Any exception inside the try,
     * such as a null dataDay or a null summary, is only printed and the remaining steps are
     * skipped, so a failure before show() leaves no dialog and gives the caller no signal.
     */
    public void showCurrentlyDialog(final Context context, Currently currently, int offset, DataDay dataDay) {
        // Inflate once with a null parent and keep the children, so later calls only rebind data
        // instead of searching the tree again.
        if (currentlyView == null) {
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            dateText = currentlyView.findViewById(R.id.tvDate);
            hourText = currentlyView.findViewById(R.id.tvHour);
            temperatureText = currentlyView.findViewById(R.id.tvTemperature);
            temperatureUnitText = currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = currentlyView.findViewById(R.id.tv_rain_probability);
            windText = currentlyView.findViewById(R.id.tvWind);
            summaryText = currentlyView.findViewById(R.id.tvSummary);
            summaryIcon = currentlyView.findViewById(R.id.iv_summary);
            closeIcon = currentlyView.findViewById(R.id.iv_close_dialog);
            containerView = currentlyView.findViewById(R.id.rl_dialog_container);
        }

        try {
            // A reused view may still sit in the content frame of a dialog from an earlier call.
            // Android refuses to use a view that already has a parent as content, so that old
            // parent is emptied first.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }

            // The icon is picked from the summary text and the icon code. Any summary containing
            // "Humid" replaces it with the humidity drawable, whatever the icon code says.
            int drawable = WeatherUtils.getWeatherIconId(currently.getSummary(), currently.getIcon(), false);

            if (currently.getSummary().contains("Humid")) {
                drawable = R.drawable.humidity;
            }
            summaryIcon.setImageResource(drawable);
            dateText.setText(DateHelper.formatDayAndDate(context, offset));
            // Clock style is "HH:mm" (24-hour) unless the 12-hour preference is set, in which case
            // it is "hh:mm a" with the AM/PM marker.
            if (!is12HourFormat(context)) {
                hourText.setText(DateHelper.formatCurrentTimeWithOffset(offset, "HH:mm"));
            } else {
                hourText.setText(DateHelper.formatCurrentTimeWithOffset(offset, "hh:mm a"));
            }
            summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));

            // In Fahrenheit mode the model values are only rounded; otherwise each one is
            // converted first. Only the current temperature gets a unit letter, while min and max
            // stay bare numbers.
            if (isFahrenheit(context)) {
                // Math.round rounds half up, so 72.5 shows as "73" and -0.5 as "0".
                temperatureText.setText("" + Math.round(currently.getTemperature()));
                minTemperatureText.setText("" + Math.round(dataDay.getTemperatureMin()));
                maxTemperatureText.setText("" + Math.round(dataDay.getTemperatureMax()));
                temperatureUnitText.setText("F");
            } else {
                // Single-digit positive Celsius values get a leading zero
                boolean lessTen = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10;
                // Both checks round the converted value. A reading of 5.4 °C therefore shows as
                // "05", while 0, negatives such as -3, and 10 or more stay unpadded.
                boolean moreZero = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0;
                if (lessTen & moreZero) {
                    temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                }
                // Min and max are never zero-padded, so a day with a 5 °C low shows "5" beside a
                // padded current value such as "07".
                minTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())));
                maxTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())));
                temperatureUnitText.setText("C");
            }

            // Builds "(type) N%", where N is the probability times 100, truncated by the int cast.
            // "0.5" gives 50, a null probability is parsed as "0", and an unparsable string
            // appends 0 instead, so the text always ends in a number and a percent sign.
            StringBuilder rainChance = new StringBuilder("(" + WeatherUtils.getPrecipTypeName(context, currently.getPrecipType()) + ")");
            try {
                rainChance.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                rainChance.append(" 0");
            }
            rainChance.append("%");
            rainProbabilityText.setText(rainChance.toString().trim());

            StringBuilder windSpeed = new StringBuilder();
            // The wind unit preference defaults to the Kmh name and is compared with each
            // WindSpeed name in turn. A stored value that matches none of them falls through to
            // the last branch, which shows the raw speed, rounded and unconverted, with the miles
            // label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherUtils.windSpeedToKmh(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherUtils.windSpeedToMs(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherUtils.windSpeedToKnot(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeed.append(String.valueOf(Math.round(WeatherUtils.windSpeedToFts(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_fts));
            } else {
                windSpeed.append(String.valueOf(Math.round(currently.getWindSpeed()))).append(" ").append(context.getString(R.string.distance_mi));
            }
            // Direction from the bearing comes first, then the speed with its unit, joined by a
            // single space.
            windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context) + " " + windSpeed);

            // A new Dialog is created on each call even though the view is reused. The no-title
            // feature must be requested before setContentView, because Android rejects feature
            // requests once content has been added.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();

            // Attributes are copied from the shown dialog's window so that only width, height and
            // gravity change: full screen width, height fitted to the content, centred.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(layoutParams);
            // The listener is replaced on every call, so the cached close icon always dismisses
            // the dialog created by the latest call. A failure while dismissing is logged rather
            // than thrown.
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows the extended panel. Cloud cover, humidity, dew point, feels-like temperature,
     * precipitation, pressure, UV and rain chance come from currently; sunrise, sunset and moon
     * phase come from the first entry of weatherEntity's daily data. Exceptions inside the try,
     * including an empty daily list or a non-numeric moon phase, are logged through DebugLog and
     * the remaining steps are skipped.
     */
    public void showWeatherDetailDialog(final Context context, WeatherEntity weatherEntity, Currently currently, int offset) {
        // Inflated once and cached like the current-conditions view; later calls only rebind
        // values.
        if (weatherDetailView == null) {
            weatherDetailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            humidityText = weatherDetailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = weatherDetailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = weatherDetailView.findViewById(R.id.tvPrecipitation);
            apparentTemperatureText = weatherDetailView.findViewById(R.id.tvWillHome);
            sunriseText = weatherDetailView.findViewById(R.id.tvSunrise);
            dewPointText = weatherDetailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = weatherDetailView.findViewById(R.id.tvCloudCover);
            uvIndexText = weatherDetailView.findViewById(R.id.tv_uv_index);
            pressureText = weatherDetailView.findViewById(R.id.tvPressure);
            sunsetText = weatherDetailView.findViewById(R.id.tvSunset);
            moonPhaseText = weatherDetailView.findViewById(R.id.tv_moon_phases);
            weatherIcon = weatherDetailView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = weatherDetailView.findViewById(R.id.iv_moon_phases);
            weatherDetailCloseIcon = weatherDetailView.findViewById(R.id.iv_close_dialog);
        }

        try {
            // Empty any earlier dialog's content frame so the cached view can become content
            // again.
            if (weatherDetailView.getParent() != null) {
                ((ViewGroup) weatherDetailView.getParent()).removeAllViews();
            }

            // Same icon rule as the current-conditions popup: a summary containing "Humid" forces
            // the humidity drawable.
            int drawable = WeatherUtils.getWeatherIconId(currently.getSummary(), currently.getIcon(), false);
            if (currently.getSummary().contains("Humid")) {
                drawable = R.drawable.humidity;
            }

            // Cloud cover and humidity arrive as fractions and are scaled to whole percentages.
            // For example, 0.734 becomes "73%", with no space before the sign.
            cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0)) + "%");
            weatherIcon.setImageResource(drawable);
            humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0)) + "%");
            // Neither value gets a unit letter. In Celsius mode each is converted before rounding.
            if (isFahrenheit(context)) {
                dewPointText.setText(String.valueOf(Math.round((currently.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }

            // The format prints up to six fraction digits with no trailing zeros, so 0.25 prints
            // as "0.25" and 0 as "0". The mm branch converts the intensity first; any other stored
            // precipitation unit shows the raw value with the inch label.
            DecimalFormat precipitationFormat = new DecimalFormat("#0.######");
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(precipitationFormat.format(WeatherUtils.precipitationToMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(precipitationFormat.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            // The pressure unit defaults to mbar. mmHg and inHg values are converted, while the
            // hPa branch and the mbar fallback both show the raw rounded value and differ only in
            // their label. Every branch rounds to a whole number, so inHg values carry no
            // fractional part.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.pressureToMmHg(currently.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.pressureToInHg(currently.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            // The int cast truncates the displayed number, so 6.8 shows as 6, while the level
            // label is looked up from the unrounded value.
            int uvIndex = (int) currently.getUvIndex();
            String uvText = WeatherUtils.getUvIndexLevel(context, currently.getUvIndex());
            uvIndexText.setText(uvIndex + " (" + uvText + ")");

            // Same "(type) N%" rule as the current-conditions popup: a null probability counts as
            // 0 and an unparsable one appends 0.
            StringBuilder rainChance = new StringBuilder("(" + WeatherUtils.getPrecipTypeName(context, currently.getPrecipType()) + ")");
            try {
                rainChance.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                rainChance.append(" 0");
            }
            rainChance.append("%");
            chanceOfRainText.setText(rainChance.toString().trim());

            // Sunrise and sunset are epoch seconds on the first daily entry. They are multiplied
            // by 1000L in long arithmetic to get milliseconds before being formatted with offset
            // in the chosen clock style.
            if (!is12HourFormat(context)) {
                sunriseText.setText(DateHelper.formatWithOffset((weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L), offset, "HH:mm"));
                sunsetText.setText(DateHelper.formatWithOffset((weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L), offset, "HH:mm"));
            } else {
                sunriseText.setText(DateHelper.formatWithOffset((weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L), offset, "hh:mm a"));
                sunsetText.setText(DateHelper.formatWithOffset((weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L), offset, "hh:mm a"));
            }

            // The moon phase arrives as a string and is parsed separately for the name and the
            // icon. A NumberFormatException here jumps to the catch, and no dialog appears.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Same dialog setup as the current-conditions popup: the feature is requested before
            // content, and sizing is applied after show().
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(weatherDetailView);
            dialog.show();

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(layoutParams);
            // Rebound on each call so the close icon dismisses this call's dialog rather than an
            // older one.
            weatherDetailCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Shows one forecast entry. A non-null itemDay takes precedence and fills the daily layout
     * with min and max temperatures. Otherwise a non-null dataHour fills the hourly layout with a
     * single temperature. If both are null, only the fallback icon is set and every text keeps
     * whatever an earlier call left. Unlike the other two methods, none of this is wrapped in a
     * try, so exceptions such as an unparsable moon phase reach the caller.
     */
    public void showForecastItemDialog(final Context context, final DataDay itemDay, DataHour dataHour, int offset, String timeZone, String moonPhase) {
        // Inflated once; because daily and hourly entries share these views, each branch below
        // sets visibilities explicitly.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            itemSummaryText = itemView.findViewById(R.id.tv_summary_item);
            itemTimeText = itemView.findViewById(R.id.tvTimeHour);
            itemDateText = itemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = itemView.findViewById(R.id.tvHumidity);
            itemChanceOfRainText = itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = itemView.findViewById(R.id.tvPrecipitation);
            itemWindSpeedText = itemView.findViewById(R.id.tvWidSpeed);
            itemApparentTemperatureText = itemView.findViewById(R.id.tvWillChill);
            itemDewPointText = itemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = itemView.findViewById(R.id.tvCloudCover);
            itemPressureText = itemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = itemView.findViewById(R.id.ivWeather);
            itemTemperatureText = itemView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = itemView.findViewById(R.id.tvMaxTemperature);
            itemWindDirectionText = itemView.findViewById(R.id.tvWindDrect);
            itemDayText = itemView.findViewById(R.id.tvDay);
            itemTemperatureUnitText = itemView.findViewById(R.id.tvTypeTemperature);
            itemTemperatureLayout = itemView.findViewById(R.id.llTemperature);
            itemMinMaxTemperatureLayout = itemView.findViewById(R.id.llMinMaxTemperature);
            itemOzoneText = itemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhaseText = itemView.findViewById(R.id.tv_moon_phases);
            itemCloseIcon = itemView.findViewById(R.id.iv_close_dialog);
        }

        // Prints up to five fraction digits, so 0.123456 prints as "0.12346".
        DecimalFormat precipitationFormat = new DecimalFormat("#0.#####");
        int drawable;
        // Daily view: the day label and min/max row are shown and the single-temperature row is
        // hidden. These must be set here because an earlier hourly call may have changed them.
        if (itemDay != null) {
            itemDayText.setVisibility(View.VISIBLE);
            itemTemperatureLayout.setVisibility(View.GONE);
            itemMinMaxTemperatureLayout.setVisibility(View.VISIBLE);
            // Feels-like uses the day's maximum apparent temperature. This branch sets no unit
            // letter, so itemTemperatureUnitText keeps the text from any earlier hourly call.
            if (isFahrenheit(context)) {
                itemApparentTemperatureText.setText(String.valueOf(Math.round((itemDay.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(itemDay.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(itemDay.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(itemDay.getTemperatureMin())));
            } else {
                itemApparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(itemDay.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(itemDay.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(itemDay.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(itemDay.getTemperatureMin()))));
            }
            // The mm preference converts the intensity; any other unit prints the raw value with
            // the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(precipitationFormat.format(WeatherUtils.precipitationToMm(itemDay.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(precipitationFormat.format((itemDay.getPrecipIntensity())) + " " + context.getString(R.string.unit_in));
            }

            // Same pressure rule as the extended panel: mmHg and inHg are converted, while hPa and
            // the mbar fallback show the raw rounded value.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.pressureToMmHg(itemDay.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.pressureToInHg(itemDay.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(itemDay.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(itemDay.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            // Same wind unit chain as the current-conditions popup, with unknown units falling
            // back to raw miles. Here the speed is shown alone, because the direction has its own
            // view.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.windSpeedToKmh(itemDay.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.windSpeedToMs(itemDay.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.windSpeedToKnot(itemDay.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.windSpeedToFts(itemDay.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round(itemDay.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            // Truncated by the cast, as in the extended panel, while the level text uses the full
            // value.
            int uvIndex = (int) itemDay.getUvIndex();
            String uvText = WeatherUtils.getUvIndexLevel(context, itemDay.getUvIndex());
            itemUvIndexText.setText(uvIndex + " (" + uvText + ")");
            // Daily and hourly percentages are written with a space before the sign, so 0.4 gives
            // "40 %".
            itemCloudCoverText.setText(Math.round(itemDay.getCloudCover() * 100.0) + " %");

            // The date line comes from WeatherUtils.formatDate using the timeZone parameter, while
            // the time line uses offset with WeatherUtils.getTimePattern. The day label is blanked
            // even though it stays visible.
            String dayText = WeatherUtils.formatDate(itemDay.getTime(), timeZone, context);
            itemSummaryText.setText(WeatherUtils.translateSummary(itemDay.getSummary(), context));
            itemDayText.setText("");
            itemDateText.setText(dayText);
            itemTimeText.setText(DateHelper.formatWithOffset((itemDay.getTime() * 1000L), offset, WeatherUtils.getTimePattern(context)));
            itemHumidityText.setText(String.valueOf(Math.round(itemDay.getHumidity() * 100.0)) + " %");
            // Hidden in the daily view; the hourly branch makes it visible again.
            itemTemperatureText.setVisibility(View.GONE);

            itemWindDirectionText.setText(WeatherUtils.getWindDirection(itemDay.getWindBearing(), context));
            // The moon phase comes from the day itself; the method's moonPhase parameter is used
            // only for hourly entries. Double.parseDouble throws on null or non-numeric text.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(itemDay.getMoonPhase()), context));
            // Same "(type) N%" rule: a null probability counts as 0 and an unparsable one appends
            // 0.
            StringBuilder rainChance = new StringBuilder("(" + WeatherUtils.getPrecipTypeName(context, itemDay.getPrecipType()) + ")");
            try {
                rainChance.append(" ").append((int) (Float.parseFloat(itemDay.getPrecipProbability() == null ? "0" : itemDay.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                rainChance.append(" 0");
            }
            rainChance.append("%");
            itemChanceOfRainText.setText(rainChance.toString().trim());
            // Ozone is concatenated exactly as the getter returns it, followed by the Dobson unit
            // label.
            itemOzoneText.setText(itemDay.getOzone() + " " + context.getString(R.string.unit_dobson));
            // Same icon rule: a summary containing "Humid" forces the humidity drawable.
            drawable = WeatherUtils.getWeatherIconId(itemDay.getSummary(), itemDay.getIcon(), false);
            if (itemDay.getSummary().contains("Humid")) {
                drawable = R.drawable.humidity;
            }

        } else if (dataHour != null) {
            // Hourly view: the day label and min/max row are hidden, and the single-temperature
            // row and its text are shown. This undoes anything a previous daily call set on the
            // shared views.
            itemDayText.setVisibility(View.GONE);
            itemTemperatureLayout.setVisibility(View.VISIBLE);
            itemTemperatureText.setVisibility(View.VISIBLE);
            itemMinMaxTemperatureLayout.setVisibility(View.GONE);
            // The unit letter is set alongside the temperature here; dew point and feels-like stay
            // bare numbers.
            if (isFahrenheit(context)) {
                itemDewPointText.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                itemApparentTemperatureText.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                itemTemperatureUnitText.setText("F");
            } else {
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getDewPoint()))));
                itemApparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getTemperature()))));
                itemTemperatureUnitText.setText("C");
            }

            // Same pressure rule as the daily branch.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.pressureToMmHg(dataHour.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.pressureToInHg(dataHour.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            // mm converts; any other unit prints the raw value with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(precipitationFormat.format(WeatherUtils.precipitationToMm(dataHour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(precipitationFormat.format(dataHour.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            // Same wind unit chain, falling back to raw miles for unknown values.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.windSpeedToKmh(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.windSpeedToMs(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.windSpeedToKnot(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.windSpeedToFts(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round(dataHour.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }

            int uvIndex = (int) dataHour.getUvIndex();
            String uvText = WeatherUtils.getUvIndexLevel(context, dataHour.getUvIndex());
            itemUvIndexText.setText(uvIndex + " (" + uvText + ")");
            // Clock style follows is12HourFormat, and the date line below is formatted from the
            // same millisecond timestamp and offset.
            if (!is12HourFormat(context)) {
                itemTimeText.setText(DateHelper.formatWithOffset((dataHour.getTime() * 1000L), offset, "HH:mm"));
            } else {
                itemTimeText.setText(DateHelper.formatWithOffset((dataHour.getTime() * 1000L), offset, "hh:mm a"));
            }
            itemSummaryText.setText(WeatherUtils.translateSummary(dataHour.getSummary(), context));
            itemDateText.setText(DateHelper.formatDateWithOffset(context, (dataHour.getTime() * 1000L), offset));
            itemCloudCoverText.setText(String.valueOf(Math.round(dataHour.getCloudCover() * 100.0)) + " %");
            itemHumidityText.setText(String.valueOf(Math.round(dataHour.getHumidity() * 100.0)) + " %");
            itemWindDirectionText.setText(WeatherUtils.getWindDirection(dataHour.getWindBearing(), context));
            // Hourly entries carry no moon phase of their own, so the caller-supplied string is
            // parsed. A null or non-numeric value throws out of this method.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));
            // Same "(type) N%" rule as the other popups.
            StringBuilder rainChance = new StringBuilder("(" + WeatherUtils.getPrecipTypeName(context, dataHour.getPrecipType()) + ")");
            try {
                rainChance.append(" ").append((int) (Float.parseFloat(dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                rainChance.append(" 0");
            }
            rainChance.append("%");
            itemChanceOfRainText.setText(rainChance.toString().trim());
            itemOzoneText.setText(dataHour.getOzone() + " " + context.getString(R.string.unit_dobson));

            // Same icon rule: a summary containing "Humid" forces the humidity drawable.
            drawable = WeatherUtils.getWeatherIconId(dataHour.getSummary(), dataHour.getIcon(), false);
            if (dataHour.getSummary().contains("Humid")) {
                drawable = R.drawable.humidity;
            }

        } else {
            // No entry was given, so a fixed cloudy icon is shown over whatever texts the cached
            // views already hold.
            drawable = R.drawable.ic_cloudy_max;
        }
        itemWeatherIcon.setImageResource(drawable);
        // The view is detached from an earlier dialog only after every value is filled, just
        // before it becomes content again.
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeAllViews();
        }

        // A new dialog is created on each call, and the lambda below captures it so the close icon
        // dismisses this one. The title feature is requested before content, as Android requires.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.show();
        // Full screen width, content-fitted height, centred; applied to the window after show(),
        // starting from its current attributes.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(layoutParams);
        // Rebound on each call so it dismisses the newest dialog; dismiss failures are logged, not
        // thrown.
        itemCloseIcon.setOnClickListener(view -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        });
    }

    /**
     * True only when the stored temperature string parses as true, i.e. "true" in any letter case.
     * Anything else, including a missing or empty value, selects Celsius.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
    }

    /**
     * True only for a stored "true" in any letter case. Every other value leaves the 24-hour
     * "HH:mm" style in use.
     */
    public boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
