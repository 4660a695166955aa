/*
 * Builds request URLs. Most wrap a target API call in a "param" query encoded by
 * WeatherUtils.encodeParam and send it to a backend api.php; the "type" value selects the kind of
 * call, and the inner request carries TOH_KEY as written. host() lets the "weather.server" system
 * property replace the scheme and host of every URL built here.
 */
package com.ixdelor.weather.request;

import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class UrlBuilder {

	public static String host(String url) {
		String server = System.getProperty("weather.server");
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	public static String buildIpLookupUrl(String apiKey) {
		// The key is appended as given, without URL encoding.
		return host("https://ipfind.co/me?auth=" + apiKey);
	}

	public static String buildIpDetectUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append("version=1&");
		sb.append("type=1");
		sb.append("&app_id=");
		sb.append("com.ixdelor.weather");
		// The inner URL, including its own '?' and the '&' separators of the outer fields, is
		// plain text here and only becomes one opaque value after encodeParam.
		sb.append("&request=https://ipfind.co/me?auth=TOH_KEY");

		String param = WeatherUtils.encodeParam(sb.toString());
		DebugLog.logd("URL: " + sb.toString());

		String url = host("http://wtapi.weatherservice.example/api.php?param=" + param);
		// trim drops any leading or trailing whitespace left around the built URL.
		return url.trim();
	}

	public static String buildReverseGeocodeUrl(double latitude, double longitude) {
		// The formatted values are computed but the raw coordinates are sent
		DecimalFormat df = new DecimalFormat("#.####");
		String newLatitude = df.format(latitude);
		newLatitude = newLatitude.replaceAll("\\,", ".");

		String newLongitude = df.format(longitude);
		newLongitude = newLongitude.replaceAll("\\,", ".");

		StringBuilder sb = new StringBuilder();
		sb.append("version=1&");
		sb.append("type=4");
		sb.append("&app_id=");
		sb.append("com.ixdelor.weather");
		sb.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
		// The coordinates are appended through Double's string form, which switches to scientific
		// notation below 0.001, e.g. 0.0001 becomes "1.0E-4".
		sb.append("latlng=").append(latitude);
		sb.append(",").append(longitude);
		sb.append("&key=TOH_KEY");

		String param = WeatherUtils.encodeParam(sb.toString());
		DebugLog.logd("URL: " + sb.toString());

		String url = host("http://wtapi.weatherservice.example/api.php?param=" + param);
		return url.trim();
	}

	public static String buildGeocodeUrl(String address) {
		StringBuilder sb = new StringBuilder();
		sb.append("version=1&");
		sb.append("type=4");
		sb.append("&app_id=");
		sb.append("com.ixdelor.weather");
		sb.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
		// The address is URL-encoded before nesting, so spaces or '&' in it cannot split the inner
		// query.
		sb.append("address=").append(WeatherUtils.encodeUrl(address));
		sb.append("&key=TOH_KEY");

		String param = WeatherUtils.encodeParam(sb.toString());
		DebugLog.logd("URL: " + sb.toString());

		String url = host("http://wtapi.weatherservice.example/api.php?param=" + param);
		return url.trim();
	}

	public static String buildForecastUrl(double latitude, double longitude) {
		// The formatted values are computed but the raw coordinates are sent
		DecimalFormat df = new DecimalFormat("#.00");
		String newLatitude = df.format(latitude);
		newLatitude = newLatitude.replaceAll("\\,", ".");

		String newLongitude = df.format(longitude);
		newLongitude = newLongitude.replaceAll("\\,", ".");

		StringBuilder sb = new StringBuilder();
		sb.append("version=1&");
		sb.append("type=2");
		sb.append("&app_id=");
		sb.append("com.ixdelor.weather");
		sb.append("&request=https://api.forecast.io/forecast/TOH_KEY/");
		sb.append(latitude);
		sb.append(",").append(longitude);

		String param = WeatherUtils.encodeParam(sb.toString());
		DebugLog.logd("URL: " + sb.toString());

		String url = host("http://wtapi.weatherservice.example/api.php?param=" + param);
		return url.trim();
	}

	public static String buildHourlyForecastUrl(double latitude, double longitude, long time) {
		StringBuilder sb = new StringBuilder();
		sb.append("version=1&");
		sb.append("type=5");
		sb.append("&app_id=");
		sb.append("com.ixdelor.weather");
		sb.append("&request=https://api.forecast.io/forecast/TOH_KEY/");
		sb.append(latitude);
		sb.append(",").append(longitude);
		// The time is appended as a third comma-separated part after the coordinates, giving
		// ".../lat,lon,time".
		sb.append(",").append(time);

		String param = WeatherUtils.encodeParam(sb.toString());
		DebugLog.logd("URL: " + sb.toString());

		String url = host("http://wtapi.weatherservice.example/api.php?param=" + param);
		return url.trim();
	}

}
