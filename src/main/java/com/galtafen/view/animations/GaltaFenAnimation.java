/*
 * Holds the screen point a popup animation grows from and moves it between activities as a
 * Parcelable. Subclasses decide the kind of animation and supply the CREATOR that rebuilds them
 * through the Parcel constructor.
 */
package com.galtafen.view.animations;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

/**
 * How a popup enters the screen: the kind of animation and the screen point it grows from. It
 * travels to the popup in the ANIMATION_EXTRA.
 */
public abstract class GaltaFenAnimation implements Parcelable {

	/**
	 * Every subclass's animation runs for 600 ms.
	 */
	static final long DURATION_MILLIS = 600;

	private final Point screenChoords;

	/**
	 * Grows from the given screen point.
	 */
	protected GaltaFenAnimation(Point screenChoords) {
		this.screenChoords = screenChoords;
	}

	/**
	 * Grows from the centre of the screen.
	 */
	protected GaltaFenAnimation(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Integer halves: a 1080 × 1920 screen gives the point (540, 960).
		this.screenChoords = new Point(metrics.widthPixels / 2, metrics.heightPixels / 2);
	}

	protected GaltaFenAnimation(Parcel in) {
		// Java evaluates these arguments left to right, so x is read first and y second, matching
		// the order writeToParcel writes them in.
		this.screenChoords = new Point(in.readInt(), in.readInt());
	}

	public Point getScreenChoords() {
		return screenChoords;
	}

	@Override
	public int describeContents() {
		// Zero, because the parcel holds only two ints and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(screenChoords.x);
		out.writeInt(screenChoords.y);
	}
}
