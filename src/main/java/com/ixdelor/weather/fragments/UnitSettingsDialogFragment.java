/*
 * Dialog for choosing the temperature unit, 12- or 24-hour time, the date format, and the wind
 * speed, pressure and precipitation units. loadSettings() copies the stored values into pending
 * fields and their labels, and the two toggles and the single-choice MaterialDialog pickers change
 * only those fields and labels. Pressing Done runs saveSettings(), which writes each value back,
 * fires the matching AdConfig event after each write, asks WeatherUtils to refresh the displays
 * that depend on them and then leaves through the activity's onBackPressed(). Each picker turns
 * the chosen list position into a value through a fixed position table, while its preselection
 * comes from the enum's declaration order.
 */
package com.ixdelor.weather.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdelor.weather.R;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.Precipitation;
import com.ixdelor.weather.models.Pressure;
import com.ixdelor.weather.models.WindSpeed;
import com.ixdelor.weather.util.DateFormats;
import com.ixdelor.weather.util.NotificationScheduler;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.weather.AdConfig;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onCreate(Bundle) and used by the loads and pickers that need a
     * Context.
     */
    private Context context;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private TextView dateFormatText;
    private TextView distanceFormatText;
    private TextView pressureFormatText;
    private TextView precipitationText;
    private TextView precipitationFormatText;
    private View distanceFormatLayout;
    private View pressureFormatLayout;
    private View precipitationFormatLayout;
    private View dateFormatLayout;
    private View doneButton;
    /**
     * The three unit label lists are built the first time their picker opens and reused
     * afterwards.
     */
    private List<String> windSpeedUnitList;
    private List<String> pressureUnitList;
    private List<String> precipitationUnitList;
    /**
     * Pending choices shown in the dialog; none of them reaches the preferences until
     * saveSettings() runs.
     */
    boolean fahrenheit = false;
    boolean timeFormat12h = false;
    /**
     * An empty string and "SYSTEM_DATE_FORMAT" both mean the system date format; any other value
     * is a pattern taken from DateFormats.PATTERNS.
     */
    String dateFormat = "";
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";
    private View rootView;

    public static UnitSettingsDialogFragment newInstance() {
        Bundle args = new Bundle();
        UnitSettingsDialogFragment fragment = new UnitSettingsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs after the fragment is attached, so getActivity() already returns the host
        // activity here.
        this.context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        initViews();
        // loadSettings() writes into the views found by initViews(), so it has to run after it.
        loadSettings();
        // It takes effect only if requested before the dialog content is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return this.rootView;
    }

    private void initViews() {
        this.temperatureToggle = this.rootView.findViewById(R.id.tg_temperature);
        this.timeFormatToggle = this.rootView.findViewById(R.id.tg_time_format);
        this.dateFormatText = this.rootView.findViewById(R.id.tv_date_format);
        this.pressureFormatText = this.rootView.findViewById(R.id.tv_pressure_format);
        this.precipitationFormatText = this.rootView.findViewById(R.id.tv_precipitation_format);
        this.precipitationText = this.rootView.findViewById(R.id.tv_precipitation);
        this.distanceFormatText = this.rootView.findViewById(R.id.tv_distance_format);
        this.distanceFormatLayout = this.rootView.findViewById(R.id.rl_distance_format);
        this.pressureFormatLayout = this.rootView.findViewById(R.id.rl_pressure_format);
        this.precipitationFormatLayout = this.rootView.findViewById(R.id.rl_precipitation_format);
        this.dateFormatLayout = this.rootView.findViewById(R.id.rl_date_format);
        this.doneButton = this.rootView.findViewById(R.id.btn_done);
        this.dateFormatLayout.setOnClickListener(this);
        this.distanceFormatLayout.setOnClickListener(this);
        this.pressureFormatLayout.setOnClickListener(this);
        this.precipitationFormatLayout.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        // The toggles only change the pending fields; nothing is stored until Done.
        this.temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> UnitSettingsDialogFragment.this.onTemperatureChecked(buttonView, isChecked));
        this.timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> UnitSettingsDialogFragment.this.onTimeFormatChecked(buttonView, isChecked));
        // Removes every colon from the label text, so "Label:" becomes "Label".
        this.precipitationText.setText(this.context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
    }

    private void onTemperatureChecked(CompoundButton buttonView, boolean isChecked) {
        this.fahrenheit = isChecked;
    }

    private void onTimeFormatChecked(CompoundButton buttonView, boolean isChecked) {
        this.timeFormat12h = isChecked;
    }

    private void loadSettings() {
        // Parsed as in BaseWeatherFragment: a missing value or anything other than "true" means
        // false.
        this.timeFormat12h = Boolean.parseBoolean( PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context));
        this.fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey( "KEY_TEMPERATURE",this.context));
        this.dateFormat = SharedPreference.getString(this.context, "DATE_FORMAT", "");
        // Units that were never set default to Kmh, mbar and mm.
        this.windSpeedUnit = SharedPreference.getString(this.context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        this.pressureUnit = SharedPreference.getString(this.context, "PRESSURE_UNIT", Pressure.mbar.toString());
        this.precipitationUnit = SharedPreference.getString(this.context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
        // If a toggle's state actually changes, its listener fires and writes the same value back
        // to its field.
        this.timeFormatToggle.setChecked(this.timeFormat12h);
        this.temperatureToggle.setChecked(this.fahrenheit);
        // A stored pattern such as "dd/MM/yyyy" shows the current date in that pattern, while ""
        // or "SYSTEM_DATE_FORMAT" (compared ignoring case) shows the system label.
        this.dateFormatText.setText(!this.dateFormat.isEmpty() && !this.dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT") ? UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), this.dateFormat) : this.context.getString(R.string.lbl_system));
        // valueOf needs the stored text to match a constant name exactly, and otherwise throws
        // IllegalArgumentException.
        this.distanceFormatText.setText(WeatherUtils.getWindSpeedUnitName(this.context, WindSpeed.valueOf(this.windSpeedUnit)));
        this.pressureFormatText.setText(WeatherUtils.getPressureUnitName(this.context, Pressure.valueOf(this.pressureUnit)));
        this.precipitationFormatText.setText(WeatherUtils.getPrecipitationUnitName(this.context, Precipitation.valueOf(this.precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts from the dialog window's current attributes and overrides only width, height and
        // gravity, so the dialog spans the screen width and sits in the centre.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        // Reloads stored values each time onResume() runs, so fields show what is in preferences rather
        // than earlier unsaved picks.
        loadSettings();
    }

    private void saveSettings() {
        // Compares the pending temperature and 12-hour flags with the stored ones before they are
        // overwritten below. Only when either differs is the notification rescheduled (if
        // notifications are on).
        if (!String.valueOf(this.fahrenheit).equals(String.valueOf(WeatherUtils.isFahrenheit(this.context))) || !String.valueOf(this.timeFormat12h).equals(String.valueOf(WeatherUtils.getTimeFormatSetting(this.context)))) {
            if (WeatherUtils.isDailyNotificationEnabled(this.context)) {
                NotificationScheduler.scheduleNotifications(getActivity());
            }
        }
        // Each preference is written before its event fires, so listeners that read preferences
        // when notified, such as BaseWeatherFragment.isFahrenheit(), see the new value.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", String.valueOf(this.fahrenheit), getActivity());
        AdConfig.TemperatureUnitEvent.notifyChanged();

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(this.timeFormat12h), getActivity());
        // Every event fires on each Done, whether or not its value changed.
        AdConfig.DateTimeFormatEvent.notifyTimeFormatChanged();
        SharedPreference.setString(getActivity(), "DATE_FORMAT", this.dateFormat);
        AdConfig.DateTimeFormatEvent.notifyDateFormatChanged();

        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", this.windSpeedUnit);
        AdConfig.WindSpeedUnitEvent.notifyChanged();

        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", this.pressureUnit);
        AdConfig.PressureUnitEvent.notifyChanged();

        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", this.precipitationUnit);
        AdConfig.PrecipitationUnitEvent.notifyChanged();
        // The widgets show the date and wind speed too, so they and the ongoing notification are
        // redrawn after any change.
        WeatherUtils.notifyDataChanged(getContext());
        // The dialog closes through the activity's back handling.
        getActivity().onBackPressed();
    }

    private String formatSystemDate() {
        // Reads the device's date_format system setting; when it is null or empty, the locale's
        // medium date format is used instead.
        String systemPattern = Settings.System.getString(getContext().getContentResolver(), "date_format");
        Format format = TextUtils.isEmpty(systemPattern) ? DateFormat.getMediumDateFormat(getContext().getApplicationContext()) : new SimpleDateFormat(systemPattern);
        // trim() drops leading and trailing spaces from the formatted date.
        return format.format(Long.valueOf(System.currentTimeMillis())).trim();
    }

    private void showDateFormatDialog() {
        List<String> dateList = new ArrayList();
        // Entry 0 is the current date in the system format. Entries 1 to PATTERNS.length follow in
        // pattern order, so the list has PATTERNS.length + 1 items.
        dateList.add(formatSystemDate() + " (" + getContext().getString(R.string.lbl_system) + ")");
        int dateFormatSelect = 0;
        for (int i = 0; i < DateFormats.PATTERNS.length; i++) {
            dateList.add(UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), DateFormats.PATTERNS[i]) + " (" + DateFormats.PATTERNS[i] + ")");
        }
        // position 0 is the system format, so stored patterns are shifted by one
        for (int i = 0; i < DateFormats.PATTERNS.length; i++) {
            // Example: if dateFormat equals PATTERNS[2], the preselected item is 3; an empty,
            // system or unknown value leaves it at 0.
            if (this.dateFormat.equals(DateFormats.PATTERNS[i])) {
                dateFormatSelect = i + 1;
            }
        }

        // Tapping an item calls onDateFormatSelected(...), whose true result lets MaterialDialog
        // accept the choice.
        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_date_format).items(dateList).itemsCallbackSingleChoice(dateFormatSelect, (dialog, view, which, text) -> onDateFormatSelected(dialog, view, which, text)).negativeText(R.string.button_cancel).build().show();
    }

    private boolean onDateFormatSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        if (position == 0) {
            this.dateFormat = "SYSTEM_DATE_FORMAT";
            this.dateFormatText.setText(getContext().getString(R.string.lbl_system));
        } else {
            // Undoes the one-place shift, so position 3 picks PATTERNS[2].
            this.dateFormat = DateFormats.PATTERNS[position - 1];
            this.dateFormatText.setText(UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), this.dateFormat));
        }
        return true;
    }

    private void showWindSpeedDialog() {
        int windSelect = 0;
        if (this.windSpeedUnitList == null) {
            this.windSpeedUnitList = WindSpeed.getList(this.context);
        }
        // The preselection is the stored unit's position in WindSpeed.values(); with no match it
        // stays 0.
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (this.windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                windSelect = i;
            }
        }

        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_wind_speed_unit).items(this.windSpeedUnitList).itemsCallbackSingleChoice(windSelect, (dialog, view, which, text) -> onWindSpeedSelected(dialog, view, which, text)).negativeText(R.string.button_cancel).build().show();
    }

    private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Positions map to Mph, Kmh, Ms, Knot and Fts in that order, so WindSpeed.getList(...) and
        // values() must follow the same order for the label, the preselection and the stored unit
        // to agree. Any other position changes nothing.
        if (position == 0) {
            this.windSpeedUnit = WindSpeed.Mph.toString();
            this.distanceFormatText.setText(WeatherUtils.getWindSpeedUnitName(this.context, WindSpeed.Mph));
        } else if (position == 1) {
            this.windSpeedUnit = WindSpeed.Kmh.toString();
            this.distanceFormatText.setText(WeatherUtils.getWindSpeedUnitName(this.context, WindSpeed.Kmh));
        } else if (position == 2) {
            this.windSpeedUnit = WindSpeed.Ms.toString();
            this.distanceFormatText.setText(WeatherUtils.getWindSpeedUnitName(this.context, WindSpeed.Ms));
        } else if (position == 3) {
            this.windSpeedUnit = WindSpeed.Knot.toString();
            this.distanceFormatText.setText(WeatherUtils.getWindSpeedUnitName(this.context, WindSpeed.Knot));
        } else if (position == 4) {
            this.windSpeedUnit = WindSpeed.Fts.toString();
            this.distanceFormatText.setText(WeatherUtils.getWindSpeedUnitName(this.context, WindSpeed.Fts));
        }
        return true;
    }

    private void showPressureDialog() {
        int pressSelect = 0;
        if (this.pressureUnitList == null) {
            this.pressureUnitList = Pressure.getList(this.context);
        }
        // Same preselection rule as the wind speed picker, using Pressure.values().
        for (int i = 0; i < Pressure.values().length; i++) {
            if (this.pressureUnit.equals(Pressure.values()[i].toString())) {
                pressSelect = i;
            }
        }

        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_pressure_unit).items(this.pressureUnitList).itemsCallbackSingleChoice(pressSelect, (dialog, view, which, text) -> onPressureSelected(dialog, view, which, text)).negativeText(R.string.button_cancel).build().show();
    }

    private boolean onPressureSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Positions 0 to 3 map to mmHg, inHg, hPa and mbar; Pressure.getList(...) has to list
        // labels in this order, and any other position changes nothing.
        if (position == 0) {
            this.pressureUnit = Pressure.mmHg.toString();
            this.pressureFormatText.setText(WeatherUtils.getPressureUnitName(this.context, Pressure.mmHg));
        } else if (position == 1) {
            this.pressureUnit = Pressure.inHg.toString();
            this.pressureFormatText.setText(WeatherUtils.getPressureUnitName(this.context, Pressure.inHg));
        } else if (position == 2) {
            this.pressureUnit = Pressure.hPa.toString();
            this.pressureFormatText.setText(WeatherUtils.getPressureUnitName(this.context, Pressure.hPa));
        } else if (position == 3) {
            this.pressureUnit = Pressure.mbar.toString();
            this.pressureFormatText.setText(WeatherUtils.getPressureUnitName(this.context, Pressure.mbar));
        }
        return true;
    }

    private void showPrecipitationDialog() {
        int preSelect = 0;
        if (this.precipitationUnitList == null) {
            this.precipitationUnitList = Precipitation.getList(this.context);
        }
        // Same preselection rule, using Precipitation.values().
        for (int i = 0; i < Precipitation.values().length; i++) {
            if (this.precipitationUnit.equals(Precipitation.values()[i].toString())) {
                preSelect = i;
            }
        }

        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_precipitation_unit).items(this.precipitationUnitList).itemsCallbackSingleChoice(preSelect, (dialog, view, which, text) -> onPrecipitationSelected(dialog, view, which, text)).negativeText(R.string.button_cancel).build().show();
    }

    private boolean onPrecipitationSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // Position 0 is mm and 1 is in; any other position changes nothing.
        if (position == 0) {
            this.precipitationUnit = Precipitation.mm.toString();
            this.precipitationFormatText.setText(WeatherUtils.getPrecipitationUnitName(this.context, Precipitation.mm));
        } else if (position == 1) {
            this.precipitationUnit = Precipitation.in.toString();
            this.precipitationFormatText.setText(WeatherUtils.getPrecipitationUnitName(this.context, Precipitation.in));
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // The four rows and the Done button get this listener in initViews(); any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.btn_done:
                saveSettings();
                return;
            case R.id.rl_date_format:
                showDateFormatDialog();
                return;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                return;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                return;
            case R.id.rl_pressure_format:
                showPressureDialog();
                return;
            default:
                return;
        }
    }
}
