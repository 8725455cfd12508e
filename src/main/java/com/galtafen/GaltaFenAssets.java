/*
 * Holds the SDK's icon bitmaps, one per constant, and its font. init fills them all in one
 * background pass from GaltaFenConfig.assetsUrl, so the configuration must have loaded first.
 * Until init succeeds, getBitmap returns null and ALEF is the default typeface. Screens get their
 * icons through getBitmap or iconForAdType.
 */
package com.galtafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;

import com.galtafen.model.GaltaFenAdType;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The SDK's images and its font, loaded from the address the configuration gives.
 */
public enum GaltaFenAssets {
	CLOSE_ICON("close.png"),
	OFFER_ACCUMULATION_ICON("accumulation.png"),
	OFFER_STAR_FULL_ICON("star_full.png"),
	OFFER_STAR_EMPTY_ICON("star_empty.png"),
	APP_INSTALL_ICON("type_app_install.png"),
	VIDEO_ICON("type_video.png"),
	MOBILE_CONTENT_ICON("type_mobile_content.png");

	private static final String TAG = "GaltaFenAssets";
	private static final String FONT_FILE_NAME = "Alef.ttf";

	/** The SDK's font */
	public static Typeface ALEF = Typeface.DEFAULT;

	private final String fileName;
	/**
	 * Written by init's background thread and read by screens; it stays null for any asset whose
	 * load failed or never ran.
	 */
	private Bitmap bitmap;

	public interface AssetsLoaderListener {
		void finishedLoadingAssets(boolean success);
	}

	GaltaFenAssets(String fileName) {
		this.fileName = fileName;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * @return the price-term icon of the ad type
	 */
	public static Bitmap iconForAdType(GaltaFenAdType adType) {
		if (adType == GaltaFenAdType.APP_INSTALL) {
			return APP_INSTALL_ICON.getBitmap();
		} else if (adType == GaltaFenAdType.VIDEO) {
			return VIDEO_ICON.getBitmap();
		}
		// AUTO_SELECT, MOBILE_CONTENT and a null type all get the mobile-content icon.
		return MOBILE_CONTENT_ICON.getBitmap();
	}

	/**
	 * Loads every image and the font off the main thread, then answers on the main thread: true
	 * when all loaded, false on any failure.
	 */
	public static void init(final Context context, final AssetsLoaderListener listener) {
		// Read once, at call time, so a configuration that changes later doesn't affect this load.
		final String baseUrl = GaltaFenConfig.assetsUrl;
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					for (GaltaFenAssets asset : values()) {
						Bitmap loaded = GaltaFenUtils.getBitmapFromURL(baseUrl + asset.fileName);
						if (loaded == null) {
							// Loading stops at the first failure in declaration order: assets
							// loaded before it keep their bitmaps, later ones stay unloaded, and
							// the font isn't fetched.
							throw new IllegalStateException("could not load: " + asset.fileName);
						}
						asset.bitmap = loaded;
					}
					// Typeface.createFromFile needs a file, so the downloaded bytes go to the
					// cache directory first.
					File fontFile = new File(context.getCacheDir(), FONT_FILE_NAME);
					FileOutputStream out = new FileOutputStream(fontFile);
					try {
						out.write(GaltaFenServer.download(baseUrl + FONT_FILE_NAME));
					} finally {
						out.close();
					}
					// Reached only after every bitmap and the font have loaded; on any failure
					// ALEF keeps its earlier value.
					ALEF = Typeface.createFromFile(fontFile);
					return true;
				} catch (Exception e) {
					if (GaltaFen.verbose) Log.e(TAG, "assets failed: " + e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				listener.finishedLoadingAssets(success);
			}
		}.execute();
	}
}
