// Stands in for the maker's private app library (com.tohsoft.lib.AppLib), which is not served.
// Its exit ads are an ad service: this stand-in shows none.
package com.tohsoft.lib;

import android.app.Activity;

public class AppLib {
    /** The app's display language, set by the app at start. */
    public static String language;

    private static boolean exitReady;

    public static boolean isExitReady() {
        return exitReady;
    }

    public static void setExitReady(boolean ready) {
        exitReady = ready;
    }

    /**
     * Would show the exit ads and later set exit-ready; shows none, so it returns false and the
     * caller goes on with its own exit.
     */
    public static boolean showExitAds(Activity activity, int type, Object exitAdsData, String appName) {
        return false;
    }
}
