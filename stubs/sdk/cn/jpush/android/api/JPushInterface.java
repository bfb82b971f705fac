package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush push SDK, which no registry serves: the lifecycle calls the app makes
 * are accepted and do nothing, as no push service exists here.
 */
public class JPushInterface {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** The tags last set, as the push service would keep them for this install. */
	public static Set<String> tags;

	public static void setTags(Context context, int sequence, Set<String> tags) {
		JPushInterface.tags = tags;
	}
}
