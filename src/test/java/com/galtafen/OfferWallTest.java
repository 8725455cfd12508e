/*
 * Drives the offer wall from start to finish: open the wall, tap a row, open the description it
 * asks for, press a button, then feed the result back into the wall. chooseOffer stores the
 * description intent in descriptionRequest, and returnResult needs it, so they must run in that
 * order. Offers and URLs come from the test server's answer for each app id.
 */
package com.galtafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galtafen.view.OfferDescriptionActivity;
import com.galtafen.view.OfferPopupActivity;
import com.galtafen.view.OfferWallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The offer wall, the description of a chosen offer, and the way back to the wall.
 */
public class OfferWallTest extends PublisherTestCase {

	private Activity openWall(String appId) throws Exception {
		GaltaFen.setEventListener(eventListener());
		GaltaFen.showOffers(activity, appId, "player-1");
		Intent intent = awaitStarted(activity);
		assertEquals(OfferWallActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("advertiser-1", intent.getStringExtra("ADVERTISER_ID_EXTRA"));
		return open(intent);
	}

	/** Taps the wall's row of the offer and opens the description it asks for */
	private Activity chooseOffer(Activity wall, String title) throws Exception {
		// Waits for the rows to load, then clicks the title's parent, which is the row holding the
		// click listener.
		await(() -> texts(wall).contains(title));
		for (TextView view : find(wall.getWindow().getDecorView(), TextView.class)) {
			if (view.getText().toString().equals(title)) {
				((View) view.getParent()).performClick();
			}
		}
		ShadowActivity.IntentForResult request = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(OfferDescriptionActivity.class.getName(), request.intent.getComponent().getClassName());
		// The request code must also travel as an extra and must not be 0.
		assertTrue(request.intent.getIntExtra("REQUEST_CODE_EXTRA", 0) != 0);
		descriptionRequest = request.intent;
		// Removes the same start from the plain started-activities queue too, so later
		// getNextStartedActivity checks see only what comes after the description.
		shadowOf(wall).getNextStartedActivity();
		return open(request.intent);
	}

	private Intent descriptionRequest;

	private void returnResult(Activity from, Activity to) {
		// Passes the description's result code and data to the wall's onActivityResult under the
		// stored request intent.
		shadowOf(to).receiveResult(descriptionRequest, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void aChosenOfferReachesItsPageThroughTheDescription() throws Exception {
		Activity wall = openWall("demo-app");
		// Rows show the credits on one line with the singular or plural name: "150 gems" but "1
		// gem".
		await(() -> texts(wall).containsAll(Arrays.asList("Tower Builder", "Space Trailer", "Chef Quest", "150 gems", "1 gem")));

		Activity description = chooseOffer(wall, "Tower Builder");
		// The description puts the credits and their name on two lines, "150\ngems".
		assertTrue(texts(description).containsAll(Arrays.asList("Tower Builder", "Stack the floors as high as the clouds.", "150\ngems",
				"Install and open it", "Install now")));
		RatingBar stars = find(description.getWindow().getDecorView(), RatingBar.class).get(0);
		assertEquals(View.VISIBLE, stars.getVisibility());
		assertEquals(4.5f, stars.getRating(), 0);

		// Pressing the action button finishes the description with RESULT_OK, which makes the wall
		// open the offer page.
		find(description.getWindow().getDecorView(), Button.class).get(0).performClick();
		assertTrue(description.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(description).getResultCode());
		returnResult(description, wall);
		Intent page = shadowOf(wall).getNextStartedActivity();
		assertEquals(OfferPopupActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.url() + "/click/tower-builder", page.getStringExtra("clickURL"));
		// The client id given to showOffers reaches the offer page.
		assertEquals("player-1", page.getStringExtra("CLIENT_ID_EXTRA"));
	}

	@Test
	public void theDescriptionsCloseButtonReturnsWithNothingOpened() throws Exception {
		Activity wall = openWall("demo-app");
		Activity description = chooseOffer(wall, "Space Trailer");
		assertTrue(texts(description).contains("Earn now"));
		find(description.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
		// Closing gives RESULT_CANCELED, so the wall's onActivityResult opens nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(description).getResultCode());
		returnResult(description, wall);
		assertNull(shadowOf(wall).getNextStartedActivity());
	}

	@Test
	public void anAccumulationOfferShowsItsPointsAndALowRankingShowsNoStars() throws Exception {
		Activity description = chooseOffer(openWall("demo-app"), "Chef Quest");
		assertTrue(texts(description).contains("40\ngems"));
		// INVISIBLE rather than GONE: the stars keep their space while hidden.
		assertEquals(View.INVISIBLE, find(description.getWindow().getDecorView(), RatingBar.class).get(0).getVisibility());
		LinearLayout root = (LinearLayout) find(description.getWindow().getDecorView(), LinearLayout.class).get(0);
		// Compares bitmaps by identity, so only the exact accumulation icon asset counts.
		boolean accumulationIcon = find(root, android.widget.ImageView.class).stream().anyMatch(image -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() == GaltaFenAssets.OFFER_ACCUMULATION_ICON.getBitmap());
		assertTrue(accumulationIcon);
	}

	@Test
	public void aDescriptionRebuiltAfterRotationShowsItsOfferAgain() throws Exception {
		chooseOffer(openWall("demo-app"), "Tower Builder");
		// Builds the description again from the same intent and recreates it, as a rotation would,
		// to check the offer is read back.
		Activity rebuilt = Robolectric.buildActivity(OfferDescriptionActivity.class, descriptionRequest).setup().recreate().get();
		assertTrue(texts(rebuilt).containsAll(Arrays.asList("Tower Builder", "Install now")));
	}

	@Test
	public void anEmptyOrFailedListIsReportedAndTheWallCloses() throws Exception {
		// "quiet-app" gets an empty offer list and "legacy-app" an answer the wall cannot read,
		// giving NO_OFFERS and SERVER in that order.
		Activity empty = openWall("quiet-app");
		awaitReceived(1);
		assertTrue(empty.isFinishing());
		Activity failed = openWall("legacy-app");
		awaitReceived(2);
		assertTrue(failed.isFinishing());
		assertEquals(Arrays.asList(GaltaFenError.API_ERROR_NO_OFFERS, GaltaFenError.API_ERROR_SERVER), received);
		assertSame(null, shadowOf(failed).getNextStartedActivity());
	}
}
