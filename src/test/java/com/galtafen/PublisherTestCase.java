/*
 * Base class of every test. Before each test it points the SDK at a shared local ad server, resets
 * the SDK's static state and builds a fresh publisher Activity. The listener fields and
 * eventListener() append what the SDK reports to the shared received list. Errors get prefixes
 * such as "count:" or "points:" so a test can tell which listener sent them. The helpers wait for
 * asynchronous SDK work (await, awaitReceived, awaitStarted), open the activities the SDK starts,
 * and search view trees.
 */
package com.galtafen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtafen.model.GaltaFenGetPoints;
import com.galtafen.model.GaltaFenSponsoredBy;
import com.galtafen.stubs.AdServerStub;
import com.galtafen.stubs.PlayServicesStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A publisher's activity under Robolectric, with the SDK pointed at the ad server's stand-in and
 * Google Play services' stand-in answering the advertising id.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PublisherTestCase {

	/**
	 * Static, so one server serves every test in the JVM. It is started on first use in
	 * startPublisher and is never stopped here.
	 */
	protected static AdServerStub server;
	protected PlayServicesStub playServices;
	protected Activity activity;
	/** What the listeners received, in order */
	protected final List<Object> received = new ArrayList<Object>();

	@Before
	public void startPublisher() throws Exception {
		if (server == null) {
			server = AdServerStub.start();
		}
		// The server's request and close logs outlive each test, so they are emptied before each
		// one starts.
		server.requests().clear();
		server.closedReports().clear();
		// The SDK reads the server address from this property. Tests that need another server set
		// it again after this runs.
		System.setProperty(GaltaFenServer.SERVER_PROPERTY, server.url());
		// GaltaFen keeps its state in static fields, so the initialized flag, the listener and any
		// points polling are reset to keep one test's state from leaking into the next.
		GaltaFen.initialized = false;
		GaltaFen.setEventListener(null);
		GaltaFenGetPoints.stopGetPoints();
		// Registers a fresh PlayServicesStub on the application for every test, answering
		// "advertiser-1" as the advertising id.
		playServices = new PlayServicesStub("advertiser-1", false).register(RuntimeEnvironment.getApplication());
		// setup() drives the activity through create, start and resume, so it is showing when the
		// SDK starts popups from it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Records counts as "popups:N" or "offers:N" and errors as "count:" plus the error name.
	 */
	protected final GaltaFenCountListener countListener = new GaltaFenCountListener() {
		@Override
		public void onPopupCount(int count) {
			received.add("popups:" + count);
		}

		@Override
		public void onOffersCount(int count) {
			received.add("offers:" + count);
		}

		@Override
		public void onError(GaltaFenError error) {
			received.add("count:" + error);
		}
	};

	protected final GaltaFenGetPointsListener pointsListener = new GaltaFenGetPointsListener() {
		@Override
		public void onPointsRetrieved(Double points) {
			// Points are recorded as the Double itself, with no prefix.
			received.add(points);
		}

		@Override
		public void onError(GaltaFenError error) {
			received.add("points:" + error);
		}
	};

	protected final GaltaFenSposnoredByListener sponsoredByListener = new GaltaFenSposnoredByListener() {
		@Override
		public void onReady(GaltaFenSponsoredBy sponsoredBy) {
			received.add(sponsoredBy);
		}

		@Override
		public void onError(GaltaFenError error) {
			received.add("sponsoredBy:" + error);
		}
	};

	/**
	 * Returns a new listener on each call. startPublisher clears the SDK's listener, so a test
	 * that needs events must pass this in itself. Unlike the other listeners, errors are recorded
	 * as the enum value rather than a prefixed string.
	 */
	protected GaltaFenEventListener eventListener() {
		return new GaltaFenEventListener() {
			@Override
			public void onInitialized() {
				received.add("initialized");
			}

			@Override
			public void onError(GaltaFenError error) {
				received.add(error);
			}

			@Override
			public void onClosePopup() {
				received.add("closed");
			}
		};
	}

	/** Builds and shows the activity that the intent starts, as Android would */
	@SuppressWarnings("unchecked")
	protected static Activity open(Intent intent) throws ClassNotFoundException {
		// Takes the class from the intent's explicit component, so an intent without a component
		// cannot be opened.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A server that answers /sdk/config with the given body and nothing else (404) */
	protected static String serverAnsweringConfig(String body) throws Exception {
		// Port 0 makes the system choose a free port. Each call starts a new server that stays
		// running. Every path gets the same body, with status 200 only for /sdk/config and 404
		// otherwise.
		HttpServer config = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		config.createContext("/", exchange -> {
			byte[] answer = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/sdk/config") ? 200 : 404, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		config.start();
		return "http://localhost:" + config.getAddress().getPort();
	}

	/**
	 * Collects matches depth-first in pre-order, including root itself. The result follows layout
	 * order, so get(0) is the first match on screen.
	 */
	protected static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The texts of the TextViews (and buttons) on the activity's screen */
	protected static List<String> texts(Activity screen) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : find(screen.getWindow().getDecorView(), TextView.class)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline uses wall-clock time. Once it passes, the assertion fails with "timed out".
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// The main looper's clock moves with the wall clock, so delayed retries run too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Gives background threads real time to finish their network work and post results to
			// the main looper.
			Thread.sleep(20);
		}
		// Runs anything posted just as the condition became true, before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void awaitReceived(int count) throws InterruptedException {
		await(() -> received.size() >= count);
	}

	/** Waits for the next activity that the given one starts. */
	protected Intent awaitStarted(Activity from) throws InterruptedException {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so each call yields
		// the next intent not yet seen. The array carries the result out of the lambda, which
		// cannot assign a local variable.
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}
}
