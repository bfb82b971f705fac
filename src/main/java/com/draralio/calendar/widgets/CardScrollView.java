/*
 * Passes each scroll change to the listener set by setScrollViewListener, along with whether the
 * view now rests at the top.
 */
package com.draralio.calendar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position to a ScrollViewListener.
 */
public class CardScrollView extends ScrollView {
	private ScrollViewListener scrollViewListener;

	public CardScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			// The top flag is true only when the vertical offset t is 0.
			scrollViewListener.onScrollChanged(l, t, oldl, oldt, t == 0);
		}
	}
}
