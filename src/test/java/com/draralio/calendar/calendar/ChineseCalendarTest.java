/*
 * Checks ChineseCalendar's lunar, festival and cycle texts for known Gregorian days. get takes a
 * month counted from 1, turns it into the constructor's month counted from 0, and returns
 * getChinese for the field number it is given.
 */
package com.draralio.calendar.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChineseCalendarTest {
	private static String get(int year, int month, int day, int field) {
		return new ChineseCalendar(year, month - 1, day).getChinese(field);
	}

	@Test
	public void lunarNewYearsAndLeapMonth() {
		// Each row is a Lunar New Year's day, expected to read 正月, 初一 and 春节.
		for (int[] d : new int[][] { { 2024, 2, 10 }, { 2025, 1, 29 }, { 2026, 2, 17 } }) {
			assertEquals("正月", get(d[0], d[1], d[2], 802));
			assertEquals("初一", get(d[0], d[1], d[2], 803));
			assertEquals("春节", get(d[0], d[1], d[2], 816));
		}
		// The day before that New Year belongs to 腊月 and reads 除夕.
		assertEquals("腊月", get(2026, 2, 16, 802));
		assertEquals("除夕", get(2026, 2, 16, 816));
		// 2025 has a leap sixth month, 2025-07-25 .. 2025-08-22.
		assertEquals("六月", get(2025, 7, 24, 802));
		// The day after the sixth month's last day opens the leap month, and it ends on day 廿九
		// before 七月 begins.
		assertEquals("闰六月", get(2025, 7, 25, 816));
		assertEquals("廿九", get(2025, 8, 22, 803));
		assertEquals("七月", get(2025, 8, 23, 802));
	}

	@Test
	public void termsFestivalsAndGanzhi() {
		assertEquals("清明", get(2025, 4, 4, 816));
		assertEquals("冬至", get(2025, 12, 21, 816));
		assertEquals("中秋", get(2025, 10, 6, 816));
		assertEquals("甲辰", get(2024, 6, 1, 807));
		// The two-character year changes between these two consecutive days, at the New Year
		// rather than on the first of January.
		assertEquals("乙巳", get(2026, 2, 16, 807));
		assertEquals("丙午", get(2026, 2, 17, 807));
		assertEquals("马", get(2026, 2, 17, 808));
		assertEquals("星期二", get(2026, 2, 17, 7));
	}
}
