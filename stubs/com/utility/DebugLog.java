// Stands in for the maker's private logging helper (com.utility.DebugLog), which is not served:
// the two calls the app makes, written to android.util.Log.
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void logd(String message) {
        Log.d(TAG, message);
    }

    /** Takes a message, a Throwable (logged with its stack trace) or any other object. */
    public static void loge(Object message) {
        if (message instanceof Throwable) {
            Log.e(TAG, String.valueOf(((Throwable) message).getMessage()), (Throwable) message);
        } else {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
