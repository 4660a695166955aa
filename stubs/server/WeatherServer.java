// Stands in for the weather service's servers (the weather proxy, the IP lookup, the more-apps and
// country-code servers), which can't be had here: a small working replacement on the JDK's HTTP server.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the weather service's servers, which can't be had here: the weather proxy
 * (/api.php?param=P, P being the URL-safe Base64 of the request text; its answers are encoded the same
 * way), the IP-location lookup (/me?auth=KEY), the more-apps link server (/moreapp.php) and the
 * country-code server (/pep/gcc). Forecasts are worked out from latitude, longitude and time (sun
 * height, season and latitude drive them); places come from the app's own city list
 * (src/main/assets/Famous_Cities). The README says how to start it by hand.
 */
public class WeatherServer {
    private static final String APP_ID = "com.ixdelor.weather";
    private final HttpServer http;
    private final List<Map<String, Object>> cities;

    public WeatherServer(int port, String citiesFile) throws IOException {
        cities = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(citiesFile)), StandardCharsets.UTF_8),
                new TypeToken<List<Map<String, Object>>>() {}.getType());
        // Listens on loopback only, so unlike the public servers it serves only clients on this
        // machine; port 0 takes a free port, which getPort reports.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        WeatherServer s = new WeatherServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "src/main/assets/Famous_Cities");
        System.out.println("weather server on http://127.0.0.1:" + s.getPort());
    }

    /** The key that type 1 hands out and /me accepts. */
    public static String apiKey(String appId) {
        return Integer.toHexString(appId.hashCode()) + Long.toHexString(appId.length() * 0x9E3779B97F4A7C15L);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        int code = 200;
        String body;
        try {
            if (path.endsWith("/api.php") && query.startsWith("param=")) {
                String s = new String(Base64.getUrlDecoder().decode(query.substring(6)), StandardCharsets.UTF_8);
                body = Base64.getUrlEncoder().withoutPadding().encodeToString(proxy(s).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/me")) {
                if (!query.equals("auth=" + apiKey(APP_ID))) {
                    code = 401;
                    body = "{\"error\":\"invalid auth key\"}";
                } else {
                    body = ipLocation(ex).toString();
                }
            } else if (path.endsWith("/moreapp.php") && query.startsWith("app_id=")) {
                String[] parts = query.substring(7).split("\\.");
                JsonObject o = new JsonObject();
                o.addProperty("moreapp", "developer?id=" + parts[Math.min(1, parts.length - 1)]);
                body = o.toString();
            } else if (path.endsWith("/pep/gcc")) {
                body = ipLocation(ex).get("country_code").getAsString();
            } else {
                code = 404;
                body = "not found";
            }
        } catch (RuntimeException e) {
            code = 400;
            body = String.valueOf(e);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Answers the request text "version=1&type=T&app_id=A&request=URL". */
    private String proxy(String s) throws IOException {
        int r = s.indexOf("request=");
        String head = s.substring(0, r), url = s.substring(r + 8);
        String type = head.replaceAll(".*type=(\\d+).*", "$1");
        String appId = head.replaceAll(".*app_id=([^&]*).*", "$1");
        switch (type) {
            case "1":
                return apiKey(appId);
            case "2":
            case "5": {
                String[] p = url.substring(url.lastIndexOf('/') + 1).split(",");
                long time = p.length > 2 ? Long.parseLong(p[2]) : System.currentTimeMillis() / 1000;
                return forecast(Double.parseDouble(p[0]), Double.parseDouble(p[1]), time, p.length > 2).toString();
            }
            case "4": {
                String q = url.substring(url.indexOf('?') + 1).replaceAll("&key=.*", "");
                JsonArray results = new JsonArray();
                if (q.startsWith("latlng=")) {
                    String[] p = q.substring(7).split(",");
                    results.add(place(nearest(Double.parseDouble(p[0]), Double.parseDouble(p[1]))));
                } else {
                    String name = URLDecoder.decode(q.replaceFirst("^address=", ""), "UTF-8").trim().toLowerCase(Locale.US);
                    for (Map<String, Object> c : cities) {
                        if (!name.isEmpty() && ((String) c.get("search_name")).contains(name)) results.add(place(c));
                    }
                }
                // The results follow a geocoding answer's shape but carry no status field and give
                // each component only long_name and one type; a blank address matches nothing and
                // yields an empty array.
                JsonObject o = new JsonObject();
                o.add("results", results);
                        return o.toString();
            }
            default:
                throw new IllegalArgumentException("unknown type " + type);
        }
    }

    private Map<String, Object> nearest(double lat, double lng) {
        Map<String, Object> best = null;
        double bestD = Double.MAX_VALUE;
        for (Map<String, Object> c : cities) {
            double dLat = (Double) c.get("latitude") - lat;
            double dLng = ((Double) c.get("longitude") - lng) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLng * dLng;
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    private static JsonObject place(Map<String, Object> c) {
        JsonObject o = new JsonObject();
        o.addProperty("formatted_address", (String) c.get("address_name"));
        JsonArray comps = new JsonArray();
        comps.add(component((String) c.get("city_name"), "administrative_area_level_1"));
        comps.add(component((String) c.get("country_name"), "country"));
        o.add("address_components", comps);
        JsonObject loc = new JsonObject();
        loc.addProperty("lat", (Double) c.get("latitude"));
        loc.addProperty("lng", (Double) c.get("longitude"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", loc);
        o.add("geometry", geometry);
        return o;
    }

    private static JsonObject component(String longName, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", longName);
        JsonArray types = new JsonArray();
        types.add(type);
        o.add("types", types);
        return o;
    }

    /** The city that the caller's address maps to: a stable pick from the list. */
    private JsonObject ipLocation(HttpExchange ex) {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        Map<String, Object> c = cities.get(Math.floorMod(ip.hashCode(), cities.size()));
        JsonObject o = new JsonObject();
        o.addProperty("country", (String) c.get("country_name"));
        o.addProperty("country_code", (String) c.get("country_code"));
        o.addProperty("city", (String) c.get("city_name"));
        o.addProperty("latitude", (Double) c.get("latitude"));
        o.addProperty("longitude", (Double) c.get("longitude"));
        return o;
    }

    /** A forecast in the fields the app reads, temperatures in Fahrenheit, times in epoch seconds. */
    static JsonObject forecast(double lat, double lng, long time, boolean timeMachine) {
        // Unlike real forecasts, which use the place's own time zone, the offset is whole hours
        // from longitude alone: lng 106.7 gives round(7.11) = 7, named Etc/GMT-7, as Etc names
        // flip the sign.
        int offset = (int) Math.round(lng / 15);
        long dayStart = Math.floorDiv(time + offset * 3600L, 86400) * 86400 - offset * 3600L;
        JsonObject o = new JsonObject();
        o.addProperty("timezone", offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset));
        o.addProperty("offset", offset);
        o.add("currently", point(lat, lng, time, offset));
        JsonArray hours = new JsonArray();
        // A request with a time (time machine) gets that local day's 24 hours; a forecast the next 49.
        long first = timeMachine ? dayStart : time - time % 3600;
        for (int i = 0; i < (timeMachine ? 24 : 49); i++) hours.add(point(lat, lng, first + i * 3600L, offset));
        JsonArray days = new JsonArray();
        for (int d = 0; d < 8; d++) {
            long start = dayStart + d * 86400L;
            JsonObject day = point(lat, lng, start + 12 * 3600, offset);
            day.addProperty("time", start);
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int h = 0; h < 24; h++) {
                double t = temperature(lat, lng, start + h * 3600L, offset);
                min = Math.min(min, t);
                max = Math.max(max, t);
            }
            double[] sun = sun(lat, start, offset);
            day.addProperty("temperatureMin", round(min));
            day.addProperty("temperatureMax", round(max));
            day.addProperty("apparentTemperatureMax", round(max + 1));
            day.addProperty("sunriseTime", Math.round(start + sun[0] * 3600));
            day.addProperty("sunsetTime", Math.round(start + sun[1] * 3600));
            day.addProperty("moonPhase", round(((start / 86400.0 - 10962.6) / 29.530588 % 1 + 1) % 1));
            days.add(day);
        }
        o.add("hourly", wrap(hours));
        o.add("daily", wrap(days));
        return o;
    }

    private static JsonObject wrap(JsonArray data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** Local sunrise and sunset hours, from the sun's declination on that day. */
    private static double[] sun(double lat, long time, int offset) {
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (dayOfYear(time) + 10) / 365.0));
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
        return new double[]{12 - half, 12 + half};
    }

    private static double dayOfYear(long time) {
        return (time / 86400.0) % 365.2425;
    }

    /** Fahrenheit: colder towards the poles and in winter, warmest mid-afternoon. */
    private static double temperature(double lat, double lng, long time, int offset) {
        double season = Math.cos(2 * Math.PI * (dayOfYear(time) - 200) / 365.0) * Math.signum(lat);
        double hour = ((time + offset * 3600L) % 86400) / 3600.0;
        double c = 29 - 0.0055 * lat * lat + 0.18 * Math.abs(lat) * season
                + 5 * Math.cos(2 * Math.PI * (hour - 15) / 24) + 2 * Math.sin(Math.toRadians(lng * 3));
        return c * 9 / 5 + 32;
    }

    private static JsonObject point(double lat, double lng, long time, int offset) {
        double t = temperature(lat, lng, time, offset);
        double cloud = 0.5 + 0.5 * Math.sin(lat * 0.7 + lng * 0.3 + time / 86400.0);
        double precip = Math.max(0, cloud - 0.55) * 2;
        double hour = ((time + offset * 3600L) % 86400) / 3600.0;
        double[] sun = sun(lat, time, offset);
        boolean day = hour > sun[0] && hour < sun[1];
        boolean snow = t < 32;
        String icon = precip > 0.3 ? (snow ? "snow" : "rain")
                : cloud > 0.75 ? "cloudy" : cloud > 0.4 ? (day ? "partly-cloudy-day" : "partly-cloudy-night")
                : (day ? "clear-day" : "clear-night");
        String summary = precip > 0.3 ? (snow ? "Snow" : "Rain") : cloud > 0.75 ? "Overcast"
                : cloud > 0.4 ? "Partly Cloudy" : "Clear";
        JsonObject o = new JsonObject();
        o.addProperty("time", time);
        o.addProperty("summary", summary);
        o.addProperty("icon", icon);
        o.addProperty("temperature", round(t));
        o.addProperty("apparentTemperature", round(t - 2 * cloud));
        o.addProperty("precipProbability", round(precip));
        o.addProperty("precipIntensity", round(precip * 0.1));
        if (precip > 0) o.addProperty("precipType", snow ? "snow" : "rain");
        o.addProperty("humidity", round(0.4 + 0.5 * cloud));
        o.addProperty("dewPoint", round(t - 20 * (1 - cloud)));
        o.addProperty("pressure", round(1013 + 10 * Math.cos(lat + time / 172800.0)));
        o.addProperty("windSpeed", round(3 + 8 * cloud));
        o.addProperty("windBearing", (int) Math.floorMod((long) (lng * 7 + time / 3600), 360L));
        o.addProperty("cloudCover", round(cloud));
        o.addProperty("uvIndex", day ? (int) Math.round(10 * (1 - cloud) * Math.cos(Math.toRadians(lat))) : 0);
        o.addProperty("ozone", round(280 + 40 * cloud));
        return o;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
