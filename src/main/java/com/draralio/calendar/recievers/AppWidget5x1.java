package com.draralio.calendar.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * The 5x1 widget: date, lunar date, city and air quality, and three days' weather.
 */
public class AppWidget5x1 extends WidgetProvider {
	public AppWidget5x1() {
		super("MY_WIDGET5X1_UPDATE_CLOCK", AlarmManager.INTERVAL_FIFTEEN_MINUTES);
	}

	@Override
	void keep(PendingIntent updateIntent) {
		WidgetUpdateReceiver.mWidget5x1UpdatePendingIntent = updateIntent;
	}
}
