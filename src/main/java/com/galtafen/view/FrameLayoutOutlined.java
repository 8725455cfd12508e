/*
 * Draws a stroked rectangle around a layout's own bounds, on top of its children. The Paint
 * builder and the drawing step are static and package-visible, so LinearLayoutOutlined reuses them
 * with its own Paint.
 */
package com.galtafen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws an outline of the given colour and width around itself.
 */
public class FrameLayoutOutlined extends FrameLayout {

	private final Paint outline;

	public FrameLayoutOutlined(Context context, int color, int strokeWidth) {
		super(context);
		outline = outlinePaint(color, strokeWidth);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the outline is painted over them and a child that fills the
		// box cannot hide it.
		super.dispatchDraw(canvas);
		drawOutline(canvas, this, outline);
	}

	static Paint outlinePaint(int color, int strokeWidth) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		return paint;
	}

	static void drawOutline(Canvas canvas, View view, Paint paint) {
		// The stroke is centred on the rectangle's edge, so a half-width inset keeps all of it
		// inside the view: a width of 4 gives an inset of 2 and a rectangle from (2, 2) to (width
		// - 2, height - 2).
		float inset = paint.getStrokeWidth() / 2;
		canvas.drawRect(inset, inset, view.getWidth() - inset, view.getHeight() - inset, paint);
	}
}
