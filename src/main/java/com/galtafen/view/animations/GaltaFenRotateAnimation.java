/*
 * Builds the spin-and-grow entry used when the point is the screen centre, taken from the Context
 * constructor. The static rotateAnimation turns a point into the Android Animation, and CREATOR
 * rebuilds an instance from the point written to a parcel.
 */
package com.galtafen.view.animations;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * The popup spins in while it grows from the centre of the screen; the default of incentivised
 * popups.
 */
public class GaltaFenRotateAnimation extends GaltaFenAnimation {

	public static final Parcelable.Creator<GaltaFenRotateAnimation> CREATOR = new Parcelable.Creator<GaltaFenRotateAnimation>() {
		@Override
		public GaltaFenRotateAnimation createFromParcel(Parcel in) {
			return new GaltaFenRotateAnimation(in);
		}

		@Override
		public GaltaFenRotateAnimation[] newArray(int size) {
			return new GaltaFenRotateAnimation[size];
		}
	};

	public GaltaFenRotateAnimation(Context context) {
		super(context);
	}

	/**
	 * Private, so only CREATOR builds an instance from a parcel.
	 */
	private GaltaFenRotateAnimation(Parcel in) {
		super(in);
	}

	public static Animation rotateAnimation(Point coords) {
		// True makes both children share the set's interpolator, so the spin and the growth keep
		// the same pace.
		AnimationSet set = new AnimationSet(true);
		// ABSOLUTE pivots are pixel positions relative to the animated view, so one full turn
		// happens around the given point.
		set.addAnimation(new RotateAnimation(0, 360, Animation.ABSOLUTE, coords.x, Animation.ABSOLUTE, coords.y));
		set.addAnimation(new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, coords.x, Animation.ABSOLUTE, coords.y));
		// The duration set on the set applies to both children, so they start and end together.
		set.setDuration(DURATION_MILLIS);
		return set;
	}
}
