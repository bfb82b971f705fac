package com.draralio.calendar.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the home-screen widget providers: while a widget of its size exists, a repeating alarm
 * broadcasts the size's update action to WidgetUpdateReceiver, starting at once.
 */
abstract class WidgetProvider extends AppWidgetProvider {
	private final String action;
	private final long interval;

	WidgetProvider(String action, long interval) {
		this.action = action;
		this.interval = interval;
	}

	private PendingIntent updateIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()), 0);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, updateIntent(context));
	}

	@Override
	public void onDisabled(Context context) {
		PendingIntent pi = updateIntent(context);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
		pi.cancel();
	}
}
