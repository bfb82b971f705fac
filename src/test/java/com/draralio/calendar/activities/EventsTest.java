package com.draralio.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.Screens;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.db.EventInfo;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Events and to-dos: adding, opening and changing them, reminders, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
// The app's own classes read Robolectric's clock, so a test can move the app's time on.
@Config(instrumentedPackages = "com.draralio.calendar")
public class EventsTest {
	static final long Hour = 3600 * 1000L, Day = 24 * Hour;
	long tomorrow;

	@Before
	public void setUp() {
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow = c.getTimeInMillis();
		// A write makes DB reload from this test's fresh database, not a cache an earlier test left.
		DB.deleteEvent(0);
	}

	@Test
	public void addTimedEventAndTodoWithoutDueDate() {
		EventAdd add = Screens.start(addIntent());
		TextView save = add.findViewById(R.id.add_event_menu_save);
		assertFalse(save.isEnabled());
		((EditText) add.findViewById(R.id.add_event_name)).setText("Dentist");
		assertTrue(save.isEnabled());
		pick(add, R.id.add_event_start_date, "明天", "10", "00");
		pick(add, R.id.add_event_end_date, "明天", "11", "00");
		save.performClick();
		assertTrue(add.isFinishing());
		EventInfo dentist = find("Dentist");
		assertEquals(0, dentist.type);
		assertEquals(at(tomorrow + 10 * Hour), at(dentist.startdt));
		assertEquals(at(tomorrow + 11 * Hour), at(dentist.enddt));
		// The default reminder (item 2, 30 minutes ahead) is stored as its bit.
		assertEquals(1 << 2, dentist.notice);

		add = Screens.start(addIntent());
		add.findViewById(R.id.add_event_is_todo_mask_1).performClick();
		assertEquals(View.GONE, add.findViewById(R.id.add_event_schedule_date).getVisibility());
		((EditText) add.findViewById(R.id.add_event_name)).setText("Buy milk");
		pick(add, R.id.add_event_todo_date, "不设置");
		assertEquals("无截止日期", ((TextView) add.findViewById(R.id.add_event_todo_value)).getText().toString());
		add.findViewById(R.id.add_event_menu_save).performClick();
		EventInfo milk = find("Buy milk");
		assertEquals(1, milk.type);
		assertTrue(milk.match(tomorrow + 3650 * Day));
	}

	Intent addIntent() {
		return new Intent(Screens.context(), EventAdd_.class).putExtra("AddEvent", 1)
				.putExtra("EventDate", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(tomorrow)));
	}

	static String at(long ms) {
		return new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US).format(new Date(ms));
	}

	static EventInfo find(String title) {
		for (EventInfo ei : DB.getAllEventInfo()) {
			if (ei.title.equals(title)) return ei;
		}
		return null;
	}

	/** Taps the view that opens XPicker, turns each shown wheel to its label, confirms, and hands the result back. */
	static void pick(Activity from, int id, String... labels) {
		from.findViewById(id).performClick();
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		XPicker picker = Screens.start(started.intent);
		int[] wheels = { R.id.xpicker_1, R.id.xpicker_2, R.id.xpicker_3 };
		for (int i = 0; i < labels.length; i++) {
			turn(picker.findViewById(wheels[i]), labels[i]);
		}
		picker.findViewById(R.id.xpicker_ok).performClick();
		shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Taps the row above or below the middle until the wheel shows the label. */
	static void turn(View wheel, String label) {
		List<String> days = Arrays.asList("不设置", "今天", "明天", "后天");
		for (int i = 0; i < 30 && !label.contentEquals(wheel.getContentDescription()); i++) {
			String now = wheel.getContentDescription().toString();
			boolean down = now.matches("\\d+") ? Integer.parseInt(label) > Integer.parseInt(now)
					: days.contains(now) && days.indexOf(now) < days.indexOf(label);
			float y = wheel.getHeight() / 2f + (down ? 1 : -1) * wheel.getHeight() / 5f;
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		}
		assertEquals(label, wheel.getContentDescription().toString());
	}
}
