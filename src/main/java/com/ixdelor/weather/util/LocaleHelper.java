/*
 * Saves the user's chosen language and applies it to a Context. The saved code, or the device's
 * language-country tag when none is saved, is turned into a Locale. That Locale becomes the
 * process default and is written into a copied Configuration. Callers must use the returned
 * Context, because on API 17 and later the change exists only there.
 */
package com.ixdelor.weather.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.utility.SharedPreference;

import java.util.Locale;

public class LocaleHelper {
    public static String languageKey = "com.ixdelor.weatherLANGUAGE_SELECTED";

    public static Context applySavedLocale(Context context) {
        String language = getSavedLanguage(context);
        return applyLocale(context, language);
    }

    public static Context setLanguageAndApply(Context context, String language) {
        saveLanguage(context, language);
        return applyLocale(context, language);
    }

    public static String getSavedLanguage(Context context) {
        // The default is built from the device locale, such as "en-US", or just "en" when the
        // locale has no country.
        return SharedPreference.getString(context, languageKey, Locale.getDefault().getLanguage()
                + (TextUtils.isEmpty(Locale.getDefault().getCountry()) ? "" : "-" + Locale.getDefault().getCountry()));
    }

    @SuppressLint("ApplySharedPref")
    private static void saveLanguage(Context context, String language) {
        SharedPreference.setString(context, languageKey, language);
    }


    private static Context applyLocale(Context context, String language) {
        Locale locale;
        // Codes map as follows: "auto" to the system locale, "zh" and "zh-rCN" to simplified
        // Chinese, and "zh-rTW" to traditional Chinese. Any other code is split on '-', so "pt-BR"
        // becomes language pt with country BR, and parts after the second are ignored.
        if (language.equals("auto")) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else if (language.equals("zh-rCN") || language.equals("zh")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("zh-rTW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            String country = "";
            String[] languageArr = language.split("-");
            if (languageArr.length > 1) {
                language = languageArr[0];
                country = languageArr[1];
                locale = new Locale(language, country);
            } else {
                locale = new Locale(language);
            }
        }
        // Changes the default for the whole process, not just this context.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            // Before API 17 the shared Resources are updated in place and the same context is
            // returned.
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return context;
    }


    public static Locale getCurrentLocale(Resources resources) {
        // API 24 and later keep a locale list, and its first entry is the primary one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                resources.getConfiguration().getLocales().get(0) :
                resources.getConfiguration().locale;
    }
}
