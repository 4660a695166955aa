/*
 * Downloads a URL with a plain GET over HttpURLConnection and returns the body as one string, or
 * null when connecting, reading or URL parsing throws. fetchUrl opens and connects, hands the
 * input stream to readStream, and in its finally block disconnects and closes the stream whenever
 * they were created.
 */
package com.ixdelor.weather.request;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

	public String fetchUrl(final String url) {
		String response = null;
		HttpURLConnection urlConnection = null;
		InputStream is = null;

		try {
			URL urlObj = new URL(url);
			urlConnection = (HttpURLConnection) urlObj.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			is = urlConnection.getInputStream();

			response = readStream(is);
			Log.d("response", response);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != urlConnection) {
				urlConnection.disconnect();
			}
			if (null != is) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}

	private String readStream(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder(is.available());
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is));
			// readLine strips line terminators and the lines are appended with nothing between
			// them, so a body of "a\nb" comes back as "ab".
			for (String line = reader.readLine(); line != null;) {
				sb.append(line);
				line = reader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

}
