/*
 * Sticky started service that gets one high-accuracy fix from the fused location API, resolves it
 * to an address and stores it as the current address in preferences. onStartCommand connects the
 * API client, and onConnected requests a single update and arms a three-minute timeout.
 * onLocationChanged keeps the fix in lastLocation and starts FetchAddressIntentService with
 * addressReceiver. That receiver saves the returned text, or on empty text or code 1 falls back to
 * an HTTP reverse-geocode whose JSON is parsed on an IO thread. Both success paths save the
 * address, broadcast the service action and call notifyAddressChanged; failures broadcast the same
 * action with DETECT_LOCATION false.
 */
package com.ixdelor.weather.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixdelor.weather.models.CurrentLocation.AddressLocation;
import com.ixdelor.weather.models.CurrentLocation.Components;
import com.ixdelor.weather.models.CurrentLocation.CurrentLocation;
import com.ixdelor.weather.models.Event;
import com.ixdelor.weather.models.GeoPlace;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.Location.Geometry;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.request.RequestSender;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.request.UrlBuilder;
import com.ixdelor.weather.request.WeatherListener;
import com.ixdelor.weather.util.GeoPlaceStore;
import com.ixdelor.weather.util.WeatherUtils;
import com.ixdelor.weather.widgets.WidgetPreferences;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service implements Response.ErrorListener, WeatherListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private Context appContext;
	private Handler handler = new Handler();
	/**
	 * Latest fix, null until the first update; read by the address receiver and by
	 * processAddressResponse.
	 */
	protected Location lastLocation;
	private GoogleApiClient apiClient;
	/**
	 * Set when a lookup is started and cleared when the receiver gets any result, so onConnected
	 * re-issues a lookup still pending.
	 */
	protected boolean addressRequested = false;
	private AddressResultReceiver addressReceiver;
	/**
	 * One shared instance so removeCallbacks can cancel the exact runnable that was posted.
	 */
	private Runnable timeoutRunnable = this::onTimeout;
	private ContentObserver mSettingsObserver;

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = this;
		// The Handler is bound to the thread running onCreate, so address results are delivered on
		// that thread.
		addressReceiver = new AddressResultReceiver(new Handler());

		buildApiClient();

		registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

		registerPowerSaverObserver();
	}

	protected synchronized void buildApiClient() {

		try {
			int apiAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
			// Only ConnectionResult.SUCCESS builds the client. Otherwise apiClient stays null and connectApi
			// skips connecting.
			if (apiAvailability == ConnectionResult.SUCCESS) {

				apiClient = new GoogleApiClient.Builder(appContext).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
						.addApi(LocationServices.API).build();
			}
		} catch (Exception ignore) {
			// This broadcast carries no DETECT_LOCATION extra, unlike broadcastLocationFailure.
			sendBroadcast(new Intent("com.ixdelor.weatherBROADCAST_LOCATION_SERVICE_ACTION"));
		}
	}

	private void connectApi() {

		try {
			// Disconnecting first makes each call a fresh connect, so onConnected runs again and
			// issues a new request.
			disconnectApi();
			if (apiClient == null) {
				buildApiClient();
			}
			if (apiClient != null) {
				apiClient.connect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (VerifyError ignore) {
		}
	}

	private void disconnectApi() {

		if (apiClient != null && apiClient.isConnected()) {
			apiClient.disconnect();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		DebugLog.loge("LocationService - onStartCommand");

		connectApi();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		DebugLog.loge("LocationService - onDestroy");

		unregisterReceiver(providerReceiver);
		getContentResolver().unregisterContentObserver(mSettingsObserver);

		disconnectApi();

		if (handler != null) {
			handler.removeCallbacks(timeoutRunnable);
		}

		super.onDestroy();
	}

	@Override
	public void onConnected(Bundle bundle) {

		if (appContext == null) {
			return;
		}

		try {
			if (hasLocationPermission(appContext)) {

				// Armed before requesting, so a fix that never arrives still leads to a later
				// re-check.
				restartTimeout();

				LocationRequest locationRequest = LocationRequest.create();
				locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				locationRequest.setInterval(180000L);
				locationRequest.setFastestInterval(30000L);
				// With one update the request ends after the first fix; a new fix needs another
				// connectApi, which the timeout or a provider change triggers.
				locationRequest.setNumUpdates(1);

				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
			} else {
				DebugLog.loge("Location permission not granted");
				broadcastLocationFailure();
			}

			// Re-sends an address lookup left pending before this connection, using the stored
			// fix.
			if (addressRequested) {
				requestAddress();
			}
		} catch (Exception ignore) {
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean hasLocationPermission(Context context) {

		int hasLocP = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		int hasLocC = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

		// Both fine and coarse permission must be granted; either one missing counts as no
		// permission.
		return hasLocP == PackageManager.PERMISSION_GRANTED && hasLocC == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		disconnectApi();

		broadcastLocationFailure();
	}

	@Override
	public void onLocationChanged(Location location) {

		if (location != null) {
			DebugLog.logd("\n----\nlatitude: " + location.getLatitude() + "\nlongitude: " + location.getLongitude() + "\n----");
			this.lastLocation = location;

			requestAddress();
		}
	}

	// Re-checks the location three minutes from now
	private void restartTimeout() {

		if (handler == null) {
			handler = new Handler();
		}

		handler.removeCallbacks(timeoutRunnable);
		handler.postDelayed(timeoutRunnable, 180000L);
	}

	private void onTimeout() {

		// When an update is due, reconnect for a new one-shot fix; otherwise re-arm, so the check
		// repeats every 180000 ms.
		if (WeatherUtils.shouldUpdateLocation(this)) {
			connectApi();
		} else {
			restartTimeout();
		}
	}

	private void fetchAddressIfReady() {

		if (lastLocation != null) {
			requestAddress();
		}
	}

	public boolean isGpsEnabled() {

		try {
			LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
			return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}

	BroadcastReceiver providerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// GPS turned on gets a fresh fix; any other provider change just resolves the address
			// of the last fix again.
			if (isGpsEnabled()) {
				connectApi();
			} else {
				fetchAddressIfReady();
			}
		}
	};

	private void reverseGeocode(double latitude, double longitude) {

		try {

			// With no network nothing is sent and no failure is broadcast.
			if (WeatherUtils.isNetworkAvailable(this)) {

				DebugLog.loge("");

				RequestSender requestSender = new RequestSender();

				String url = UrlBuilder.buildReverseGeocodeUrl(latitude, longitude);
				// This service is passed as the listener for the ADDRESS_DETAILS request type.
				requestSender.sendRequestWithListener(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {

		broadcastLocationFailure();
	}

	@Override
	@SuppressLint("CheckResult")
	public void onSuccess(RequestType requestType, final String json, String requestName) {

		// Null or empty JSON is ignored without a broadcast.
		if (requestType == RequestType.ADDRESS_DETAILS && json != null && !json.isEmpty()) {
			// Parse and store the address off the main thread
			Observable.create(emitter -> {
				processAddressResponse(json, emitter);
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(LocationService::ignoreValue, this::handleError);
		}
	}

	private void processAddressResponse(String json, ObservableEmitter<Object> emitter) {

		CurrentLocation currentLocation = parseLocation(json);
		// Unparseable JSON or an empty result list ends the stream with an error, which becomes a
		// failure broadcast.
		if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
			try {

				String fullAddressText = currentLocation.getResults().get(0).getFormatted_address();
				String shortAddressText = buildAddressText(currentLocation.getResults().get(0));

				// With full addresses off, the preference gets the short text, while the GeoPlace
				// below still stores both forms.
				if (!WeatherUtils.isFullAddressEnabled(appContext)) {
					fullAddressText = shortAddressText;
				}

				Address address = new Address();
				Geometry geometry = new Geometry(new com.ixdelor.weather.models.Location.Location(lastLocation.getLatitude(),
						lastLocation.getLongitude()));
				address.setFormatted_address(fullAddressText);
				address.setGeometry(geometry);
				address.isCurrentAddress = true;

				// Same preference key the address receiver writes, so whichever path finishes last
				// wins.
				PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);

				notifyAddressChanged();

				sendBroadcast(new Intent("com.ixdelor.weatherBROADCAST_LOCATION_SERVICE_ACTION"));

				DecimalFormat df = new DecimalFormat("#.####");
				GeoPlace geoPlace = new GeoPlace();
				geoPlace.latitude = df.format(lastLocation.getLatitude());
				geoPlace.longitude = df.format(lastLocation.getLongitude());
				geoPlace.full_address_name = fullAddressText;
				geoPlace.short_address_name = shortAddressText;
				GeoPlaceStore.saveGeoPlace(this, geoPlace);

				emitter.onNext(true);
			} catch (Exception e) {
				DebugLog.loge(e);
				emitter.onError(e);
			}
		} else {
			emitter.onError(new NullPointerException(""));
		}
		emitter.onComplete();
	}

	private void handleError(Throwable error) {
		broadcastLocationFailure();
	}

	// Builds "<state>, <country>" from the address components
	private String buildAddressText(AddressLocation result) {

		if (result == null)
			return "";

		try {

			StringBuilder builder = new StringBuilder();

			ArrayList<Components> address_components = result.address_components;
			// E.g. components [locality, administrative_area_level_1 "California", country "United
			// States"] give "California, United States"; if neither type is present the result is
			// "".
			for (int j = 0; j < address_components.size(); j++) {

				if (address_components.get(j).types.contains("administrative_area_level_1"))
					builder.append(address_components.get(j).long_name);

				if (address_components.get(j).types.contains("country")) {
					if (builder.length() > 0) builder.append(", ");
					builder.append(address_components.get(j).long_name);
				}
			}
			return builder.toString().trim();

		} catch (Exception e) {
			DebugLog.loge(e);
			// If reading the components throws, the formatted address is used.
			return result.getFormatted_address();
		}
	}

	@Override
	public void onError(RequestType requestType, int code, String message) {
		if (requestType == RequestType.ADDRESS_DETAILS) {
			broadcastLocationFailure();
		}
	}

	private void broadcastLocationFailure() {
		Intent intent = new Intent("com.ixdelor.weatherBROADCAST_LOCATION_SERVICE_ACTION");
		// The false extra marks failure; the success broadcasts send the same action without it.
		intent.putExtra("DETECT_LOCATION", false);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	private CurrentLocation parseLocation(String json) {

		try {

			Gson gson = new Gson();

			// Parsed to a tree first and then mapped to CurrentLocation; any malformed input
			// returns null instead of throwing.
			JsonElement jsonElement = gson.fromJson(json, JsonElement.class);

			return gson.fromJson(jsonElement, new TypeToken<CurrentLocation>() {
			}.getType());

		} catch (Exception e) {
			return null;
		}
	}

	public void requestAddress() {

		addressRequested = true;

		startAddressService();
	}

	protected void startAddressService() {

		try {
			Intent intent = new Intent(LocationService.this, FetchAddressIntentService.class);
			intent.putExtra("com.ixdelor.weather.RECEIVER", addressReceiver);
			// The fix travels as a parcelable extra; FetchAddressIntentService reads it under this
			// key.
			intent.putExtra("com.ixdelor.weather.LOCATION_DATA_EXTRA", lastLocation);
			appContext.startService(intent);
		} catch (Exception ignore) {
		}
	}

	class AddressResultReceiver extends ResultReceiver {

		AddressResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// Cleared on every result code, so a later onConnected does not repeat this lookup.
			addressRequested = false;
			String addressOutput = resultData.getString("com.ixdelor.weather.RESULT_DATA_KEY");

			if (lastLocation != null) {
				// 0 means FetchAddressIntentService found text; 1 means it found neither a
				// geocoder result nor a stored place.
				if (resultCode == 0) {

					if (addressOutput != null && !addressOutput.isEmpty()) {

						Address address = new Address();
						address.setFormatted_address(addressOutput);
						address.isCurrentAddress = true;
						address.setGeometry(new Geometry(new com.ixdelor.weather.models.Location.Location(lastLocation.getLatitude(),
								lastLocation.getLongitude())));
						PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);

						sendBroadcast(new Intent("com.ixdelor.weatherBROADCAST_LOCATION_SERVICE_ACTION"));

						notifyAddressChanged();
					} else {
						// No local result: ask the web service instead
						reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
					}
				} else {
					DebugLog.loge("ERROR: " + addressOutput);
					reverseGeocode(lastLocation.getLatitude(), lastLocation.getLongitude());
				}
			}
		}
	}

	public void registerPowerSaverObserver() {

		mSettingsObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				super.onChange(selfChange, uri);
				try {
					String path = uri.getPath();
					// Takes the last path segment, e.g. a URI ending in "/psm_switch" gives
					// "psm_switch".
					String key = path.substring(path.lastIndexOf("/") + 1, path.length());
					if (key.equals("user_powersaver_enable") || key.equals("psm_switch")) {
						// A value of "1" means on; the result is only logged.
						final boolean isPowerSaveMode = Settings.System.getString(getContentResolver(), key).equals("1");
						DebugLog.loge("isPowerSaveMode: " + isPowerSaveMode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Watching descendants means every change under the System settings URI calls onChange.
		getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsObserver);
	}

	public void notifyAddressChanged() {

		DebugLog.logd("");

		// Widgets refresh only when they show the location name; the ongoing notification is
		// relaunched only below Android O; the event is always posted.
		if (WidgetPreferences.isShowCurrentLocationName(appContext)) {
			WeatherUtils.updateAllWidgets(appContext);
		}

		if (WeatherUtils.isOngoingNotificationEnabled(this)) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				OngoingNotificationService.launch(appContext, new Intent());
			}
		}

		EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
	}

	/**
	 * Consumer that discards the success value from onSuccess's stream.
	 */
	private static void ignoreValue(Object value) {
	}
}
