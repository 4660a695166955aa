/*
 * Shows the widget-related toggles. On creation it copies each stored widget preference into its
 * switch and tints the screen for dark-background mode. After that, each switch writes its new
 * state straight back to WidgetPreferences. Only the show-setting switch also calls
 * WeatherUtils.updateAllWidgets; the other switches just store their value. A row pushes
 * ChangeOpacityFragment over the screen, and the back and up handlers restore the toolbar title
 * when it closes.
 */
package com.ixdelor.weather.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.ixdelor.weather.BuildFlags;
import com.ixdelor.weather.R;
import com.ixdelor.weather.util.AdHelper;
import com.ixdelor.weather.util.FragmentHelper;
import com.ixdelor.weather.util.LocaleHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.weather.AdConfig;
import com.ixdelor.weather.widgets.WidgetPreferences;
import com.utility.SharedPreference;

public class AppWidgetSettingActivity extends AppCompatActivity {

    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;

    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    @BindView(R.id.iv_arrow_widget_opacity)
    AppCompatImageView ivArrowWidgetOpacity;

    @BindView(R.id.tv_change_opacity)
    TextView tvChangeOpacity;

    @BindView(R.id.tv_show_setting_option)
    TextView tvShowSettingOption;

    @BindView(R.id.tv_open_calendar)
    TextView tvOpenCalendar;

    @BindView(R.id.tv_open_alarm)
    TextView tvOpenAlarm;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.switch_show_setting_on_widget)
    SwitchCompat switchShowSettingOnWidget;

    @BindView(R.id.switch_open_calendar)
    SwitchCompat switchOpenCalendar;

    @BindView(R.id.switch_open_alarm)
    SwitchCompat switchOpenAlarm;

    @BindView(R.id.switch_show_current_location)
    SwitchCompat switchShowCurrentLocation;

    @BindView(R.id.switch_show_date_time)
    SwitchCompat switchShowDateTime;

    @BindView(R.id.tv_show_current_location)
    TextView tvShowCurrentLocation;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context applies the saved locale before any resources load, so strings
        // and layouts come out in the chosen language.
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_widget_settings);
        // Binding attaches the switch listeners, so they are already live when refreshSwitches
        // runs below.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // If a stored value differs from a switch's current state, setChecked fires that switch's
        // listener, which writes the same value back. For the show-setting switch, that also
        // triggers a widget update.
        refreshSwitches();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // A missing key reads as false, which hides the overlay and keeps the layout's own
        // colours.
        boolean isDarkTransparent = SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkTransparent) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
            // White text and a white arrow keep the labels readable over the visible dark overlay.
            // The other branch sets no colours.
            tvChangeOpacity.setTextColor(Color.WHITE);
            tvShowSettingOption.setTextColor(Color.WHITE);
            tvOpenCalendar.setTextColor(Color.WHITE);
            tvOpenAlarm.setTextColor(Color.WHITE);
            tvShowCurrentLocation.setTextColor(Color.WHITE);
            ivArrowWidgetOpacity.setImageResource(R.drawable.ic_arrow_right_white_24dp);
        }
    }

    public void refreshSwitches() {
        switchShowSettingOnWidget.setChecked(WidgetPreferences.isShowSettingOnWidget(this));
        switchOpenCalendar.setChecked(WidgetPreferences.isOpenCalendarOnDateClick(this));
        switchOpenAlarm.setChecked(WidgetPreferences.isOpenAlarmOnTimeClick(this));
        switchShowCurrentLocation.setChecked(WidgetPreferences.isShowCurrentLocationName(this));
        switchShowDateTime.setChecked(WidgetPreferences.isShowDateTime(this));
    }

    @OnClick(R.id.rl_change_opacity)
    void onChangeOpacity() {
        // The title changes before the fragment is added, and onBackPressed sets it back. The true
        // argument passed to addFragment is the only hint that the fragment goes on the back
        // stack, which onBackPressed relies on.
        getSupportActionBar().setTitle(R.string.lbl_change_opacity);
        FragmentHelper.addFragment(ChangeOpacityFragment.newInstance(),
                true, "ChangeOpacityFragment", getSupportFragmentManager(), R.id.fragment_container);
    }

    @OnCheckedChanged(R.id.switch_show_setting_on_widget)
    void onCheckedChangeShowSetting(CompoundButton button, boolean isChecked) {
        WidgetPreferences.setShowSettingOnWidget(this, isChecked);
        // Unlike the handlers below, which only store their value, this one also pushes the change
        // to the widgets.
        WeatherUtils.updateAllWidgets(this);
    }

    @OnCheckedChanged(R.id.switch_open_calendar)
    void onCheckedChangeOpenCalendar(CompoundButton button, boolean isChecked) {
        WidgetPreferences.setOpenCalendarOnDateClick(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_open_alarm)
    void onCheckedChangeOpenAlarm(CompoundButton button, boolean isChecked) {
        WidgetPreferences.setOpenAlarmOnTimeClick(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_show_current_location)
    void onCheckedChangeShowCurrentLocationName(CompoundButton button, boolean isChecked) {
        WidgetPreferences.setShowCurrentLocationName(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_show_date_time)
    void onCheckedChangeShowDateTime(CompoundButton button, boolean isChecked) {
        WidgetPreferences.setShowDateTime(this, isChecked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is attached again on every resume, but only when the build flag enables ads.
        if (BuildFlags.adsEnabled) {
            AdHelper.showBannerInContainer(frAdsContainer, AdConfig.bannerAdView);
        }
    }

    @Override
    public void onBackPressed() {
        // The count is checked before super handles Back, so a value above zero means a fragment
        // such as the opacity screen is open and about to be popped.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportActionBar().setTitle(R.string.lbl_widget_settings);
        }

        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through onBackPressed, so it gets the same title reset and
        // back-stack pop as the Back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
