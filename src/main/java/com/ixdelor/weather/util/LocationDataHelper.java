package com.ixdelor.weather.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.models.FamousCity;
import com.utility.SharedPreference;

import java.util.List;
import java.util.Locale;

public class LocationDataHelper {

    /**
     * Stores the cities of the JSON array (the Famous_Cities asset) as the famous-city list that
     * the search reads. Bad JSON throws JsonSyntaxException.
     */
    public static void importFamousCities(Context context, String json) {
        List<FamousCity> cities = new Gson().fromJson(json, new TypeToken<List<FamousCity>>() {
        }.getType());
        ApplicationModules.getInstants().insertFamousCity(context, cities);
    }

    /**
     * Caches the code of the country found from the IP address, e.g. "fr" for "France", under
     * KEY_COUNTRY_CODE_BY_IP, where the language chooser looks before asking the network. A
     * two-letter code is taken as it is; a name that matches no country in English stores nothing.
     */
    public static void updateCountry(Context context, String country) {
        for (String code : Locale.getISOCountries()) {
            if (code.equalsIgnoreCase(country) || new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(country)) {
                SharedPreference.setString(context, "KEY_COUNTRY_CODE_BY_IP", code.toLowerCase(Locale.US));
                return;
            }
        }
    }
}
