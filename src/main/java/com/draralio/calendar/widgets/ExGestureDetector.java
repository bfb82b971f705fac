/*
 * Turns raw touch events into calls on an ExOnGestureListener. A down stores a copy of the event
 * and schedules onShowPress. Moves past the touch slop start a scroll, and an up ends it with a
 * tap or a fling, judged from a VelocityTracker. Every up or cancel then calls onFinalTapUp.
 * Subclasses can override x and y to change the coordinates used.
 */
package com.draralio.calendar.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detects down, show-press, tap, scroll and fling like GestureDetector, and ends every gesture
 * with onFinalTapUp (after onFling) on the finger's lift or a cancel.
 */
public class ExGestureDetector {
	private final ExOnGestureListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop, minFling, maxFling;
	private VelocityTracker tracker;
	private MotionEvent down;
	private float lastX, lastY;
	private boolean scrolling;

	private final Runnable showPress = new Runnable() {
		@Override
		public void run() {
			listener.onShowPress(down);
		}
	};

	public ExGestureDetector(Context context, ExOnGestureListener listener) {
		this.listener = listener;
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
		maxFling = vc.getScaledMaximumFlingVelocity();
	}

	/** The x the distances and velocities are measured in. */
	protected float x(MotionEvent e) {
		return e.getX();
	}

	protected float y(MotionEvent e) {
		return e.getY();
	}

	public boolean onTouchEvent(MotionEvent e) {
		// The tracker gets a copy moved to x(e), y(e), so velocities share the coordinates a
		// subclass picks.
		final float x = x(e), y = y(e);
		if (tracker == null) tracker = VelocityTracker.obtain();
		MotionEvent moved = MotionEvent.obtain(e);
		moved.setLocation(x, y);
		tracker.addMovement(moved);
		moved.recycle();

		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The stored down is reused across events, so the old one is recycled before the new
			// copy replaces it.
			if (down != null) down.recycle();
			down = MotionEvent.obtain(e);
			lastX = x;
			lastY = y;
			scrolling = false;
			handler.removeCallbacks(showPress);
			// Show-press fires after the tap timeout unless a scroll, up or cancel removes it
			// first.
			handler.postDelayed(showPress, ViewConfiguration.getTapTimeout());
			return listener.onDown(e);
		case MotionEvent.ACTION_MOVE:
			// Until the finger leaves the slop circle, moves are swallowed. Once scrolling starts,
			// every move is reported, even back inside the circle.
			if (!scrolling && Math.hypot(x - x(down), y - y(down)) <= touchSlop) return true;
			handler.removeCallbacks(showPress);
			scrolling = true;
			// Distances are last minus current: a finger moving left or up gives positive dx or
			// dy.
			float dx = lastX - x, dy = lastY - y;
			lastX = x;
			lastY = y;
			return listener.onScroll(down, e, dx, dy);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(showPress);
			boolean handled = false;
			if (e.getActionMasked() == MotionEvent.ACTION_UP) {
				if (!scrolling) {
					handled = listener.onSingleTapUp(e);
				} else {
					// Velocities come in pixels per second, capped at maxFling. A fling needs
					// either axis above minFling.
					tracker.computeCurrentVelocity(1000, maxFling);
					float vx = tracker.getXVelocity(), vy = tracker.getYVelocity();
					if (Math.abs(vx) > minFling || Math.abs(vy) > minFling) {
						handled = listener.onFling(down, e, vx, vy);
					}
				}
			}
			// Runs on both up and cancel, after any tap or fling, and its result is ORed into
			// handled.
			handled |= listener.onFinalTapUp(e);
			tracker.recycle();
			tracker = null;
			return handled;
		default:
			return false;
		}
	}
}
