/*
 * Detects the device location from its IP address in two stages: when no lookup key is stored, it
 * first asks the backend for one, saves it and re-enters detectLocation, which then queries the IP
 * lookup service. Each stage posts a 10-second timeout runnable on the Handler. A response cancels
 * both timeouts. A timeout that fires before its response cancels the tagged request in the
 * application queue and reports error -101. The volatile flags record which stage is still
 * outstanding and whether a lookup is under way.
 */
package com.ixdelor.weather.request;

import android.content.Context;
import android.os.Handler;

import com.ixdelor.weather.BaseApplication;
import com.ixdelor.weather.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationFetcher {

	private WeatherListener listener;

	/**
	 * new Handler() with no arguments binds to the constructing thread's Looper, so the timeouts
	 * run on that thread, and constructing on a thread without a Looper throws.
	 */
	private Handler handler;
	private static int timeoutMs = 10000;

	/**
	 * Set while a key request is pending; it stops detectLocation from starting a second key
	 * request and is cleared by the key response or the key timeout.
	 */
	private boolean fetchingKey = false;

	private RequestType locationType = RequestType.CURRENT_LOCATION_IP;

	private volatile boolean fetchingLocation = false;
	private volatile boolean keyRequestDone = true;
	private volatile boolean networkRequestDone = true;

	public LocationFetcher(WeatherListener listener) {
		this.listener = listener;
		handler = new Handler();
	}

	public boolean isFetchingLocation() {
		return fetchingLocation;
	}

	public void detectLocation(final Context context) {
		if (context == null) {
			return;
		}

		String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
		// A missing key starts a key request only when none is pending; when one is pending,
		// execution continues to the lookup below with the empty key.
		if (apiKey.isEmpty() && !fetchingKey) {
			requestApiKey(context);
			return;
		}

		DebugLog.loge("getAddressFromNetwork");
		networkRequestDone = false;
		fetchingLocation = true;
		new RequestSender().sendRequestWithContext(context,
				UrlBuilder.buildIpLookupUrl(apiKey), "GET_ADDRESS_FROM_NETWORK", true,
				new ResponseCallback() {

					@Override
					public void onResponse(boolean success, Object result) {
						fetchingLocation = false;
						networkRequestDone = true;
						handler.removeCallbacks(networkTimeout);
						handler.removeCallbacks(keyTimeout);

						// Success needs the body to contain "country_code"; any other body, or a
						// failed request, is reported as error -101.
						if (success && String.valueOf(result).contains("country_code")) {
							listener.onSuccess(locationType, String.valueOf(result), "");
						} else if (listener != null) {
							listener.onError(locationType, -101,
									"Detect current location failed.");
						}
					}
				});

		// Removing both runnables before posting leaves only the network timeout pending, dropping
		// a key timeout still queued from the key stage.
		try {
			handler.removeCallbacks(networkTimeout);
			handler.removeCallbacks(keyTimeout);
			handler.postDelayed(networkTimeout, timeoutMs);
		} catch (Exception e) {
		}
	}

	/**
	 * Fires 10 s after the lookup was sent; it acts only if no lookup response has arrived,
	 * cancelling the "GET_ADDRESS_FROM_NETWORK" requests and reporting -101.
	 */
	Runnable networkTimeout = new Runnable() {
		@Override
		public void run() {
			if (!networkRequestDone) {
				fetchingLocation = false;
				DebugLog.loge("Cancel get location from network");
				BaseApplication.getInstance().getRequestQueue()
						.cancelAll("GET_ADDRESS_FROM_NETWORK");
				if (listener != null) {
					listener.onError(locationType, -101, "Detect current location failed.");
				}
			}
		}
	};

	/**
	 * Acts only while the key request is outstanding; clearing fetchingKey lets a later
	 * detectLocation call request a key again.
	 */
	Runnable keyTimeout = new Runnable() {
		@Override
		public void run() {
			if (!keyRequestDone) {
				fetchingKey = false;
				fetchingLocation = false;
				DebugLog.loge("Cancel get API key");
				BaseApplication.getInstance().getRequestQueue()
						.cancelAll("REQUEST_TAG_GET_KEY");
				if (listener != null) {
					listener.onError(locationType, -101, "Detect current location failed.");
				}
			}
		}
	};

	private void requestApiKey(final Context context) {
		fetchingKey = true;
		keyRequestDone = false;
		fetchingLocation = true;

		new RequestSender().sendRequest(UrlBuilder.buildIpDetectUrl(), "REQUEST_TAG_GET_KEY",
				true, new ResponseCallback() {

					@Override
					public void onResponse(boolean success, Object result) {
						keyRequestDone = true;
						fetchingKey = false;
						handler.removeCallbacks(networkTimeout);
						handler.removeCallbacks(keyTimeout);

						if (success) {
							String apiKey = String.valueOf(result);
							DebugLog.loge("apiKey received");
							// An empty body, or one containing a Volley class name or "Exception",
							// is taken as error text rather than a key.
							if (apiKey.isEmpty() || apiKey.contains("com.android.volley")
									|| apiKey.contains("Exception")) {
								if (listener != null) {
									fetchingLocation = false;
									listener.onError(locationType, -101,
											"Detect current location failed.");
								}
							} else {
								// The key is written only when it differs from the stored one; the
								// recursive detectLocation call then finds a non-empty key and
								// goes on to the IP lookup.
								if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
									PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
								}
								detectLocation(context);
							}
						} else {
							fetchingLocation = false;
							if (listener != null) {
								listener.onError(locationType, -101,
										"Detect current location failed.");
							}
						}
					}
				});

		try {
			handler.removeCallbacks(networkTimeout);
			handler.removeCallbacks(keyTimeout);
			handler.postDelayed(keyTimeout, timeoutMs);
		} catch (Exception e) {
		}
	}

}
