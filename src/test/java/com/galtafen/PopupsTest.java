/*
 * Tests that the SDK's popup calls start the right activity with the right extras, and what those
 * activities then show and do. Each test calls a GaltaFen show method on the publisher activity
 * from PublisherTestCase and waits with awaitStarted for the intent the SDK starts. It then builds
 * that activity with open and inspects its view tree through find and texts. The expected titles,
 * links and rankings come from what the local ad server answers for "demo-app", "quiet-app" and
 * "legacy-app". Events from the SDK land in the shared received list through eventListener.
 */
package com.galtafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galtafen.model.GaltaFenAdType;
import com.galtafen.model.GaltaFenOffer;
import com.galtafen.view.OfferIncentiveAppDescrptionPopupActivity;
import com.galtafen.view.OfferNonIncentiveAppDescrptionPopupActivity;
import com.galtafen.view.OfferPopupActivity;
import com.galtafen.view.animations.GaltaFenRotateAnimation;
import com.galtafen.view.animations.GaltaFenSideSlideAnimation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The incentivised and non-incentivised popups, the offer's page, and closing them.
 */
public class PopupsTest extends PublisherTestCase {

	/**
	 * Counts the ImageViews anywhere under the decor view whose drawable is a BitmapDrawable
	 * holding this exact Bitmap instance. The match is by reference (==), so a bitmap with equal
	 * pixels but a different instance is not counted, and other drawable kinds are skipped.
	 */
	private int countImages(Activity screen, Bitmap bitmap) {
		int count = 0;
		for (ImageView image : find(screen.getWindow().getDecorView(), ImageView.class)) {
			if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() == bitmap) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void anIncentivisedAppOfferShowsItsDetailsAndItsButtonOpensTheOffer() throws Exception {
		// Runs the whole flow once per orientation. The leading "+" makes Robolectric add the
		// qualifier on top of the current configuration, so the popup is inflated first under
		// portrait and then under landscape resources.
		for (String orientation : Arrays.asList("port", "land")) {
			RuntimeEnvironment.setQualifiers("+" + orientation);
			GaltaFen.showPopup(activity, "demo-app", GaltaFenAdType.APP_INSTALL);
			// Pumps the main looper until the SDK's offer request has come back and the popup
			// intent has been started from activity.
			Intent intent = awaitStarted(activity);
			assertEquals(OfferIncentiveAppDescrptionPopupActivity.class.getName(), intent.getComponent().getClassName());
			// The incentivised popup carries a GaltaFenRotateAnimation, while the non-incentivised
			// popup below carries a GaltaFenSideSlideAnimation.
			assertTrue(intent.getParcelableExtra("ANIMATION_EXTRA") instanceof GaltaFenRotateAnimation);
			Activity popup = open(intent);

			// Button extends TextView, so texts also yields button labels, which is where "Install
			// now" comes from. "150\ngems" expects the amount and the currency name in one view,
			// on two lines.
			assertTrue(texts(popup).containsAll(Arrays.asList("Tower Builder", "Stack the floors as high as the clouds.", "150\ngems",
					"Install and open it", "Install now")));
			// The first Button in tree order is the install button; clicking it must start the
			// offer page and finish the popup.
			find(popup.getWindow().getDecorView(), Button.class).get(0).performClick();
			Intent page = shadowOf(popup).getNextStartedActivity();
			assertEquals(OfferPopupActivity.class.getName(), page.getComponent().getClassName());
			// The expected link holds the live host and port because the server substitutes its
			// own host for {host} in every JSON answer.
			assertEquals(server.url() + "/click/tower-builder", page.getStringExtra("clickURL"));
			// The ad type travels as its ordinal, so the -1 default would show up if the extra
			// were missing.
			assertEquals(GaltaFenAdType.APP_INSTALL.ordinal(), page.getIntExtra("conversionType", -1));
			assertEquals("demo-app", page.getStringExtra("APP_ID_EXTRA"));
			assertTrue(popup.isFinishing());
		}
	}

	@Test
	public void aNonIncentivisedAppOfferShowsTheStarsOfItsRanking() throws Exception {
		for (String orientation : Arrays.asList("port", "land")) {
			RuntimeEnvironment.setQualifiers("+" + orientation);
			GaltaFen.showNonIncentivisedPopup(activity, "demo-app", GaltaFenAdType.APP_INSTALL);
			Intent intent = awaitStarted(activity);
			assertEquals(OfferNonIncentiveAppDescrptionPopupActivity.class.getName(), intent.getComponent().getClassName());
			assertTrue(intent.getParcelableExtra("ANIMATION_EXTRA") instanceof GaltaFenSideSlideAnimation);
			Activity popup = open(intent);

			assertTrue(texts(popup).containsAll(Arrays.asList("Puzzle Garden", "Install now")));
			// A ranking of 3.6: three full stars and one empty-icon star
			assertEquals(3, countImages(popup, GaltaFenAssets.OFFER_STAR_FULL_ICON.getBitmap()));
			// Full and empty stars are matched by identity against the shared GaltaFenAssets
			// bitmaps, so the popup must set those exact instances.
			assertEquals(1, countImages(popup, GaltaFenAssets.OFFER_STAR_EMPTY_ICON.getBitmap()));
		}
	}

	@Test
	public void aVideoOfferOpensItsPageWhichHandsOnStoreAndApkLinks() throws Exception {
		// A VIDEO offer goes straight to OfferPopupActivity, skipping the description popup, even
		// through the non-incentivised call.
		GaltaFen.showNonIncentivisedPopup(activity, "demo-app", GaltaFenAdType.VIDEO);
		Intent intent = awaitStarted(activity);
		assertEquals(OfferPopupActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(GaltaFenAdType.VIDEO.ordinal(), intent.getIntExtra("conversionType", -1));
		Activity page = open(intent);
		WebView webView = find(page.getWindow().getDecorView(), WebView.class).get(0);
		// On creation, the page loads the offer's click URL into its WebView.
		assertEquals(server.url() + "/click/racing-teaser", shadowOf(webView).getLastLoadedUrl());

		shadowOf(webView).getWebViewClient().onPageStarted(webView, "market://details?id=com.example.racing", null);
		assertEquals("https://play.google.com/store/apps/details?id=com.example.racing", shadowOf(webView).getLastLoadedUrl());

		// A link to an .apk must become exactly one DownloadManager request for the same URI,
		// after which the page finishes.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, server.url() + "/files/racing.apk", null);
		DownloadManager downloads = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals(server.url() + "/files/racing.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		assertTrue(page.isFinishing());
	}

	@Test
	public void theOfferPageRunsAgainAfterRotationOrAPause() throws Exception {
		GaltaFen.showPopup(activity, "demo-app", GaltaFenAdType.VIDEO);
		Intent intent = awaitStarted(activity);
		// setup then recreate mimics a rotation, followed by a pause and resume. The rebuilt page
		// must load clickURL again and pass onResume on to its WebView.
		Activity rebuilt = Robolectric.buildActivity(OfferPopupActivity.class, intent).setup().recreate().pause().resume().get();
		WebView webView = find(rebuilt.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals(intent.getStringExtra("clickURL"), shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).wasOnResumeCalled());
	}

	@Test
	public void closingAPopupReportsHowLongItWasOpen() throws Exception {
		// The listener must be set before showPopup so that the close event reaches received.
		GaltaFen.setEventListener(eventListener());
		GaltaFen.showPopup(activity, "demo-app", GaltaFenAdType.VIDEO);
		Activity page = open(awaitStarted(activity));
		// The first ImageButton is the close button. Closing the video page reports "closed" once
		// to the event listener.
		find(page.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
		assertTrue(page.isFinishing());
		assertEquals(Arrays.asList("closed"), received);

		GaltaFen.showPopup(activity, "demo-app", GaltaFenAdType.APP_INSTALL);
		Activity popup = open(awaitStarted(activity));
		find(popup.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
		assertTrue(popup.isFinishing());

		GaltaFen.showNonIncentivisedPopup(activity, "demo-app", GaltaFenAdType.APP_INSTALL);
		Activity backed = open(awaitStarted(activity));
		// Pressing back also counts as closing the popup.
		backed.onBackPressed();
		assertTrue(backed.isFinishing());

		// Close reports reach the server asynchronously, so this waits for all three. Long.valueOf
		// throws unless openMillis parses as a long, so the assertNotNull really checks that it is
		// numeric.
		await(() -> server.closedReports().size() == 3);
		assertEquals("demo-app", server.closedReports().get(0).get("appId"));
		assertNotNull(Long.valueOf(server.closedReports().get(2).get("openMillis")));
	}

	@Test
	public void noOfferOrAMalformedAnswerIsReported() throws Exception {
		GaltaFen.setEventListener(eventListener());
		// "quiet-app" has no offers and must give API_ERROR_NO_OFFERS. "legacy-app" must give
		// API_ERROR_SERVER. Waiting after each call keeps the two errors in call order.
		GaltaFen.showPopup(activity, "quiet-app");
		awaitReceived(1);
		GaltaFen.showNonIncentivisedPopup(activity, "legacy-app");
		awaitReceived(2);
		assertEquals(Arrays.asList(GaltaFenError.API_ERROR_NO_OFFERS, GaltaFenError.API_ERROR_SERVER), received);
	}

	@Test
	public void aPublishersAnimationTravelsToThePopup() throws Exception {
		com.galtafen.view.animations.GaltaFenScaleAnimation animation = new com.galtafen.view.animations.GaltaFenScaleAnimation(
				new android.graphics.Point(10, 20));
		// The long overload takes the animation, the app id, the client id, three arguments passed
		// as null, and then the ad type.
		GaltaFen.showPopup(activity, animation, "demo-app", "player-1", null, null, null, GaltaFenAdType.APP_INSTALL);
		Intent intent = awaitStarted(activity);
		// Writing the extras to a Parcel and reading them back checks that the animation survives
		// a real parcel round trip, not just the in-memory Bundle. The class loader must be set
		// before getParcelable, or the SDK's Parcelable classes cannot be found.
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.getExtras().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		android.os.Bundle bundle = android.os.Bundle.CREATOR.createFromParcel(parcel);
		bundle.setClassLoader(GaltaFenOffer.class.getClassLoader());
		assertEquals(new android.graphics.Point(10, 20),
				((com.galtafen.view.animations.GaltaFenAnimation) bundle.getParcelable("ANIMATION_EXTRA")).getScreenChoords());
		assertEquals("player-1", bundle.getString("CLIENT_ID_EXTRA"));
		// The popup must still build from the original intent carrying the custom animation.
		assertNotNull(open(intent));
	}
}
