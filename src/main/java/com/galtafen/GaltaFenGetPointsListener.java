/*
 * Receives the user's points as a Double, or an error.
 */
package com.galtafen;

/**
 * The publisher's listener for getPoints.
 */
public interface GaltaFenGetPointsListener {
	void onPointsRetrieved(Double points);

	void onError(GaltaFenError error);
}
