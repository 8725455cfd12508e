/*
 * Serves both count calls, with one result method for each and a shared onError.
 */
package com.galtafen;

/**
 * The publisher's listener for countPopups and countOffers.
 */
public interface GaltaFenCountListener {
	void onPopupCount(int count);

	void onOffersCount(int count);

	void onError(GaltaFenError error);
}
