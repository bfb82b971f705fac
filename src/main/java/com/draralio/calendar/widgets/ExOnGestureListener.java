package com.draralio.calendar.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A gesture listener that also hears of every finger lift, after any fling.
 */
public interface ExOnGestureListener extends GestureDetector.OnGestureListener {

	boolean onFinalTapUp(MotionEvent e);
}
