/*
 * Robolectric tests of the storage layer without any UI. Preference stores and removes saved
 * places. ApplicationModules reads them back as a list, optionally headed by a current-location
 * entry, and caches weather per place name and per place and hour. Weather entities are built by
 * parsing small JSON strings, so each test fills in only the fields it checks.
 */
package com.ixdelor.weather.database;

import static com.ixdelor.weather.TestServer.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdelor.weather.TestServer;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Saved places, the location list with its current-location entry, and the weather caches. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static WeatherEntity weather(String json) {
        return WeatherUtils.parseWeatherEntity(json);
    }

    @Test
    public void saveListAndRemoveAddresses() {
        Preference.saveAddress(context, place("Paris, France", 48.8566, 2.3522));
        Preference.saveAddress(context, place("Oslo, Norway", 59.9139, 10.7522));
        Preference.saveAddress(context, place("Lima, Peru", -12.0464, -77.0428));
        // All three saves are kept, and ApplicationModules reads the same list back.
        assertEquals(3, ApplicationModules.getAddressList(context).size());
        assertEquals(59.9139, ApplicationModules.getAddressByName(context, "Oslo, Norway")
                .getGeometry().getLocation().getLat(), 1e-9);

        // Removing index 0 takes Paris and removing by name takes Lima, which leaves only Oslo.
        Preference.removeDataBase(context, 0);
        Preference.removeAddressInDB(context, "Lima, Peru");
        List<Address> left = Preference.getAddressList(context);
        assertEquals(1, left.size());
        assertEquals("Oslo, Norway", left.get(0).getFormatted_address());
        // Looking up a removed name gives null rather than an error.
        assertNull(ApplicationModules.getAddressByName(context, "Paris, France"));
    }

    @Test
    public void currentLocationEntryComesFirst() {
        Preference.saveAddress(context, place("Paris, France", 48.8566, 2.3522));
        // With the flag on, the list gains an entry in front even though no current place has been
        // stored yet.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        List<Address> list = ApplicationModules.getAddressList(context);
        assertEquals(2, list.size());
        assertTrue(list.get(0).isCurrentAddress);
        // That entry is keyed by the fixed id CURRENT_ADDRESS rather than by a place name.
        assertEquals("CURRENT_ADDRESS", ApplicationModules.getAddressId(list.get(0)));

        // The current place is stored under its own key; looking up the fixed id returns it,
        // marked as current.
        PreferenceHelper.saveObjectSPR(place("Lima, Peru", -12.0464, -77.0428), "KEY_OBJECT_ADDRESS", context);
        Address current = ApplicationModules.getAddressByName(context, "CURRENT_ADDRESS");
        assertEquals("Lima, Peru", current.getFormatted_address());
        assertTrue(current.isCurrentAddress);
    }

    @Test
    public void weatherCachePerPlace() {
        ApplicationModules modules = ApplicationModules.getInstants();
        assertNull(modules.getWeatherData(context, "Paris, France"));
        modules.saveWeatherData(context, "Paris, France", weather("{\"timezone\":\"Etc/GMT-1\",\"offset\":1}"));
        modules.saveWeatherData(context, "Lima, Peru", weather("{\"timezone\":\"Etc/GMT+5\",\"offset\":-5}"));
        WeatherEntity paris = modules.getWeatherData(context, "Paris, France");
        assertEquals("Etc/GMT-1", paris.getTimezone());
        // Saving stamps the entity with the save time, which is checked to within one minute.
        assertTrue(System.currentTimeMillis() - paris.getUpdatedTime() < 60000);
        // The offset comes back as a string, not a number.
        assertEquals("-5", modules.getWeatherData(context, "Lima, Peru").getOffset());
    }

    @Test
    public void clearOldHourlyDataKeepsTheComingHours() throws Exception {
        ApplicationModules modules = ApplicationModules.getInstants();
        // Times are in seconds since the epoch, as the hourly cache is keyed here.
        long now = System.currentTimeMillis() / 1000;
        modules.saveHourlyWeatherData(context, now - 7200, "Paris, France", weather("{\"timezone\":\"old\"}"));
        modules.saveHourlyWeatherData(context, now + 7200, "Paris, France", weather("{\"timezone\":\"new\"}"));
        assertNotNull(modules.getHourlyWeatherData(context, now - 7200, "Paris, France"));

        modules.clearOldDataOfHourlyWeather(context);
        // The clearing finishes later, so the test polls until the past hour is gone.
        assertTrue(TestServer.await(() -> modules.getHourlyWeatherData(context, now - 7200, "Paris, France") == null));
        // The entry two hours ahead survives the clear with its data intact.
        assertEquals("new", modules.getHourlyWeatherData(context, now + 7200, "Paris, France").getTimezone());
    }
}
