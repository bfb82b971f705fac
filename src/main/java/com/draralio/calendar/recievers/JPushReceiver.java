package com.draralio.calendar.recievers;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.draralio.calendar.utils.VarStore;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Push registration: tags this install with the codes of its weather cities, so pushes can be
 * aimed at them.
 */
public class JPushReceiver {
	public static void setJPushTags(Context context) {
		VarStore vs = VarStore.getInstance();
		Set<String> tags = new LinkedHashSet<String>();
		String gps = vs.getString(VarStore.Key_LocaleGps, null);
		if (gps != null)
			tags.add(gps);
		String[] locs = vs.getStringArray(VarStore.Key_LocaleList);
		if (locs != null) {
			for (String s : locs)
				tags.add(s.split(",")[1]);
		}
		JPushInterface.setTags(context, 0, tags);
	}
}
