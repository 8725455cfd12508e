/*
 * Callbacks for the outcome of GaltaFen.init and for closed popups.
 */
package com.galtafen;

/**
 * The publisher's listener for general events, from initialization until the app closes.
 */
public interface GaltaFenEventListener {
	void onInitialized();

	void onError(GaltaFenError error);

	void onClosePopup();
}
