/*
 * Gives a LinearLayout the same outline as FrameLayoutOutlined by reusing that class's static
 * Paint builder and drawing step.
 */
package com.galtafen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws an outline of the given colour and width around itself.
 */
public class LinearLayoutOutlined extends LinearLayout {

	private final Paint outline;

	public LinearLayoutOutlined(Context context, int color, int strokeWidth) {
		super(context);
		outline = FrameLayoutOutlined.outlinePaint(color, strokeWidth);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The superclass draws the children first, so the outline is painted over them.
		super.dispatchDraw(canvas);
		FrameLayoutOutlined.drawOutline(canvas, this, outline);
	}
}
