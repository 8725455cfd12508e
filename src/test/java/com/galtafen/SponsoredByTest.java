/*
 * Tests GaltaFen.getSponsoredBy and showSponsoredBy against the local ad server. When its last
 * argument is false, getSponsoredBy hands a GaltaFenSponsoredBy to the listener, or an error
 * prefixed "sponsoredBy:". When it is true, it starts SponsoredByDialogActivity carrying the brand
 * bitmap, and clicking the brand image opens the offer page. showSponsoredBy opens
 * OfferPopupActivity for an object fetched earlier, and reports a null object to the event
 * listener.
 */
package com.galtafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galtafen.model.GaltaFenAdType;
import com.galtafen.model.GaltaFenSponsoredBy;
import com.galtafen.view.OfferPopupActivity;
import com.galtafen.view.SponsoredByDialogActivity;

import org.junit.Test;

import java.util.Arrays;

/**
 * The sponsored-by offer, its default dialog, and showing it.
 */
public class SponsoredByTest extends PublisherTestCase {

	@Test
	public void getSponsoredByHandsTheSponsorsOfferToTheListener() throws Exception {
		GaltaFen.getSponsoredBy(activity, "demo-app", sponsoredByListener, false);
		awaitReceived(1);
		GaltaFenSponsoredBy sponsoredBy = (GaltaFenSponsoredBy) received.get(0);
		assertEquals(server.url() + "/click/acme-soda", sponsoredBy.getClickUrl());
		assertEquals(server.url() + "/assets/brand.png", sponsoredBy.getImageUrl());
		assertEquals("Acme Soda", sponsoredBy.getBrandName());
		assertEquals("gems", sponsoredBy.getTokenName());
		// A delta of 0 requires the token amount to match exactly.
		assertEquals(25, sponsoredBy.getTokenAmount(), 0);
		assertEquals(GaltaFenAdType.MOBILE_CONTENT, sponsoredBy.getAdType());
	}

	@Test
	public void noSponsorOrAMalformedAnswerIsReportedToTheListener() throws Exception {
		GaltaFen.getSponsoredBy(activity, "quiet-app", sponsoredByListener, false);
		awaitReceived(1);
		GaltaFen.getSponsoredBy(activity, "legacy-app", sponsoredByListener, false);
		awaitReceived(2);
		// Here "legacy-app" maps to API_ERROR_OPEN_OFFER, unlike the API_ERROR_SERVER reported for
		// popups.
		assertEquals(Arrays.asList("sponsoredBy:API_ERROR_NO_OFFERS", "sponsoredBy:API_ERROR_OPEN_OFFER"), received);
	}

	@Test
	public void theDefaultDialogShowsTheBrandImageThatOpensTheOffer() throws Exception {
		// This overload also takes a client id. Passing true asks the SDK to show its default
		// dialog instead of calling the listener.
		GaltaFen.getSponsoredBy(activity, "demo-app", "player-1", sponsoredByListener, true);
		Intent intent = awaitStarted(activity);
		assertEquals(SponsoredByDialogActivity.class.getName(), intent.getComponent().getClassName());
		// The brand image is fetched before the dialog starts and travels in the intent as a
		// Bitmap. Its width must match the served brand.png.
		assertEquals(320, ((Bitmap) intent.getParcelableExtra("SPONSORED_BY_BRAND_IMG_EXTRA")).getWidth());
		Activity dialog = open(intent);

		// ImageButton extends ImageView, so the close button is filtered out to reach the brand
		// image.
		ImageView brand = find(dialog.getWindow().getDecorView(), ImageView.class).stream()
				.filter(view -> !(view instanceof ImageButton)).findFirst().get();
		brand.performClick();
		assertTrue(dialog.isFinishing());
		// The offer page is started from the publisher activity, not from the dialog, so the test
		// waits on activity.
		Intent page = awaitStarted(activity);
		assertEquals(OfferPopupActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.url() + "/click/acme-soda", page.getStringExtra("clickURL"));
		assertEquals("player-1", page.getStringExtra("CLIENT_ID_EXTRA"));
		// Showing the dialog must not call the listener at all.
		assertTrue(received.isEmpty());
	}

	@Test
	public void theDialogsCloseButtonOpensNothing() throws Exception {
		GaltaFen.getSponsoredBy(activity, "demo-app", sponsoredByListener, true);
		Activity dialog = open(awaitStarted(activity));
		find(dialog.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
		assertTrue(dialog.isFinishing());
		// Nothing new must have been started from the publisher activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void showSponsoredByOpensTheSponsorsPage() throws Exception {
		GaltaFen.getSponsoredBy(activity, "demo-app", sponsoredByListener, false);
		awaitReceived(1);
		GaltaFen.showSponsoredBy(activity, "demo-app", (GaltaFenSponsoredBy) received.get(0));
		Intent page = awaitStarted(activity);
		assertEquals(OfferPopupActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.url() + "/click/acme-soda", page.getStringExtra("clickURL"));
		assertEquals(GaltaFenAdType.MOBILE_CONTENT.ordinal(), page.getIntExtra("conversionType", -1));

		GaltaFen.setEventListener(eventListener());
		// A null object is reported synchronously, without waiting. It lands at index 1 because
		// the fetched object occupies index 0.
		GaltaFen.showSponsoredBy(activity, "demo-app", null);
		assertEquals(GaltaFenError.ERROR_SPONSORED_BY_OBJECT_INVALID, received.get(1));
	}
}
