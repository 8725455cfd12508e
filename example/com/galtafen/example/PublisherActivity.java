/*
 * Drives the SDK the way a publisher would: onCreate initializes it with an event listener, and
 * each package-private method makes one SDK call with APP_ID. Every listener answer goes through
 * print, which bumps answers, the counter that a driver such as RunExample watches to know a call
 * was answered. getSponsoredBy must answer before showSponsoredBy runs, since the sponsor that
 * onReady stores is what showSponsoredBy passes on.
 */
package com.galtafen.example;

import android.app.Activity;
import android.os.Bundle;

import com.galtafen.GaltaFen;
import com.galtafen.GaltaFenCountListener;
import com.galtafen.GaltaFenError;
import com.galtafen.GaltaFenEventListener;
import com.galtafen.GaltaFenGetPointsListener;
import com.galtafen.GaltaFenSposnoredByListener;
import com.galtafen.model.GaltaFenAdType;
import com.galtafen.model.GaltaFenSponsoredBy;

/**
 * A publisher's activity: it starts the SDK, then makes the SDK's calls as a publisher does, and
 * prints what each listener receives.
 */
public class PublisherActivity extends Activity {

	static final String APP_ID = "demo-app";
	static final String USER_SECRET_KEY = "settled-secret";

	/** How many answers the listeners have printed */
	int answers;
	/**
	 * Set only by getSponsoredBy's onReady; it is null until then, and showSponsoredBy passes it
	 * on either way.
	 */
	GaltaFenSponsoredBy sponsoredBy;

	private void print(String answer) {
		// The count rises before printing, so a reader comparing answers against an earlier
		// snapshot sees each listener callback as one step up.
		answers++;
		System.out.println("  -> " + answer);
	}

	/**
	 * Shared by countOffers and countPopups, so which result method fires is what tells the two
	 * answers apart.
	 */
	private final GaltaFenCountListener countListener = new GaltaFenCountListener() {
		public void onPopupCount(int count) { print("onPopupCount(" + count + ")"); }
		public void onOffersCount(int count) { print("onOffersCount(" + count + ")"); }
		public void onError(GaltaFenError error) { print("count onError(" + error + ")"); }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaltaFen.init(this, new GaltaFenEventListener() {
			public void onInitialized() { print("onInitialized() " + GaltaFen.getVersion()); }
			public void onError(GaltaFenError error) { print("onError(" + error + ")"); }
			public void onClosePopup() { print("onClosePopup()"); }
		});
	}

	void showOffers() { GaltaFen.showOffers(this, APP_ID); }

	void showPopup() { GaltaFen.showPopup(this, APP_ID, GaltaFenAdType.APP_INSTALL); }

	void showNonIncentivisedPopup() { GaltaFen.showNonIncentivisedPopup(this, APP_ID, GaltaFenAdType.VIDEO); }

	void countOffers() { GaltaFen.countOffers(this, APP_ID, countListener); }

	void countPopups() { GaltaFen.countPopups(this, APP_ID, countListener); }

	void getPoints() {
		GaltaFen.getPoints(this, APP_ID, USER_SECRET_KEY, new GaltaFenGetPointsListener() {
			public void onPointsRetrieved(Double points) { print("onPointsRetrieved(" + points + ")"); }
			public void onError(GaltaFenError error) { print("points onError(" + error + ")"); }
		});
	}

	void getSponsoredBy() {
		GaltaFen.getSponsoredBy(this, APP_ID, new GaltaFenSposnoredByListener() {
			public void onReady(GaltaFenSponsoredBy sponsor) {
				sponsoredBy = sponsor;
				print("onReady(" + sponsor.getBrandName() + ", " + sponsor.getTokenAmount() + " " + sponsor.getTokenName() + ", "
						+ sponsor.getClickUrl() + ")");
			}
			public void onError(GaltaFenError error) { print("sponsoredBy onError(" + error + ")"); }
		}, false);
	}

	void showSponsoredBy() { GaltaFen.showSponsoredBy(this, APP_ID, sponsoredBy); }
}
