/*
 * Fetches the SDK configuration and keeps the localisation and assets base URLs in static fields
 * that GaltaFenLocalisation and GaltaFenAssets read, so this init must succeed before theirs. Each
 * call answers with exactly one listener method.
 */
package com.galtafen;

import android.content.Context;

import org.json.JSONObject;

/**
 * The SDK's configuration from the agency system. It says where the localisation and the assets
 * are.
 */
public class GaltaFenConfig {

	private static final String CONFIG_URL_FORMAT = "%s/sdk/config?platform=Android&version=" + GaltaFen.VERSION_NUMBER;

	static String localisationUrl;
	static String assetsUrl;

	public interface ConfigInitListener {
		void configurationLoadedSuccessfully();

		void configurationFailed(Exception e);
	}

	private GaltaFenConfig() {
	}

	public static void init(Context context, final ConfigInitListener listener) {
		// The server address fills %s, and the query carries the platform and the SDK's version
		// number.
		String url = String.format(CONFIG_URL_FORMAT, GaltaFenServer.getServerAddress());
		GaltaFenServer.doGetJSON(context, url, new GaltaFenServer.JSONTaskFinishedListener() {
			@Override
			public void finishedLoadingJSON(JSONObject json) {
				try {
					// The server gives its URLs without a scheme.
					localisationUrl = "http:" + json.getString("localisationUrl");
					assetsUrl = "http:" + json.getString("assetsUrl");
				} catch (Exception e) {
					listener.configurationFailed(e);
					return;
				}
				listener.configurationLoadedSuccessfully();
			}

			@Override
			public void error(Exception e) {
				listener.configurationFailed(e);
			}
		});
	}
}
