package com.draralio.calendar.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * The 4x1 widget: date, lunar date, city and temperature, and three days' weather.
 */
public class AppWidget4x1 extends WidgetProvider {
	public AppWidget4x1() {
		super("MY_WIDGET4X1_UPDATE_CLOCK", AlarmManager.INTERVAL_FIFTEEN_MINUTES);
	}

	@Override
	void keep(PendingIntent updateIntent) {
		WidgetUpdateReceiver.mWidget4x1UpdatePendingIntent = updateIntent;
	}
}
