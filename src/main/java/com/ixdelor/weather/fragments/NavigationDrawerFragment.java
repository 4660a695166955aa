/*
 * Builds the app's side menu and keeps its settings toggles (daily alarm, ongoing notification,
 * lock screen, daily news, dark background) in step with saved preferences. onCreateView binds the
 * views and wires each toggle's listener in setupViews; onResume, the unlock broadcast, the news
 * event and onLockSettingChanged later push saved values back into the toggles. Two flags keep
 * those pushes from being taken as user input: suppressToggleEvents, read only by the lock screen
 * listener, and isInitializing, read only by the ongoing notification listener. Row clicks close
 * the drawer and either report a position through NavigationDrawerCallbacks or open a dialog or
 * screen. setUpDrawer must run before the options menu is used, since it creates the static drawer
 * toggle.
 */
package com.ixdelor.weather.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdelor.weather.BuildFlags;
import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.R;
import com.ixdelor.weather.job.BackgroundRunHelper;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.request.HttpFetcher;
import com.ixdelor.weather.request.UrlBuilder;
import com.ixdelor.weather.news.WeatherNewsHelper;
import com.ixdelor.weather.util.AutoStartManagerHelper;
import com.ixdelor.weather.util.AppStoreLinks;
import com.ixdelor.weather.util.LocaleHelper;
import com.ixdelor.weather.util.NotificationChecker;
import com.ixdelor.weather.util.NotificationScheduler;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.models.Event;
import com.ixdelor.weather.service.ServiceLockScreen;
import com.ixdelor.weather.weather.listener.SettingsChangeListener;
import com.ixdelor.weather.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, SettingsChangeListener {
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so selectItem checks it for
     * null before use.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Static, so it is shared by every instance; it is null until setUpDrawer runs, and
     * onOptionsItemSelected dereferences it without a check.
     */
    private static ActionBarDrawerToggle drawerToggle;
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    /**
     * Mirrors the "navigation_drawer_learned" preference; it is read in onCreate and written once,
     * the first time the drawer opens.
     */
    private boolean drawerLearned;

    private SettingsChangeListener settingsListener;

    private MainActivity hostActivity;

    /**
     * Index passed to the callbacks, defaulting to 1 (the home row) and kept across recreation
     * through onSaveInstanceState.
     */
    private int selectedPosition = 1;

    private ToggleButton alarmToggle, ongoingNotificationToggle, lockScreenToggle, dailyNewsToggle,  darkBackgroundToggle;

    private NotificationChecker notificationChecker;

    private View fullVersionView;
    private LinearLayout rateLayout;

    /**
     * Stays true for one second after setupViews, so ongoing notification toggle changes made
     * during setup and the first onResume do not start or stop the notification.
     */
    private boolean isInitializing = true;
    /**
     * When true, the next lock screen toggle event is consumed and the flag is reset to false; no
     * other toggle listener reads it.
     */
    private boolean suppressToggleEvents = false;

    private String lockSettingSource;

    private View rootView;

    @BindView(R.id.rl_auto_start_manager) RelativeLayout rlAutoStartManager;
    Unbinder butterKnifeUnbinder;

    public void setSettingsListener(SettingsChangeListener listener) {
        this.settingsListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setChecked only fires a listener when the state actually changes, so the flag is cleared
        // right after the refresh in case the lock toggle was already in its saved state and no
        // event consumed it.
        suppressToggleEvents = true;

        // The alarm flag is saved as the string "true" or "false"; parseBoolean maps a missing or
        // other value to false. This toggle is not guarded, so a change here runs its listener and
        // schedules or cancels alarms.
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));

        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));

        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        dailyNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getContext()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));

        suppressToggleEvents = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationChecker = new NotificationChecker(getContext());
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        // The saved position replaces the default of 1 only when the fragment is being recreated.
        if (savedInstanceState != null) selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        // The cast fails unless getActivity() returns a MainActivity. The receiver registered below is
        // unregistered in onDestroy through the same reference.
        hostActivity = (MainActivity)getActivity();

        // Registered here rather than in onCreateView, so the receiver can fire while no views
        // exist; onDestroy must unregister it through the same hostActivity reference.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.ixdelor.weather.unlock"));
        setHasOptionsMenu(true);

        // Paired with the unregister in onDestroy; the fragment receives events for its whole
        // created lifetime, not only while its views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        hostActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // The null check covers events that arrive before onCreateView has bound the toggle. The
        // resulting setChecked reaches the news listener, which only acts when the toggle and the
        // stored state disagree, so the echo does nothing.
        if(event == Event.WEATHER_NEWS_STATUS_CHANGED && dailyNewsToggle != null) {
            dailyNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        butterKnifeUnbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        setupViews();

        // The host is given this fragment as its listener, so lock setting changes reported
        // through onLockSettingChanged update the toggle here.
        hostActivity.setLockHomeListener(this);

        return rootView;
    }

    public void setupViews() {

        TextView tvAppVersion = rootView.findViewById(R.id.tv_version);
        // If the package lookup fails the version label keeps whatever text the layout gave it.
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = packageInfo.versionName;
            tvAppVersion.setText(getResources().getString(R.string.app_version) + " " + version );
        }
        catch (Exception e) {
            // can't get current version, forget it...

        }

        LinearLayout navigationLayout = rootView.findViewById(R.id.llNavigation);
        LinearLayout homeLayout = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llReportProblem = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llMoreApps = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llSettingLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout fullVersionLayout = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWeatherWidgets = rootView.findViewById(R.id.ll_weather_widgets);

        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llLanguagesSettings = rootView.findViewById(R.id.ll_languages_settings);

        View ivAutoStartDescription = rootView.findViewById(R.id.iv_auto_start_description);

        rateLayout = rootView.findViewById(R.id.llRate);
        // Hidden at start; showAutoStartManager reveals it, and updateAutoStartManager hides it
        // again only once every background feature is off.
        rlAutoStartManager.setVisibility(View.GONE);

        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);

        // Radar is offered only on Lollipop and newer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) llWeatherRadar.setVisibility(View.GONE);

        llSettingLocation.setOnClickListener(this);
        navigationLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        llMoreApps.setOnClickListener(this);
        fullVersionLayout.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llLanguagesSettings.setOnClickListener(this);
        ivAutoStartDescription.setOnClickListener(this);

        // The checked state set here is overwritten by the preference read below, so only the
        // alarm toggle's clickability survives from this branch.
        if (notificationChecker.isNotificationEnabled()) {
            alarmToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            alarmToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        // These initial values are set before any listener is attached, so they cause no side
        // effects.
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));

        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));

        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        // Worked path: user switches lock off, dialog appears; choosing Keep sets the flag and
        // re-checks the toggle, and that echo is swallowed here and clears the flag.
        lockScreenToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(suppressToggleEvents) {
                suppressToggleEvents = false;
                return;
            }

            if (!isChecked) {
                showLockScreenOffDialog();
            } else {
                // Without overlay permission nothing is saved; the flag is set so the next change
                // event (for example the re-sync in onResume after returning from the permission
                // screen) is ignored instead of being handled as a user action.
                if (WeatherUtils.canDrawOverlays(getActivity())) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    settingsListener.onLockSettingChanged(true, "LOCK_SETTINGS");
                    startLockScreenService();
                } else {
                    suppressToggleEvents = true;
                    WeatherUtils.requestOverlayPermission(getActivity());
                }
            }
            ((MainActivity)getContext()).updateAutoStartWarning();
        });

        alarmToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // When system notifications are blocked, only a toast is shown and nothing is saved,
            // but the toggle stays in the state the user moved it to.
            if (notificationChecker.isNotificationEnabled()) {
                DebugLog.loge("isChecked: " + isChecked);

                if (isChecked) {
                    NotificationScheduler.scheduleNotifications(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
                } else {
                    NotificationScheduler.cancelNotificationAlarms(getContext());
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
                }
                ((MainActivity)getContext()).updateAutoStartWarning();
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }

        });

        ongoingNotificationToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Ignores every change until enableToggleListeners runs about a second after setup.
            if(isInitializing) {
                return;
            }

            if (notificationChecker.isNotificationEnabled()) {
                if (isChecked) {
                    // The background helper is started only when the ongoing notification was not
                    // already on, before the notification itself is started.
                    if (!WeatherUtils.isOngoingNotificationEnabled(getContext())) {
                        BackgroundRunHelper.start();
                    }
                    NotificationScheduler.startOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());

                } else {
                    NotificationScheduler.stopOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());

                }
                ((MainActivity) getContext()).updateAutoStartWarning();
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }

        });

        // Each branch first compares with the stored news state, so programmatic setChecked calls
        // that already match it are no-ops.
        dailyNewsToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(isChecked) {
                // Turn on
                if(!WeatherNewsHelper.isWeatherNewsEnabled(getContext())) {
                    WeatherNewsHelper.setWeatherNewsEnabled(getContext(), true);
                    ((MainActivity) getContext()).showNewsPermissionDialog(false);
                }
            }
            else {
                // Turn off
                if(WeatherNewsHelper.isWeatherNewsEnabled(getContext())){
                    // When the host flagged a pending settings request, the news feature is turned
                    // off directly without confirmation and the flag is consumed.
                    if(((MainActivity) getContext()).openSettingsRequested) {
                        WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
                        dailyNewsToggle.setChecked(false);
                        ((MainActivity) getContext()).openSettingsRequested = false;
                    }
                    else{
                        showTurnOffNewsDialog();
                    }
                }
            }
        });

        // Both branches post the same event; the new value is carried only by the preference saved
        // just before, and widgets are refreshed either way.
        darkBackgroundToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(isChecked) {
                SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
                EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
            }
            else{
                SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
                EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
            }
            WeatherUtils.updateAllWidgets(getContext());
        });

        hideFullVersionIfPurchased();

        // Let the ongoing notification toggle react only after the initial setup
        new Handler().postDelayed(() -> {enableToggleListeners();}, 1000);
    }

    /**
     * Lets the ongoing notification listener act on later changes.
     */
    private void enableToggleListeners() {
        isInitializing = false;
    }

    public void showTurnOffNewsDialog(){
        // Revert it to on
        dailyNewsToggle.setChecked(true);

        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off).onNegative((dialog, which) -> {
                    // Disable before unchecking, so the listener triggered by setChecked(false)
                    // finds news already off and does not reopen this dialog.
                    WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
                    dailyNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();

    }

    public void showAutoStartManager() {
        // The field is null before binding and after unbinding, so calls outside the view's
        // lifetime are ignored.
        if(rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.VISIBLE);
        }
    }

    public void updateAutoStartManager(){
        // Hides the auto start row only when all four background features (ongoing notification,
        // daily notification, lock screen, news) are off; if any one is on the row is left as it
        // is.
        if(!WeatherUtils.isOngoingNotificationEnabled(getContext())
                && !WeatherUtils.isDailyNotificationEnabled(getContext())
                && !PreferenceHelper.isLockScreenEnable(getContext()) && !WeatherNewsHelper.isWeatherNewsEnabled(getContext())) {
            if(rlAutoStartManager != null) {
                rlAutoStartManager.setVisibility(View.GONE);
            }
        }
        else {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
        }
    }

    public void hideFullVersionIfPurchased() {
        if(BuildFlags.isFullVersion) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    public void setRateVisibility(boolean hide) {
        // The layout may not exist yet when the host calls this, in which case nothing happens.
        if(rateLayout != null) {
            if(hide) {
                rateLayout.setVisibility(View.GONE);
            }
            else {
                rateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startLockScreenService() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent lockScreenIntent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(lockScreenIntent);
    }

    /**
     * Not cancelable, so the user must choose; Turn off stops the service and saves false, while
     * Keep re-checks the toggle under suppression.
     */
    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(R.string.txt_turn_off),(dialog, which) -> {
            getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
            settingsListener.onLockSettingChanged(false, "LOCK_SETTINGS");
            ((MainActivity)getContext()).updateAutoStartWarning();

        });

        builder.setNegativeButton(getContext().getString(R.string.txt_keep),(dialog, which) -> {
            suppressToggleEvents = true;
            lockScreenToggle.setChecked(true);
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void showSettingsDialog() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        // Removing an existing "dialog" fragment in the same transaction keeps only one settings
        // dialog showing.
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        // The transaction is committed by the dialog's show call half a second later, after the
        // drawer has started closing.
        new Handler().postDelayed(() -> showDialogFragment(transaction), 500);
    }

    private static void showDialogFragment(FragmentTransaction transaction) {
        UnitSettingsDialogFragment.newInstance().show(transaction, "dialog");
    }

    /**
     * Builds the display list as: auto label, English, then the local language for the detected
     * country if it is supported, then the remaining languages sorted by display name.
     */
    private void showLanguageDialog(String countryCode){
        String[] languages = getContext().getResources().getStringArray(R.array.key_language_support);

        List<String> languageLocales = new ArrayList<>();
        String currentLanguage = getContext().getString(R.string.lbl_auto);
        boolean isCustomLangage = false;
        // The detected country code is replaced with a language tag, which is what the loop
        // compares against the supported tags.
        countryCode = WeatherUtils.getLanguageForCountry(getContext(), countryCode);

        // Tags such as "pt-BR" become a language plus region Locale; plain tags become a
        // language-only Locale, each named in its own language.
        for(String locale : languages){
            String[] parts = locale.split("-");
            Locale displayLocale;
            if (parts.length > 1) {
                displayLocale = new Locale(parts[0], parts[1]);
            } else {
                displayLocale = new Locale(locale);
            }

            // currentLanguage starts as the auto label, so when the saved language is not one of
            // the supported tags the auto entry stays selected.
            if(locale.equalsIgnoreCase(LocaleHelper.getSavedLanguage(getContext()))) currentLanguage = displayLocale.getDisplayName(displayLocale);

            // Example with tags en, fr, de and country language fr: fr is held back as the local
            // language, de is added, giving after the inserts below [Auto, English, Français,
            // Deutsch].
            if(!locale.equalsIgnoreCase("en")){
                if(locale.equalsIgnoreCase(countryCode)) isCustomLangage = true;
                else languageLocales.add(WeatherUtils.capitalize(displayLocale.getDisplayName(displayLocale)));
            }
        }

        Collections.sort(languageLocales);

        // The local language goes in first, so the English and auto entries inserted afterwards
        // push it to index 2.
        if(!countryCode.equalsIgnoreCase("en") && isCustomLangage) {
            Locale countryLocale = new Locale(countryCode);
            languageLocales.add(0, WeatherUtils.capitalize(countryLocale.getDisplayName(countryLocale)));
        }

        Locale locale = new Locale("en");
        languageLocales.add(0, WeatherUtils.capitalize(locale.getDisplayName(locale)));
        languageLocales.add(0, WeatherUtils.capitalize(getContext().getString(R.string.lbl_auto)));

        int currentPosition = 0;

        // Case-insensitive match, because list entries were capitalized while currentLanguage was
        // not; with no match the index stays 0 (auto).
        for(int i = 0; i < languageLocales.size(); i++){
            String languageName = languageLocales.get(i);
            if(languageName.equalsIgnoreCase(currentLanguage)){
                currentPosition = i;
                break;
            }
        }
        String curLan = LocaleHelper.getSavedLanguage(getContext());
        int finalCurrentPosition = currentPosition;
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(languageLocales)
                .itemsCallbackSingleChoice(currentPosition, (dialog, view, which, text) -> true)
                .positiveText(R.string.Done)
                .onPositive((materialDialog, dialogAction) -> {
                    // Choosing the already-selected entry changes nothing and no restart is shown.
                    if(materialDialog.getSelectedIndex() != finalCurrentPosition){
                        if(materialDialog.getSelectedIndex() == 0){
                            LocaleHelper.setLanguageAndApply(getContext(), "auto");
                            showRestartDialog();
                        }
                        else{
                            // The display name is mapped back to a tag by comparing against each
                            // tag's display name; if none matches, no language is applied and no
                            // restart dialog appears.
                            String selectedLocale = languageLocales.get(materialDialog.getSelectedIndex());
                            for(String languageTag : languages){
                                String[] parts = languageTag.split("-");
                                Locale displayLocale;
                                if (parts.length > 1) {
                                    displayLocale = new Locale(parts[0], parts[1]);
                                } else {
                                    displayLocale = new Locale(languageTag);
                                }

                                if(selectedLocale.equalsIgnoreCase(displayLocale.getDisplayName(displayLocale))){
                                    LocaleHelper.setLanguageAndApply(getContext(), languageTag);
                                    showRestartDialog();
                                    break;
                                }
                            }
                        }
                    }
                })
                .show();
    }

    private void showRestartDialog(){
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();

        // After three seconds the ongoing notification and widgets are redrawn and the main screen
        // is relaunched in a cleared task, so the new language takes effect.
        new Handler().postDelayed(() -> {
            dialog.dismiss();
            if(ongoingNotificationToggle.isChecked()) NotificationScheduler.startOngoingNotification(getContext());
            WeatherUtils.updateAllWidgets(getContext());
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
        }, 3000);
    }

    @SuppressLint("CheckResult")
    void detectCountryThenShowLanguages() {
        // Create our combined observable
        Observable.concat(createSimCountryObservable(), createCountryCodeObservable())
                .filter(countryCode -> {
                    DebugLog.loge("concat filter: " + countryCode);
                    return !TextUtils.isEmpty(countryCode);
                }) // Only non-empty country codes pass
                .first("US")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        countryCode -> showLanguageDialog(countryCode),
                        error -> showLanguageDialog("US"));
    }

    /**
     * Emits the cached code when one exists, otherwise fetches it over the network and caches a
     * non-empty reply. The cached value is emitted as stored, while a fresh reply is emitted in
     * lower case.
     */
    public Observable<String> createCountryCodeObservable() {
        return Observable.create(emitter -> {
            try {
                String countryCodeByIP = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
                if (!countryCodeByIP.isEmpty()) {
                    DebugLog.loge("countryCode in Preference: " + countryCodeByIP);
                    emitter.onNext(countryCodeByIP);
                }
                else {
                    // A failed lookup emits nothing
                    try {
                        HttpFetcher httpFetcher = new HttpFetcher();
                        String countryCode = httpFetcher.fetchUrl(UrlBuilder.host("http://gsp1.apple.com/pep/gcc"));
                        if (countryCode != null && !countryCode.isEmpty())
                            SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);

                        DebugLog.loge("response: " + countryCode);

                        emitter.onNext(countryCode.toLowerCase());
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ex) {
                // An empty string is emitted on failure; the downstream filter drops it.
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    private Observable<String> createSimCountryObservable() {
        // Uses the SIM country when it is a two-letter code; otherwise, on non-CDMA phones only,
        // the network country; otherwise emits nothing before completing.
        return Observable.create(emitter -> {
            try {
                TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                String simCountry = tm.getSimCountryIso();
                if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                    emitter.onNext(simCountry.toLowerCase(Locale.US));
                }
                else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) // not a CDMA phone
                {
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                        emitter.onNext(networkCountry.toLowerCase(Locale.US));
                    }
                }
            } catch (Exception ex) {
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    private void closeDrawer() {
        // drawerLayout is static and null until setUpDrawer has run.
        if(drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;

            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;

            case R.id.llShare:
                closeDrawer();
                AppStoreLinks.shareApp(getActivity());
                break;

            case R.id.ll_report_problem:
                closeDrawer();
                AppStoreLinks.sendReportEmail(getContext());
                break;

            case R.id.llRate:
                closeDrawer();
                AppStoreLinks.openInGooglePlay(getContext());
                break;

            case R.id.llMoreApp:
                closeDrawer();
                AppStoreLinks.openDeveloperPageAfterFetch(getContext());
                break;

            case R.id.llLocation:
                closeDrawer();
                // The drawer is locked closed before the location item is selected; nothing in
                // this fragment unlocks it.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;

            case R.id.llWeatherRadar:
                if(getContext() instanceof MainActivity){
                    ((MainActivity) getContext()).openRadar();
                }
                // The drawer closes after a delay of a second and a half, giving the radar screen
                // time to open first.
                new Handler().postDelayed(() -> closeDrawer(), 1500);
                break;

            case R.id.ll_get_full_version:
                closeDrawer();
                AppStoreLinks.openForecastProPage(getContext());
                break;

            case R.id.ll_unit_settings:
                closeDrawer();
                showSettingsDialog();
                break;

            case R.id.ll_languages_settings:
                closeDrawer();
                detectCountryThenShowLanguages();
                break;

            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
        }
    }

    private void showAutoStartDialog(){
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build()
                .show();
    }

    public void setUpDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Stores the drawer view and layout in static fields used by closeDrawer and selectItem.
        drawerView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity()
                // would be null.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                // Persists the learned flag the first time the drawer opens and never writes it
                // again.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };
        NavigationDrawerFragment.drawerLayout.addDrawerListener(drawerToggle);

        // Posted so the indicator change and sync happen after the layout has restored its open or
        // closed state.
        NavigationDrawerFragment.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a message naming the interface the host must implement.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press; other items go to the default handler.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Records the position for saving and closes the drawer only for user-triggered selections
     * before notifying the host, if attached.
     */
    public void selectItem(int position, boolean fromUser) {
        selectedPosition = position;

        if (drawerLayout != null && fromUser) {
            drawerLayout.closeDrawer(drawerView);
        }

        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    public interface NavigationDrawerCallbacks {
        void onDrawerItemSelected(int position);
    }

    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the lock toggle is suppressed; the alarm toggle's listener still runs if its
            // state changes, rescheduling or cancelling alarms.
            suppressToggleEvents = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            suppressToggleEvents = false;
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        }
    };

    @Override
    public void onLockSettingChanged(boolean isChecked, String source) {
        // Suppression wraps the update so an external change is not handled as a user action; the
        // flag is cleared afterwards in case setChecked fired no event.
        suppressToggleEvents = true;
        lockScreenToggle.setChecked(isChecked);
        suppressToggleEvents = false;
        lockSettingSource = source;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        butterKnifeUnbinder.unbind();
    }

    @OnClick(R.id.iv_auto_start_description)
    public void onViewClicked() {
        AutoStartManagerHelper.showDialog(getContext(), ((MainActivity)getContext()).autoStartClickListener);
    }
}
