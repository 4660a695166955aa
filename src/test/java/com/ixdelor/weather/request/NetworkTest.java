/*
 * Drives the app's request classes against a local test server and checks what reaches a
 * WeatherListener. The listener turns each callback into one string, "TYPE ok body" or "TYPE error
 * code", and appends it to a shared list. next() waits for the entry that follows the list's size
 * at the moment it is called, so a test starts a request and then calls next(). Outages, partial
 * or empty replies and a silent socket are staged with TestServer.down() or by pointing the
 * "weather.server" system property at a throwaway server, and TestServer.start() brings back a
 * working one.
 */
package com.ixdelor.weather.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdelor.weather.TestServer;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.LocationNetwork;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.util.WeatherUtils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The weather, geocoding and IP-location requests through the app's own classes and the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Filled only by the listener below; tests read entries by position, so the first callback of
     * a test is at index 0.
     */
    private final List<String> results = new ArrayList<>();
    private final WeatherListener listener = new WeatherListener() {
        @Override
        public void onSuccess(RequestType requestType, String jsonResponse, String address) {
            // The body follows the type and " ok ", so callers strip it either by the prefix
            // length or by the index of " ok " plus 4.
            results.add(requestType + " ok " + jsonResponse);
        }

        @Override
        public void onError(RequestType requestType, int errorCode, String message) {
            // Only the code is kept, so tests compare against whole strings such as
            // "WEATHER_REQUEST error -101".
            results.add(requestType + " error " + errorCode);
        }
    };
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Started before every test because several tests take the server down or send requests
        // elsewhere.
        TestServer.start();
    }

    private String next() throws Exception {
        // The size is taken before waiting, so an entry already in the list when next() is called
        // is never returned; an answer given at once must be read with results.get, as
        // fetchSkippedWhenUpdatedRecentlyOrUnderway does.
        int before = results.size();
        // Fails the test with "no answer" if TestServer.await gives up before a new entry appears.
        assertTrue("no answer", TestServer.await(() -> results.size() > before));
        return results.get(before);
    }

    private WeatherEntity forecast(double lat, double lng) throws Exception {
        // The last argument is the time of the last update; 0 lets the fetch go ahead, while a
        // time one minute ago makes it refuse, as fetchSkippedWhenUpdatedRecentlyOrUnderway shows.
        new WeatherFetcher(RequestType.WEATHER_REQUEST, listener).getWeatherData(lat, lng, 0);
        String r = next();
        assertTrue(r, r.startsWith("WEATHER_REQUEST ok "));
        return WeatherUtils.parseWeatherEntity(r.substring("WEATHER_REQUEST ok ".length()));
    }

    @Test
    public void forecastDiffersWithPlaceAndTime() throws Exception {
        WeatherEntity hanoi = forecast(21.0278, 105.8342);
        WeatherEntity oslo = forecast(59.9139, 10.7522);
        assertEquals("Etc/GMT-7", hanoi.getTimezone());
        assertEquals("Etc/GMT-1", oslo.getTimezone());
        assertTrue(hanoi.getHourly().getData().size() > 24);
        assertTrue(hanoi.getDaily().getData().size() >= 7);
        assertTrue(hanoi.getCurrently().getTemperature() > oslo.getCurrently().getTemperature());

        // Seconds, not milliseconds: now / 1000 plus 182 × 86400 = 15,724,800 seconds, about half
        // a year ahead, so the season differs.
        long sixMonthsLater = System.currentTimeMillis() / 1000 + 182 * 86400L;
        new WeatherFetcher(listener).requestWeatherHourly(59.9139, 10.7522, sixMonthsLater);
        String r = next();
        assertTrue(r, r.startsWith("WEATHER_REQUEST_HOURLY ok "));
        // Cut at " ok " plus its 4 characters, which works whatever the request type's name is.
        WeatherEntity later = WeatherUtils.parseWeatherEntity(r.substring(r.indexOf(" ok ") + 4));
        // The first daily maxima must differ by more than the 1.0 delta, showing that the time
        // sent changes the forecast.
        assertNotEquals(oslo.getDaily().getData().get(0).getTemperatureMax(),
                later.getDaily().getData().get(0).getTemperatureMax(), 1.0);
    }

    @Test
    public void forecastFailsWhenServerIsDownOrReplyIsIncomplete() throws Exception {
        TestServer.down();
        new WeatherFetcher(RequestType.WEATHER_REQUEST, listener).getWeatherData(21.0, 105.8, 0);
        // With no server, the failure comes back as code -101.
        assertEquals("WEATHER_REQUEST error -101", next());
        new RequestSender().sendRequest(UrlBuilder.buildForecastUrl(21.0, 105.8), "SENT", true,
                (success, result) -> results.add("sent " + success));
        // The same URL sent through RequestSender directly must report success false to its
        // callback.
        assertEquals("a failed request is no success", "sent false", next());

        // The reply has a timezone but an empty currently object; the fetcher must reject it with
        // the same -101 code rather than report success.
        HttpServer partial = answering("{\"timezone\":\"Etc/GMT\",\"currently\":{}}");
        try {
            new WeatherFetcher(RequestType.WEATHER_REQUEST, listener).getWeatherData(21.0, 105.8, 0);
            assertEquals("WEATHER_REQUEST error -101", next());
        } finally {
            // Stopped even when an assertion fails, so its port is released.
            partial.stop(0);
        }
    }

    /** A server that answers every request with this text, encoded as the weather proxy encodes. */
    private static HttpServer answering(String text) throws Exception {
        // Port 0 asks for any free port; the real one is read back from getAddress() when the
        // property is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Encoded with encodeParam so the app's decoding runs as it does on the proxy's
            // replies.
            byte[] body = WeatherUtils.encodeParam(text).getBytes();
            // -1 tells HttpServer that no body follows; 0 would mean a chunked reply of unknown
            // length, so an empty body must map to -1.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // Every request the app makes after this goes to this server, until TestServer.start() or
        // another server resets the property.
        System.setProperty("weather.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    @Test
    public void fetchSkippedWhenUpdatedRecentlyOrUnderway() throws Exception {
        new WeatherFetcher(RequestType.WEATHER_REQUEST, listener)
                .getWeatherData(21.0, 105.8, System.currentTimeMillis() - 60000);
        assertEquals("WEATHER_REQUEST error -101", results.get(0));

        WeatherFetcher fetcher = new WeatherFetcher(RequestType.WEATHER_REQUEST, listener);
        fetcher.getWeatherData(21.0, 105.8, 0);
        // Called while the first fetch is underway, so it is refused at once and adds the second
        // entry before the first answer arrives.
        fetcher.getWeatherData(21.0, 105.8, 0);
        assertEquals("the second is refused at once", 2, results.size());
        // next() waits for the third entry, the answer to the first call.
        String r = next();
        assertTrue(r, r.startsWith("WEATHER_REQUEST ok "));
    }

    @Test
    public void geocodeAndReverseGeocodeACity() throws Exception {
        new RequestSender().sendRequestWithListener(UrlBuilder.buildReverseGeocodeUrl(48.86, 2.34),
                "GET_ADDRESS_FROM_LAT_LNG", true, listener, RequestType.ADDRESS_DETAILS);
        String r = next();
        assertTrue(r, r.startsWith("ADDRESS_DETAILS ok ") && r.contains("\"formatted_address\":\"Paris, France\""));

        new RequestSender().sendRequestWithListener(UrlBuilder.buildGeocodeUrl("Buenos Aires"),
                "GEOCODE", true, listener, RequestType.ADDRESS_DETAILS);
        r = next();
        // The forward lookup is checked by the latitude of Buenos Aires and the country name in
        // the reply text.
        assertTrue(r, r.contains("\"lat\":-34.6037") && r.contains("Argentina"));
    }

    @Test
    public void detectLocationByIp() throws Exception {
        new LocationFetcher(listener).detectLocation(context);
        String r = next();
        assertTrue(r, r.startsWith("CURRENT_LOCATION_IP ok "));
        // The reply body is the JSON of a LocationNetwork, read here with Gson.
        LocationNetwork place = new Gson().fromJson(r.substring(r.indexOf(" ok ") + 4), LocationNetwork.class);
        assertNotNull(place.getCity());
        assertTrue(place.getLatitude() != 0);
        // A successful lookup leaves the location API key stored in preferences;
        // emptyKeyIsRefusedAndAskedForAgain checks the opposite case.
        assertTrue(!PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
    }

    @Test
    public void lookupThatTimesOutEndsAndIsAskedForAgain() throws Exception {
        // The socket queues connections in its backlog of 50 but never accepts or answers them, so
        // the request hangs until the fetcher's own timeout ends it.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("weather.server", "http://127.0.0.1:" + silent.getLocalPort());
            LocationFetcher fetcher = new LocationFetcher(listener);
            fetcher.detectLocation(context);
            // Still fetching: no reply has come and no timeout has fired yet.
            assertTrue(fetcher.isFetchingLocation());
            // Moves the main looper's clock ten seconds ahead, enough for a timeout scheduled
            // there to run, without real waiting.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals("CURRENT_LOCATION_IP error -101", results.get(0));
            // After the timeout the fetcher is free again, so the same instance can be asked once
            // more.
            assertFalse(fetcher.isFetchingLocation());
            TestServer.start();
            fetcher.detectLocation(context);
            String r = next();
            assertTrue(r, r.startsWith("CURRENT_LOCATION_IP ok "));
        }
    }

    @Test
    public void emptyKeyIsRefusedAndAskedForAgain() throws Exception {
        HttpServer empty = answering("");
        try {
            LocationFetcher fetcher = new LocationFetcher(listener);
            fetcher.detectLocation(context);
            assertEquals("CURRENT_LOCATION_IP error -101", next());
            // Nothing is stored from the empty reply, so the next call on the same fetcher must
            // fetch the key again.
            assertTrue(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
            // The same fetcher asks for the key again once the server gives one.
            TestServer.start();
            fetcher.detectLocation(context);
            String r = next();
            assertTrue(r, r.startsWith("CURRENT_LOCATION_IP ok "));
        } finally {
            // Stopped in finally, for the same reason as the partial server above.
            empty.stop(0);
        }
    }
}
