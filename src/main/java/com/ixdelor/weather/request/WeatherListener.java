/*
 * Receives response text with its request type and extra tag, or an error code.
 */
package com.ixdelor.weather.request;

public interface WeatherListener {

	void onSuccess(RequestType requestType, String jsonResponse, String address);

	void onError(RequestType requestType, int errorCode, String message);

}
