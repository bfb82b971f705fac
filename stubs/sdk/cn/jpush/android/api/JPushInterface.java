package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush push SDK, which no registry serves: the lifecycle calls the app makes
 * (and the tags it sets) are accepted and do nothing, as no push service exists here.
 */
public class JPushInterface {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setTags(Context context, int sequence, Set<String> tags) {
	}
}
