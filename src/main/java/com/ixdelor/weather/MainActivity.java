/*
 * The home screen of the weather app. On launch it shows a splash and a loading overlay while an
 * open-app interstitial loads, then checks network, location permission and GPS before it starts
 * the location service. It builds a pager over the saved addresses, with an ad entry moved to the
 * end of the list on every reload. New locations arrive either as a broadcast from the location
 * service or through the onSuccess and onError callbacks of an IP lookup; both paths reload the
 * list, rebuild or notify the pager adapter, and retitle the toolbar from the current page. The
 * activity owns addressList and shares it with the adapter and the page listener, so the list is
 * always refilled in place and never replaced.
 */
package com.ixdelor.weather;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.ixdelor.weather.activities.BaseActivity;
import com.ixdelor.weather.activities.MyLocationActivity;
import com.ixdelor.weather.adapter.ForecastPagerAdapter;
import com.ixdelor.weather.custom.CustomViewPager;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.Preference;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.fragments.DailyFragment;
import com.ixdelor.weather.fragments.HourlyForecastFragment;
import com.ixdelor.weather.fragments.HourlyFragment;
import com.ixdelor.weather.fragments.NavigationDrawerFragment;
import com.ixdelor.weather.models.Event;
import com.ixdelor.weather.models.FamousCity;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.Location.Geometry;
import com.ixdelor.weather.models.Location.Location;
import com.ixdelor.weather.models.LocationNetwork;
import com.ixdelor.weather.news.WeatherNewsHelper;
import com.ixdelor.weather.radar.RadarActivity;
import com.ixdelor.weather.request.LocationFetcher;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.service.LocationService;
import com.ixdelor.weather.service.OngoingNotificationService;
import com.ixdelor.weather.service.ServiceLockScreen;
import com.ixdelor.weather.util.AdHelper;
import com.ixdelor.weather.util.AutoStartManagerHelper;
import com.ixdelor.weather.util.LocationDataHelper;
import com.ixdelor.weather.util.AppStoreLinks;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.weather.AdConfig;
import com.ixdelor.weather.weather.customview.PageChangeListener;
import com.ixdelor.weather.weather.indicator.CirclePageIndicator;
import com.ixdelor.weather.weather.listener.OnSingleClickListener;
import com.ixdelor.weather.weather.listener.SettingsChangeListener;
import com.ixdelor.weather.widget_guide.AppWidgetSettingActivity;
import com.tohsoft.lib.AppLib;
import com.tohsoft.lib.LibInitializer;
import com.tohsoft.lib.LocaleUtils;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the navigation drawer's item callback and, through setSettingsListener in initViews, as
 * its lock-setting listener. It also receives runtime permission results and EventBus events while
 * it is registered.
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks, SettingsChangeListener {
    /**
     * The shortest splash time in milliseconds. startSplashTimer adds 5000 ms when the build is
     * not pro, so the splash window is 7000 ms in that case, and a tick can end the splash early
     * only after these 2000 ms have passed.
     */
    private static int splashDelayMillis = 2000;
    private boolean lockScreenEnabled = false;
    private boolean hasCurrentLocation;
    private int backgroundResId;
    /**
     * Shared by reference with ForecastPagerAdapter and PageChangeListener, which setupPager
     * creates over this same object. That is why every reload uses clear plus addAll instead of a
     * new list. After ensureAdEntry runs, the last element is the ad entry.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    public NavigationDrawerFragment navigationDrawer;
    public HourlyFragment hourlyFragment;
    public DailyFragment dailyFragment;
    public HourlyForecastFragment hourlyForecastFragment;
    private ForecastPagerAdapter pagerAdapter;
    private InterstitialAd interstitialAd;
    private InterstitialAd opaAd;
    /**
     * The last title passed to setTitle. The back-stack paths in handleBackPressed and
     * openNavigationMenu restore the home title from it after a fragment is popped.
     */
    private String titleString;
    private ConnectivityManager connectivityManager;
    private boolean hasWidget = false;
    /**
     * Stays true until the one-time GPS prompt has been offered. It mirrors the KEY_FIRT_SETTINGS
     * preference, which checkLocationAndInit and the 1004 permission result set to false.
     */
    private boolean firstSettings = false;
    /**
     * Set by a tap on the location icon. When the next location result leaves at least two list
     * entries, the pager moves to item 1 and the flag is cleared. The cancel buttons of the GPS,
     * low-accuracy and network dialogs and a denied location permission also clear it.
     */
    private boolean pendingLocationDetect = false;
    /**
     * Set only by showLocationError. While it is true, handleBackPressed skips the library's exit
     * ads and goes straight to its own exit handling.
     */
    public boolean hasLocationError = false;
    private int countRetry = 0;
    /**
     * Retry counters for the three banner slots and the open-app interstitial. On successive
     * failures each counter goes 0, 1, 2, loading the retry 1 id and then the retry 2 id. It
     * returns to 0 after a successful load or after a third failure.
     */
    private int bannerRetryCount = 0;
    private int bannerPageRetryCount = 0;
    private int dialogBannerRetryCount = 0;
    private int opaRetryCount = 0;
    private ProgressDialog progressDialog;
    private AlertDialog exitDialog;
    private CirclePageIndicator pageIndicator;
    private LocationFetcher locationDetector;
    private Toolbar toolbar;
    private CustomViewPager pager;
    private LinearLayout locationLayout;
    private RelativeLayout optionHomeLayout;
    private LinearLayout titleToolbarLayout;
    private ImageView homeBackground;
    private ImageView locationIcon;
    private ImageView giftIcon;
    private ImageView lockIcon;
    private LinearLayout lockHomeLayout;
    private TextView lockHomeText;
    private TextView titleText;
    private View splashView;
    private SettingsChangeListener lockHomeListener;

    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    private String widgetLocation;

    /**
     * proVersionDialog stays non-null once it is built. showProVersionDialog returns early after
     * that, so the pro prompt can appear at most once per activity instance.
     */
    private MaterialDialog newsPermissionDialog;
    private MaterialDialog proVersionDialog;

    /**
     * Returns the static reference assigned at the start of onCreate.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * The listener is called in onLockHomeClicked, onTurnOffLockScreen and the 1102 result branch
     * with the key "LOCK_HOME", so it must be set before any of those paths run.
     */
    public void setLockHomeListener(SettingsChangeListener lockHomeListener) {
        this.lockHomeListener = lockHomeListener;
    }

    Handler marqueeHandler;
    public boolean openSettingsRequested = false;
    /**
     * True from onStop until the next onResume. While it is true, refreshViews does not update
     * pager ads and onSplashFinished does not show the open-app ad.
     */
    public volatile boolean stopped = false;
    /**
     * Set by maybeShowAd after it shows opaAd. From then on, showInterstitialOrExit goes straight
     * to the exit dialog instead of showing that ad again.
     */
    private volatile boolean adShownRecently = false;
    /**
     * Raised by localeReceiver. onRestoreInstanceState reads it to relaunch the activity under the
     * new locale.
     */
    private volatile boolean restartRequested = false;
    /**
     * Cleared in onDestroy so that IP-lookup answers arriving later are ignored by onSuccess and
     * onError.
     */
    private volatile boolean active = true;
    /**
     * True while the splash has handed off to the open-app ad. onAdOpened then hides the loading
     * overlay and runs postLoadCheck, so the startup checks go ahead behind the ad.
     */
    private volatile boolean loadingAdPending = false;
    /**
     * Set when back handling shows opaAd. onAdClosed then shows the exit dialog, which makes the
     * ad sit between the back press and the exit question.
     */
    private volatile boolean showAdAfterClick = false;
    private CountDownTimer countDownTimer;
    /**
     * Used only for exit polling through scheduleExit and exitCheckRunnable, which sets it to null
     * once the exit goes ahead.
     */
    private Handler handler = new Handler();
    public static MainActivity instance;

    /**
     * Posted by scrollTitleOnce 3 seconds after each title change. It switches the title from an
     * end ellipsis to a marquee, and the repeat limit of -1 makes the marquee run indefinitely.
     * The marquee needs a selected view, which initViews provides with setSelected(true).
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };
    /**
     * Checks AppLib every 100 ms until the library reports that it is ready to exit. It then
     * resets that flag so the next launch does not exit at once, drops its own callback and the
     * handler, and finishes the activity.
     */
    private Runnable exitCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppLib.isExitReady()) {
                AppLib.setExitReady(false);
                handler.removeCallbacks(exitCheckRunnable);
                exitCheckRunnable = null;
                handler = null;
                finish();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    // region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the base class starts without restored
        // state, so fragments are created fresh rather than restored by the fragment manager.
        super.onCreate(null);
        // Assigned before setContentView: the drawer fragment built there reads getInstance().
        instance = this;
        setContentView(R.layout.activity_home);

        ButterKnife.bind(this);
        // Records the language of the current resources locale in AppLib.language.
        AppLib.language = LocaleUtils.getLocale(getResources()).getLanguage();
        BaseApplication.mainActivityCreated = true;
        UtilsLib.preventCrashError(this);

        // The fetcher must exist before initViews, because loadAddressesAndLocation inside it may
        // already call detectLocationByIp.
        locationDetector = new LocationFetcher(this);
        // When launched from a widget, this flag makes restoreWidgetLocation and onSuccess select
        // the page named by the KEY_LOCATION_WIDGET extra.
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        // The first run shows the current location and arms the one-time GPS prompt.
        if (!getSharedPreferences("KEY_FIRT_SETTINGS", MODE_PRIVATE).contains("KEY_FIRT_SETTINGS")) {
            PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, this);
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
        }
        // Read after the first-run block, so the first launch gets true. Later launches get
        // whatever checkLocationAndInit or the 1004 permission result stored.
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        // Each of the five receivers registered here is unregistered in onDestroy, so their
        // lifetime matches the activity's.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver, new IntentFilter("com.ixdelor.weatherBROADCAST_LOCATION_SERVICE_ACTION"));
        registerReceiver(lockReceiver, new IntentFilter("com.ixdelor.weather.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // initViews has to run before startSplashTimer, because the timer shows splashView, which
        // is looked up inside initViews.
        initViews();
        updateAutoStartWarning();
        // Starts loading the open-app interstitial before the splash timer, so the timer's check
        // on opaAd sees the ad from the first tick.
        new Thread(this::loadOpenAppInterstitial).run();

        startSplashTimer();
        openWidgetSettingsIfNeeded();
        loadFamousCities();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Two seconds after creation this initialises the library, loads the banner slots and
        // starts the location service, which keeps this work out of the first splash frames.
        new Handler().postDelayed(this::loadAdsAndStartService, 2000);
        WeatherUtils.loadImageResource(this, R.drawable.bg1, homeBackground, true);
        // Old hourly weather rows are cleared 3 seconds after creation.
        scheduleClearOldHourlyWeather();

        // Register broadcast event
        EventBus.getDefault().register(this);
        // Starting offline counts as a location error. That shows the drawer's rate option,
        // enables the pager fragments, and makes back skip the library exit ads.
        if (!UtilsLib.isNetworkConnect(this)) {
            showLocationError();
        }
    }

    /**
     * Tries the primary open-app id first. The ad's failure callback moves on to the two retry
     * ids.
     */
    private void loadOpenAppInterstitial() {
        loadOpaAd(getString(R.string.interstitial_open_app));
    }

    private void loadAdsAndStartService() {
        initLibrary();
        loadBannerAds();
        startLocationService();
    }

    /**
     * Decides where the auto-start warning appears. If the ongoing notification, daily
     * notification, lock screen and weather news features are all off, the icon is hidden and the
     * drawer is refreshed. If the icon is already visible it is left alone. Otherwise the helper
     * chooses between the toolbar icon, the drawer option, or hiding both.
     */
    public void updateAutoStartWarning() {
        if (!WeatherUtils.isOngoingNotificationEnabled(getContext())
                && !WeatherUtils.isDailyNotificationEnabled(getContext())
                && !PreferenceHelper.isLockScreenEnable(getContext())
                && !WeatherNewsHelper.isWeatherNewsEnabled(getContext())) {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) {
                ivWarningAutoStartManager.setVisibility(View.GONE);
            }
            if (navigationDrawer != null) navigationDrawer.updateAutoStartManager();
            return;
        }
        if (ivWarningAutoStartManager != null) {
            // An icon that is already showing stays as it is, so repeated events do not ask the
            // helper again.
            if (ivWarningAutoStartManager.getVisibility() == View.VISIBLE) {
                return;
            }
        }
        if (AutoStartManagerHelper.shouldShowEnableAutoStart(getContext())) {
            DebugLog.loge("shouldShowEnableAutoStart");
            if (AutoStartManagerHelper.shouldShowWarningIcon(getContext())) {
                ivWarningAutoStartManager.setVisibility(View.VISIBLE);
            } else {
                //show option in nav drawer menu
                if (navigationDrawer != null) {
                    navigationDrawer.showAutoStartManager();
                }
            }
        } else {
            //hide option in nav drawer menu
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawer != null) {
                navigationDrawer.updateAutoStartManager();
            }
        }
    }

    /**
     * Runs checkLocationAndInit 250 ms after the splash ends, or after the open-app ad has opened.
     */
    private void postLoadCheck() {
        new Handler().postDelayed(this::checkLocationAndInit, 250);
    }

    /**
     * Runs only when a network is available. With location permission, a first run with GPS off
     * shows the GPS prompt once and stores false so later launches skip it; otherwise the location
     * service starts. Without permission, the permission is requested. The lock-screen sync, the
     * settings extra, the pro prompt and the news dialog run whether or not a network is
     * available.
     */
    private void checkLocationAndInit() {
        if (WeatherUtils.isNetworkAvailable(getContext())) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (!isGpsProviderEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }
        updateLockScreenService();
        checkOpenSettingsExtra();
        scheduleAdCheck();
        showNewsPermissionDialog(true);
    }

    /**
     * Opens the navigation menu when the launch intent asks for the app settings.
     */
    public void checkOpenSettingsExtra() {
        // The flag stays true once it is set. checkLocationAndInit calls this before
        // scheduleAdCheck, so a launch that opens settings also skips the pro prompt.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openSettingsRequested = true;
        }
        // The 250 ms delay gives the drawer time to be ready before openNavigationMenu toggles it.
        new Handler().postDelayed(this::openAppSettingsIfNeeded, 250);
    }

    private void openAppSettingsIfNeeded() {
        if (openSettingsRequested) {
            openNavigationMenu();
        }
    }

    /**
     * The extra is removed after the settings screen is started, so reading the same launch intent
     * again does not open it a second time.
     */
    public void openWidgetSettingsIfNeeded() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
            startActivity(new Intent(getContext(), AppWidgetSettingActivity.class));
            getIntent().removeExtra("OPEN_WIDGET_SETTINGS");
        }
    }

    public void showInterstitialOrExit() {
        //Logic: When show dialog OPA, show dialog Exit app after close OPA
        if (opaAd != null && opaAd.isLoaded() && !adShownRecently) {
            showAdAfterClick = true;
            opaAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Counts how many times the user cancelled the overlay-permission dialog for weather news. The
     * count is persisted across launches.
     */
    private void incrementOverlayCancelCount() {
        SharedPreference.setInt(this, "com.ixdelor.weatherCOUNT_CANCEL_OVERLAY_PERMISSION",
                SharedPreference.getInt(this, "com.ixdelor.weatherCOUNT_CANCEL_OVERLAY_PERMISSION", 0) + 1);
    }

    /**
     * After two cancellations the prompt is skipped. For example, cancelling twice stores 2, and
     * the next call to showNewsPermissionDialog(true) turns weather news off instead of asking
     * again.
     */
    private boolean shouldSkipOverlayPrompt() {
        return SharedPreference.getInt(this, "com.ixdelor.weatherCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    /**
     * Returns at once when weather news is off, overlay drawing is already allowed, or the dialog
     * is already showing. Passing false for checkCount bypasses the cancellation limit, so callers
     * can still prompt after two cancellations.
     */
    public void showNewsPermissionDialog(boolean checkCount) {
        if (!WeatherNewsHelper.isWeatherNewsEnabled(getContext()) || WeatherUtils.canDrawOverlays(this)) return;
        if (newsPermissionDialog != null && newsPermissionDialog.isShowing()) return;
        if (shouldSkipOverlayPrompt() && checkCount) {
            WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
            return;
        }
        //when code here mean isn't enable overlay permission

        newsPermissionDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_today_weather_news)
                .content(R.string.lbl_description_today_weather_news_permission)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> onNewsPermissionDenied(dialog, which))
                .positiveText(R.string.lbl_grant)
                .onPositive((dialog, which) -> onNewsPermissionGranted(dialog, which))
                .build();
        newsPermissionDialog.show();
    }

    /**
     * Only the Cancel button counts. Dismissing the dialog another way does not increase the
     * count.
     */
    private void onNewsPermissionDenied(MaterialDialog dialog, DialogAction which) {
        incrementOverlayCancelCount();
    }

    private void onNewsPermissionGranted(MaterialDialog dialog, DialogAction which) {
        RuntimePermissions.requestOverlayPermission(MainActivity.this);
    }

    /**
     * Delayed 3 seconds so the cleanup runs after the first screen work.
     */
    private void scheduleClearOldHourlyWeather() {
        new Handler().postDelayed(this::clearOldHourlyWeather, 3000);
    }

    private void clearOldHourlyWeather() {
        ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getContext());
    }

    /**
     * The low-accuracy warning is only advisory. The service starts either way, and the method
     * returns true on every path.
     */
    public boolean startLocationService() {
        // GPS is on but the location mode is not high accuracy
        if (!isLocationEnabled() && isGpsProviderEnabled()) {
            showGpsLowAccuracyDialog();
        }
        startService(new Intent(this, LocationService.class));
        return true;
    }

    /**
     * From KitKat on this reads the location mode and returns true only for high-accuracy mode; if
     * the setting cannot be read, the mode stays OFF and the result is false. Before KitKat, any
     * non-empty list of allowed providers counts as enabled.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // For example, device-only mode has the GPS provider on but is not high accuracy, so
            // this returns false and startLocationService shows the low-accuracy dialog.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            String locationProviders = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    private void showGpsLowAccuracyDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> onGpsLowAccuracyCancelled(dialog, which))
                .positiveText(R.string.settings)
                .onPositive((dialog, which) -> onGpsSettingsOpened(dialog, which))
                .build()
                .show();
    }

    /**
     * Cancelling drops the pending page jump and the detecting progress dialog, so the user is not
     * left waiting for a result they declined to improve.
     */
    private void onGpsLowAccuracyCancelled(MaterialDialog dialog, DialogAction which) {
        pendingLocationDetect = false;
        dismissProgressDialog();
    }

    /**
     * Request code 116 is handled in onActivityResult, which starts the service if GPS is now on
     * and falls back to the IP lookup otherwise.
     */
    private void onGpsSettingsOpened(MaterialDialog dialog, DialogAction which) {
        startActivityForResult(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                116);
    }

    /**
     * EventBus delivers events on the main thread, so the views can be changed directly. Events
     * other than the three listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.DARK_BACKGROUND_ENABLE) {
            updateDarkBackground();
        } else if (event == Event.OPEN_NAV_MENU) {
            openNavigationMenu();
        } else if (event == Event.CHECK_AUTO_START_MANAGER) {
            updateAutoStartWarning();
        }
    }

    @Override
    protected void onResume() {
        // markReady lets the splash timer treat the open-app ad as showable. The refresh below
        // reloads the visible page, which the user may have left on another screen.
        super.onResume();
        stopped = false;
        BaseApplication.markReady();
        updateLockIcon();

        //update views
        refreshViews();
        if (pagerAdapter != null) {
            pagerAdapter.refreshFragment(pager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the app as not ready, so a splash tick while paused does not end the splash by
        // showing the ad.
        BaseApplication.markNotReady();
    }

    @Override
    protected void onStop() {
        // stopped is set before super.onStop so that any refresh triggered during the stop already
        // skips ad updates.
        stopped = true;
        WeatherUtils.setKeyboardVisible(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        active = false;
        // The timer is built in onCreate through startSplashTimer. Cancelling it keeps a pending
        // tick or onFinish from running after teardown.
        countDownTimer.cancel();
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        EventBus.getDefault().unregister(this);

        BaseApplication.mainActivityCreated = false;
        super.onDestroy();
    }

    /**
     * Pro builds and launches that open settings skip the pro-version prompt. Otherwise the prompt
     * check runs after 500 ms.
     */
    private void scheduleAdCheck() {
        if (BuildFlags.proVersion || openSettingsRequested) return;
        new Handler().postDelayed(this::showProVersionPrompt, 500);
    }

    /**
     * Counts each check unless the user chose OK or No thanks before. The dialog appears on the
     * 3rd check, after which the counter jumps to 5, so the next showings come at stored values
     * 10, 15, 20 and so on. Choosing Later leaves the prompt enabled.
     */
    private void showProVersionPrompt() {
        if (!SharedPreference.getBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
            int counter = SharedPreference.getInt(getContext(), "GET_PRO_APP_VERSION", 0) + 1;
            SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", counter);
            if (counter > 0 && (counter == 3 || counter % 5 == 0)) {
                if (counter == 3) SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", 5);
                showProVersionDialog();
            }
        }
    }

    /**
     * When the locale receiver has flagged a change, this relaunches MainActivity in a cleared new
     * task and finishes the current instance, so the screen is rebuilt with the new language
     * resources.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (restartRequested) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
    // endregion

    // region Receivers
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // add call api for ip if has intent has extras and key DETECT_LOCATION
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
                detectLocationByIp(true);
            } else {
                //update pageview
                dismissProgressDialog();
                List<Address> savedAddresses = ApplicationModules.getAddressList(context);
                addressList.clear();
                addressList.addAll(savedAddresses);
                ensureAdEntry(addressList);
                if (pagerAdapter == null) setupPager();
                else pagerAdapter.notifyDataSetChanged();
                // Item 1 is the page that selectAddressByName uses for the first list entry. At
                // least two entries means there is a real address besides the ad entry.
                if (pager != null && addressList.size() >= 2 && pendingLocationDetect) {
                    pager.setCurrentItem(1);
                    pendingLocationDetect = false;
                }
                // Page 1 is reloaded explicitly, because notifyDataSetChanged does not fetch new
                // weather for a page that is already showing.
                if (pager.getCurrentItem() == 1) {
                    pagerAdapter.loadPage(1);
                }
                // The title names the shown page's place, which the reloaded list may have renamed.
                setTitle(addressList.get(pagerAdapter.getLocationIndex(pager.getCurrentItem())).getFormatted_address());
            }
        }
    };
    /**
     * Only raises a flag here. The relaunch happens in onRestoreInstanceState.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartRequested = true;
        }
    };
    /**
     * When the connection returns, this closes the network dialog. It then runs an IP lookup if
     * current location is on but nothing is stored for it yet; otherwise it reloads the visible
     * page. When the connection is lost, it removes the progress dialog and shows a toast. Any
     * exception is swallowed so a broadcast cannot crash the screen.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetworkEnabled = false;
            try {
                isNetworkEnabled = WeatherUtils.isNetworkAvailable(MainActivity.this);
            } catch (Exception ignored) {
            }

            try {
                if (isNetworkEnabled) {
                    //close network dialog
                    if (networkDialog != null && networkDialog.isShowing())
                        networkDialog.dismiss();

                    boolean hasCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    Address address = ApplicationModules.getCurrentAddress(getContext());
                    if (address == null && hasCurrentLocation) {
                        detectLocationByIp(true);
                    } else {
                        if (pagerAdapter != null) {
                            pagerAdapter.loadPage(pager.getCurrentItem());
                        }
                    }

                } else {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), getContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Brings the home lock icon in line with the KEY_LOCK_SCREEN preference after the unlock
     * broadcast, and calls the drawer's onResume so its lock switch matches too.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockIcon.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationDrawer != null) {
                navigationDrawer.onResume();
            }
        }
    };
    /**
     * ACTION_TIME_TICK arrives once a minute while the receiver is registered, and each tick is
     * passed on to AdConfig.timeTickListener.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AdConfig.timeTickListener.onTimeTick();
        }
    };
    // endregion

    // region View loading
    private void loadBannerAds() {
        if (BuildFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(getContext())) {
                loadBannerAd(getString(R.string.banner_id));
                loadBannerPageAd(getString(R.string.banner_medium_ad_page));
                loadBannerDialogAd(getString(R.string.banner_medium_ad_dialog));
            }
        }
    }

    private void loadBannerAd(String adsId) {
        if (BuildFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(getContext())) {
                // The view is stored statically in AdConfig so the pages can place it.
                // refreshViews after a successful load tells the adapter and fragments to update
                // their banners.
                AdConfig.bannerAdView = AdHelper.createBannerAd(getContext(), adsId, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        AdConfig.bannerAdView.setVisibility(View.GONE);
                        DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + bannerRetryCount + "\n---");
                        // Same two-step retry as the open-app ad. The failed view is detached from
                        // its parent before AdConfig.bannerAdView is replaced, so the old view
                        // is not left in a layout. The count resets on success or after the second
                        // retry fails.
                        if (bannerRetryCount < 2) {
                            if (AdConfig.bannerAdView != null && AdConfig.bannerAdView.getParent() != null) {
                                ((ViewGroup) AdConfig.bannerAdView.getParent()).removeView(AdConfig.bannerAdView);
                            }
                            bannerRetryCount++;
                            if (bannerRetryCount == 1) {
                                loadBannerAd(getString(R.string.banner_id_retry_1));
                            } else if (bannerRetryCount == 2) {
                                loadBannerAd(getString(R.string.banner_id_retry_2));
                            }
                        } else {
                            bannerRetryCount = 0;
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Showing the view and refreshing on load lets a page that was built
                        // before the ad arrived pick it up now.
                        AdConfig.bannerAdView.setVisibility(View.VISIBLE);
                        bannerRetryCount = 0;
                        refreshViews();
                    }
                });
            }
        }
    }

    private void loadBannerPageAd(String adsId) {
        if (BuildFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(getContext())) {
                //Banner ads but in mode MEDIUM
                AdConfig.bannerAdViewPage = AdHelper.createMediumRectangleAd(getContext(), adsId, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (AdConfig.bannerAdViewPage != null) {
                            AdConfig.bannerAdViewPage.setVisibility(View.GONE);
                        }
                        DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsPage: " + bannerPageRetryCount + "\n---");
                        // For example, a first failure raises the count from 0 to 1 and loads the
                        // retry 1 id, and a second failure loads the retry 2 id. A third failure
                        // finds the count at 2, resets it to 0 and stops retrying.
                        if (bannerPageRetryCount < 2) {
                            if (AdConfig.bannerAdViewPage != null && AdConfig.bannerAdViewPage.getParent() != null) {
                                ((ViewGroup) AdConfig.bannerAdViewPage.getParent()).removeView(AdConfig.bannerAdViewPage);
                            }
                            bannerPageRetryCount++;
                            if (bannerPageRetryCount == 1) {
                                loadBannerPageAd(getString(R.string.banner_medium_ad_page_retry_1));
                            } else if (bannerPageRetryCount == 2) {
                                loadBannerPageAd(getString(R.string.banner_medium_ad_page_retry_2));
                            }
                        } else {
                            bannerPageRetryCount = 0;
                        }

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        bannerPageRetryCount = 0;
                        if (AdConfig.bannerAdViewPage != null) {
                            AdConfig.bannerAdViewPage.setVisibility(View.VISIBLE);
                            refreshViews();
                        }
                    }
                });
            }
        }
    }

    private void loadBannerDialogAd(String adsId) {
        if (BuildFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(getContext())) {
                // The quit-dialog banner is only prepared here. showExitDialog places
                // AdConfig.bannerAdViewDialog into its container when the exit dialog opens.
                AdConfig.bannerAdViewDialog = AdHelper.createMediumRectangleAd(getContext(), adsId, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (AdConfig.bannerAdViewDialog != null) {
                            AdConfig.bannerAdViewDialog.setVisibility(View.GONE);
                        }
                        DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerDialogQuitApp: " + dialogBannerRetryCount + "\n---");
                        if (dialogBannerRetryCount < 2) {
                            if (AdConfig.bannerAdViewDialog != null && AdConfig.bannerAdViewDialog.getParent() != null) {
                                ((ViewGroup) AdConfig.bannerAdViewDialog.getParent()).removeView(AdConfig.bannerAdViewDialog);
                            }
                            dialogBannerRetryCount++;
                            if (dialogBannerRetryCount == 1) {
                                loadBannerDialogAd(getString(R.string.banner_medium_ad_dialog_retry_1));
                            } else if (dialogBannerRetryCount == 2) {
                                loadBannerDialogAd(getString(R.string.banner_medium_ad_dialog_retry_2));
                            }
                        } else {
                            dialogBannerRetryCount = 0;
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        dialogBannerRetryCount = 0;
                        if (AdConfig.bannerAdViewDialog != null) {
                            AdConfig.bannerAdViewDialog.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Loading is gated by canShowAdsOPA; onAdClosed records each show time through
     * saveTimeShowAdsOPA. This ad serves both the splash hand-off and the back and exit path.
     */
    private void loadOpaAd(String adsId) {
        if (PreferenceHelper.canShowAdsOPA(getContext())) {
            if (BuildFlags.adsEnabled) {
                if (UtilsLib.isNetworkConnect(getContext())) {
                    opaAd = AdHelper.createInterstitialAd(getContext(), adsId, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialOPA: " + opaRetryCount + "\n---");
                            // After the third failure opaAd is set to null, so the splash tick no
                            // longer waits for it and the splash ends at the minimum delay.
                            if (opaRetryCount < 2) {
                                opaRetryCount++;
                                if (opaRetryCount == 1) {
                                    loadOpaAd(getString(R.string.interstitial_open_app_retry_1));
                                } else if (opaRetryCount == 2) {
                                    loadOpaAd(getString(R.string.interstitial_open_app_retry_2));
                                }
                            } else {
                                opaAd = null;
                                opaRetryCount = 0;
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            PreferenceHelper.saveTimeShowAdsOPA(getContext(), System.currentTimeMillis());
                            // When the ad was shown from the back button, closing it continues to
                            // the exit dialog.
                            if (showAdAfterClick) {
                                showAdAfterClick = false;
                                showExitDialog();
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            // For the splash hand-off, opening the ad replaces the loading overlay
                            // and starts the delayed startup checks.
                            if (loadingAdPending) {
                                loadingAdPending = false;
                                mProgressLoading.setVisibility(View.GONE);
                                postLoadCheck();
                            }
                        }
                    });
                }
            }
        } else {
            DebugLog.loge("RETURN when previous show OPA less than 3 minutes");
        }
    }

    /**
     * The pager's ads are updated only while the activity is visible. Each detail fragment that is
     * still referenced updates its own banners.
     */
    private void refreshViews() {
        if (pagerAdapter != null && pager != null && !stopped) {
            pagerAdapter.updateAds(pager.getCurrentItem());
        }

        if (dailyFragment != null) {
            dailyFragment.updateBanner();
        }


        if (hourlyFragment != null) {
            hourlyFragment.updateBanner();
        }


        if (hourlyForecastFragment != null) {
            hourlyForecastFragment.updateBanners();
        }
    }

    /**
     * If the activity is running and the ad is loaded, the ad is shown and postLoadCheck waits for
     * onAdOpened. Otherwise the checks are scheduled now and the overlay is hidden. The splash
     * view is hidden in both cases.
     */
    private void onSplashFinished() {
        if (!stopped && opaAd != null && opaAd.isLoaded()) {
            loadingAdPending = true;
            opaAd.show();
        } else {
            postLoadCheck();
            mProgressLoading.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.GONE);
    }

    /**
     * Ticks every 100 ms for 2000 ms in a pro build or 7000 ms otherwise. onFinish ends the splash
     * if no tick ended it before.
     */
    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        long start = splashDelayMillis + (BuildFlags.proVersion ? 0 : 5000);

        countDownTimer = new CountDownTimer(start, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Keep waiting for the shortest splash time, and while the open-app ad exists but
                // is not ready to be shown yet
                if (start - millisUntilFinished < splashDelayMillis
                        || opaAd != null && !(opaAd.isLoaded() && BaseApplication.isReady())) {
                    // For example, at 2500 ms elapsed with the ad still loading, the splash
                    // picture is hidden but the loading overlay stays. If the ad becomes loaded
                    // and the app is ready at 3000 ms, that tick ends the splash. With opaAd null,
                    // the first tick after 2000 ms ends it.
                    if (start - millisUntilFinished >= splashDelayMillis) {
                        splashView.setVisibility(View.GONE);
                    }
                    return;
                }
                // Cancelling before finishing stops onFinish from calling onSplashFinished a
                // second time.
                countDownTimer.cancel();
                onSplashFinished();
            }

            @Override
            public void onFinish() {
                onSplashFinished();
            }
        };
        countDownTimer.start();
    }

    /**
     * Checks only the GPS provider. Network-based location does not count here.
     */
    public boolean isGpsProviderEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * The dialog cannot be dismissed without a choice. Settings opens the location screen with
     * code 116, and Cancel falls back to an IP lookup or the location service.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings,
                (dialog, id) -> onOpenLocationSettingsClicked(dialog, id));
        builder.setNegativeButton(R.string.button_cancel,
                (dialog, id) -> onLocationSettingsCancelClicked(dialog, id));
        builder.setCancelable(false);
        builder.show();
    }

    private void onOpenLocationSettingsClicked(DialogInterface dialog, int id) {
        dialog.dismiss();
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                116);
    }

    /**
     * With a pending jump from the location icon, the IP lookup is the fallback. Otherwise the
     * service is started with whatever providers are on.
     */
    private void onLocationSettingsCancelClicked(DialogInterface dialog, int id) {
        if (pendingLocationDetect) {
            detectLocationByIp(true);
        } else {
            startLocationService();
        }
        dialog.dismiss();
    }

    /**
     * Code 1004 handles location: when granted, the service starts if GPS is on, otherwise the
     * one-time GPS prompt is shown and marked as done; when denied, the pending jump is dropped
     * and the IP lookup is used. An empty result array, as when the request is interrupted, counts
     * as denied.
     */
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        switch (code) {
            case 1004: {
                boolean granted = (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED);
                if (granted) {
                    if (isGpsProviderEnabled()) {
                        startLocationService();
                    } else {
                        showGpsSettingsDialog();
                        firstSettings = false;
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    }
                } else {
                    pendingLocationDetect = false;
                    detectLocationByIp(true);
                }
                break;
            }

            case 1010: {
                int result = PackageManager.PERMISSION_DENIED;
                if (results.length > 0) {
                    result = results[0];
                }
                // A denied phone-state request shows a toast only while the system still allows a
                // rationale, so there is no toast after "don't ask again".
                if (result != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns false while a connection is active. Otherwise it opens the Wi-Fi settings with code
     * 115 and returns true; onActivityResult then checks the network again.
     */
    public boolean openWifiSettingsIfOffline() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) return false;
        startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 115);
        return true;
    }

    /**
     * Brings the lock-screen service in line with the stored preference on each startup check.
     */
    private void updateLockScreenService() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    private void startLockScreenService() {
        startService(new Intent(this, ServiceLockScreen.class));
    }

    private void stopLockScreenService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    /**
     * Exceptions are only logged, so a failed initialisation does not stop the banner loads and
     * the service start that follow.
     */
    private void initLibrary() {
        try {
            LibInitializer.init(this);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Dismisses any earlier dialog first, so at most one progress dialog is showing. The dialog
     * can be cancelled by back or by tapping outside.
     */
    private void showProgressDialog(String message) {
        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called from initViews before the pager exists. It only fills the list; restoreWidgetLocation
     * builds the pager later. The IP lookup runs only when a network is available, current
     * location is on, and the stored current address is missing or has no geometry.
     */
    private void loadAddressesAndLocation() {
        //load addressList
        List<Address> listAddressInDb = ApplicationModules.getAddressList(getContext());
        addressList.clear();
        addressList.addAll(listAddressInDb);
        ensureAdEntry(addressList);

        hasCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        //detect location if necessary
        if (WeatherUtils.isNetworkAvailable(this) && hasCurrentLocation) {
            Address address = ApplicationModules.getCurrentAddress(getContext());
            if (address == null || address.getGeometry() == null) {
                detectLocationByIp(true);
            }
        } else if (!WeatherUtils.isNetworkAvailable(this)) {
            showNetworkSettingsDialog();
        }
    }

    /**
     * Returns early while a lookup is in progress, so the receiver, dialogs and results that all
     * call this do not start a second request. onSuccess and onError act on answers of type
     * CURRENT_LOCATION_IP.
     */
    private void detectLocationByIp(boolean needShowProgress) {
        //detect ip
        if (locationDetector.isFetchingLocation()) {
            return;
        }
        if (WeatherUtils.isNetworkAvailable(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            DebugLog.loge("requestLocationIP");
            if (needShowProgress)
                showProgressDialog(getString(R.string.alert_detecting_data));
            locationDetector.detectLocation(getContext());
        }
    }

    /**
     * Kept in a field so the network receiver and result 115 can close it once connectivity is
     * back.
     */
    AlertDialog networkDialog;

    /**
     * The dialog cannot be dismissed without a choice. Settings opens Wi-Fi settings only if the
     * device is still offline, and Cancel drops any pending jump to the current location.
     */
    private void showNetworkSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                pendingLocationDetect = false;
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }


    /**
     * Each call creates a new adapter over the shared list. The indicator radius is 5 dp converted
     * to pixels, for example 15 px at density 3. ensureAdEntry leaves at least one entry, so index
     * 0 exists. With only the ad entry present, page 0 is loaded explicitly. Exceptions are
     * swallowed, leaving the previous adapter in place.
     */
    private void setupPager() {
        try {
            pagerAdapter = new ForecastPagerAdapter(getSupportFragmentManager(), addressList);
            pager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(pager);

            final float density = getResources().getDisplayMetrics().density;
            pageIndicator.setRadius(5 * density);
            pageChangeListener = new PageChangeListener(pager, pagerAdapter, addressList);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            if (addressList.size() >= 2) {
                pager.setCurrentItem(1);
            }
            setTitle(addressList.get(0).getFormatted_address());
            if (addressList.size() == 1) {
                pagerAdapter.loadPage(0);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * The match ignores case and the first match wins. Address i is shown on pager item i + 1. A
     * null name matches nothing, so a widget launch without the location extra leaves the page
     * unchanged.
     */
    private void selectAddressByName(String name) {
        if (pager == null) return;
        for (int i = 0; i < addressList.size(); ++i) {
            if (addressList.get(i).getFormatted_address().equalsIgnoreCase(name)) {
                pager.setCurrentItem(i + 1);
                break;
            }
        }
    }

    private PageChangeListener pageChangeListener;

    private void initViews() {
        boolean hasCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Runs before any view is looked up. It may open the network dialog or an IP lookup, but
        // it does not touch the pager.
        loadAddressesAndLocation();
        pager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);
        splashView = findViewById(R.id.rl_splash);
        locationLayout = findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View drawerView = findViewById(R.id.navigation_drawer);
        optionHomeLayout = findViewById(R.id.rl_option_home);
        titleToolbarLayout = findViewById(R.id.llTitleToolbar);
        homeBackground = findViewById(R.id.ivHome);
        locationIcon = findViewById(R.id.ivLocation);
        giftIcon = findViewById(R.id.iv_gift_home);
        lockIcon = findViewById(R.id.iv_lock_home);
        lockHomeLayout = findViewById(R.id.ll_lock_home);
        lockHomeText = findViewById(R.id.tv_lock_home);
        // set a Toolbar to replace the ActionBar.
        toolbar = findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = toolbar.findViewById(R.id.tvTitle);
        // The placeholder title stays until setupPager sets the first address.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);
        giftIcon.setVisibility(View.GONE);
        ivWarningAutoStartManager.setVisibility(View.GONE);

        // The drawer fragment is declared in the layout, so findFragmentById returns it after
        // setContentView. The activity becomes its settings listener for lock changes.
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setSettingsListener(this);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        assert drawerView != null;
        // The drawer takes 80 percent of the screen width, for example 864 px on a 1080 px wide
        // display.
        drawerView.getLayoutParams().width = displayWidth * 8 / 10;

        if (hasCurrentLocation) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.VISIBLE);
        navigationDrawer.setUpDrawer(R.id.navigation_drawer, drawerLayout, toolbar);
        this.setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The pager stops taking clicks while the drawer is open, so taps on the drawer do not
        // reach the pages underneath.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View view) {
                pager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View view) {
                pager.setClickable(true);
            }
        });
        toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));
        titleToolbarLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Taps on the title do nothing while the drawer is open. Offline, the network
                // dialog is shown instead of the location screen.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) return;
                if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    // The drawer stays locked closed while the location screen is open.
                    // onActivityResult unlocks it again.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkSettingsDialog();
                }
            }
        });

        assert locationLayout != null;

        locationIcon.setOnClickListener(view -> onLocationIconClicked(view));

        giftIcon.setOnClickListener(view -> onGiftClicked(view));
        lockHomeLayout.setOnClickListener(view -> onLockHomeClicked(view));

        updateLockIcon();
        updateDarkBackground();

        // After 100 ms the pager is built from the list loaded above, and a widget launch selects
        // its page.
        new Handler().postDelayed(this::restoreWidgetLocation, 100);
    }

    private void onNavigationClicked(View view) {
        openNavigationMenu();
    }

    /**
     * Clears hasWidget so the next onSuccess does not jump back to the widget's page, and sets the
     * pending jump to the current location. Then it checks network, permission and GPS in that
     * order, showing the progress dialog only when the service is about to start.
     */
    private void onLocationIconClicked(View view) {
        hasWidget = false;
        pendingLocationDetect = true;
        if (WeatherUtils.isNetworkAvailable(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (isGpsProviderEnabled()) {
                    showProgressDialog(getString(R.string.alert_detecting_data));
                    startLocationService();
                } else {
                    showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        } else {
            showNetworkSettingsDialog();
        }
    }

    private void onGiftClicked(View view) {
        if (WeatherUtils.isNetworkAvailable(getContext())) {
            showInterstitialAd();
        } else {
            openWifiSettingsIfOffline();
        }
    }

    /**
     * Reads the stored state on every tap. Turning the lock on needs overlay permission: with
     * permission it is enabled at once, otherwise the permission is requested. The 1102 branch of
     * onActivityResult runs the same enabling steps once overlay drawing is allowed. Turning it
     * off always asks for confirmation first.
     */
    private void onLockHomeClicked(View view) {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        //if this value is false mean change from off to on
        AdConfig.lockScreenFlag = false;
        if (!lockScreenEnabled) {
            //enable lock screen: check permission
            if (WeatherUtils.canDrawOverlays(this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                lockHomeListener.onLockSettingChanged(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
                //if auto start manager is enable then show option auto start manager on nav menu
                updateAutoStartWarning();
            } else {
                //request permission
                WeatherUtils.requestOverlayPermission(this);
            }
        } else {
            //disable lock screen
            showTurnOffLockDialog();
        }
    }

    /**
     * Builds the pager first so that selectAddressByName has a pager to move.
     */
    private void restoreWidgetLocation() {
        //update page view
        setupPager();
        if (hasWidget) {
            widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
            selectAddressByName(widgetLocation);
        }
    }

    /**
     * Shows the dark overlay when KEY_DARK_BACKGROUND_ENABLE is set. It is called from initViews
     * and for the DARK_BACKGROUND_ENABLE event.
     */
    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    public TextView getLockHomeText() {
        return lockHomeText;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the same back handling as the back button.
        onBackAction();
        return super.onSupportNavigateUp();
    }

    /**
     * The dialog cannot be dismissed without a choice. Keep has an empty handler, so it only
     * closes the dialog.
     */
    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), (dialog, id) -> onTurnOffLockScreen(dialog, id));
        builder.setNegativeButton(getString(R.string.txt_keep), (dialog, id) -> onKeepLockScreen(dialog, id));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Saves the preference first, so the listener and the auto-start check that follow both see
     * the lock as off.
     */
    private void onTurnOffLockScreen(DialogInterface dialog, int id) {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
        lockIcon.setImageResource(R.drawable.ic_unlock_home);
        lockHomeListener.onLockSettingChanged(false, "LOCK_HOME");
        stopLockScreenService();
        updateAutoStartWarning();
    }

    /**
     * Also refreshes the lockScreenEnabled field that onLockHomeClicked uses.
     */
    private void updateLockIcon() {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        if (lockScreenEnabled) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    // region Progress and location errors
    private void dismissProgressDialog() {
        // The reference is dropped after dismissal, so the next showProgressDialog creates a new
        // dialog.
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fallback after a failed IP lookup with no usable stored address. It builds the pager
     * from Preference's saved list, or from the ad entry alone when that list is null.
     */
    private void loadSavedAddresses() {
        try {
            dismissProgressDialog();
            addressList.clear();
            if (Preference.getAddressList(this) != null) {
                addressList.addAll(Preference.getAddressList(this));
            }
            ensureAdEntry(addressList);
            setupPager();

        } catch (Exception ex) {
        }
    }

    /**
     * Shows the drawer's rate option, enables the pager fragments, and makes back skip the library
     * exit ads.
     */
    public void showLocationError() {
        hasLocationError = true;
        if (navigationDrawer != null) navigationDrawer.setRateVisibility(true);
        if (pagerAdapter != null) pagerAdapter.setFragmentsEnabled(true);
    }
    // endregion

    // region Request events
    @Override
    public void onRequestError(VolleyError error) {
        super.onRequestError(error);
        showLocationError();
        dismissProgressDialog();
    }

    /**
     * Acts only on IP lookups while the activity is alive. If a stored address with geometry
     * exists, that address stays on screen quietly; otherwise the saved list is shown and the
     * error message appears as a toast.
     */
    @Override
    public void onError(RequestType type, int code, String message) {
        super.onError(type, code, message);
        if (type.equals(RequestType.CURRENT_LOCATION_IP) && active) {
            showLocationError();
            dismissProgressDialog();
            Address oldAddress = (Address) PreferenceHelper.getObjectSPR(
                    "KEY_OBJECT_ADDRESS", new com.google.gson.reflect.TypeToken<Address>() { }.getType(), getContext());

            if (oldAddress == null || oldAddress.getGeometry() == null) {
                loadSavedAddresses();
                UtilsLib.showToast(this, message);
            }
        }
    }

    /**
     * Accepts only a response containing "country_code". It then fills or creates the current
     * address as "city,country" with the returned coordinates and stores it under
     * KEY_OBJECT_ADDRESS. After that it reloads the list and pager the same way locationReceiver
     * does, reselects the widget page if needed, and updates the stored country. Any other
     * response, or any exception, becomes a location error.
     */
    @Override
    public void onSuccess(RequestType type, String response, String addressId) {
        super.onSuccess(type, response, addressId);
        try {
            if (type.equals(RequestType.CURRENT_LOCATION_IP) && active && response.contains("country_code")) {
                locationIcon.setVisibility(View.VISIBLE);
                LocationNetwork locationNetwork = parseLocationNetwork(response);
                Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
                if (currentAddress == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }
                // If parsing failed and locationNetwork is null, this block throws and the catch
                // keeps the existing name, or uses the current-location label when there is none.
                try {
                    currentAddress.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                    currentAddress.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                } catch (Exception exception) {
                    if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) {
                        currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                    }
                }
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getContext());
                // The ongoing notification is relaunched only when the list's first entry is a
                // real address and not the ad entry.
                if (WeatherUtils.isOngoingNotificationEnabled(getContext())) {
                    if (!WeatherUtils.isEmpty(addressList) && !addressList.get(0).isAdView())
                        OngoingNotificationService.launch(getContext(), new Intent());
                }

                //update pageview
                addressList.clear();
                addressList.addAll(ApplicationModules.getAddressList(getContext()));
                ensureAdEntry(addressList);

                dismissProgressDialog();

                if (pagerAdapter == null) setupPager();
                else pagerAdapter.notifyDataSetChanged();
                if (pager != null && addressList.size() >= 2 && pendingLocationDetect) {
                    pendingLocationDetect = false;
                    pager.setCurrentItem(1);
                }
                if (pager.getCurrentItem() == 1) {
                    pagerAdapter.loadPage(1);
                }
                // The title comes from the page now showing, which the pending jump may just have
                // changed.
                setTitle(addressList.get(pagerAdapter.getLocationIndex(pager.getCurrentItem())).getFormatted_address());

                if (hasWidget)
                    selectAddressByName(widgetLocation);

                LocationDataHelper.updateCountry(this, locationNetwork.getCountry());
            } else {
                showLocationError();
            }
        } catch (Exception ignored) {
            showLocationError();
        }
    }

    /**
     * Parses in two steps, first to a JsonElement and then to LocationNetwork. Malformed JSON is
     * logged and returns null.
     */
    private LocationNetwork parseLocationNetwork(String resp) {
        try {
            Gson gson = new Gson();
            com.google.gson.JsonElement element = gson.fromJson(resp, com.google.gson.JsonElement.class);
            return gson.fromJson(element, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    // endregion

    public void showFragment(Fragment fragment, boolean needNext) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            if (needNext) fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Counts returns from fragments for maybeShowAd.
     */
    private int showCount = 0;

    /**
     * Shows the ad on counts 0, 3, 6 and so on, if it is loaded. For example, of seven returns
     * from fragments, the 1st, 4th and 7th try the ad. The count grows whether or not the ad was
     * shown.
     */
    private void maybeShowAd() {
        if (BuildFlags.adsEnabled) {
            if ((showCount == 0 || showCount % 3 == 0) && opaAd != null && opaAd.isLoaded()) {
                opaAd.show();
                adShownRecently = true;
            }
            showCount++;
        }
    }

    // region Drawer features
    @Override
    public synchronized void onBackAction() {
        handleBackPressed();
    }

    /**
     * Checked in this order: the loading overlay blocks back during the splash; a back-stack entry
     * is popped and the home views restored; an open drawer is closed; otherwise the app exits.
     */
    public void handleBackPressed() {
        try {
            if (mProgressLoading != null && mProgressLoading.getVisibility() == View.VISIBLE)
                return;
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                try {
                    // null the fragments
                    dailyFragment = null;
                    hourlyFragment = null;
                    hourlyForecastFragment = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                maybeShowAd();

                WeatherUtils.setKeyboardVisible(this, false);

                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                setBackgroundState(false);
                setTitle(titleString);
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                updateActionBarState();
                optionHomeLayout.setVisibility(View.VISIBLE);
                setLocationClickableFlag(false);
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else if (hasLocationError || !AppLib.showExitAds(this, 1, AdConfig.exitAdsData, getString(R.string.app_name))) {
                // No exit ads were shown by the library: handle the exit here
                if (!getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE)
                        .getBoolean("EXIT_APP_SEL", false)) {
                    showInterstitialOrExit();
                } else {
                    finish();
                }
            } else {
                // The library showed its exit ads, so the activity polls until the library allows
                // it to finish.
                scheduleExit();
            }
            refreshViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void scheduleExit() {
        handler.postDelayed(exitCheckRunnable, 100);
    }

    /**
     * Re-enables the title and shows the location icon only while current location is turned on.
     */
    private void updateActionBarState() {
        titleToolbarLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationIcon.setEnabled(true);
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    public void showProVersionDialog() {
        if (proVersionDialog != null) {
            return;
        }
        // Later only closes the dialog. OK and No thanks both disable future prompts, and OK also
        // opens the pro page.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive((dialog, which) -> onGetProConfirmed(dialog, which))
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral((dialog, which) -> onGetProDeclined(dialog, which));

        //store dialog to avoid multiple calls in rare cases
        try {
            proVersionDialog = builder.build();
            proVersionDialog.show();
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    private void onGetProConfirmed(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        AppStoreLinks.openForecastProPage(getContext());
    }

    private void onGetProDeclined(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }

    /**
     * The quit-dialog banner loaded by loadBannerDialogAd is placed into the dialog's container.
     * The "never show again" box saves its state on every toggle, before Yes or No is pressed.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        LayoutInflater inflater = getLayoutInflater();
        View alertDialogView = inflater.inflate(R.layout.dialog_exit_app_2, null);
        RelativeLayout llAdsContainerExit = alertDialogView.findViewById(R.id.ll_ads_container_exit);
        AdHelper.showBannerInContainer(llAdsContainerExit, AdConfig.bannerAdViewDialog);
        ((CheckBox) alertDialogView.findViewById(R.id.cb_never_show_again)).setOnCheckedChangeListener((buttonView, isChecked) ->
                onNeverShowAgainChanged(buttonView, isChecked));

        builder.setView(alertDialogView);
        builder.setPositiveButton(R.string.btn_yes, (dialog, id) ->
                onExitConfirmed(dialog, id));
        builder.setNegativeButton(R.string.btn_no, (dialog, id) ->
                onExitCancelled(dialog, id));

        exitDialog = builder.create();
        exitDialog.show();
    }

    private void onNeverShowAgainChanged(CompoundButton checkbox, boolean isChecked) {
        SharedPreferences.Editor editor = getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE).edit();
        editor.putBoolean("EXIT_APP_SEL", isChecked);
        editor.apply();
    }

    /**
     * The finish is delayed by 150 ms through scheduleExitFinish.
     */
    private void onExitConfirmed(DialogInterface dialog, int id) {
        exitDialog.dismiss();
        scheduleExitFinish();
    }

    private static void onExitCancelled(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(AdHelper.buildAdRequest(getContext()));
        }
    }

    private void scheduleExitFinish() {
        new Handler().postDelayed(this::finishActivity, 150);
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Offline with an empty saved list, this shows a toast instead of the menu. With a back-stack
     * entry it acts as back. Otherwise it toggles the drawer.
     */
    public void openNavigationMenu() {
        try {
            if (!WeatherUtils.isNetworkAvailable(this) && Preference.getAddressList(getContext()) != null
                    && Preference.getAddressList(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_LONG).show();
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                homeBackground.setBackgroundResource(backgroundResId);
                WeatherUtils.setKeyboardVisible(this, false);
                // popBackStack is asynchronous, so the count still includes the entry being
                // popped. More than one means another fragment remains, which gets a back icon;
                // otherwise the full home state is restored.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setBackgroundState(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateActionBarState();
                    setTitle(titleString);
                    setLocationClickableFlag(false);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                }

            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDrawerItemSelected(int position) {
        // Item 0 opens My locations, or the network dialog when offline. Item 1 goes to pager item
        // 1, the first address. Other positions are ignored.
        switch (position) {
            case 0:
                //my city
                //open location activity
                if (WeatherUtils.isNetworkAvailable(this)) {
                    Intent intent = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkSettingsDialog();
                }
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Same as drawer item 0 but without the network check. The drawer stays locked until result
     * 110 unlocks it.
     */
    public void openMyLocation() {
        Intent intent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The argument means locked, so true disables the clicks. setLocationClickable takes the
     * opposite sense.
     */
    public void setLocationClickableFlag(boolean locked) {
        if (locked) {
            locationLayout.setClickable(false);
            titleToolbarLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleToolbarLayout.setClickable(true);
        }
    }

    /**
     * Moves the first ad entry found to the end, or appends a new one when there is none. For
     * example, [Ad, A, B] becomes [A, B, Ad] and [] becomes [Ad]. The list is changed in place for
     * the adapter that shares it.
     */
    private void ensureAdEntry(ArrayList<Address> addressList) {
        try {
            Address adEntry = null;
            //find ad view entry
            if (addressList == null) addressList = new ArrayList<Address>();
            for (int i = 0; i < addressList.size(); ++i) {
                Address address = addressList.get(i);
                if (address.isAdView()) {
                    adEntry = address;
                    addressList.remove(i);
                    break;
                }
            }
            //move it to the bottom, or create it if missing
            if (adEntry != null) {
                addressList.add(adEntry);
            } else {
                addressList.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
    // endregion

    // region Page handling
    public void setLocationClickable(boolean isClickable) {
        locationLayout.setClickable(isClickable);
        titleToolbarLayout.setClickable(isClickable);
    }

    public void setNavigationIcon(Drawable ic) {
        toolbar.setNavigationIcon(ic);
    }

    /**
     * Every new title starts with an end ellipsis, and the marquee restarts 3 seconds later.
     */
    public void setTitle(String title) {
        titleText.setText(title);
        scrollTitleOnce();
        this.titleString = title;
    }

    public void scrollTitleOnce() {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        if (marqueeHandler == null) marqueeHandler = new Handler();
        // Removing the pending runnable first means rapid title changes restart the 3-second delay
        // instead of stacking several marquee switches.
        marqueeHandler.removeCallbacks(marqueeRunnable);
        marqueeHandler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * Hides the pager, the home options and the location icon, leaving only the given background.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setHomeBackgroundResource(int resId) {
        homeBackground.setBackgroundResource(resId);
        locationIcon.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }

    /**
     * Passing false restores the chosen background, or bg1 when none has been chosen (id 0).
     * Passing true shows the search background.
     */
    public void setBackgroundState(boolean searchBackground) {
        if (!searchBackground) {
            if (backgroundResId != 0) {
                homeBackground.setBackgroundResource(backgroundResId);
            } else {
                homeBackground.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeBackground.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * Keeps the id so later restores in setBackgroundState and openNavigationMenu can reuse it.
     */
    public void setBackgroundImage(int resid) {
        backgroundResId = resid;
        homeBackground.setImageResource(resid);
    }
    // endregion

    // region activity results
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        boolean hasCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (requestCode == 115) {
            Address addressCurrent = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkAvailable(this)) {
                //close network dialog
                if (networkDialog != null && networkDialog.isShowing())
                    networkDialog.dismiss();

                if (RuntimePermissions.checkAccessLocationPermission(getContext()) && hasCurrentLocation
                        && !isGpsProviderEnabled() && firstSettings) {
                    showGpsSettingsDialog();
                }
                // Since && binds tighter than ||, the visible page is reloaded when the current
                // address already has coordinates or current location is off. Otherwise the
                // location service starts if a provider is on and permission is granted, and the
                // IP lookup is the last fallback.
                if (addressCurrent != null && addressCurrent.getGeometry() != null || !hasCurrentLocation) {
                    if (pagerAdapter != null) {
                        pagerAdapter.loadPage(pager.getCurrentItem());
                    }
                } else if (WeatherUtils.isLocationProviderEnabled(getContext())
                        && RuntimePermissions.checkAccessLocationPermission(getContext())) {
                    startLocationService();
                } else {
                    detectLocationByIp(true);
                }
            } else {
                showNetworkSettingsDialog();
            }
        }

        // Back from My locations, whatever the result: the drawer opens again.
        if (requestCode == 110) NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Only an OK result is read. KEY_ADDRESS_LIST_BE_CHANGED rebuilds the list and pager
        // before the chosen address is selected, so the selection lands on the new pages.
        if (resultCode == RESULT_OK && requestCode == 110) {
            updateActionBarState();
            // add or remove a location
            if (intent.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupPager();
            }

            // select previously selected location
            if (intent.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddressByName(intent.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }
        // Returning from location settings either starts the service with progress shown, when GPS
        // is now on, or falls back to the IP lookup.
        if (requestCode == 116) {
            if (isGpsProviderEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                detectLocationByIp(true);
            }
        }


        if (requestCode == 1102) {
            // Without overlay permission the lock is reported as off. With it, the same steps as
            // an immediate enable in onLockHomeClicked run.
            if (!WeatherUtils.canDrawOverlays(this)) {
                lockHomeListener.onLockSettingChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                lockHomeListener.onLockSettingChanged(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
                //if auto start manager is enable then show option auto start manager on nav menu
                updateAutoStartWarning();
            }

            updateLockIcon();
        }

        // The radar screen can return an address to show, with a list change flag that requires
        // rebuilding the pager first.
        if (resultCode == RESULT_OK && requestCode == 888) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("ADDRESS_NAME")) {
                if (intent.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddresses();
                    setupPager();
                }
                selectAddressByName(intent.getExtras().getString("ADDRESS_NAME"));
            }
        }
    }
    // endregion

    private void reloadAddresses() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdEntry(addressList);
        if (!(addressList.isEmpty())) {
            Address currentAddress = addressList.get(0);
            if (currentAddress.isCurrentAddress && currentAddress.getGeometry() == null) {
                detectLocationByIp(true);
            }
        }
    }

    /**
     * Called by the drawer when its lock switch changes, so only the home icon needs updating
     * here.
     */
    @Override
    public void onLockSettingChanged(boolean isLockEnable, String keyConfig) {
        if (isLockEnable)
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        else lockIcon.setImageResource(R.drawable.ic_unlock_home);
    }

    /**
     * Runs on the io scheduler and delivers to the main thread. The success callback is empty, and
     * errors are only logged.
     */
    @SuppressLint("CheckResult")
    public void loadFamousCities() {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> loadFamousCitiesAsync(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onFamousCitiesLoaded(result),
                        error -> logError(error));
    }

    /**
     * Imports the bundled Famous_Cities asset only when the database has no famous cities, so
     * later launches skip the import.
     */
    private void loadFamousCitiesAsync(ObservableEmitter<Boolean> emitter) {
        try {
            List<FamousCity> cities = ApplicationModules.getInstants().getFamousCities(MainActivity.this);
            if (cities == null || cities.isEmpty()) {
                String json = WeatherUtils.readAssetFile(MainActivity.this, "Famous_Cities");
                LocationDataHelper.importFamousCities(MainActivity.this, json);
            }
            emitter.onNext(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            emitter.onError(ex);
        }
        emitter.onComplete();
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    private static void onFamousCitiesLoaded(Boolean result) {
    }

    private static void onKeepLockScreen(DialogInterface dialog, int id) {
    }

    /**
     * Hides the warning icon and refreshes the drawer entry after the user acts on the auto-start
     * dialog.
     */
    public MaterialDialog.SingleButtonCallback autoStartClickListener = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawer != null) navigationDrawer.updateAutoStartManager();
        }
    };

    /**
     * Gives the two views an empty click handler, so their clicks are consumed and do nothing
     * else.
     */
    @OnClick({2131296602, 2131296632})
    void fakeClick() {}

    @OnClick(R.id.iv_warning_auto_start_manager)
    void showDialogAutoStartManager() {
        AutoStartManagerHelper.showDialog(getContext(), autoStartClickListener);
    }

    public void openRadar() {
        if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            return;
        }
        // The radar needs at least one real address. A list whose first entry is the ad entry has
        // none.
        if (WeatherUtils.isEmpty(addressList) || addressList.get(0).isAdView()) {
            UtilsLib.showToast(getContext(), getString(R.string.lbl_location_not_found));
            return;
        }
        // getLocationIndex maps the pager item to a list index. When it lands on the last entry,
        // which is the ad entry, the radar opens the first address instead.
        String addressName = addressList.get(pagerAdapter.getLocationIndex(pager.getCurrentItem())).getFormatted_address();
        if (pagerAdapter.getLocationIndex(pager.getCurrentItem()) == addressList.size() - 1) {
            addressName = addressList.get(0).getFormatted_address();
        }
        Intent intent = new Intent(this, RadarActivity.class);
        intent.putExtra("ADDRESS_NAME", addressName);
        // Code 888 lets the radar screen return an address for onActivityResult to select.
        startActivityForResult(intent, 888);
    }
}
