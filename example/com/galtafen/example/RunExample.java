/*
 * Runs PublisherActivity under Robolectric against a local AdServerStub, making each SDK call in
 * turn and printing what came back. Each step snapshots the activity's answers counter, makes the
 * call, then lets await pump the main looper until the counter rises or a new activity is started,
 * so results posted by background work get delivered. The steps keep this order because
 * showSponsoredBy uses the sponsor that getSponsoredBy stored.
 */
package com.galtafen.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galtafen.stubs.AdServerStub;
import com.galtafen.stubs.PlayServicesStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Runs PublisherActivity under Robolectric against the stand-ins, and prints what each call gave
 * back and which screen it opened.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	private PublisherActivity activity;

	@Test
	public void run() throws Exception {
		AdServerStub server = AdServerStub.start();
		// Must be set before the activity is built, because GaltaFenServer reads this property
		// whenever it picks the address for a request URL.
		System.setProperty("galtafen.server", server.url());
		new PlayServicesStub("example-advertiser-id", false).register(RuntimeEnvironment.getApplication());

		System.out.println("GaltaFen.init");
		activity = Robolectric.buildActivity(PublisherActivity.class).setup().get();
		// answers starts at 0, so this returns on the first answer from initialization,
		// onInitialized or onError.
		await(0);
		step("GaltaFen.showOffers", activity::showOffers);
		step("GaltaFen.showPopup (APP_INSTALL)", activity::showPopup);
		step("GaltaFen.showNonIncentivisedPopup (VIDEO)", activity::showNonIncentivisedPopup);
		step("GaltaFen.countOffers", activity::countOffers);
		step("GaltaFen.countPopups", activity::countPopups);
		step("GaltaFen.getPoints", activity::getPoints);
		step("GaltaFen.getSponsoredBy", activity::getSponsoredBy);
		step("GaltaFen.showSponsoredBy", activity::showSponsoredBy);
		server.stop();
	}

	private void step(String call, Runnable publisherCall) throws InterruptedException {
		System.out.println(call);
		// The snapshot is taken before the call, so only an answer that arrives after this step
		// began ends the wait.
		int answers = activity.answers;
		publisherCall.run();
		await(answers);
	}

	/** Runs the main looper until a listener answers or a screen opens, for ten seconds at most */
	private void await(int answers) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			// Runs the tasks due on the main looper, where AsyncTask results and the listener
			// calls they make are delivered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Checked before the counter, so a call that opens a screen ends the step even though
			// no listener answered.
			Intent screen = shadowOf(activity).getNextStartedActivity();
			if (screen != null) {
				String url = screen.getStringExtra("clickURL");
				System.out.println("  -> opened " + screen.getComponent().getShortClassName() + (url != null ? " with " + url : ""));
				return;
			}
			if (activity.answers > answers) {
				return;
			}
			Thread.sleep(20);
		}
		System.out.println("  -> nothing within ten seconds");
	}
}
