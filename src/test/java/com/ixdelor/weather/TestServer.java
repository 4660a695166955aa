package com.ixdelor.weather;

import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.Location.Geometry;
import com.ixdelor.weather.models.Location.Location;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.WeatherServer;

/** Starts the replacement server (stubs/server) on a free port and points the app's fixed hosts at it. */
public final class TestServer {
    private static WeatherServer server;

    private TestServer() {
    }

    public static synchronized String start() throws Exception {
        if (server == null) server = new WeatherServer(0, "src/main/assets/Famous_Cities");
        String url = "http://127.0.0.1:" + server.getPort();
        System.setProperty("weather.server", url);
        return url;
    }

    /** Points the app at a port where nothing listens. */
    public static void down() {
        System.setProperty("weather.server", "http://127.0.0.1:9");
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), 15 s at most. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** A place as a saved address, with its coordinates. */
    public static Address place(String name, double lat, double lng) {
        Address a = new Address();
        a.setFormatted_address(name);
        a.setGeometry(new Geometry(new Location(lat, lng)));
        return a;
    }
}
