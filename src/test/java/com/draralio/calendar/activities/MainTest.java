/*
 * Robolectric tests drive Main's calendar with synthetic touches and check the focused date, the
 * title, the month or week mode and the year view. launch stores the started Main in the field
 * that title, cellWidth, drag and touch read, so each test that touches the screen calls it first.
 * drag turns view-local points into screen points and sends DOWN, ten MOVEs 30 ms apart, then UP
 * to the window's decor view, and idles afterwards. The calendar grid is taken as seven columns
 * across its width, with a row height of the width divided by 0.92.
 */
package com.draralio.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.draralio.calendar.R;
import com.draralio.calendar.Screens;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.widgets.CalendarView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private Main main;

	private Main launch() {
		main = (Main) Screens.launchApp();
		return main;
	}

	private String title() {
		return main.calendarTitle.getText().toString();
	}

	private static String month(ChineseCalendar c) {
		// The title form with a 1-based month, for example "2026年3月".
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
	}

	private int cellWidth() {
		return main.calendarView.getWidth() / 7;
	}

	/** Touches the view at (x, y) inside it, moves by (dx, dy) in ten steps and lifts. */
	private void drag(View view, float x, float y, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		x += at[0];
		y += at[1];
		long t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		}
		// UP comes 30 ms after the last MOVE.
		touch(t, t + 330, MotionEvent.ACTION_UP, x + dx, y + dy);
		// The calendar tells its new date from a worker thread once its animation ends.
		Screens.idle(1000);
		// A second idle runs what the worker's report posted.
		Screens.idle(0);
	}

	private void touch(long down, long time, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		main.getWindow().getDecorView().dispatchTouchEvent(e);
		// The event is recycled once it has been dispatched.
		e.recycle();
	}

	@Test
	public void firstDayOfMonthAndWeekIsInRangeOfAnAfternoon() {
		Calendar afternoon = Calendar.getInstance();
		afternoon.clear();
		afternoon.set(2026, Calendar.MARCH, 18, 15, 0);
		Calendar first = (Calendar) afternoon.clone();
		// Truncates to midnight before moving to the 1st.
		LangUtil.truncDate(first);
		first.set(Calendar.DATE, 1);
		assertTrue("1 March in March", LangUtil.inRange(first.getTimeInMillis(), afternoon.getTimeInMillis(), true));
		first.setTime(afternoon.getTime());
		LangUtil.truncDate(first);
		// Moves back to the first day of that week.
		LangUtil.findFirstDayInWeek(first);
		assertTrue("the week's first day in its week", LangUtil.inRange(first.getTimeInMillis(), afternoon.getTimeInMillis(), false));
	}

	@Test
	public void tapFocusesTheDay() {
		launch();
		// Row height is width / 0.92, so a 100-pixel cell is 108 pixels tall; the tap hits the
		// centre of column 3, row 2.
		int w = cellWidth(), h = (int) (w / 0.92);
		drag(main.calendarView, w * 3 + w / 2, h * 2 + h / 2, 0, 0);
		// Row 2, column 3 of a Sunday-first month.
		ChineseCalendar want = new ChineseCalendar();
		want.set(Calendar.DAY_OF_MONTH, 1);
		// If the 1st is a Wednesday (DAY_OF_WEEK 4), the offset is 17 - 3 = 14 days, giving the
		// 15th.
		want.add(Calendar.DAY_OF_MONTH, 2 * 7 + 3 - (want.get(Calendar.DAY_OF_WEEK) - 1));
		assertEquals(want.getTimeInMillis(), main.focusDate.getTimeInMillis());
	}

	@Test
	public void swipesPageMonthsAndTodayComesBack() {
		launch();
		ChineseCalendar next = new ChineseCalendar();
		next.add(Calendar.MONTH, 1);
		// A swipe left of four cells near the top pages to the next month.
		drag(main.calendarView, cellWidth() * 6, 20, -cellWidth() * 4, 0);
		assertEquals(month(next), title());
		main.findViewById(R.id.main_go_today).performClick();
		Screens.idle(1000);
		assertEquals(month(new ChineseCalendar()), title());
	}

	@Test
	public void dragUpSwitchesToWeekAndDownOnTheCardsBack() {
		launch();
		CalendarView cal = main.calendarView;
		int row = (int) (cellWidth() / 0.92);
		// Dragging up by the full height collapses the grid to a single row.
		drag(cal, 50, cal.getHeight() - 10, 0, -cal.getHeight());
		assertEquals(row, cal.getHeight());
		// A drag up in week view has nothing left to collapse, and sideways swipes still page.
		drag(cal, 50, row - 10, 0, -row);
		// In week view a swipe pages weeks.
		ChineseCalendar week = new ChineseCalendar();
		week.add(Calendar.DAY_OF_YEAR, 7);
		// In week mode the same swipe moves the focus seven days on.
		drag(cal, cellWidth() * 6, 20, -cellWidth() * 4, 0);
		assertEquals(week.getTimeInMillis(), main.focusDate.getTimeInMillis());
		// Dragging the cards down 300 pixels restores at least four rows.
		drag(main.cardsContainer, 50, 10, 0, 300);
		assertTrue(cal.getHeight() >= 4 * row);
	}

	@Test
	public void monthShownAfterItsFirstWeekMarksItsLaterEvents() {
		// The event is on 10 March 2026.
		EventsTest.save("Trip", EventsTest.day(2026, 2, 10) + 10 * EventsTest.Hour, 0);
		launch();
		CalendarView cal = main.calendarView;
		drag(cal, 50, cal.getHeight() - 10, 0, -cal.getHeight());
		// 2026-03-01 is a Sunday: its week and its month start on the same day.
		cal.goToDate(EventsTest.day(2026, 2, 1));
		Screens.idle(1000);
		// Draws once while still in week mode, before the grid is expanded.
		cal.draw(new Canvas());
		drag(main.cardsContainer, 50, 10, 0, 300);
		assertEquals("2026年3月", title());
		assertTrue(EventsTest.markedWithDot(cal, "10"));
	}

	@Test
	public void pullDownShowsTheYearAndATappedMonthOpens() {
		launch();
		// A 200-pixel pull from the top reveals the year card, shifting the top layer down by its
		// own height.
		drag(main.calendarView, 50, 20, 0, 200);
		assertEquals(View.VISIBLE, main.yearCard.getVisibility());
		assertEquals(main.topLayer.getHeight(), (int) main.topLayer.getTranslationY());
		main.findViewById(R.id.main_menu_add_cal_year).performClick();
		assertEquals(EventAdd_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		int year = new ChineseCalendar().get(Calendar.YEAR);
		// Swiping the year view left by half its width shows the next year.
		drag(main.yearView, main.yearView.getWidth() - 20, 100, -main.yearView.getWidth() / 2, 0);
		assertEquals((year + 1) + "年", main.yearTitle.getText().toString());
		main.findViewById(R.id.main_go_today_year).performClick();
		Screens.idle(1000);
		assertEquals(year + "年", main.yearTitle.getText().toString());
		// The lower part of the third row's last block is September.
		Resources r = main.getResources();
		int pad = r.getDimensionPixelSize(R.dimen.year_img_padding), margin = r.getDimensionPixelSize(R.dimen.year_img_month_margin);
		// Four rows of blocks share the height left after the padding and three margins: with a
		// height of 1000, padding 20 and margin 10, a block is 232 pixels.
		int block = (main.yearView.getHeight() - 2 * pad - 3 * margin) / 4;
		// The point is 5 pixels inside the right edge and 5 pixels above the bottom of the third
		// row.
		drag(main.yearView, main.yearView.getWidth() - pad - 5, pad + 2 * (block + margin) + block - 5, 0, 0);
		// Tapping a month closes the year layer and shows that month.
		assertEquals(0, (int) main.topLayer.getTranslationY());
		assertEquals(year + "年9月", title());
	}
}
