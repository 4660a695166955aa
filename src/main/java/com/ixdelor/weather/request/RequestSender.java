/*
 * Builds Volley GET string requests and adds them to the application's shared request queue under
 * a tag. Four variants differ in how the result is delivered. Each decodes the body bytes as
 * UTF-8. The first three pass the text through WeatherUtils.decodeResponse and allow one 5-second
 * attempt. sendRequestWithContext keeps Volley's default retry policy and delivers the raw text.
 * With cancelCurrent set, requests already queued under the same tag are cancelled first. Any
 * exception while queuing is swallowed, and then no callback fires.
 */
package com.ixdelor.weather.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixdelor.weather.BaseApplication;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;

public class RequestSender {

	/**
	 * Success calls back with true and the decoded text, or "" when decoding yields null; failure
	 * calls back with false and the VolleyError object itself, not a string.
	 */
	public void sendRequest(final String url, final String requestTag, boolean cancelCurrent,
			final ResponseCallback callback) {
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String decodeResponse = WeatherUtils.decodeResponse(response);
				DebugLog.logd("response: " + decodeResponse);

				if (callback != null) {
					callback.onResponse(true,
							decodeResponse == null ? "" : decodeResponse);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					callback.onResponse(false, error);
				}
			}
		}) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// The body is decoded as UTF-8 whatever charset the response headers declare.
					String parsed = new String(response.data, "UTF-8");
					return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					return null;
				}
			}
		};

		// Initial timeout 5000 ms, 0 retries, backoff multiplier 0: a single attempt that gives up
		// after 5 seconds.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));

		// Responses are neither read from nor written to Volley's cache, so each call reaches the
		// network.
		request.setShouldCache(false);
		try {
			// Cancelling happens before the add, so the new request is not itself cancelled by its
			// own tag.
			if (cancelCurrent) {
				BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
			}
			BaseApplication.getInstance().addToRequestQueue(request, requestTag);
		} catch (Exception e) {
		}
	}

	/**
	 * Reports to a WeatherListener with the given requestType and an empty third argument, turning
	 * each Volley error class into a numeric code.
	 */
	public void sendRequestWithListener(String url, final String requestTag,
			boolean cancelCurrent, final WeatherListener listener,
			final RequestType requestType) {
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String decodeResponse = WeatherUtils.decodeResponse(response);
				DebugLog.logd("response: " + decodeResponse);

				if (listener != null) {
					listener.onSuccess(requestType, decodeResponse, "");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VolleyError", error.toString());
				if (listener != null) {
					// NoConnectionError is a subclass of NetworkError in Volley, so it must be
					// tested first: a NoConnectionError yields 201, not 102. Every message is
					// "Network Error", so only the code tells the cases apart.
					if (error instanceof TimeoutError) {
						listener.onError(requestType, 408, "Network Error");
					} else if (error instanceof com.android.volley.NoConnectionError) {
						listener.onError(requestType, 201, "Network Error");
					} else if (error instanceof AuthFailureError) {
						listener.onError(requestType, 401, "Network Error");
					} else if (error instanceof ServerError) {
						listener.onError(requestType, 100, "Network Error");
					} else if (error instanceof NetworkError) {
						listener.onError(requestType, 102, "Network Error");
					} else if (error instanceof ParseError) {
						listener.onError(requestType, 103, "Network Error");
					} else {
						listener.onError(requestType, -1, "Network Error");
					}
				}
			}
		}) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					String parsed = new String(response.data, "UTF-8");
					return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					return null;
				}
			}
		};

		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));

		request.setShouldCache(false);
		try {
			if (cancelCurrent) {
				BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
			}
			BaseApplication.getInstance().addToRequestQueue(request, requestTag);
		} catch (Exception e) {
		}
	}

	/**
	 * Like sendRequestWithListener, except that extraTag is passed back as onSuccess's third
	 * argument; decodeResponse runs twice, once for the log line and once for the listener.
	 */
	public void sendRequestWithTag(String url, final String requestTag,
			boolean cancelCurrent, final WeatherListener listener,
			final RequestType requestType, final String extraTag) {
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DebugLog.logd("response: " + WeatherUtils.decodeResponse(response));

				if (listener != null) {
					listener.onSuccess(requestType, WeatherUtils.decodeResponse(response), extraTag);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VolleyError", error.toString());
				if (listener != null) {
					if (error instanceof TimeoutError) {
						listener.onError(requestType, 408, "Network Error");
					} else if (error instanceof com.android.volley.NoConnectionError) {
						listener.onError(requestType, 201, "Network Error");
					} else if (error instanceof AuthFailureError) {
						listener.onError(requestType, 401, "Network Error");
					} else if (error instanceof ServerError) {
						listener.onError(requestType, 100, "Network Error");
					} else if (error instanceof NetworkError) {
						listener.onError(requestType, 102, "Network Error");
					} else if (error instanceof ParseError) {
						listener.onError(requestType, 103, "Network Error");
					} else {
						listener.onError(requestType, -1, "Network Error");
					}
				}
			}
		}) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					String parsed = new String(response.data, "UTF-8");
					return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					return null;
				}
			}
		};

		request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));

		request.setShouldCache(false);
		try {
			if (cancelCurrent) {
				BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
			}
			BaseApplication.getInstance().addToRequestQueue(request, requestTag);
		} catch (Exception e) {
		}
	}

	/**
	 * Delivers the raw body without decodeResponse. A null or empty body counts as failure with
	 * the text "Server error". A Volley error arrives as its String.valueOf text. No retry policy
	 * is set here, so Volley's default applies.
	 */
	public void sendRequestWithContext(Context context, final String url, final String requestTag,
			boolean cancelCurrent, final ResponseCallback callback) {
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response == null || response.isEmpty()) {
					if (callback != null) {
						callback.onResponse(false, "Server error");
					}
				} else {
					if (callback != null) {
						callback.onResponse(true, response);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					callback.onResponse(false, String.valueOf(error));
				}
			}
		}) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					String parsed = new String(response.data,"UTF-8");
					 return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
				} catch(Exception e) {
					return null;
				}
			}
		};

		request.setShouldCache(false);
		try {
			if (cancelCurrent) {
				BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
			}
			BaseApplication.getInstance().addToRequestQueue(request, requestTag);
		} catch (Exception e) {
		}
	}

}
