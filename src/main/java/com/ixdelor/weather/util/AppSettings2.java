package com.ixdelor.weather.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Device settings the app reads or opens.
 */
public class AppSettings2 {

    /**
     * The default of the widgets' "show current location name" and "show date/time" switches is
     * the opposite of this. No device here hides them, so both are shown until switched off.
     */
    public static boolean hidesWidgetDetailsByDefault(Context context) {
        return false;
    }

    /**
     * The drawer's auto-start row: the same dialog that MainActivity's warning icon shows.
     */
    public static void openAutoStartSettings(Context context, MaterialDialog.SingleButtonCallback callback) {
        AutoStartManagerHelper.showDialog(context, callback);
    }
}
