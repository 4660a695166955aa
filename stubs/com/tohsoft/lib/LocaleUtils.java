// Stands in for the maker's private locale helper (com.tohsoft.lib.LocaleUtils), which is not served:
// the current locale of the given resources.
package com.tohsoft.lib;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleUtils {

    /** From API 24 this is the first entry of the locale list. */
    public static Locale getLocale(Resources resources) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? resources.getConfiguration().getLocales().get(0)
                : resources.getConfiguration().locale;
    }
}
