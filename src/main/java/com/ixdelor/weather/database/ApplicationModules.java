/*
 * Keeps the app's place and weather data as JSON strings in shared preferences and reads it back.
 * The address list puts an optional current-location entry before the saved addresses from
 * Preference, and getAddressId gives each address the id that the weather stores are keyed by.
 * searchLocal runs on an io thread and gathers matches in a fixed order: earlier search results
 * first, then famous cities, then local cities. It hands the combined list to the listener on the
 * main thread. saveAddressSearched fills the three search stores that
 * searchAddressHaveBeenSearchedInLocal reads. Weather entities are kept whole per address id, and
 * also per hour and address, with clearOldDataOfHourlyWeather pruning hours already past.
 */
package com.ixdelor.weather.database;

import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelor.weather.R;
import com.ixdelor.weather.util.JsonHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.models.FamousCity;
import com.ixdelor.weather.models.LocalCity;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.Location.Geometry;
import com.ixdelor.weather.models.Location.Location;
import com.ixdelor.weather.models.search.SearchAddress;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {
    /**
     * Created lazily by getInstants and then reused for every later call.
     */
    private static ApplicationModules applicationModules;
    // Vol local city data
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";

    // Vol famous city data
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";

    /**
     * The search cache is made of three JSON objects. This one maps a coordinate key to the
     * place's JSON.
     */
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    /**
     * Maps a normalized place name to a coordinate key in ADDRESS_SEARCHED.
     */
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    /**
     * Maps a normalized search key to a coordinate key in ADDRESS_SEARCHED.
     */
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";

    public static ApplicationModules getInstants() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * The current-location entry goes first, and only when the KEY_CURRENT_LOCATION flag is set.
     * If the stored current address is missing or has no geometry, a placeholder with the
     * localized label and isCurrentAddress set takes its place, so that slot stays filled. Any
     * exception gives an empty list instead of a partial one.
     */
    public static List<Address> getAddressList(Context context) {
        try {
            List<Address> mListAddress = new ArrayList<>();

            boolean hasShowCurrentAddress = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
            if (hasShowCurrentAddress) {
                Address currentAddress = ApplicationModules.getCurrentAddress(context);
                if (currentAddress == null || currentAddress.getGeometry() == null) {
                    currentAddress = new Address();
                    currentAddress.setFormatted_address(context.getString(R.string.txt_current_location));
                    currentAddress.isCurrentAddress = true;
                }
                mListAddress.add(currentAddress);
            }

            List<Address> savedAddresses = Preference.getAddressList(context);

            mListAddress.addAll(savedAddresses);
            DebugLog.logd("mListAddress: " + mListAddress.size());
            return mListAddress;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Matches by formatted address, or matches the current-location entry by its id
     * "CURRENT_ADDRESS". An exception on one entry is logged and the scan goes on, so a single bad
     * entry doesn't stop the search.
     */
    public static Address getAddressByName(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }

        List<Address> mListAddress = ApplicationModules.getAddressList(context);
        if (mListAddress == null || mListAddress.isEmpty()) {
            return null;
        }

        for (Address address : mListAddress) {
            try {
                if (address != null && address.getFormatted_address().equals(name)) {
                    return address;
                }

                if (address.isCurrentAddress && name.equals(getAddressId(address))) {
                    return address;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The current-location entry always gets "CURRENT_ADDRESS", whatever name it shows, so its
     * weather keeps one key as the place changes. Other entries use the trimmed formatted address,
     * so " Paris " becomes "Paris". An exception gives "".
     */
    public static String getAddressId(Address address) {
        try {
            StringBuilder addressName = new StringBuilder();
            if (address.isCurrentAddress) {
                addressName.append("CURRENT_ADDRESS");
            } else {
                addressName.append(address.getFormatted_address());
            }
            return addressName.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    /**
     * Sets isCurrentAddress on the stored object so that getAddressId and getAddressByName treat
     * it as the current-location entry.
     */
    public static Address getCurrentAddress(Context context) {
        try {
            Type type = new TypeToken<Address>() {
            }.getType();
            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, context);
            if (address != null) {
                address.isCurrentAddress = true;
            }
            return address;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Store at local
     */
    public void insertLocalCities(Context context, List<LocalCity> cities) {
        // Replaces the whole stored list with the list given.
        if (context == null || cities == null) {
            return;
        }

        Gson gson = new Gson();
        String jsonString = gson.toJson(cities);
        SharedPreference.setString(context, LOCAL_CITIES, jsonString);
    }

    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context == null || cities == null) {
            return;
        }

        Gson gson = new Gson();
        String jsonString = gson.toJson(cities);
        DebugLog.logd("cities: " + cities.size());
        SharedPreference.setString(context, FAMOUS_CITIES, jsonString);
    }

    /**
     * Returns an empty list for a null context, a missing or empty value, or malformed JSON.
     */
    public List<LocalCity> getLocalCities(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        try {
            String cities = SharedPreference.getString(context, LOCAL_CITIES, "");
            if (!cities.isEmpty()) {
                List<LocalCity> localCities = new ArrayList<>();
                if (!cities.isEmpty()) {
                    Type type = new TypeToken<List<LocalCity>>() {
                    }.getType();
                    localCities = new Gson().fromJson(cities, type);
                }
                return localCities;
            }
        } catch (JsonSyntaxException e) {

        }
        return new ArrayList<>();
    }

    /**
     * Same as getLocalCities, except that any exception is logged and gives an empty list.
     */
    public List<FamousCity> getFamousCities(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        try {
            String cities = SharedPreference.getString(context, FAMOUS_CITIES, "");
            if (!cities.isEmpty()) {
                List<FamousCity> famousCities = new ArrayList<>();
                if (!cities.isEmpty()) {
                    Type type = new TypeToken<List<FamousCity>>() {
                    }.getType();
                    famousCities = new Gson().fromJson(cities, type);
                }
                return famousCities;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return new ArrayList<>();
    }

    @SuppressLint("CheckResult")
    public void searchLocal(Context context, final String query, SearchLocalListener listener) {
        // The listener is always called through onSuccess with the original query. On error it
        // gets an empty list. Results from the three sources are not de-duplicated against each
        // other.
        Observable.create(emitter -> {
            try {
                List<Address> addresses = new ArrayList<>();

                // FIRST: search from hashmap data have been searched by user.
                searchAddressHaveBeenSearchedInLocal(context, query, addresses);

                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> cities = getLocalCities(context);

                for (int i = 0; i < famousCities.size(); i++) {
                    // search_name is compared as stored. Only the query is normalized.
                    if (isMatch(famousCities.get(i).search_name, WeatherUtils.normalize(query))) {
                        Address address = new Address();

                        Location location = new Location(famousCities.get(i).latitude, famousCities.get(i).longitude);

                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }

                for (int i = 0; i < cities.size(); i++) {
                    if (isMatch(cities.get(i).search_name, WeatherUtils.normalize(query))) {
                        Address address = new Address();

                        Location location = new Location(cities.get(i).latitude, cities.get(i).longitude);

                        address.setFormatted_address(cities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }

                // Any exception skips this emission, and the error handler below sends an empty
                // list instead.
                emitter.onNext(addresses);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
            if (listener != null) {
                listener.onSuccess(query, (List<Address>) result);
            }
        }, error -> {
            if (listener != null) {
                listener.onSuccess(query, new ArrayList<>());
            }
        });
    }

    /**
     * Adds to the caller's list. The set removes duplicate coordinate keys, so a place found both
     * by name and by search key is added once.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String query, List<Address> addresses) {
        try {
            // Get name address have been searched.
            JSONObject rootData = getAddressSearched(context);

            // build result data.
            Set<String> hashSet = new HashSet<>();
            String strMapAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String strMapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

            JSONObject mapAddressName = new JSONObject(strMapAddressName);
            JSONObject mapKeySearch = new JSONObject(strMapKeySearch);

            Iterator<String> iterator = mapAddressName.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                // Place names were normalized when they were saved, so both sides are in the same
                // form here.
                if (isMatch(name, WeatherUtils.normalize(query))) {
                    hashSet.add(mapAddressName.getString(name));
                }
            }

            Iterator<String> keySearchIterator = mapKeySearch.keys();
            while (keySearchIterator.hasNext()) {
                String name = keySearchIterator.next();
                if (isMatch(name, WeatherUtils.normalize(query))) {
                    hashSet.add(mapKeySearch.getString(name));
                }
            }
            DebugLog.loge("hashSet: " + hashSet);
            // Get object.
            for (String key : hashSet) {
                try {
                    Type type = new TypeToken<FamousCity>() {
                    }.getType();
                    // The cached place JSON is read through FamousCity's latitude, longitude and
                    // address_name fields. A key with no root entry throws JSONException, which
                    // skips only that key.
                    FamousCity addressEntity = new Gson().fromJson(String.valueOf(rootData.getJSONObject(key)), type);
                    Address address = new Address();

                    Location location = new Location(addressEntity.latitude, addressEntity.longitude);

                    address.setFormatted_address(addressEntity.address_name);
                    address.setGeometry(new Geometry(location));
                    addresses.add(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface SearchLocalListener {
        void onSuccess(String query, List<Address> addresses);
    }

    /**
     * The query must start a space-separated word of the name. "New York" with "yo" becomes " new
     * york" containing " yo", a match, while "ork" does not match. An empty or blank query never
     * matches.
     */
    private boolean isMatch(String addressName, String query) {
        query = query.toLowerCase().trim();
        if (TextUtils.isEmpty(query))
            return false;
        addressName = " " + addressName.toLowerCase();
        return addressName.contains(" " + query);
    }

    /**
     * Save searched address maps
     *
     * @param context
     * @param searchAddress
     */
    public Observable saveAddressSearched(Context context, SearchAddress searchAddress) {
        if (context == null || searchAddress == null) {
            return null;
        }

        return Observable.create(emitter -> {
            try {
                if (searchAddress.results != null) {
                    String rootDataString = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                    String strMapAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                    String strMapAddressKey = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

                    JSONObject rootData = new JSONObject(rootDataString);
                    JSONObject mapAddressName = new JSONObject(strMapAddressName);
                    JSONObject mapAddressKey = new JSONObject(strMapAddressKey);

                    for (int i = 0; i < searchAddress.results.size(); i++) {
                        String jsonString = new Gson().toJson(searchAddress.results.get(i));
                        JSONObject object = new JSONObject(jsonString);
                        StringBuilder keyData = new StringBuilder();
                        // Latitude 48.85 and longitude 2.35 give the key "48.85ll2.35". A later
                        // result at the same coordinates overwrites the earlier entry.
                        keyData.append(searchAddress.results.get(i).latitude).append("ll").append(searchAddress.results.get(i).longitude);
                        rootData.put(keyData.toString().trim(), object);
                        mapAddressName.put(WeatherUtils.normalize(searchAddress.results.get(i).address_name), keyData.toString().trim());
                        // Every result in the batch writes to the same search key, so after the
                        // loop that key points at the last result's coordinate key.
                        mapAddressKey.put(WeatherUtils.normalize(searchAddress.key), keyData.toString().trim());
                    }
                    DebugLog.logd("rootData: " + rootData);
                    DebugLog.logd("mapAddressName: " + mapAddressName);
                    DebugLog.logd("mapKeySearch: " + mapAddressKey);

                    // All three stores are written only after the whole batch is processed. A
                    // failure partway through leaves them unchanged.
                    SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                    SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                    SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapAddressKey.toString());
                }
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        });
    }

    /**
     * Returns an empty object for a null context or stored text that can't be parsed.
     */
    public JSONObject getAddressSearched(Context context) {
        if (context == null) {
            return new JSONObject();
        }

        try {
            String rootDataString = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
            return new JSONObject(rootDataString);
        } catch (Exception e) {

        }
        return new JSONObject();
    }

    //============= SAVE WEATHER DATA =================
    private static final String WEATHER_DATA = "com.ixdelor.weatherWEATHER_DATA";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.ixdelor.weatherHOURLY_WEATHER_DATA_BY_TIME";

    /**
     * Keeps one entry per address id, and a new save for the same id replaces the old one. The
     * entity goes in as a JSON string value.
     */
    public void saveWeatherData(Context context, String addressId, WeatherEntity weatherEntity) {
        // Sets the updated time on the caller's entity before serializing it. Unlike the hourly
        // store, the entity is kept as a string value, not a nested object. OutOfMemoryError is
        // caught too, since the whole store is read and rewritten as one string.
        if (context == null || weatherEntity == null) {
            return;
        }

        try {
            String rootDataString = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject rootData = new JSONObject(rootDataString);

            DebugLog.loge("saveWeatherData: " + addressId);

            weatherEntity.setUpdatedTime(System.currentTimeMillis());
            rootData.put(addressId, new Gson().toJson(weatherEntity));


            SharedPreference.setString(context, WEATHER_DATA, rootData.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Null when there is no entry for addressId or reading fails.
     */
    public WeatherEntity getWeatherData(Context context, String addressId) {
        if (context == null) {
            return null;
        }

        try {
            String rootDataString = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject rootData = new JSONObject(rootDataString);

            if (rootData.has(addressId)) {
                DebugLog.logd("Exist data for: " + addressId);
                // The value is a JSON string, so String.valueOf returns that text for JsonHelper
                // to parse.
                return JsonHelper.fromJson(String.valueOf(rootData.get(addressId)), WeatherEntity.class);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError e) {
            DebugLog.loge(e);
        }
        return null;
    }

    /**
     * The key is timeHour + "_" + addressId, so timeHour 1700000000 gives "1700000000_<addressId>".
     */
    public void saveHourlyWeatherData(Context context, Object timeHour, String addressId, WeatherEntity weatherEntity) {
        // timeHour is turned into text with string concatenation. clearOldDataOfHourlyWeather
        // reads the text before "_" back as a long, so it must be numeric. The entity is nested as
        // a JSON object.
        if (context == null || weatherEntity == null) {
            return;
        }

        try {
            String rootDataString = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject rootData = new JSONObject(rootDataString);

            String key = timeHour + "_" + addressId;
            DebugLog.logd("saveWeatherData: " + key);

            String entity = new Gson().toJson(weatherEntity);
            rootData.put(key, new JSONObject(entity));

            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, rootData.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public WeatherEntity getHourlyWeatherData(Context context, Object timeHour, String addressId) {
        if (context == null) {
            return null;
        }

        try {
            String rootDataString = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject rootData = new JSONObject(rootDataString);

            String key = timeHour + "_" + addressId;
            if (rootData.has(key)) {
                DebugLog.logd("Exist data for: " + key);

                Type type = new TypeToken<WeatherEntity>() {
                }.getType();
                // String.valueOf on the nested JSONObject gives its JSON text for Gson.
                WeatherEntity weather = new Gson().fromJson(String.valueOf(rootData.get(key)), type);
                return weather;
            }
        } catch (Exception e) {

        }
        return null;
    }

    public void clearOldDataOfHourlyWeather(Context context) {
        // Runs once on an io thread. The result and errors are only logged.
        Observable.create(emitter -> {
            try {
                String rootDataString = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject rootData = new JSONObject(rootDataString);

                // Entries that survive are copied into a new object, which then replaces the whole
                // store.
                JSONObject jsonObject = new JSONObject();
                Iterator<String> iter = rootData.keys();
                long currentTime = WeatherUtils.currentTime();
                while (iter.hasNext()) {
                    try {
                        String key = iter.next().toString();
                        // The key prefix is treated as seconds and multiplied by 1000 before it is
                        // compared with WeatherUtils.currentTime(). For example, "1700000000_x"
                        // gives 1700000000000. An entry whose prefix doesn't parse, or whose value
                        // isn't an object, throws and is never copied, so it is dropped.
                        long time = Long.parseLong(key.split("\\_")[0]) * 1000;
                        // Entries for the current time or later are kept. Earlier ones are left
                        // out.
                        if (time >= currentTime) {
                            jsonObject.put(key, rootData.getJSONObject(key));
                        } else {
                            DebugLog.loge("Remove old data: " + key);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, jsonObject.toString());
                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
            DebugLog.loge("success: " + result);
        }, error -> {
            DebugLog.loge(error.getMessage());
        });
    }
}
