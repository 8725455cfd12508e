/*
 * Keeps the SDK's user-facing texts. init loads the device language's texts from
 * GaltaFenConfig.localisationUrl into a static map, and lookups fall back to text the caller gives
 * or to the built-in English DEFAULTS. Loaded text always wins over those fallbacks. The
 * configuration must have loaded before init, since the URL comes from it.
 */
package com.galtafen;

import android.content.Context;
import android.net.Uri;

import com.galtafen.model.GaltaFenOffer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's texts in the device's language, loaded from the address the configuration gives.
 */
public class GaltaFenLocalisation {

	/**
	 * Built-in English texts used when a key has no loaded text; nothing changes them after the
	 * class is initialized.
	 */
	private static final Map<String, String> DEFAULTS = new HashMap<String, String>();
	static {
		DEFAULTS.put("OPT_OUT_TITLE", "Ads are limited");
		DEFAULTS.put("ANDROID_OPT_OUT_TEXT", "You have opted out of interest-based ads in Google Settings, so no offers can be shown.");
		DEFAULTS.put("OK", "OK");
		DEFAULTS.put("INSTALL", "Install");
		DEFAULTS.put("EARN", "Earn");
		DEFAULTS.put("DOWNLOADING", "Downloading...");
		// The price terms, keyed by the offer's priceTerm
		DEFAULTS.put("FREE", "Free");
		DEFAULTS.put("INSTALL_AND_OPEN", "Install and open");
		DEFAULTS.put("WATCH_VIDEO", "Watch the video");
		DEFAULTS.put("SIGN_UP", "Sign up");
	}

	/**
	 * Cleared and refilled by each load that finds a texts object; it is empty until then, so
	 * every lookup falls back.
	 */
	private static final Map<String, String> texts = new HashMap<String, String>();

	public interface LocalisationInitListener {
		void localisationLoadedSuccessfully();

		void localisationFailed(Exception e);
	}

	private GaltaFenLocalisation() {
	}

	public static void init(Context context, final LocalisationInitListener listener) {
		// Only the language part of the locale is sent, so English in any region is sent as en.
		String language = context.getResources().getConfiguration().locale.getLanguage();
		String url = Uri.parse(GaltaFenConfig.localisationUrl).buildUpon().appendQueryParameter("lang", language).build().toString();
		GaltaFenServer.doGetJSON(context, url, new GaltaFenServer.JSONTaskFinishedListener() {
			@Override
			public void finishedLoadingJSON(JSONObject json) {
				try {
					JSONObject loaded = json.getJSONObject("texts");
					// Cleared only after the texts object was found, so a response without one
					// keeps the earlier texts.
					texts.clear();
					for (Iterator<String> keys = loaded.keys(); keys.hasNext();) {
						String key = keys.next();
						texts.put(key, loaded.getString(key));
					}
				} catch (Exception e) {
					listener.localisationFailed(e);
					return;
				}
				listener.localisationLoadedSuccessfully();
			}

			@Override
			public void error(Exception e) {
				listener.localisationFailed(e);
			}
		});
	}

	public static String getLocalisedString(String key, String fallback) {
		String text = texts.get(key);
		return text != null ? text : fallback;
	}

	/**
	 * @return the built-in English text of the key, or null for a key the SDK doesn't know
	 */
	public static String getDefaultValueForKey(String key) {
		return DEFAULTS.get(key);
	}

	/**
	 * @return the localised text of the offer's price term, or the term itself when no text is known
	 */
	public static String priceTermStringForOffer(GaltaFenOffer offer) {
		String term = offer.getPrice();
		String fallback = getDefaultValueForKey(term);
		// Example: the term FREE with no loaded text gives the default Free, and a term found in
		// neither map is shown as it is.
		return getLocalisedString(term, fallback != null ? fallback : term);
	}
}
