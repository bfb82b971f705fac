package com.draralio.calendar.widgets;

import android.content.Context;
import android.view.MotionEvent;

/**
 * An ExGestureDetector that measures in screen coordinates, for a view that moves under the
 * finger while it is dragged.
 */
public class RawGestureDetector extends ExGestureDetector {

	public RawGestureDetector(Context context, ExOnGestureListener listener) {
		super(context, listener);
	}

	@Override
	protected float x(MotionEvent e) {
		return e.getRawX();
	}

	@Override
	protected float y(MotionEvent e) {
		return e.getRawY();
	}
}
