/*
 * Builds a horizontal slide entry, taking its point from the screen centre through the Context
 * constructor. The static scaleAnimation makes a TranslateAnimation from that point, and CREATOR
 * rebuilds an instance from a parcel.
 */
package com.galtafen.view.animations;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The popup slides in from the side of the screen; the default of non-incentivised popups.
 */
public class GaltaFenSideSlideAnimation extends GaltaFenAnimation {

	public static final Parcelable.Creator<GaltaFenSideSlideAnimation> CREATOR = new Parcelable.Creator<GaltaFenSideSlideAnimation>() {
		@Override
		public GaltaFenSideSlideAnimation createFromParcel(Parcel in) {
			return new GaltaFenSideSlideAnimation(in);
		}

		@Override
		public GaltaFenSideSlideAnimation[] newArray(int size) {
			return new GaltaFenSideSlideAnimation[size];
		}
	};

	public GaltaFenSideSlideAnimation(Context context) {
		super(context);
	}

	/**
	 * Private, so only CREATOR builds an instance from a parcel.
	 */
	private GaltaFenSideSlideAnimation(Parcel in) {
		super(in);
	}

	/**
	 * Slides in from beyond the right edge, twice as far as the point is from the left.
	 */
	public static Animation scaleAnimation(Point coords) {
		// With the centre point, 2 * x equals the screen width: on a 1080-pixel-wide screen x is
		// 540, so the view starts 1080 px to the right and slides to its place; the vertical
		// offset stays 0.
		Animation animation = new TranslateAnimation(2 * coords.x, 0, 0, 0);
		animation.setDuration(DURATION_MILLIS);
		return animation;
	}
}
