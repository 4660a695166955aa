/*
 * Application subclass whose onCreate wires up process-wide services. It adds a job creator, sets
 * the shared-preference mode and re-registers receivers for screen, clock and, on API 21 and
 * later, power-save events. It can start an ongoing notification and then starts the jobs. It also
 * lazily holds one Volley request queue and static flags that other code sets and reads.
 */
package com.ixdelor.weather;

import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evernote.android.job.JobManager;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.job.AppJobCreator;
import com.ixdelor.weather.job.JobsHelper;
import com.ixdelor.weather.news.WeatherNewsHelper;
import com.ixdelor.weather.util.LocaleHelper;
import com.ixdelor.weather.util.NotificationScheduler;
import com.ixdelor.weather.widgets.WidgetStateManager;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class BaseApplication extends MultiDexApplication {
    public static final String TAG = "BaseApplication";
    public static boolean mainActivityCreated = false;
    /**
     * Only markReady and markNotReady change this flag, and it has no synchronization.
     */
    private static boolean sReady = false;
    private static BaseApplication sInstance;

    public BaseApplication() {
        super();
    }

    public static boolean isReady() {
        return sReady;
    }

    public static void markReady() {
        sReady = true;
    }

    public static void markNotReady() {
        sReady = false;
    }

    public static synchronized BaseApplication getInstance() {
        if (sInstance == null)
            sInstance = new BaseApplication();
        return sInstance;
    }

    private RequestQueue requestQueue;

    public RequestQueue getRequestQueue() {
        // The queue is created on first use with the application context, so it is not tied to any
        // activity; creation is not synchronized.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so untagged requests share one tag that can be
        // used to cancel them together.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before the replacing check, so getInstance returns it even when
        // the rest of setup is skipped.
        sInstance = this;
        // When resources are null the process has already been killed, and setup stops here.
        if (isAppReplacing()) return;
        JobManager.create(this).addJobCreator(new AppJobCreator());
        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_DEFAULT);
        WeatherNewsHelper.unregisterScreenReceiver(this);
        WeatherNewsHelper.registerScreenReceiver(this);
        WidgetStateManager.unregisterClockReceiver(this);
        WidgetStateManager.registerClockReceiver(this);
        // The power-save receiver is registered only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WidgetStateManager.unregisterPowerSaveReceiver(this);
            WidgetStateManager.registerPowerSaveReceiver(this);
        }
        // The ongoing notification starts only when the preference is set and the API level is
        // below 26.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationScheduler.startOngoingNotification(this);
        }
        // This runs after AppJobCreator has been added to the JobManager.
        JobsHelper.startJobs();
    }

    private boolean isAppReplacing() {
        if (this.getResources() == null) {
            DebugLog.loge("app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved locale because a configuration change can reset it.
        LocaleHelper.applySavedLocale(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
