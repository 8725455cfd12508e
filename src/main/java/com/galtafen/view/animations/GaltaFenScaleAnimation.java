/*
 * Builds a grow-from-a-point entry for any given screen point, such as the one where the user
 * tapped. The static scaleAnimation makes the Android Animation from that point, and CREATOR
 * rebuilds an instance from a parcel.
 */
package com.galtafen.view.animations;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The popup grows from a screen point, such as the control the user tapped.
 */
public class GaltaFenScaleAnimation extends GaltaFenAnimation {

	public static final Parcelable.Creator<GaltaFenScaleAnimation> CREATOR = new Parcelable.Creator<GaltaFenScaleAnimation>() {
		@Override
		public GaltaFenScaleAnimation createFromParcel(Parcel in) {
			return new GaltaFenScaleAnimation(in);
		}

		@Override
		public GaltaFenScaleAnimation[] newArray(int size) {
			return new GaltaFenScaleAnimation[size];
		}
	};

	public GaltaFenScaleAnimation(Point screenChoords) {
		super(screenChoords);
	}

	/**
	 * Private, so only CREATOR builds an instance from a parcel.
	 */
	private GaltaFenScaleAnimation(Parcel in) {
		super(in);
	}

	public static Animation scaleAnimation(Point coords) {
		// Both axes go from 0 to full size around the pixel point, so the view grows out of that
		// point; (0, 0) would make it grow from its top left corner.
		Animation animation = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, coords.x, Animation.ABSOLUTE, coords.y);
		animation.setDuration(DURATION_MILLIS);
		return animation;
	}
}
