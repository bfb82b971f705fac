/*
 * Each test builds a fresh Main on the backend with the reminder, week-start and theme preferences
 * cleared, opens settings from Main's menu, and follows a change until Main or a new event shows
 * it. Screens started for a result are run by hand: choose starts the recorded request, taps a row
 * and feeds the sheet's result back to the caller. Drawing is checked through a Canvas that only
 * records drawText calls, so positions and colours can be read without pixels.
 */
package com.draralio.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.Screens;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.utils.ColorPicker;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.widgets.CalendarView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Settings from Main: default reminder, first day of the week, about, and the theme colour. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Kept as a controller so tests can pause and resume Main, which is when the header and theme
	 * changes are checked.
	 */
	ActivityController<Main_> main;

	/** VarStore keeps the first test's preferences for the whole run: start and leave the settings at their defaults. */
	@After
	public void defaults() {
		VarStore.getInstance().clear("ReaminIndex", "FirstDayOfWeek", "ThemeColor");
	}

	@Before
	public void openMain() {
		// Also cleared here before opening, since no earlier @After has run for the first test.
		defaults();
		Screens.useBackend();
		// setup takes Main through create, start and resume, so its views are ready before any
		// tap.
		main = Robolectric.buildActivity(Main_.class).setup();
	}

	/**
	 * Taps a view and returns the screen that tap started, so the tap must start one.
	 */
	static Activity tap(Activity from, int id) {
		from.findViewById(id).performClick();
		return Screens.next(from);
	}

	/** Opens the selection sheet the caller asked for, taps a row (or cancel at -1) and hands the answer back. */
	static void choose(Activity caller, int row) {
		// Robolectric only records the request, so the sheet is started here from the recorded
		// intent.
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		Activity sheet = Screens.start(asked.intent);
		ViewGroup list = sheet.findViewById(R.id.selection_list);
		(row < 0 ? sheet.findViewById(R.id.selection_cancel) : list.getChildAt(row)).performClick();
		assertTrue(sheet.isFinishing());
		// Passing the original intent lets Robolectric match the request code the caller used.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
	}

	static void touch(View v, float fx, float fy) {
		// Down and up share one timestamp and one point, placed as fractions of the view's size:
		// fx 0.6 on a view 400 wide lands at x 240.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() * fx, v.getHeight() * fy, 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts the view draws, each as {text, x, colour}. */
	static List<Object[]> drawnTexts(View view) {
		List<Object[]> texts = new ArrayList<>();
		// Only the String overload of drawText is overridden, so texts drawn through other
		// overloads are not captured.
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(new Object[] { text, x, paint.getColor() });
			}
		});
		return texts;
	}

	Activity settings() {
		return tap(main.get(), R.id.main_menu_setup);
	}

	@Test
	public void defaultReminderIsSavedShownAndUsedByTheNextEvent() {
		Activity settings = settings();
		String[] items = settings.getResources().getStringArray(R.array.event_alarm_items);
		assertEquals(items[2], text(settings, R.id.settings_item_remind_value));
		settings.findViewById(R.id.settings_item_remind).performClick();
		choose(settings, 3);
		assertEquals(items[3], text(settings, R.id.settings_item_remind_value));
		settings.findViewById(R.id.settings_item_remind).performClick();
		// Cancelling keeps the earlier choice, and a freshly opened settings screen still shows
		// row 3.
		choose(settings, -1);
		assertEquals(items[3], text(settings(), R.id.settings_item_remind_value));

		DB.deleteEvent(0);
		EventAdd add = EventsTest.addFrom(main.get());
		((EditText) add.findViewById(R.id.add_event_name)).setText("Standup");
		add.findViewById(R.id.add_event_menu_save).performClick();
		// Row 3 of the alarm list is stored in the new event's notice as the bit 1 << 3, which is
		// 8.
		assertEquals(1 << 3, EventsTest.find("Standup").notice);
	}

	@Test
	public void mondayFirstMovesTheCalendarAndItsHeader() {
		Activity settings = settings();
		assertEquals("周日", text(settings, R.id.settings_item_first_in_week_value));
		settings.findViewById(R.id.settings_item_first_in_week).performClick();
		choose(settings, 1);
		assertEquals("周一", text(settings, R.id.settings_item_first_in_week_value));
		// Row 1 is saved as 2, the value of java.util.Calendar.MONDAY.
		assertEquals(2, VarStore.getInstance().getInt("FirstDayOfWeek", 0));
		// 2026-03-01 is a Sunday: Monday first puts its 1 in the last column.
		CalendarView calendar = main.get().calendarView;
		// Months count from 0 here, so 2 is March.
		calendar.goToDate(new ChineseCalendar(2026, 2, 1).getTimeInMillis());
		float x = -1;
		// Only the first drawn "1" is kept.
		for (Object[] t : drawnTexts(calendar)) if (x < 0 && t[0].equals("1")) x = (Float) t[1];
		// Dividing x by a seventh of the width gives the column: x 420 on a view 490 wide is 420 /
		// 70 = 6, the last column.
		assertEquals(6, (int) (x / (calendar.getWidth() / 7)));
		// The header row takes the new week start only after Main is paused and resumed.
		main.pause().resume();
		assertEquals("一", text(main.get(), R.id.calendar_heaer_0));
		assertEquals("日", text(main.get(), R.id.calendar_heaer_6));
	}

	@Test
	public void aboutMailLinkStartsAMailToItsAddress() {
		Activity about = tap(settings(), R.id.settings_item_about);
		TextView mail = about.findViewById(R.id.about_send_mail);
		mail.performClick();
		Intent sent = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		// The mail intent's data is mailto: followed by the link's own text.
		assertEquals("mailto:" + mail.getText(), sent.getDataString());
	}

	@Test
	public void presetColourReachesMain() {
		Activity change = tap(settings(), R.id.settings_item_bg_change);
		Activity select = tap(change, R.id.changebg_item_choose_bgpic);
		// Back without a choice keeps the default colour.
		select.findViewById(R.id.titlebar_back).performClick();
		// Backing out without a choice leaves CommonConfig.color at themecolor_14.
		assertEquals(select.getResources().getColor(R.color.themecolor_14), CommonConfig.color);
		select = tap(change, R.id.changebg_item_choose_bgpic);
		((ViewGroup) select.findViewById(R.id.theme_color)).getChildAt(4).performClick();
		select.findViewById(R.id.theme_setting).performClick();
		assertTrue(select.isFinishing());
		assertEquals(0xFFFFAA00, VarStore.getInstance().getInt("ThemeColor", 0));
		main.pause().resume();
		// After resume, Main has taken the colour and reset hasChangeThemeColor.
		assertFalse(CommonConfig.hasChangeThemeColor);
		assertEquals(0xFFFFAA00, ((ColorDrawable) main.get().findViewById(R.id.calendar_card_bar).getBackground()).getColor());
		boolean weekendInColour = false;
		// The check passes if any drawn text uses the colour, so which days are tinted is not
		// pinned here.
		for (Object[] t : drawnTexts(main.get().calendarView)) weekendInColour |= t[2].equals(0xFFFFAA00);
		assertTrue(weekendInColour);
	}

	@Test
	public void userDefinedColourIsSavedAndALeftPreviewIsDropped() {
		Activity change = tap(settings(), R.id.settings_item_bg_change);
		Activity picker = tap(change, R.id.changebg_item_user_defined);
		ColorPicker colors = picker.findViewById(R.id.color_picker);
		// A touch at 60% across and 30% down picks a colour, which is previewed at once through
		// CommonConfig.color before it is saved.
		touch(colors, 0.6f, 0.3f);
		int chosen = colors.getColor();
		assertEquals(chosen, CommonConfig.color);
		picker.findViewById(R.id.theme_color_setting).performClick();
		assertEquals(chosen, VarStore.getInstance().getInt("ThemeColor", 0));

		picker = tap(change, R.id.changebg_item_user_defined);
		touch(picker.findViewById(R.id.color_picker), 0.1f, 0.8f);
		// The second pick previews a different colour, but backing out must restore the saved one
		// and leave the store unchanged.
		assertNotEquals(chosen, CommonConfig.color);
		picker.findViewById(R.id.titlebar_back).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(chosen, CommonConfig.color);
		assertEquals(chosen, VarStore.getInstance().getInt("ThemeColor", 0));
	}
}
