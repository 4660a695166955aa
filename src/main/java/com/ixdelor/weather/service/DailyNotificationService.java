/*
 * A JobIntentService, queued through enqueue, that shows the daily weather notification. Work
 * carrying HOUR_OF_DAY shows it once per hour per day, within the first fifteen minutes of that
 * hour. loadWeather picks the current-location address or the first saved address. It shows cached
 * weather at once when that data is under 15 minutes old or the device is offline. Otherwise it
 * requests new data and shows the notification when the reply or error arrives. The fields pass
 * the chosen address and weather between loadWeather, the fetch callbacks and showNotification.
 */
package com.ixdelor.weather.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ixdelor.weather.MainActivity;
import com.ixdelor.weather.R;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.Preference;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.weather.Currently;
import com.ixdelor.weather.models.weather.WeatherEntity;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.request.WeatherFetcher;
import com.ixdelor.weather.request.WeatherListener;
import com.ixdelor.weather.util.LocaleHelper;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DailyNotificationService extends JobIntentService implements Response.ErrorListener, WeatherListener {

	/**
	 * Created with the service on the main thread, while onHandleWork runs on a background thread;
	 * posts therefore run on the main thread.
	 */
	private Handler handler = new Handler();
	private WeatherEntity weatherData;
	private String formattedAddress, notificationKey;
	private Address address = new Address();


	/**
	 * JobIntentService needs the same job id, 131, on every enqueue for this class.
	 */
	public static void enqueue(Context context, Intent intent) {
		enqueueWork(context, DailyNotificationService.class, 131, intent);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.applySavedLocale(newBase));
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	protected void onHandleWork(Intent intent) {
		// Work without HOUR_OF_DAY is dropped; getInt would otherwise return 0 and could match
		// midnight.
		if (intent.getExtras() == null || !intent.getExtras().containsKey("HOUR_OF_DAY")) {
			return;
		}
		int hour = intent.getExtras().getInt("HOUR_OF_DAY");
		int currentHour = Integer.parseInt(formatDateTime(System.currentTimeMillis(), "HH"));
		int currentMinutes = Integer.parseInt(formatDateTime(System.currentTimeMillis(), "mm"));
		DebugLog.loge("hour: " + hour);
		DebugLog.loge("currentHour: " + currentHour);
		DebugLog.loge("currentMinutes: " + currentMinutes);

		notificationKey = formatDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
		// Example: hour 7 handled at 7:12 passes, but at 7:16 it does not. The key written next
		// blocks a second run in that hour on the same day.
		if (hour == currentHour && currentMinutes <= 15) {
			if (!SharedPreference.getString(this, "com.ixdelor.weather.DAILY_NOTIFICATION_FLAG", "")
					.equals(notificationKey)) {
				SharedPreference.setString(this, "com.ixdelor.weather.DAILY_NOTIFICATION_FLAG", notificationKey);
				loadWeather();
			}
		}
	}

	/**
	 * Formats a millisecond timestamp with a Joda pattern in the default time zone. Callers parse
	 * the HH and mm results as integers.
	 */
	private String formatDateTime(long time, String format) {
		DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
		formatter.withLocale(Locale.ENGLISH);
		return formatter.print(time);
	}

	@Override
	public void onError(RequestType requestType, int errorCode, String message) {
		// A failed fetch falls back to whatever weatherData loadWeather read from the cache; with
		// none, nothing is shown.
		showNotification();
	}

	@Override
	public void onSuccess(RequestType requestType, String response, String addressId) {
		if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
			weatherData = WeatherUtils.parseWeatherEntity(response);
			showNotification();
			if (weatherData != null) {
				// The stamp lets any run within the next 15 minutes show this saved copy without
				// fetching.
				weatherData.setUpdatedTime(System.currentTimeMillis());

				if (address != null) {
					weatherData.setAddressFormatted(address.getFormatted_address());
					ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherData);
				}

			}

		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification() {
		try {
			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (weatherData != null) {
				Currently currentData = weatherData.getCurrently();

				String temperatureName = (Math.round(WeatherUtils.fahrenheitToCelsius(currentData.getTemperature()))) + "°C (" + WeatherUtils.translateSummary(currentData.getSummary(), this) + ")";
				if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this))) {
					temperatureName = (Math.round(currentData.getTemperature())) + "°F (" + WeatherUtils.translateSummary(currentData.getSummary(), this) + ")";
				}

				int imageResource = WeatherUtils.getWeatherIconId(currentData.getSummary(), currentData.getIcon(), true);

				// The icon id is turned into its entry name and resolved again as a drawable of
				// this package. An id that is not a resource makes getResourceEntryName throw,
				// which the catch below absorbs.
				String imgName = getResources().getResourceEntryName(imageResource);
				int iconValue = getResources().getIdentifier(imgName, "drawable", getPackageName());
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				Notification.Builder notificationBuilder = new Notification.Builder(this).setContentIntent(
						PendingIntent.getActivity(
								this,
								0,
								notificationIntent,
								PendingIntent.FLAG_CANCEL_CURRENT)).setContentTitle(formattedAddress)
						.setContentText(temperatureName).setDefaults(Notification.DEFAULT_ALL)
						.setSmallIcon(iconValue);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					// Default importance here; a channel that already exists keeps the importance
					// it was first created with.
					NotificationChannel mChannel = new NotificationChannel("weather_daily_notification", getString(R.string.txt_notification), NotificationManager.IMPORTANCE_DEFAULT);
					notificationBuilder.setChannelId("weather_daily_notification");
					assert notificationManager != null;
					notificationManager.createNotificationChannel(mChannel);
				}
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					notificationBuilder.setGroup("com.ixdelor.weather.DailyNotification");
				}
				Notification notification = notificationBuilder.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				assert notificationManager != null;
				notificationManager.notify(1100, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadWeather() {

		boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
				this);

		Type type = new TypeToken<Address>() {
		}.getType();

		// Reset so a previous run's address is not reused when neither source yields one.
		address = null;
		if (isCurrentLocation) {
			address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type,
					this);
		} else {
			if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
				address = Preference.getAddressList(this).get(0);
			}
		}
		// With no address, any earlier daily notification is removed and nothing more happens.
		if (address == null) {
			NotificationManagerCompat.from(this).cancel(1100);
		}

		if (address != null
				&& address.getGeometry() != null
				&& address.getGeometry().getLocation() != null) {
			formattedAddress = address.getFormatted_address();
			final double latitude = address.getGeometry().getLocation().getLat();
			final double longitude = address.getGeometry().getLocation().getLng();

			weatherData = ApplicationModules.getInstants()
					.getWeatherData(this, ApplicationModules.getAddressId(address));

			if (weatherData != null) {
				long age = System.currentTimeMillis()
						- weatherData.getUpdatedTime();

				// Example: a cache updated 14 minutes ago (840000 ms) is shown without a request,
				// while one exactly 15 minutes old (900000 ms) is fetched again.
				if (age < 900000L) {
					DebugLog.loge("\nUse data in DB - Data updated: "
							+ UtilsLib.getDateTime(weatherData.getUpdatedTime(),
							"dd-MM-yyyy HH:mm:ss"));
					showNotification();
					return;
				}
			}

			// Data 15 minutes old or more is fetched again and shown once, when the reply comes
			// (onError shows the cached data). The fetch is skipped when offline, and the cached
			// data is shown. It is posted to the handler from construction, not the work thread.
			if (WeatherUtils.isNetworkAvailable(this)) {
				handler.post(() -> requestWeather(latitude, longitude));
			} else {
				showNotification();
			}
		}
	}

	/**
	 * Requests weather for the coordinates as NOTIFI_WEATHER; the reply reaches this service's
	 * onSuccess or onError.
	 */
	private void requestWeather(final double latitude, final double longitude) {
		WeatherFetcher mWeatherFetcher = new WeatherFetcher(
				RequestType.NOTIFI_WEATHER, this);
		mWeatherFetcher.getWeatherData(latitude, longitude, 0);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.loge("");
	}
}
