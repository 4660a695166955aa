/*
 * Requests forecast data through RequestSender and reports results to one WeatherListener. It
 * keeps two independent channels, main and hourly, each with its own in-flight flag, Handler,
 * 10-second timeout runnable and request tag of "GET_WEATHER_DATA" plus the request type.
 * getWeatherData and getWeatherDataHourly skip the network when the last update is recent and
 * otherwise both go through requestWeather on the main channel; requestWeatherHourly uses the
 * hourly channel. A call made while its channel is in flight, a timeout, and a body missing
 * "timezone" or "hourly" are all reported as -101.
 */
package com.ixdelor.weather.request;

import android.os.Handler;
import android.util.Log;

import com.ixdelor.weather.BaseApplication;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;

public class WeatherFetcher {

	private RequestType requestType = RequestType.WEATHER_REQUEST;
	private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
	private WeatherListener listener;

	private boolean requesting = false;
	private boolean hourlyRequesting = false;
	private String address = "";

	private Handler handler = new Handler();
	private Handler hourlyHandler = new Handler();

	public WeatherFetcher(WeatherListener listener) {
		this.listener = listener;
	}

	/**
	 * The type also goes into the request tag, so fetchers built with different types do not
	 * cancel each other's requests.
	 */
	public WeatherFetcher(RequestType requestType, WeatherListener listener) {
		this.listener = listener;
		this.requestType = requestType;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Setting true without a request in flight blocks requestWeather, since no timeout is posted
	 * to clear it; it stays blocked until a caller sets false.
	 */
	public void setRequesting(boolean requesting) {
		this.requesting = requesting;
	}

	public void getWeatherData(double latitude, double longitude, long lastUpdatedTime) {
		DebugLog.loge("getWeatherData");

		// A lastUpdatedTime of 0 or less always requests. Otherwise a difference under 900000 ms
		// in either direction reports -101 with an empty message: an update 10 minutes ago gives
		// 600000 < 900000, so no request is sent.
		if (lastUpdatedTime > 0
				&& Math.abs(System.currentTimeMillis() - lastUpdatedTime) < 1000 * 60 * 15) {
			Log.d(getClass().getSimpleName(), "\n"
					+ "RETURN WHEN request lower 15 minutes:: " + "\n" + "Current Time: "
					+ WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\n"
					+ "Updated Time: " + WeatherUtils.formatTime(lastUpdatedTime, "HH:mm:ss"));

			if (listener != null) {
				listener.onError(requestType, -101, "");
			}
			return;
		}

		requestWeather(latitude, longitude);
	}

	public void getWeatherDataHourly(double latitude, double longitude, long lastUpdatedTime) {
		if (lastUpdatedTime > 0
				&& Math.abs(System.currentTimeMillis() - lastUpdatedTime) < 1000 * 60 * 30) {
			Log.e(getClass().getSimpleName(), "\n"
					+ "RETURN WHEN request lower 30 minutes:: " + "\n" + "Current Time: "
					+ WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\n"
					+ "Updated Time: " + WeatherUtils.formatTime(lastUpdatedTime, "HH:mm:ss"));

			if (listener != null) {
				listener.onError(requestType, -101, "");
			}
			return;
		}

		requestWeather(latitude, longitude);
	}

	private void requestWeather(double latitude, double longitude) {
		// A call made while a request is in flight is not queued; it reports -101 at once, and the
		// earlier request continues.
		if (requesting) {
			if (listener != null) {
				listener.onError(requestType, -101, "");
			}
			return;
		}
		requesting = true;
		new RequestSender().sendRequest(UrlBuilder.buildForecastUrl(latitude, longitude),
				"GET_WEATHER_DATA" + requestType.toString(), true,
				(success, result) -> onWeatherResponse(success, result));

		if (handler == null) {
			handler = new Handler();
		}
		// Removing before posting keeps one timeout pending per channel, measured from the latest
		// request.
		handler.removeCallbacks(timeoutRunnable);
		handler.postDelayed(timeoutRunnable, 1000 * 10);
	}

	private void onWeatherResponse(boolean success, Object result) {
		requesting = false;

		if (success) {
			String response = String.valueOf(result);
			// Only a body containing both "timezone" and "hourly" counts; error text or a partial
			// body ends as -101.
			if (response == null || response.isEmpty() || !response.contains("timezone")
					|| !response.contains("hourly")) {
				if (listener != null) {
					listener.onError(requestType, -101, "");
				}

			} else {
				if (listener != null) {
					// The third argument is whatever setAddress last stored, "" by default.
					listener.onSuccess(requestType, response, address);
				} else {
					// Without a listener the error path is taken, which does nothing either
					return;
				}
			}
		} else {
			if (listener != null) {
				listener.onError(requestType, -101, "");
			}
		}

	}

	/**
	 * Acts only while requesting is still true; cancelling the tag keeps Volley from delivering
	 * the late response, so the listener gets one -101 from here instead.
	 */
	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (requesting) {
				requesting = false;
				DebugLog.loge("Cancel get weather data");
				BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + requestType.toString());
				if (listener != null) {
					listener.onError(requestType, -101, "");
				}
			}
		}
	};

	public void requestWeatherHourly(double latitude, double longitude, long time) {
		if (hourlyRequesting) {
			if (listener != null) {
				listener.onError(hourlyRequestType, -101, "");
			}
			return;
		}
		hourlyRequesting = true;
		new RequestSender().sendRequest(
				UrlBuilder.buildHourlyForecastUrl(latitude, longitude, time),
				"GET_WEATHER_DATA" + hourlyRequestType.toString(), true,
				(success, result) -> onHourlyWeatherResponse(time, success, result));

		if (hourlyHandler == null) {
			hourlyHandler = new Handler();
		}
		hourlyHandler.removeCallbacks(hourlyTimeoutRunnable);
		hourlyHandler.postDelayed(hourlyTimeoutRunnable, 1000 * 10);
	}

	private void onHourlyWeatherResponse(long time, boolean success, Object result) {
		hourlyRequesting = false;
		if (success) {
			String response = String.valueOf(result);
			if (response == null || response.isEmpty() || !response.contains("timezone")
					|| !response.contains("hourly")) {
				if (listener != null) {
					listener.onError(hourlyRequestType, -101, "");
				}

			} else {
				if (listener != null) {
					// The requested time comes back as text, e.g. 1500000000 becomes "1500000000",
					// letting the listener match each hourly response to its request.
					listener.onSuccess(hourlyRequestType, response, String.valueOf(time));
				}
			}
		} else {
			if (listener != null) {
				listener.onError(hourlyRequestType, -101, "");
			}
		}

	}

	Runnable hourlyTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (hourlyRequesting) {
				hourlyRequesting = false;
				DebugLog.loge("Cancel get weather data hourly");
				BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + hourlyRequestType.toString());
				if (listener != null) {
					listener.onError(hourlyRequestType, -101, "");
				}
			}
		}
	};

}
