package com.ixdelor.weather.request;

import android.content.Context;
import android.util.Log;

import com.a.a.a.g;
import com.a.a.a.l;
import com.a.a.a_2;
import com.a.a.e;
import com.a.a.j;
import com.a.a.k;
import com.a.a.m;
import com.a.a.p;
import com.a.a.s;
import com.a.a.t;
import com.a.a.u;
import com.ixdelor.weather.BaseApplication;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;

public class RequestSender {

	public void sendRequest(final String url, final String requestTag, boolean cancelCurrent,
			final ResponseCallback callback) {
		l request = new l(0, url, new p.b<String>() {
			@Override
			public void a(String response) {
				String decodeResponse = WeatherUtils.decodeResponse(response);
				DebugLog.logd("response: " + decodeResponse);

				if (callback != null) {
					callback.onResponse(true,
							decodeResponse == null ? "" : decodeResponse);
				}
			}
		}, new p.a_2() {
			@Override
			public void a(u error) {
				if (callback != null) {
					callback.onResponse(true, error);
				}
			}
		}) {
			@Override
			protected p<String> a(k response) {
				try {
					String parsed = new String(response.b, "UTF-8");
					return p.a(parsed, g.a(response));
				} catch (Exception e) {
					return null;
				}
			}
		};

		request.a(new e(5000, 0, 0.0F));

		request.a(false);
		try {
			if (cancelCurrent) {
				BaseApplication.getInstance().getRequestQueue().a(requestTag);
			}
			BaseApplication.getInstance().addToRequestQueue(request, requestTag);
		} catch (Exception e) {
		}
	}

	public void sendRequestWithListener(String url, final String requestTag,
			boolean cancelCurrent, final WeatherListener listener,
			final RequestType requestType) {
		l request = new l(0, url, new p.b<String>() {
			@Override
			public void a(String response) {
				String decodeResponse = WeatherUtils.decodeResponse(response);
				DebugLog.logd("response: " + decodeResponse);

				if (listener != null) {
					listener.onSuccess(requestType, decodeResponse, "");
				}
			}
		}, new p.a_2() {
			@Override
			public void a(u error) {
				Log.e("VolleyError", error.toString());
				if (listener != null) {
					if (error instanceof t) {
						listener.onError(requestType, 408, "Network Error");
					} else if (error instanceof com.a.a.l) {
						listener.onError(requestType, 201, "Network Error");
					} else if (error instanceof a_2) {
						listener.onError(requestType, 401, "Network Error");
					} else if (error instanceof s) {
						listener.onError(requestType, 100, "Network Error");
					} else if (error instanceof j) {
						listener.onError(requestType, 102, "Network Error");
					} else if (error instanceof m) {
						listener.onError(requestType, 103, "Network Error");
					}
				}
			}
		}) {
			@Override
			protected p<String> a(k response) {
				try {
					String parsed = new String(response.b, "UTF-8");
					return p.a(parsed, g.a(response));
				} catch (Exception e) {
					return null;
				}
			}
		};

		request.a(new e(5000, 0, 0.0F));

		request.a(false);
		try {
			if (cancelCurrent) {
				BaseApplication.getInstance().getRequestQueue().a(requestTag);
			}
			BaseApplication.getInstance().addToRequestQueue(request, requestTag);
		} catch (Exception e) {
		}
	}

	public void sendRequestWithTag(String url, final String requestTag,
			boolean cancelCurrent, final WeatherListener listener,
			final RequestType requestType, final String extraTag) {
		l request = new l(0, url, new p.b<String>() {
			@Override
			public void a(String response) {
				DebugLog.logd("response: " + WeatherUtils.decodeResponse(response));

				if (listener != null) {
					listener.onSuccess(requestType, WeatherUtils.decodeResponse(response), extraTag);
				}
			}
		}, new p.a_2() {
			@Override
			public void a(u error) {
				Log.e("VolleyError", error.toString());
				if (listener != null) {
					if (error instanceof t) {
						listener.onError(requestType, 408, "Network Error");
					} else if (error instanceof com.a.a.l) {
						listener.onError(requestType, 201, "Network Error");
					} else if (error instanceof a_2) {
						listener.onError(requestType, 401, "Network Error");
					} else if (error instanceof s) {
						listener.onError(requestType, 100, "Network Error");
					} else if (error instanceof j) {
						listener.onError(requestType, 102, "Network Error");
					} else if (error instanceof m) {
						listener.onError(requestType, 103, "Network Error");
					}
				}
			}
		}) {
			@Override
			protected p<String> a(k response) {
				try {
					String parsed = new String(response.b, "UTF-8");
					return p.a(parsed, g.a(response));
				} catch (Exception e) {
					return null;
				}
			}
		};

		request.a(new e(5000, 0, 0.0F));

		request.a(false);
		try {
			if (cancelCurrent) {
				BaseApplication.getInstance().getRequestQueue().a(requestTag);
			}
			BaseApplication.getInstance().addToRequestQueue(request, requestTag);
		} catch (Exception e) {
		}
	}

	public void sendRequestWithContext(Context context, final String url, final String requestTag,
			boolean cancelCurrent, final ResponseCallback callback) {
		l request = new l(0, url, new p.b<String>() {
			@Override
			public void a(String response) {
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
		}, new p.a_2() {
			@Override
			public void a(u error) {
				if (callback != null) {
					callback.onResponse(false, String.valueOf(error));
				}
			}
		}) {
			@Override
			protected p<String> a(k response) {
				try {
					String parsed = new String(response.b,"UTF-8");
					 return p.a(parsed, g.a(response));
				} catch(Exception e) {
					return null;
				}
			}
		};

		request.a(false);
		try {
			if (cancelCurrent) {
				BaseApplication.getInstance().getRequestQueue().a(requestTag);
			}
			BaseApplication.getInstance().addToRequestQueue(request, requestTag);
		} catch (Exception e) {
		}
	}

}
