package com.draralio.calendar.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draralio.calendar.services.NotificationService;

/**
 * Takes NotificationService's alarm broadcast (NOTIFICATION_ACTION) and starts the service again,
 * which refreshes the weather notification and arms the next alarm.
 */
public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, NotificationService.class));
	}
}
