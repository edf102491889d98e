/*
 * Fetches a URL with a GET and returns the body as UTF-8 text, through one lazily created shared
 * instance. connect sets 15-second connect and read timeouts and returns null on any reply other
 * than 200 or on any exception. It disconnects in finally on every path.
 */
package com.seltania.metalynx.comm;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests to the app's services.
 */
public class RestClient {

	private static final int TIMEOUT_MS = 15000;
	/**
	 * Created on the first getInstance call; the method is synchronized, so two threads racing on
	 * that first call still get one object.
	 */
	private static RestClient INSTANCE;

	public static synchronized RestClient getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RestClient();
		}
		return INSTANCE;
	}

	/**
	 * Returns the response body, or null when the request failed or did not answer 200.
	 */
	public String connect(Context context, String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Any other status, such as 204 or 404, returns null before the body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				// read gives -1 at end of stream; each chunk is written with its real length, so a
				// short last read adds no stale buffer bytes.
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				return body.toString("UTF-8");
			}
		} catch (Exception e) {
			// Timeouts, bad URLs and I/O errors all end as null, the same as a non-200 reply, so
			// callers cannot tell them apart.
			e.printStackTrace();
			return null;
		} finally {
			// The connection is null when the URL constructor or openConnection throws.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
