/*
 * Checks the count, points and opt-out answers against the test server. Results collect in
 * received: counts as "offers:n" or "popups:n", points as doubles, and errors as strings or
 * GaltaFenError values. Calls are asynchronous, so each test waits for its results with
 * awaitReceived before asserting.
 */
package com.galtafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.galtafen.model.GaltaFenAdType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Counting offers and popups, a user's points, and a user who limits ad tracking.
 */
public class CountPointsAndOptOutTest extends PublisherTestCase {

	@Test
	public void countOffersGivesTheServersCount() throws Exception {
		GaltaFen.countOffers(activity, "demo-app", countListener);
		awaitReceived(1);
		// For "demo-app" the test server answers with a count of 3.
		assertEquals(Arrays.asList("offers:3"), received);
	}

	@Test
	public void countPopupsAsksForTheAdTypeAndAutoSelectAsksForBoth() throws Exception {
		GaltaFen.countPopups(activity, "demo-app", countListener);
		awaitReceived(1);
		// The typed overload with null extras asks for VIDEO only, and the server answers 1 for
		// that.
		GaltaFen.countPopups(activity, GaltaFenAdType.VIDEO, "demo-app", null, null, countListener);
		awaitReceived(2);
		assertEquals(Arrays.asList("popups:3", "popups:1"), received);
		// The untyped call's request names the combined APP_INSTALL_VIDEO type.
		assertTrue(server.requests().stream().anyMatch(request -> request.contains("adType=APP_INSTALL_VIDEO")));
	}

	@Test
	public void aCountAnswerWithoutACountIsAServerError() throws Exception {
		// An answer with no count in it is reported to the count listener as a server error.
		GaltaFen.countOffers(activity, "unknown-app", countListener);
		awaitReceived(1);
		assertEquals(Arrays.asList("count:API_ERROR_SERVER"), received);
	}

	@Test
	public void getPointsGivesTheUsersPointsAfterTheHashCheck() throws Exception {
		// The overload without a user id and the one with "player-7" each pass the hash check,
		// giving 120.0 and 0.0.
		GaltaFen.getPoints(activity, "demo-app", "settled-secret", pointsListener);
		awaitReceived(1);
		GaltaFen.getPoints(activity, "demo-app", "player-7", "stopped-secret", pointsListener);
		awaitReceived(2);
		assertEquals(Arrays.asList(120.0, 0.0), received);
	}

	@Test
	public void aWrongSecretKeyFailsTheHashCheck() throws Exception {
		// A secret that does not match makes the hash check fail, which is reported as
		// API_ERROR_FRAUD and not as points.
		GaltaFen.getPoints(activity, "demo-app", "player-7", "wrong-secret", pointsListener);
		awaitReceived(1);
		assertEquals(Arrays.asList("points:API_ERROR_FRAUD"), received);
	}

	@Test
	public void pointsNotSettledYetAreAskedAgainUntilTheyAre() throws Exception {
		GaltaFen.getPoints(activity, "demo-app", "player-8", "pending-secret", pointsListener);
		awaitReceived(1);
		assertEquals(Arrays.asList(75.0), received);
		// The listener gets a single result, but three requests went to /api/points before the
		// points were settled.
		assertEquals(3, server.requests().stream().filter(request -> request.startsWith("/api/points")).count());
	}

	@Test
	public void anOptedOutUserIsReportedToTheEventListener() throws Exception {
		playServices.limitAdTracking = true;
		GaltaFen.setEventListener(eventListener());
		GaltaFen.countOffers(activity, "demo-app", countListener);
		awaitReceived(1);
		// With an event listener set, the opt-out goes to that listener and the count listener
		// gets nothing.
		assertEquals(Arrays.asList(GaltaFenError.API_ERROR_USER_OPT_OUT), received);
	}

	@Test
	public void withoutAnEventListenerAnOptedOutUserSeesTheLocalisedDialog() throws Exception {
		playServices.limitAdTracking = true;
		GaltaFen.showOffers(activity, "demo-app");
		// A ProgressDialog is also an AlertDialog, so the wait skips one until the latest dialog
		// is the opt-out notice.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Offers are switched off", shadowOf(dialog).getTitle().toString());
		assertEquals("Ad tracking is limited on this device, so there are no offers to show.", shadowOf(dialog).getMessage().toString());
		assertEquals("Got it", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
