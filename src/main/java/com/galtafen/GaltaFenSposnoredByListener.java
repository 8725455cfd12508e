package com.galtafen;

import com.galtafen.model.GaltaFenSponsoredBy;

/**
 * The publisher's listener for getSponsoredBy.
 */
public interface GaltaFenSposnoredByListener {
	void onReady(GaltaFenSponsoredBy sponsoredBy);

	void onError(GaltaFenError error);
}
