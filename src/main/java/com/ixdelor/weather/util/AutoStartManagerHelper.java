package com.ixdelor.weather.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdelor.weather.R;
import com.utility.SharedPreference;

/**
 * Some phone makers stop apps in the background unless the user allows them to auto-start on a
 * screen of their own. On such a phone the main screen warns, and the dialog here opens that
 * screen.
 */
public class AutoStartManagerHelper {
    private static final String KEY_AUTO_START_OPENED = "KEY_AUTO_START_MANAGER_OPENED";
    private static final ComponentName[] AUTO_START_SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
    };

    /**
     * The auto-start screen of this phone, or null when it has none.
     */
    private static Intent getAutoStartIntent(Context context) {
        for (ComponentName screen : AUTO_START_SCREENS) {
            Intent intent = new Intent().setComponent(screen);
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                return intent;
            }
        }
        return null;
    }

    public static boolean shouldShowEnableAutoStart(Context context) {
        return getAutoStartIntent(context) != null;
    }

    /**
     * The toolbar icon shows until the user has opened the auto-start screen once; after that the
     * drawer row stays as the way back to it.
     */
    public static boolean shouldShowWarningIcon(Context context) {
        return !SharedPreference.getBoolean(context, KEY_AUTO_START_OPENED, false);
    }

    /**
     * Explains why auto-start is needed. Its settings button opens the auto-start screen and then
     * calls the callback.
     */
    public static void showDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .content(R.string.lbl_enable_auto_start_content)
                .negativeText(R.string.button_cancel)
                .positiveText(R.string.settings)
                .onPositive((dialog, which) -> {
                    Intent intent = getAutoStartIntent(context);
                    if (intent != null) {
                        context.startActivity(intent);
                        SharedPreference.setBoolean(context, KEY_AUTO_START_OPENED, true);
                    }
                    callback.onClick(dialog, which);
                })
                .build()
                .show();
    }
}
