/*
 * STAND-IN for Google Play services' advertising id service, which a Robolectric run doesn't
 * have. A Binder that answers the service's two calls, the advertising id and the "limit ad
 * tracking" flag, from values that a test or the example sets, and registers itself with
 * Robolectric for the service's intent.
 */
package com.galtafen.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

public class PlayServicesStub extends Binder {

	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	private static final int GET_ID = 1;
	private static final int IS_LIMIT_AD_TRACKING_ENABLED = 2;

	public volatile String advertisingId;
	public volatile boolean limitAdTracking;

	public PlayServicesStub(String advertisingId, boolean limitAdTracking) {
		this.advertisingId = advertisingId;
		this.limitAdTracking = limitAdTracking;
	}

	/**
	 * Answers binds to the advertising id service's intent in this application with this stand-in.
	 */
	public PlayServicesStub register(Application application) {
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"), this);
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		switch (code) {
		case GET_ID:
			data.enforceInterface(DESCRIPTOR);
			reply.writeNoException();
			// The reply carries whatever advertisingId the test set, null included, whereas the
			// real Play services service answers with the device's own advertising id.
			reply.writeString(advertisingId);
			return true;
		case IS_LIMIT_AD_TRACKING_ENABLED:
			data.enforceInterface(DESCRIPTOR);
			data.readInt();
			reply.writeNoException();
			reply.writeInt(limitAdTracking ? 1 : 0);
			return true;
		default:
			return false;
		}
	}
}
