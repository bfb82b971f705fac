package com.draralio.calendar.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the home-screen widget providers: while a widget of its size exists, a repeating alarm
 * broadcasts the size's update action to WidgetUpdateReceiver: at once, then on the interval's
 * boundaries (each minute's start for the clock).
 */
abstract class WidgetProvider extends AppWidgetProvider {
	private final String action;
	private final long interval;

	WidgetProvider(String action, long interval) {
		this.action = action;
		this.interval = interval;
	}

	/** Keeps the alarm's PendingIntent in the size's WidgetUpdateReceiver field (null once stopped). */
	abstract void keep(PendingIntent updateIntent);

	private PendingIntent updateIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()), 0);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		PendingIntent pi = updateIntent(context);
		long now = System.currentTimeMillis();
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC, now - now % interval, interval, pi);
		keep(pi);
	}

	@Override
	public void onDisabled(Context context) {
		PendingIntent pi = updateIntent(context);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
		pi.cancel();
		keep(null);
	}
}
