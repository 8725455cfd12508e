/*
 * Checks the guards the public GaltaFen calls apply before any request, and how an offer is read
 * from JSON. Errors collect in received: event-listener errors as GaltaFenError values, the other
 * listeners' as strings such as "sponsoredBy:...". The offer test also rebuilds the offer from a
 * Parcel.
 */
package com.galtafen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Parcel;

import com.galtafen.model.GaltaFenAdType;
import com.galtafen.model.GaltaFenGetPoints;
import com.galtafen.model.GaltaFenOffer;
import com.galtafen.model.GaltaFenSponsoredBy;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/**
 * The checks that every call starts with, and the reading of an offer.
 */
public class ChecksTest extends PublisherTestCase {

	@Test
	public void anEmptyAppIdIsReportedBeforeAnyRequest() {
		GaltaFen.setEventListener(eventListener());
		// An empty app id and a null app id are both rejected as invalid.
		GaltaFen.showOffers(activity, "");
		GaltaFen.showPopup(activity, null);
		GaltaFen.getSponsoredBy(activity, "", sponsoredByListener, false);
		// The list is compared without waiting, so these rejections arrive at once and in call
		// order.
		assertEquals(Arrays.asList(GaltaFenError.API_ERROR_INVALID_APP, GaltaFenError.API_ERROR_INVALID_APP,
				"sponsoredBy:API_ERROR_INVALID_APP"), received);
	}

	@Test
	public void withoutNetworkEachCallReportsNoConnection() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network simulates a device with no connection.
		shadowOf(manager).setActiveNetworkInfo(null);
		GaltaFen.setEventListener(eventListener());
		// Even with an empty app id this reports no connection, so for getSponsoredBy the
		// connection check comes before the app id check.
		GaltaFen.getSponsoredBy(activity, "", sponsoredByListener, false);
		GaltaFen.getPoints(activity, "demo-app", "settled-secret", pointsListener);
		GaltaFen.showPopup(activity, "demo-app");
		assertEquals(Arrays.asList("sponsoredBy:API_ERROR_NO_INTERNET_CONNECTION", GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION,
				GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION), received);
		// The failed getPoints call must clear its running flag, or every later call would be
		// rejected as already running.
		assertEquals(false, GaltaFenGetPoints.sGetPointsRunning);
	}

	@Test
	public void aCountWithoutACountListenerIsRejected() throws Exception {
		GaltaFen.setEventListener(eventListener());
		// A null count listener is reported through the event listener, for both offers and
		// popups.
		GaltaFen.countOffers(activity, "demo-app", null);
		GaltaFen.countPopups(activity, "demo-app", null);
		assertEquals(Arrays.asList(GaltaFenError.API_ERROR_INVALID_COUNT_LISTENER, GaltaFenError.API_ERROR_INVALID_COUNT_LISTENER),
				received);

		// Without an event listener the count is dropped, and the next count still comes.
		GaltaFen.setEventListener(null);
		GaltaFen.countOffers(activity, "demo-app", null);
		GaltaFen.countOffers(activity, "demo-app", countListener);
		// Two entries are already in received, so the third is the count from the call made with a
		// listener.
		awaitReceived(3);
		assertEquals("offers:3", received.get(2));
	}

	@Test
	public void aSecondPointsRequestWhileOneRunsIsRejected() {
		GaltaFen.getPoints(activity, "demo-app", "settled-secret", pointsListener);
		// The second call comes while the first is still in flight; only its rejection is in
		// received, because the first result is never awaited.
		GaltaFen.getPoints(activity, "demo-app", "settled-secret", pointsListener);
		assertEquals(Arrays.asList("points:API_ERRROR_ALREADY_RUNNING"), received);
	}

	@Test
	public void anOfferIsReadFromItsJsonAndSurvivesAParcel() throws Exception {
		JSONObject json = new JSONObject("{\"conversionType\":2,\"title\":\"Tower\",\"subtitle\":\"Stack\",\"clickURL\":\"//ads/click\","
				+ "\"credits\":150,\"priceTerm\":\"FREE\",\"appRanking\":\"4.5\",\"artworkSqr\":\"//ads/sqr.png\","
				+ "\"isForAccumulation\":true,\"accumPoints\":40}");
		GaltaFenOffer offer = new GaltaFenOffer(json, "gem", "gems", "http://ads/gem.png");
		Parcel parcel = Parcel.obtain();
		offer.writeToParcel(parcel, 0);
		// Rewinds the parcel to its start, so reading begins at the first value written.
		parcel.setDataPosition(0);
		GaltaFenOffer read = GaltaFenOffer.CREATOR.createFromParcel(parcel);

		// The same assertions run on the parsed offer and on its parcel copy, so a field dropped
		// in the parcel would fail here.
		for (GaltaFenOffer each : Arrays.asList(offer, read)) {
			assertEquals(GaltaFenAdType.APP_INSTALL, each.getType());
			assertEquals("http://ads/click", each.getUrl());
			assertEquals("gems", each.getCreditsName());
			assertEquals(4.5f, each.getRanking(), 0);
			assertEquals("http://ads/sqr.png", each.getSquareImageUrl());
			assertEquals(40f, each.getAccumulationOfferPoints(), 0);
			assertEquals(true, each.getIsOfferForAccumulation());
		}
		// A credit count of 1 takes the singular name, and a null credit image URL is accepted.
		GaltaFenOffer single = new GaltaFenOffer(new JSONObject("{\"conversionType\":1,\"credits\":1,\"brandImage\":\"//b.png\"}"),
				"gem", "gems", null);
		assertEquals("gem", single.getCreditsName());
		assertEquals("http://b.png", single.getBrandImageUrl());
	}
}
