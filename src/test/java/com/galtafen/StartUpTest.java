/*
 * Tests GaltaFen.init. On success it reports "initialized" once, having loaded texts, bitmaps and
 * the Alef font from the server. With no network, or when the config, localisation or assets step
 * fails, it reports that step's own error and leaves GaltaFen.initialized false.
 */
package com.galtafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;

import java.util.Arrays;

public class StartUpTest extends PublisherTestCase {

	@Test
	public void initLoadsConfigurationLocalisationAndAssetsFromTheServer() throws Exception {
		GaltaFen.init(activity, eventListener());
		awaitReceived(1);

		assertEquals(Arrays.asList("initialized"), received);
		// "Install" is only the fallback, so getting "Install now" proves that the server's texts
		// were loaded.
		assertEquals("Install now", GaltaFenLocalisation.getLocalisedString("INSTALL", "Install"));
		assertEquals(96, GaltaFenAssets.CLOSE_ICON.getBitmap().getWidth());
		assertNotNull(GaltaFenAssets.iconForAdType(com.galtafen.model.GaltaFenAdType.VIDEO));
		// ALEF must be the downloaded font, not the default typeface.
		assertNotSame(android.graphics.Typeface.DEFAULT, GaltaFenAssets.ALEF);
		assertTrue(server.requests().contains("/assets/Alef.ttf"));
		assertEquals("Android-1.2.5-Mercury", GaltaFen.getVersion());
	}

	@Test
	public void withoutNetworkInitReportsNoConnection() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the SDK sees that there is no connection.
		shadowOf(manager).setActiveNetworkInfo(null);
		GaltaFen.init(activity, eventListener());
		awaitReceived(1);
		assertEquals(Arrays.asList(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION), received);
	}

	@Test
	public void eachFailingStepOfStartUpReportsItsOwnError() throws Exception {
		// Stripping "http:" leaves "//localhost:port", a scheme-relative form like the URLs the
		// server's own config returns.
		String stub = server.url().substring("http:".length());
		// The first config cannot be parsed. The next two point only localisation, then only
		// assets, at a path the server lacks, so the earlier steps succeed and exactly that step
		// fails.
		String[][] cases = {
				{ serverAnsweringConfig("not json"), "API_ERROR_FAILED_LOADING_CONFIG" },
				{ serverAnsweringConfig("{\"localisationUrl\":\"" + stub + "/none\",\"assetsUrl\":\"" + stub + "/assets/\"}"),
						"API_ERROR_FAILED_LOADING_LOCALISATIONS" },
				{ serverAnsweringConfig("{\"localisationUrl\":\"" + stub + "/sdk/localisation\",\"assetsUrl\":\"" + stub + "/none/\"}"),
						"API_ERROR_FAILED_LOADING_ASSETS" } };
		for (String[] failing : cases) {
			received.clear();
			// Each case points the SDK at its own config server, overriding the address set in
			// startPublisher.
			System.setProperty(GaltaFenServer.SERVER_PROPERTY, failing[0]);
			GaltaFen.init(activity, eventListener());
			awaitReceived(1);
			assertEquals(Arrays.asList(GaltaFenError.valueOf(failing[1])), received);
			assertFalse(GaltaFen.initialized);
		}
	}
}
