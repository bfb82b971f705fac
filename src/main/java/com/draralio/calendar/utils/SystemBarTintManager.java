package com.draralio.calendar.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the system bars of an activity whose window draws under them: a view of the bar's
 * height is laid over the decor view's top (status) or bottom (navigation) edge, and the content
 * is kept clear of it.
 */
public class SystemBarTintManager {
	private final Activity activity;
	private View statusBarTint;
	private View navigationBarTint;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTint = setTintEnabled(statusBarTint, enabled, "status_bar_height", Gravity.TOP);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		navigationBarTint = setTintEnabled(navigationBarTint, enabled, "navigation_bar_height", Gravity.BOTTOM);
	}

	public void setTintColor(int color) {
		if (statusBarTint != null) statusBarTint.setBackgroundColor(color);
		if (navigationBarTint != null) navigationBarTint.setBackgroundColor(color);
	}

	private View setTintEnabled(View tint, boolean enabled, String heightName, int gravity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		if (!enabled) {
			if (tint != null) decor.removeView(tint);
			return null;
		}
		if (tint == null) {
			int id = activity.getResources().getIdentifier(heightName, "dimen", "android");
			int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
			tint = new View(activity);
			decor.addView(tint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
			View content = activity.findViewById(android.R.id.content);
			if (gravity == Gravity.TOP) content.setPadding(content.getPaddingLeft(), height, content.getPaddingRight(), content.getPaddingBottom());
			else content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), height);
		}
		return tint;
	}
}
