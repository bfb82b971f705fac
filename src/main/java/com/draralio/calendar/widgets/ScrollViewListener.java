package com.draralio.calendar.widgets;

/**
 * Hears a scroll container's scroll position; top is true when it is scrolled to the top.
 */
public interface ScrollViewListener {

	void onScrollChanged(int l, int t, int oldl, int oldt, boolean top);
}
