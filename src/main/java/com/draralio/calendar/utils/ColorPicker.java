/*
 * Shows a touch-picked colour field and keeps the last colour touched. onSizeChanged rebuilds two
 * gradients for the new size: a hue sweep across and a darkening shade down. onDraw paints the
 * shade over the hues, and onTouchEvent maps the touch to the same hue and brightness, which
 * getColor returns.
 */
package com.draralio.calendar.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour field picked by touch: hue runs left to right, brightness falls from top to bottom.
 */
public class ColorPicker extends View {
	private static final float DARKEST = 0.4f;
	private final Paint hues = new Paint(), shade = new Paint();
	private int color = Color.RED;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int[] colors = new int[7];
		// Seven stops at hues 0, 60 … 360 put red at both ends, so the sweep wraps red to red.
		for (int i = 0; i < 7; i++) colors[i] = Color.HSVToColor(new float[] {i * 60, 1, 1});
		hues.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
		// The shade runs from transparent to black at alpha 153 (255 × 0.6), so the bottom edge
		// shows about 0.4 brightness, matching DARKEST.
		shade.setShader(new LinearGradient(0, 0, 0, h, 0, Color.argb((int) (255 * (1 - DARKEST)), 0, 0, 0), Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), hues);
		canvas.drawRect(0, 0, getWidth(), getHeight(), shade);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clamping keeps drags past an edge on that edge's colour.
		float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
		float y = Math.max(0, Math.min(1, event.getY() / getHeight()));
		// For example, half width and a quarter down give hue 180 and value 1 − 0.25 × 0.6 = 0.85;
		// the % 360 turns the right edge into hue 0.
		color = Color.HSVToColor(new float[] {x * 360 % 360, 1, 1 - y * (1 - DARKEST)});
		return true;
	}
}
