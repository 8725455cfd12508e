/*
 * Reordering these constants would change every ordinal that is sent and read.
 */
package com.galtafen.model;

/**
 * The ad types. The ordinal is the wire value: the server's conversionType and the
 * conversionType extra carry it.
 */
public enum GaltaFenAdType {
	AUTO_SELECT, VIDEO, APP_INSTALL, MOBILE_CONTENT;

	public static GaltaFenAdType fromOrdinal(int ordinal) {
		// Example: 2 gives APP_INSTALL; a value outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
}
