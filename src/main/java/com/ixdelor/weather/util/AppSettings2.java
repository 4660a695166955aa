package com.ixdelor.weather.util;

import android.content.Context;

/**
 * Device settings the app reads.
 */
public class AppSettings2 {

    /**
     * The default of the widgets' "show current location name" and "show date/time" switches is
     * the opposite of this. No device here hides them, so both are shown until switched off.
     */
    public static boolean hidesWidgetDetailsByDefault(Context context) {
        return false;
    }
}
