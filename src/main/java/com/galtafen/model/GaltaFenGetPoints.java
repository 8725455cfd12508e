/*
 * Polls a server for a user's point balance, signs each request with an MD5 of app id, client id
 * and secret key, and checks the server's MD5 over the returned points before passing them to the
 * listener. The poll's progress is kept in static fields, so only one poll is tracked at a time:
 * startGetPoints resets them, and getPointsInternalExecute re-enters itself through a Handler
 * until a final value, an error or the 10-second limit calls stopGetPoints.
 */
package com.galtafen.model;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.galtafen.GaltaFen;
import com.galtafen.GaltaFenError;
import com.galtafen.GaltaFenGetPointsListener;
import com.galtafen.GaltaFenServer;
import com.galtafen.GaltaFenUtils;

import org.json.JSONObject;

public class GaltaFenGetPoints {
	public static final String TAG = "GaltaFenGetPoints";
	
	// Handler to retry with delay
	private static Handler mRetriesHandler;
	
	// Internal variables for the getPoints() process
	public static boolean sGetPointsRunning = false;
	/**
	 * Zero-based attempt count: startGetPoints resets it, each delayed retry increments it, and
	 * getNextRetryTime uses it as the exponent.
	 */
	public static int sCurrentAttempt;
	public static long sRequestStartTimeMillis;
	public static final int REQUEST_INITIAL_RETRY_TIME_MILLIS = 100; // 100 milliseconds, 0.1 seconds
	public static final int REQUEST_MAX_RETRIES = 10;
	public static final int REQUEST_MAX_TOTAL_TIME_SECONDS = 10; // 10 seconds
	public static final float REQUEST_TIME_MULTIPLIER = 1.5f;
	/**
	 * Sentinel points values: -1 ends the poll and reports 0 points, while 0 means the value is
	 * not ready yet and another attempt is scheduled.
	 */
	public static final double SERVER_RESPONSE_STOP_TRYING = -1;
	public static final double SERVER_RESPONSE_NOT_YET_KEEP_TRYING = 0;
	
	// Get the points for the user from the server
	public static void getPointsInternalExecute(final Activity parentActivity, final String appId, final String clientId, final String secretKey, final GaltaFenGetPointsListener pointsListener) {
		// Created on the first call; new Handler() binds to the calling thread's Looper, so that
		// thread needs one, and every retry then runs on it.
		if (mRetriesHandler == null) {
			mRetriesHandler = new Handler();
		}
		
		// Create a clientId if none was passed
		final String passedClientId;
		// Only this attempt gets the generated id; retries are passed the original null, so
		// generateClientId runs again on each attempt.
		if (clientId == null) {
			passedClientId = GaltaFenUtils.generateClientId(parentActivity);
		} else {
			passedClientId = clientId;
		}
		
		// Generate hash
		final String hash = GaltaFenUtils.md5(appId + passedClientId + secretKey);
		
		// Make GET URL
		String getPointsUrl = GaltaFenUtils.getFinalAdRequestUrl(GaltaFenUtils.GET_GET_POINTS_URL_FORMAT, null, appId, passedClientId, null, null, null, null, hash);
		
		GaltaFenServer.doGetJSON(parentActivity, getPointsUrl, new GaltaFenServer.JSONTaskFinishedListener() {

			@Override
			public void finishedLoadingJSON(JSONObject json) {
				
				// Process response from server and alert on fail
				boolean shouldStopTrying = processResponseShouldStopTrying(json, appId, passedClientId, secretKey, pointsListener);
				
				// If told to stop trying or the max time has passed, exit
				if (shouldStopTrying || maxTimePassed()) {
					// If the server still answers 0 but more than 10 seconds have passed, the poll
					// ends here with no listener callback.
					stopGetPoints();
				} else {
					retryDelayed(parentActivity, appId, clientId, secretKey, pointsListener);
				}
			}

			@Override
			public void error(Exception e) {
				if (GaltaFen.verbose) Log.i(TAG, "doGetJSON error: " + e.getLocalizedMessage());
				pointsListener.onError(GaltaFenError.API_ERROR_SERVER);
				stopGetPoints();
			}
			
		});
	}
	
	/**
	 * Returns true to end the poll. A hash mismatch reports API_ERROR_FRAUD, -1 reports 0, and any
	 * other nonzero value is reported (for example "250" gives 250.0). Only exactly 0 returns
	 * false. The hash is recomputed over the raw points string, so the server must hash the same
	 * text it sends.
	 */
	private static boolean processResponseShouldStopTrying(final JSONObject json, final String appId, final String clientId, final String secretKey, final GaltaFenGetPointsListener pointsListener) {
		boolean shouldStopTrying = true;
		if (GaltaFen.verbose) Log.i(TAG, "processResponseShouldStopTrying starting");

		// Verify the hash returned by the server
		String points = json.optString("points");
		String returnedHash = json.optString("hash");
		String localHash = GaltaFenUtils.md5(appId + clientId + points + secretKey);
		
		if (returnedHash.equals(localHash) == false) {
			// Hash failed
			pointsListener.onError(GaltaFenError.API_ERROR_FRAUD);
		} else if (Double.valueOf(points) == SERVER_RESPONSE_STOP_TRYING) {
			// Server says stop trying
			pointsListener.onPointsRetrieved(Double.valueOf(0));
		} else if (Double.valueOf(points) != SERVER_RESPONSE_NOT_YET_KEEP_TRYING) {
			// Points returned appropriately
			pointsListener.onPointsRetrieved(Double.valueOf(points));
		} else {
			// Server responded but the points have not yet been determined -- keep trying
			shouldStopTrying = false;
		}

		return shouldStopTrying;
	}
	
	// Returns true if the max time has passed, false otherwise
	private static boolean maxTimePassed() {
		return System.currentTimeMillis() - sRequestStartTimeMillis > REQUEST_MAX_TOTAL_TIME_SECONDS * 1000;
	}

	private static void retryDelayed(final Activity parentActivity, final String appId, final String clientId, final String secretKey, final GaltaFenGetPointsListener pointsListener) {
		// Once sCurrentAttempt reaches REQUEST_MAX_RETRIES, nothing is posted, and this path calls
		// neither stopGetPoints nor the listener.
		if (sCurrentAttempt < REQUEST_MAX_RETRIES) {
			
			mRetriesHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sCurrentAttempt++;
					getPointsInternalExecute(parentActivity, appId, clientId, secretKey, pointsListener);
				}
			}, getNextRetryTime());
		}
	}
	
	private static long getNextRetryTime() {
		// Delays are 100 ms at attempt 0, 150 ms at 1, 225 ms at 2 and about 3844 ms at 9. The ten
		// delays add up to about 11.3 s, so the 10-second limit can end the poll before the retry
		// cap does.
		double retryTime = REQUEST_INITIAL_RETRY_TIME_MILLIS * Math.pow(REQUEST_TIME_MULTIPLIER, sCurrentAttempt);
		if (GaltaFen.verbose) Log.i(TAG, "getPoints sleeping for = " + (long) retryTime);
		return (long) retryTime;
	}
	
	
	// Marks the start of the getPoints request process
	public static void startGetPoints() {
		// Must run before the first getPointsInternalExecute, or the attempt count and start time
		// carry over from an earlier poll.
		sGetPointsRunning = true;
		sCurrentAttempt = 0;
		sRequestStartTimeMillis = System.currentTimeMillis();
	}
	
	public static void stopGetPoints() {
		sGetPointsRunning = false;
	}
}
