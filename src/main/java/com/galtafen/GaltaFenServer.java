/*
 * Central network layer. getServerAddress picks the base that every request URL is built on,
 * download performs a blocking HTTP GET, and doGetJSON runs download on an AsyncTask and parses
 * the body. Configuration, localisation and close reports go through doGetJSON and get exactly one
 * listener call back on the main thread, while assets call download directly from their own
 * background task.
 */
package com.galtafen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reaches the agency system: its address, the device's connection, and JSON requests.
 */
public class GaltaFenServer {

	private static final String TAG = "GaltaFenServer";
	private static final String PRODUCTION_ADDRESS = "http://api.galtafen.com";
	private static final String STAGING_ADDRESS = "http://staging.galtafen.com";
	/** A system property that points the SDK at another server, such as http://localhost:PORT */
	public static final String SERVER_PROPERTY = "galtafen.server";
	private static final int TIMEOUT_MILLIS = 15000;

	public interface JSONTaskFinishedListener {
		void finishedLoadingJSON(JSONObject json);

		void error(Exception e);
	}

	private GaltaFenServer() {
	}

	/**
	 * @return the address every request URL rests on
	 */
	static String getServerAddress() {
		// Read on every call, so setting the property redirects all later requests; an empty value
		// is ignored.
		String address = System.getProperty(SERVER_PROPERTY);
		if (address != null && !address.isEmpty()) {
			return address;
		}
		// Otherwise the GaltaFen.staging flag chooses between the two built-in addresses.
		return GaltaFen.staging ? STAGING_ADDRESS : PRODUCTION_ADDRESS;
	}

	/**
	 * @return the type name of the active network, or "NO_CONNECTION" when there is none
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated the same as having no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NO_CONNECTION";
		}
		String type = info.getTypeName();
		return type != null ? type : "UNKNOWN";
	}

	/**
	 * GETs the URL off the main thread and answers on the main thread with its body as a JSON
	 * object, or with the error: an HTTP error, no answer or a body that is not JSON.
	 */
	public static void doGetJSON(Context context, final String url, final JSONTaskFinishedListener listener) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					// The body is decoded as UTF-8, and any exception from the network or from
					// parsing becomes the task's result instead of escaping the background thread.
					return new JSONObject(new String(download(url), "UTF-8"));
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// Runs on the main thread, where the result's type tells success from failure.
				if (result instanceof JSONObject) {
					listener.finishedLoadingJSON((JSONObject) result);
				} else {
					if (GaltaFen.verbose) Log.i(TAG, "request failed: " + url);
					listener.error((Exception) result);
				}
			}
		}.execute();
	}

	/**
	 * Reads the whole body at the URL; call it off the main thread.
	 */
	static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both the connect and each read give up after TIMEOUT_MILLIS, which reaches the caller as
		// an IOException.
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			int status = connection.getResponseCode();
			// 4xx and 5xx answers become IOExceptions carrying the status and the URL; any lower
			// status is read as a body.
			if (status >= 400) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads to the end of the stream in 8 KB chunks, so the whole body is held in memory.
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			// Runs on success and on failure alike, releasing the connection.
			connection.disconnect();
		}
	}
}
