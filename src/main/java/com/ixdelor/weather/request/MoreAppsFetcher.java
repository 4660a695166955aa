/*
 * Fetches a JSON object from a fixed endpoint, stores its "moreapp" string through AppStoreLinks
 * and passes it to the callback. A failed request, a body that does not parse, or a 10-second
 * timeout passes an empty string instead. The fetching flag decides whether the timeout still
 * acts, and the timeout drops the callback so a later response cannot call it.
 */
package com.ixdelor.weather.request;

import android.content.Context;
import android.os.Handler;

import com.ixdelor.weather.util.AppStoreLinks;
import com.utility.DebugLog;

import org.json.JSONObject;

public class MoreAppsFetcher implements ResponseCallback {

	private final Context context;
	private MoreAppsCallback callback;
	private volatile boolean fetching = false;

	private Handler handler = new Handler();

	public MoreAppsFetcher(Context context, MoreAppsCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void fetchMoreApps() {
		if (context == null) {
			return;
		}
		fetching = true;

		// The timeout is posted before sending and never removed; once a response has cleared
		// fetching, it does nothing.
		handler.postDelayed(() -> onTimeout(), 10000);

		new RequestSender().sendRequestWithContext(context,
				UrlBuilder.host("http://linkapp.weatherservice.example/moreapp.php?app_id=com.ixdelor.weather"),
				"com.ixdelor.weatherMORE_APPS_API", false, this);
	}

	private void onTimeout() {
		if (fetching) {
			fetching = false;
			if (callback != null) {
				callback.onGetMoreAppSuccess("");
				callback = null;
			}
		}
	}

	@Override
	public void onResponse(boolean success, Object result) {
		fetching = false;
		if (context == null) {
			return;
		}

		if (success) {
			String moreApp = "";
			try {
				JSONObject obj = new JSONObject(String.valueOf(result));
				moreApp = obj.getString("moreapp");
				DebugLog.loge(moreApp);

				AppStoreLinks.saveMoreAppsInfo(context, moreApp);
				if (callback != null) {
					callback.onGetMoreAppSuccess(moreApp);
				}
			} catch (Exception e) {
				DebugLog.loge(e);
				if (callback != null) {
					callback.onGetMoreAppSuccess("");
				}
			}

		} else {
			DebugLog.loge(result);

			if (callback != null) {
				callback.onGetMoreAppSuccess("");
			}
		}
	}

	public interface MoreAppsCallback {

		void onGetMoreAppSuccess(String json);

	}

}
