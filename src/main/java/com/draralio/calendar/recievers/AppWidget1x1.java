package com.draralio.calendar.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * The 1x1 widget: the day of the month and the weekday.
 */
public class AppWidget1x1 extends WidgetProvider {
	public AppWidget1x1() {
		super("MY_WIDGET1X1_UPDATE_CLOCK", AlarmManager.INTERVAL_FIFTEEN_MINUTES);
	}

	@Override
	void keep(PendingIntent updateIntent) {
		WidgetUpdateReceiver.mWidget1x1UpdatePendingIntent = updateIntent;
	}
}
