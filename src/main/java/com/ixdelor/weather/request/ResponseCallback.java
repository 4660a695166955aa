/*
 * Receives a request's success flag and its result, text or error.
 */
package com.ixdelor.weather.request;

public interface ResponseCallback {
	void onResponse(boolean success, Object result);
}
