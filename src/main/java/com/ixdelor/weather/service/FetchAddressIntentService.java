/*
 * Turns the Location passed in the intent into an address string with the platform Geocoder,
 * asking for at most one match, and reports it to the ResultReceiver passed in the same intent. On
 * a match it joins the address lines into full and short forms and sends the one the full-address
 * setting picks. It then saves both forms in GeoPlaceStore, keyed by coordinates rounded to four
 * decimals. When geocoding yields nothing or throws, it looks up the stored place for the same
 * rounded coordinates and sends that, or sends code 1.
 */
package com.ixdelor.weather.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.ixdelor.weather.models.GeoPlace;
import com.ixdelor.weather.util.GeoPlaceStore;
import com.ixdelor.weather.util.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
	protected ResultReceiver resultReceiver;

	public FetchAddressIntentService() {
		super("FetchAddressIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent == null) {
			return;
		}

		try {

			Location location = intent.getParcelableExtra("com.ixdelor.weather.LOCATION_DATA_EXTRA");
			try {

				Geocoder geocoder = new Geocoder(FetchAddressIntentService.this, Locale.getDefault());
				resultReceiver = intent.getParcelableExtra("com.ixdelor.weather.RECEIVER");

				List<Address> addresses = null;

				try {
					// An IOException or IllegalArgumentException leaves addresses null, which
					// routes to the stored-place lookup below.
					addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				} catch (IOException ioException) {
				} catch (IllegalArgumentException illegalArgumentException) {
				}

				// Rounds to at most four decimals and drops trailing zeros, e.g. 12.345670 becomes
				// "12.3457"; sendStoredAddress uses the same pattern so saved and looked-up keys
				// match.
				DecimalFormat df = new DecimalFormat("#.####");

				if (addresses == null || addresses.size() == 0) {
					// Geocoder gave nothing: fall back to a previously stored place
					sendStoredAddress(location);
				} else {
					Address address = addresses.get(0);
					ArrayList<String> addressFragments = new ArrayList<String>();
					ArrayList<String> shortAddressFragments = new ArrayList<String>();

					try {
						// Collects every line from index 0 to the max index inclusive; if there
						// are no lines the lists stay empty and both joined strings are "".
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							addressFragments.add(address.getAddressLine(i));
						}
					} catch (Exception e) {
					}

					// The short form keeps only the last two address lines
					if (addressFragments.size() > 2) {
						// E.g. lines [a, b, c] give the short form "b, c" and the full form "a, b,
						// c".
						shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
						shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
					} else {
						shortAddressFragments.addAll(addressFragments);
					}

					String fullAddress = TextUtils.join(", ", addressFragments);
					String shortAddress = TextUtils.join(", ", shortAddressFragments);

					// The caller is answered before the place is saved.
					if (!WeatherUtils.isFullAddressEnabled(this))
						deliverResult(0, shortAddress);
					else
						deliverResult(0, fullAddress);

					GeoPlace geoPlace = new GeoPlace();
					geoPlace.latitude = df.format(location.getLatitude());
					geoPlace.longitude = df.format(location.getLongitude());
					geoPlace.full_address_name = fullAddress;
					geoPlace.short_address_name = shortAddress;
					GeoPlaceStore.saveGeoPlace(this, geoPlace);
				}
			} catch (Exception e) {
				// Any other failure while geocoding or building the result also falls back to the
				// stored place.
				sendStoredAddress(location);
			}
		} catch (Exception e) {
		}
	}

	private void sendStoredAddress(Location location) {

		DecimalFormat df = new DecimalFormat("#.####");
		GeoPlace geoPlace = GeoPlaceStore.findGeoPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
		if (geoPlace != null) {
			if (!WeatherUtils.isFullAddressEnabled(this))
				deliverResult(0, geoPlace.short_address_name);
			else
				deliverResult(0, geoPlace.full_address_name);

		} else
			deliverResult(1, "No address found");
	}

	// Result code 0 means an address was found, 1 means none was
	private void deliverResult(int resultCode, String message) {

		Bundle bundle = new Bundle();
		// LocationService's receiver reads the text back under this same key.
		bundle.putString("com.ixdelor.weather.RESULT_DATA_KEY", message);
		resultReceiver.send(resultCode, bundle);
	}
}
