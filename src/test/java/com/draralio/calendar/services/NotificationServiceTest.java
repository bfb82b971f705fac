/*
 * Checks the weather notification path. Choosing a city starts NotificationService, which posts an
 * ongoing notification naming the city and opening the weather detail screen. The service also
 * schedules an alarm about six hours ahead whose intent starts the service again. The order
 * matters: the captured start intent drives the service, the notification is awaited, and only
 * then is the alarm's intent sent.
 */
package com.draralio.calendar.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.Screens;
import com.draralio.calendar.activities.WeatherDetailActivity_;
import com.draralio.calendar.activities.WeatherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	@Test
	public void appStartsTheWeatherNotificationWhichIsPostedAndReArmed() throws Exception {
		Application app = (Application) Screens.context();
		WeatherTest.chosenCities("上海,101020100");
		// Choosing the city is what requests the service, so its start intent is recorded here.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is built and
		// given one start command with the captured intent.
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted asynchronously, so this polls up to 100 times at 100 ms
		// (about 10 s).
		for (int i = 0; i < 100 && shadowOf(nm).getNotification(NotificationService.MY_NOTIFICATION_ID) == null; i++) Thread.sleep(100);
		Notification n = shadowOf(nm).getNotification(NotificationService.MY_NOTIFICATION_ID);
		// Ongoing means the user cannot swipe the notification away.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		View shown = n.contentView.apply(app, null);
		assertEquals("上海", ((TextView) shown.findViewById(R.id.no_location)).getText().toString());
		assertEquals(WeatherDetailActivity_.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// Allows a minute of slack. An alarm set six hours after it was scheduled passes as long
		// as it is no earlier than 5 h 59 min from this check.
		assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + 6 * 3600 * 1000 - 60000);
		// Sending the alarm's PendingIntent must request NotificationService again, so the
		// notification keeps refreshing.
		alarm.operation.send();
		Screens.idle(0);
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
