package com.draralio.calendar.recievers;

import android.app.PendingIntent;

/**
 * The 4x2 widget: clock, date, lunar date, weather and today's pending items; it ticks each minute.
 */
public class AppWidget4x2 extends WidgetProvider {
	/** Counts the ticks that rotate through today's pending items. */
	public static int changeEvent = 0;

	public AppWidget4x2() {
		super("MY_WIDGET_UPDATE_CLOCK", 60 * 1000);
	}

	@Override
	void keep(PendingIntent updateIntent) {
		WidgetUpdateReceiver.mWidget4x2UpdatePendingIntent = updateIntent;
	}
}
