/*
 * Tests cover events and to-dos end to end through Main, EventAdd, EventDetail, EventPropertyEdit
 * and XPicker, and also check EventInfo's match, alarm and compareTo directly. setUp pins
 * Robolectric's clock to the real time and computes tomorrow's local midnight, and the
 * expectations are built from that. Screens are chained by taking the next started intent from a
 * shadow and starting it. For screens that return a result, the caller is paused and the result is
 * handed back with receiveResult before it is resumed. The notice field is a bit set of reminder
 * leads, with bit 0 one minute, 1 fifteen minutes, 2 thirty minutes, 3 one hour and 6 two days.
 */
package com.draralio.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.Screens;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.db.EventInfo;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.widgets.CalendarView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Events and to-dos: adding, opening and changing them, reminders, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
// The app's own classes read Robolectric's clock, so a test can move the app's time on.
@Config(instrumentedPackages = "com.draralio.calendar")
public class EventsTest {
	/**
	 * Lengths in milliseconds: Day is a fixed 86,400,000.
	 */
	static final long Hour = 3600 * 1000L, Day = 24 * Hour;
	/**
	 * Local midnight at the start of the day after the test's "now", set by setUp.
	 */
	long tomorrow;

	@Before
	public void setUp() {
		Screens.useBackend();
		// Aligns Robolectric's clock with Instant.now, so the app's System.currentTimeMillis
		// agrees with the times the tests compute.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		// At 15:30 on the 5th, for example, this is 00:00 on the 6th.
		tomorrow = LangUtil.truncDate(System.currentTimeMillis() + Day);
		// A write makes DB reload from this test's fresh database, not a cache an earlier test left.
		DB.deleteEvent(0);
	}

	@Test
	public void addTimedEventAndTodoWithoutDueDateFromMain() {
		ActivityController<Main_> main = Robolectric.buildActivity(Main_.class).setup();
		EventAdd add = addFrom(main.get());
		TextView save = add.findViewById(R.id.add_event_menu_save);
		// Save stays disabled until a name has been typed.
		assertFalse(save.isEnabled());
		((EditText) add.findViewById(R.id.add_event_name)).setText("Dentist");
		assertTrue(save.isEnabled());
		// Turns the day, hour and minute wheels to tomorrow 10:00.
		pick(add, R.id.add_event_start_date, "明天", "10", "00");
		pick(add, R.id.add_event_end_date, "明天", "11", "00");
		save.performClick();
		assertTrue(add.isFinishing());
		EventInfo dentist = find("Dentist");
		// Type 0 is a timed event and type 1 a to-do.
		assertEquals(0, dentist.type);
		// Compared through at(), so only the minute has to agree.
		assertEquals(at(tomorrow + 10 * Hour), at(dentist.startdt));
		assertEquals(at(tomorrow + 11 * Hour), at(dentist.enddt));
		// The default reminder (item 2, 30 minutes ahead) is stored as its bit.
		assertEquals(1 << 2, dentist.notice);

		add = addFrom(main.get());
		add.findViewById(R.id.add_event_is_todo_mask_1).performClick();
		// Switching to a to-do hides the schedule date row.
		assertEquals(View.GONE, add.findViewById(R.id.add_event_schedule_date).getVisibility());
		((EditText) add.findViewById(R.id.add_event_name)).setText("Buy milk");
		// The first day option leaves the to-do without a due date, which the value row reports in
		// words.
		pick(add, R.id.add_event_todo_date, "不设置");
		assertEquals("无截止日期", text(add, R.id.add_event_todo_value));
		add.findViewById(R.id.add_event_menu_save).performClick();
		assertEquals(1, find("Buy milk").type);

		// Pausing and resuming makes Main reload its event card.
		main.pause().resume();
		assertEquals("Buy milk", text(main.get(), R.id.event_card_todo_item_text));
		// With today focused the schedule list is empty, since Dentist is tomorrow.
		assertNull(main.get().findViewById(R.id.event_card_schedule_item_text));
		// Focused on tomorrow, the card lists Dentist too, and the calendar marks tomorrow with a dot.
		focusTomorrow(main.get());
		assertEquals("Dentist", text(main.get(), R.id.event_card_schedule_item_text));
		assertEquals("10:00", text(main.get(), R.id.event_card_schedule_item_time));
		assertEquals("Buy milk", text(main.get(), R.id.event_card_todo_item_text));
		// The day number as the calendar draws it, for example "6".
		String day = String.valueOf(focus(tomorrow).get(Calendar.DAY_OF_MONTH));
		assertTrue(markedWithDot(main.get().calendarView, day));

		// On a later day, ＋ proposes that day at now's local time of day, an hour on.
		long now = Instant.now().toEpochMilli();
		add = addFrom(main.get());
		((EditText) add.findViewById(R.id.add_event_name)).setText("Call");
		add.findViewById(R.id.add_event_menu_save).performClick();
		// The expected start is tomorrow plus now's time of day plus an hour, so at 14:20 it is
		// tomorrow 15:20; one minute of slack covers rounding.
		assertEquals(tomorrow + now - LangUtil.truncDate(now) + Hour, find("Call").startdt, 60000);
	}

	/** Whether the calendar draws an event's dot under the given day's number. */
	static boolean markedWithDot(CalendarView cal, String day) {
		// The fake Canvas records where the day's number is drawn and where every circle is drawn.
		List<float[]> days = new ArrayList<>(), dots = new ArrayList<>();
		cal.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.equals(day)) days.add(new float[] { x, y });
			}

			@Override
			public void drawCircle(float x, float y, float radius, Paint paint) {
				dots.add(new float[] { x, y });
			}
		});
		// A dot counts when it shares the number's x exactly and lies less than 60 pixels from it
		// vertically.
		return dots.stream().anyMatch(dot -> days.stream().anyMatch(d -> d[0] == dot[0] && Math.abs(d[1] - dot[1]) < 60));
	}

	void focusTomorrow(Main main) {
		main.calendarView.goToDate(tomorrow);
		// Idling a second lets the calendar finish moving and report its new focus date.
		Screens.idle(1000);
	}

	static EventAdd addFrom(Main main) {
		main.findViewById(R.id.main_menu_add_cal).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		// The ＋ intent flags an add with AddEvent = 1 and passes Main's focused day as EventDate.
		assertEquals(1, it.getIntExtra("AddEvent", 0));
		assertEquals(LangUtil.formatDate(main.focusDate.getTime()), it.getStringExtra("EventDate"));
		return Screens.start(it);
	}

	static ChineseCalendar focus(long day) {
		// Used to read calendar fields, such as the day of month, of a given instant.
		ChineseCalendar cc = new ChineseCalendar();
		cc.setTimeInMillis(day);
		return cc;
	}

	@Test
	public void openChangeAlarmMarkDoneEditAndDelete() {
		// Tomorrow 10:00, with a thirty-minute reminder.
		long id = save("Dentist", tomorrow + 10 * Hour, 1 << 2);
		ActivityController<Main_> main = Robolectric.buildActivity(Main_.class).setup();
		focusTomorrow(main.get());
		((View) main.get().findViewById(R.id.event_card_schedule_item_text).getParent()).performClick();
		// Built through a controller so the detail can be paused and resumed around the screens it
		// opens.
		ActivityController<EventDetail_> screen = Robolectric.buildActivity(EventDetail_.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		EventDetail detail = screen.get();
		assertEquals("提前30分钟 ", text(detail, R.id.event_detail_schedule_remain_value));

		detail.findViewById(R.id.event_detail_schedule_remain_line).performClick();
		screen.pause();
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		EventPropertyEdit edit = Screens.start(started.intent);
		ListView items = edit.findViewById(R.id.event_property_edit_select);
		// Item 2 was already on, so tapping it clears it and tapping item 3 sets the hour: notice
		// goes from 4 to 8.
		shadowOf(items).performItemClick(2);
		shadowOf(items).performItemClick(3);
		edit.findViewById(R.id.event_property_edit_menu_save).performClick();
		// The editor's result code and intent are passed to the detail by hand.
		shadowOf(detail).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		screen.resume();
		assertEquals("提前1小时 ", text(detail, R.id.event_detail_schedule_remain_value));

		// The finish button stores done = 1.
		detail.findViewById(R.id.event_detail_finish).performClick();
		assertEquals(1, DB.getEventInfo(id).done);

		// Editing the name in EventAdd keeps what EventAdd does not show: the alarm and the done mark.
		detail.findViewById(R.id.event_detail_name).performClick();
		screen.pause();
		EventAdd add = Screens.next(detail);
		((EditText) add.findViewById(R.id.add_event_name)).setText("Dentist, Dr Li");
		add.findViewById(R.id.add_event_menu_save).performClick();
		screen.resume();
		assertEquals("Dentist, Dr Li", text(detail, R.id.event_detail_name));
		assertEquals(1 << 3, DB.getEventInfo(id).notice);
		assertEquals(1, DB.getEventInfo(id).done);

		detail.findViewById(R.id.event_detail_menu_del).performClick();
		screen.pause();
		// The delete asks for confirmation in a dialog screen, which is confirmed here.
		Screens.next(detail).findViewById(R.id.dialog_btn_yes).performClick();
		screen.resume();
		assertNull(DB.getEventInfo(id));
		assertTrue(detail.isFinishing());

		// A to-do due tomorrow shows that day; an edit keeps it and starts the picker from it; back closes the detail.
		add = addFrom(main.get());
		add.findViewById(R.id.add_event_is_todo_mask_1).performClick();
		((EditText) add.findViewById(R.id.add_event_name)).setText("Buy milk");
		pick(add, R.id.add_event_todo_date, "明天");
		add.findViewById(R.id.add_event_menu_save).performClick();
		EventInfo milk = find("Buy milk");
		// The due day matches and the day after does not.
		assertTrue(milk.match(tomorrow) && !milk.match(tomorrow + Day));
		String due = EventDetail.todoDateFmt.format(new Date(tomorrow));
		detail = Screens.start(new Intent(Screens.context(), EventDetail_.class).putExtra(EventDetail.Extra_EventId, milk.id));
		assertEquals(due, text(detail, R.id.event_detail_todo_value));
		detail.findViewById(R.id.event_detail_name).performClick();
		add = Screens.next(detail);
		assertEquals(due, text(add, R.id.add_event_todo_value));
		add.findViewById(R.id.add_event_todo_date).performClick();
		// The picker opens on the stored due day, given as midnight.
		assertEquals(new Date(tomorrow), shadowOf(add).getNextStartedActivity().getSerializableExtra(XPicker.Extra_InitDate));
		add.findViewById(R.id.add_event_menu_save).performClick();
		// Saving without changes keeps the due date unchanged.
		assertEquals(milk.enddate, DB.getEventInfo(milk.id).enddate);
		// Clears queued intents so the check after back sees only what back itself started.
		shadowOf(detail).clearNextStartedActivities();
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void dueRemindersArePostedAndEachTapOpensItsOwnEvent() {
		// Both reminders lead by an hour, starting 90 and 120 minutes from now.
		long now = System.currentTimeMillis(), haircutAt = now + 90 * 60000, dentistAt = now + 120 * 60000;
		long haircut = save("Haircut", haircutAt, 1 << 3);
		long dentist = save("Dentist", dentistAt, 1 << 3);
		NotificationManager nm = (NotificationManager) Screens.context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Now + 29 minutes is still outside the haircut's window, which opens at now + 30.
		advanceTo(haircutAt - 61 * 60000);
		assertEquals(0, shadowOf(nm).size());
		// At now + 62 minutes the haircut is 28 minutes away and the dentist 58, so both reminders
		// are posted.
		advanceTo(dentistAt - 58 * 60000);
		assertEquals(2, shadowOf(nm).size());
		// Each notification is posted under its event id cast to int.
		Notification n = shadowOf(nm).getNotification((int) dentist);
		assertTrue(shadowOf(n).getContentText().toString().startsWith("Dentist"));
		assertTrue(shadowOf(n).getContentText().toString().endsWith(new SimpleDateFormat("HH:mm").format(new Date(dentistAt))));

		// The older reminder still opens its own event.
		tap(shadowOf(nm).getNotification((int) haircut));
		// The tap starts the activity from the application context, so the intent is read from the
		// application's shadow.
		EventDetail detail = Screens.start(shadowOf((Application) Screens.context()).getNextStartedActivity());
		assertEquals("Haircut", text(detail, R.id.event_detail_name));
		tap(n);
		detail = Screens.start(shadowOf((Application) Screens.context()).getNextStartedActivity());
		assertEquals("Dentist", text(detail, R.id.event_detail_name));
		// With no main screen running, back opens one.
		Main.activeIsWorking = false;
		detail.onBackPressed();
		assertEquals(Main_.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void matchFollowsEachRepeatKind() {
		// Friday 2027-01-01 10:00-11:00, then as a to-do with and without a due date.
		long fri = day(2027, Calendar.JANUARY, 1);
		// Repeat codes run 0 none, 1 daily, 2 weekly, 3 monthly and 4 yearly, and the loop below
		// sets each in turn.
		EventInfo e = event(fri + 10 * Hour, 0);
		boolean[][] expected = {
				// same day, day before, next day, a week on, a week and a day on, 1 Feb, 2 Feb, 1 Jan 2028, 2 Jan 2028
				{ true, false, false, false, false, false, false, false, false }, // none
				{ true, false, true, true, true, true, true, true, true }, // daily
				{ true, false, false, true, false, false, false, false, false }, // weekly
				{ true, false, false, false, false, true, false, true, false }, // monthly
				{ true, false, false, false, false, false, false, true, false }, // yearly
		};
		// The first entry is later on the same day, at 15:00.
		long[] days = { fri + 15 * Hour, fri - Day, fri + Day, fri + 7 * Day, fri + 8 * Day, day(2027, Calendar.FEBRUARY, 1),
				day(2027, Calendar.FEBRUARY, 2), day(2028, Calendar.JANUARY, 1), day(2028, Calendar.JANUARY, 2) };
		for (int repeat = 0; repeat < expected.length; repeat++) {
			e.repeat = repeat;
			for (int i = 0; i < days.length; i++) {
				assertEquals("repeat " + repeat + " day " + i, expected[repeat][i], e.match(days[i]));
			}
		}
		// A weekly Saturday-to-Monday event wraps over the week's end.
		e = event(fri + Day, 2);
		e.enddate = e.startdate + 2 * Day;
		// Next Saturday and Sunday match; Monday, at the end bound, and Friday do not.
		assertTrue(e.match(fri + 8 * Day) && e.match(fri + 9 * Day) && !e.match(fri + 10 * Day) && !e.match(fri + 7 * Day));

		e = event(fri, 0);
		e.type = 1;
		// A to-do with no due date: Long.MAX_VALUE matches ten years on, but never before its
		// start.
		e.enddate = e.enddt = Long.MAX_VALUE;
		assertTrue(e.match(fri + 3650 * Day) && !e.match(fri - Day));
		e.enddate = e.enddt = fri + 3 * Day;
		// The end day itself is excluded.
		assertTrue(e.match(fri + 2 * Day) && !e.match(fri + 3 * Day));
	}

	@Test
	public void alarmFiresInsideItsLeadWindowOnly() {
		long start = tomorrow + 10 * Hour;
		EventInfo e = event(start, 0);
		e.notice = 1 << 3; // 1 hour ahead
		assertNull(e.alarm(start - 61 * 60000));
		// The alarm's time is the event's start, not the moment it is checked.
		assertEquals(start, e.alarm(start - 59 * 60000).time);
		e.notice = 1 << 0; // 1 minute ahead
		assertNull(e.alarm(start - 2 * 60000));
		assertEquals(start, e.alarm(start - 30000).time);
		// Nothing fires once the start has passed.
		assertNull(e.alarm(start + 60000));
		e.notice = 1 << 6; // 2 days ahead
		// A two-day lead fires at 47 hours before the start but not at 49.
		assertEquals(start, e.alarm(start - 47 * Hour).time);
		assertNull(e.alarm(start - 49 * Hour));
		e.notice = 1 << 1 | 1 << 3; // 15 minutes and 1 hour ahead: the longer lead fires too
		assertEquals(start, e.alarm(start - 50 * 60000).time);

		// No alarm when none is set, for a to-do, or once done.
		e.notice = 0;
		assertNull(e.alarm(start - 60000));
		e.notice = 1 << 3;
		e.type = 1;
		assertNull(e.alarm(start - 60000));
		e.type = 0;
		e.done = 1;
		assertNull(e.alarm(start - 60000));

		// A whole-day event reminds during its day; a daily event during the day after each start.
		e = event(start, 0);
		e.notice = 1 << 3;
		e.whole = 1;
		// For a whole-day event the alarm time is the day's midnight, and at 01:00 on that day it
		// still fires.
		assertEquals(tomorrow, e.alarm(tomorrow + Hour).time);
		assertNull(e.alarm(tomorrow + 25 * Hour));
		e.whole = 0;
		e.repeat = 1;
		// Checked at 12:00 three days on, the alarm time is 10:00 that day.
		assertEquals(start + 3 * Day, e.alarm(start + 3 * Day + 2 * Hour).time);
		// A whole-day daily event, never notified, alarms for its next day inside the lead.
		e = event(tomorrow - 3 * Day, 1);
		e.whole = 1;
		e.notice = 1 << 3;
		// Thirty minutes before midnight, the one-hour lead already covers the next day's start.
		assertEquals(tomorrow, e.alarm(tomorrow - 30 * 60000).time);
	}

	@Test
	public void doneToDosSortLastEitherWayRound() {
		EventInfo todo = event(tomorrow, 0), meeting = event(tomorrow + Hour, 0);
		todo.type = 1;
		todo.done = 1;
		// The done to-do sorts after the meeting whichever side the comparison is made from.
		assertEquals(1, todo.compareTo(meeting));
		assertEquals(-1, meeting.compareTo(todo));
	}

	/**
	 * The month counts from 0, so day(2026, 2, 10) is 10 March; clear() makes the result local
	 * midnight.
	 */
	static long day(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day);
		return c.getTimeInMillis();
	}

	/** A one-hour timed event starting at start. */
	static EventInfo event(long start, int repeat) {
		EventInfo ei = new EventInfo();
		ei.startdt = start;
		ei.startdate = LangUtil.truncDate(start);
		ei.enddt = start + Hour;
		// enddate is the next midnight, the exclusive end of the single day.
		ei.enddate = ei.startdate + Day;
		ei.repeat = repeat;
		return ei;
	}

	static void advanceTo(long ms) {
		// Idles the main looper by the gap, so work posted for that span runs and the clock
		// reaches ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - System.currentTimeMillis()));
	}

	static void tap(Notification n) {
		try {
			// Sending the content intent acts as a tap; a cancelled intent fails the test.
			n.contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
	}

	static long save(String title, long start, int notice) {
		EventInfo ei = event(start, 0);
		ei.title = title;
		ei.notice = notice;
		DB.saveEventInfo(ei);
		// Returns the id that saveEventInfo leaves in the object.
		return ei.id;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String at(long ms) {
		// Minute precision in the default zone.
		return new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US).format(new Date(ms));
	}

	static EventInfo find(String title) {
		for (EventInfo ei : DB.getAllEventInfo()) {
			// Returns the first event with exactly this title, or null if none has it.
			if (ei.title.equals(title)) return ei;
		}
		return null;
	}

	@Test
	public void pickerOpensOnTheLocalDayAndTheRoundedQuarterHour() {
		// 12:40 shows 12:45: the hour moves on only when the minutes round to the next hour's 00.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 12);
		at.set(Calendar.MINUTE, 40);
		XPicker picker = Screens.start(XPicker.pickDate(Screens.context(), at.getTime(), true, false, "", null));
		// Wheels 2 and 3 show the hour and the minute.
		assertEquals("12:45", picker.findViewById(R.id.xpicker_2).getContentDescription() + ":" + picker.findViewById(R.id.xpicker_3).getContentDescription());

		// In a zone where now is 23:50 (or 00:10), 00:10 (or 23:50) of the same local day lies across
		// UTC midnight and is still today.
		TimeZone zone = TimeZone.getDefault();
		// utc is the time since UTC midnight.
		long now = System.currentTimeMillis(), day = XPicker.OneDay, margin = 10 * 60 * 1000, utc = now % day;
		boolean early = utc < day / 2;
		// The zone offset puts local now at -10 minutes (23:50) in the first half of the UTC day,
		// or at 24h + 10 minutes (00:10) otherwise; at UTC 03:00, for example, the offset is
		// -3:10.
		TimeZone.setDefault(new SimpleTimeZone((int) ((early ? -margin : day + margin) - utc), "Test"));
		try {
			// Moving 23 h 40 min back from 23:50, or forward from 00:10, lands on 00:10 or 23:50
			// of the same local day.
			picker = Screens.start(XPicker.pickDate(Screens.context(), new Date(now + (early ? -1 : 1) * (day - 2 * margin)), false, false, "", null));
			assertEquals("今天", picker.findViewById(R.id.xpicker_1).getContentDescription().toString());
		} finally {
			// The default zone is restored even if the check fails.
			TimeZone.setDefault(zone);
		}
	}

	/** Taps the view that opens XPicker, turns each shown wheel to its label, confirms, and hands the result back. */
	static void pick(Activity from, int id, String... labels) {
		// Wheel 1 is the day, 2 the hour and 3 the minute; only as many wheels as labels are
		// turned.
		from.findViewById(id).performClick();
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		XPicker picker = Screens.start(started.intent);
		int[] wheels = { R.id.xpicker_1, R.id.xpicker_2, R.id.xpicker_3 };
		for (int i = 0; i < labels.length; i++) {
			turn(picker.findViewById(wheels[i]), labels[i]);
		}
		picker.findViewById(R.id.xpicker_ok).performClick();
		// The picker's result is handed to the caller by hand.
		shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Taps the row above or below the middle until the wheel shows the label. */
	static void turn(View wheel, String label) {
		List<String> days = Arrays.asList("不设置", "今天", "明天", "后天");
		for (int i = 0; i < 30 && !label.contentEquals(wheel.getContentDescription()); i++) {
			String now = wheel.getContentDescription().toString();
			// Numbers are compared as values and day words by their list order, so going from "今天"
			// to "不设置" taps above the middle.
			boolean down = now.matches("\\d+") ? Integer.parseInt(label) > Integer.parseInt(now)
					: days.contains(now) && days.indexOf(now) < days.indexOf(label);
			// Taps one fifth of the height below or above the centre.
			float y = wheel.getHeight() / 2f + (down ? 1 : -1) * wheel.getHeight() / 5f;
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		}
		// Fails if 30 taps did not reach the label.
		assertEquals(label, wheel.getContentDescription().toString());
	}
}
