/*
 * Keeps the user's saved addresses as one stored list. Each change reads the whole list, changes
 * it, then writes it back and calls WeatherUtils.notifyDataChanged.
 */
package com.ixdelor.weather.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.models.Location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Saved addresses are kept as one Gson JSON array under WEATHER_LIST in a private preferences file
 * (MODE_PRIVATE).
 */
public class Preference {
    private static final String PREFS_NAME = "com.ixdelor.weather.WEATHER_APP";

    private static final String WEATHER_LIST = "WEATHER_LIST";

    /**
     * Appends without checking for duplicates.
     */
    public static void saveAddress(Context context, Address address) {
        List<Address> addresses = getAddressList(context);
        if (addresses == null) {
            addresses = new ArrayList<>();
        }

        addresses.add(address);
        saveDataBase(context, addresses);
    }

    private static void saveDataBase(Context context, List<Address> addressList) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String json = gson.toJson(addressList);
        editor.putString(WEATHER_LIST, json);

        // apply writes to disk asynchronously, and the in-memory preferences are updated at once.
        editor.apply();

        WeatherUtils.notifyDataChanged(context);
    }

    /**
     * position indexes the stored list. That list lacks the current-location entry that
     * ApplicationModules.getAddressList may put first.
     */
    public static void removeDataBase(Context context, int position) {
        List<Address> addressList = getAddressList(context);
        if (addressList == null) {
            return;
        }

        addressList.remove(position);
        saveDataBase(context, addressList);
    }

    /**
     * Removes only the first entry with a matching formatted address. The list is written back
     * even when nothing matched.
     */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        List<Address> addressList = getAddressList(context);
        if (addressList == null) {
            return;
        }

        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).getFormatted_address().equals(formattedAddress)) {
                addressList.remove(i);
                break;
            }
        }
        saveDataBase(context, addressList);
    }

    public static ArrayList<Address> getAddressList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.contains(WEATHER_LIST)) {
            String json = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] favoriteItems = gson.fromJson(json, Address[].class);

            // Arrays.asList is fixed-size, so it is copied into an ArrayList that callers can add
            // to and remove from.
            List<Address> homeList = Arrays.asList(favoriteItems);
            ArrayList<Address> list = new ArrayList<>(homeList);

            return list;
        }
        return new ArrayList<>();
    }
}
