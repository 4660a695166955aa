/*
 * Lists the app's home-screen widgets as a two-column grid of preview cards. From there it opens
 * AppWidgetsGuideFragment or the widget settings screen. onCreate fills the preview list, hands it
 * to AppWidgetPreviewAdapter with this activity as tap listener, then sets the dark-background
 * overlay. A card tap or the guide menu item clears the back stack, pushes the guide fragment,
 * retitles the toolbar and hides the guide item. Back reverses the title and menu change while the
 * fragment is open.
 */
package com.ixdelor.weather.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixdelor.weather.BuildFlags;
import com.ixdelor.weather.R;
import com.ixdelor.weather.util.AdHelper;
import com.ixdelor.weather.util.FragmentHelper;
import com.ixdelor.weather.util.LocaleHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.weather.AdConfig;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.OnPreviewClickListener {

    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;

    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;

    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Set to this activity in onCreate and used wherever a Context is needed.
     */
    private Context activityContext;
    /**
     * Stays null until onCreateOptionsMenu runs, so every use checks it first.
     */
    private Menu optionsMenu;
    private AppWidgetPreviewAdapter previewAdapter;

    /**
     * The adapter keeps this same list object, so the cards show whatever loadWidgetList puts in
     * it.
     */
    private List<WidgetPreview> widgetList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_widget);
        activityContext = this;
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadWidgetList();
        // Must follow loadWidgetList, because the adapter reports the list size as its item count.
        setupAdapter();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // Reads the same key as the settings screen. A missing value reads as false, which hides
        // the overlay.
        boolean isDarkTransparent = SharedPreference.getBoolean(activityContext, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkTransparent) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
    }

    public void setupAdapter() {
        previewAdapter = new AppWidgetPreviewAdapter(activityContext, widgetList, this);
        // Two columns, so the sixteen previews fill eight rows.
        rvAppWidgets.setLayoutManager(new GridLayoutManager(activityContext, 2));
        rvAppWidgets.setAdapter(previewAdapter);
    }

    private void loadWidgetList() {
        // Clearing first keeps a repeat call from doubling the entries.
        widgetList.clear();
        String strWidget = getString(R.string.lbl_widget);
        String strTranWidget = getString(R.string.lbl_transparent_widget);

        // Adds sixteen fixed entries: eight standard and eight transparent. Each label is the
        // localized prefix plus a size tag, so the first is the standard label followed by "
        // [4x1]", and every entry gets WeatherUtils.getDefaultBackground().
        widgetList.add(new WidgetPreview(R.drawable.widget_preview_4x1, strWidget + " [4x1]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.widget_preview_4x2, strWidget + " [4x2]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.widget_preview_4x3, strWidget + " [4x3]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.widget_preview_4x4, strWidget + " [4x4]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.widget_preview_5x1, strWidget + " [5x1]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.widget_preview_5x2, strWidget + " [5x2]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.widget_preview_5x3, strWidget + " [5x3]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.widget_preview_5x4, strWidget + " [5x4]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x1, strTranWidget + " [4x1]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x2, strTranWidget + " [4x2]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x3, strTranWidget + " [4x3]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.preview_transparent_widget_4x4, strTranWidget + " [4x4]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x1, strTranWidget + " [5x1]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x2, strTranWidget + " [5x2]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x3, strTranWidget + " [5x3]", WeatherUtils.getDefaultBackground()));
        widgetList.add(new WidgetPreview(R.drawable.preview_transparent_widget_5x4, strTranWidget + " [5x4]", WeatherUtils.getDefaultBackground()));
    }

    public synchronized void showWidgetGuide() {
        // The back stack is emptied before the guide is added, so the guide is pushed onto a clean
        // stack each time.
        FragmentHelper.clearBackStack(getSupportFragmentManager());
        FragmentHelper.addFragment(AppWidgetsGuideFragment.newInstance(), true,
                "AppWidgetsGuideFragment", getSupportFragmentManager(), R.id.fragment_container);

        // The toolbar title and the hidden menu item mark the guide as open. onBackPressed
        // reverses both.
        getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);
        // Before the menu exists there is nothing to hide, and onCreateOptionsMenu then inflates
        // the guide item as defined in the menu resource.
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_widget_guide).setVisible(false);
        }
    }

    private void updateAds() {
        if (BuildFlags.adsEnabled) {
            AdHelper.showBannerInContainer(frAdsContainer, AdConfig.bannerAdView);
        }
    }

    @Override
    public void onPreviewClicked() {
        showWidgetGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
        // Kept so showWidgetGuide and onBackPressed can toggle the guide item later.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_widget_guide) {
            showWidgetGuide();
            return true;
        }

        if (id == R.id.action_widget_settings) {
            // Settings open as a separate activity, so Back from there returns to this screen
            // without touching its back stack or title.
            startActivity(new Intent(activityContext, AppWidgetSettingActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Checked before super pops the entry. A nonzero count means the guide is open, so the
        // grid's title and the guide menu item come back as it closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.action_widget_guide).setVisible(true);
            }
            getSupportActionBar().setTitle(R.string.lbl_app_widgets);
        }

        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow goes through onBackPressed, so it closes the guide with the same
        // title and menu reset.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
