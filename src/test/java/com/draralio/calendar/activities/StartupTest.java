/*
 * Launches the app through its launcher entry and checks that it lands on Main, marked as active,
 * with a title showing the current year and month.
 */
package com.draralio.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.Screens;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Test
	public void launcherShowsSplashThenMainWithTodaysMonth() {
		Activity main = Screens.launchApp();
		assertEquals(Main_.class, main.getClass());
		assertTrue(Main.activeIsWorking);
		TextView title = main.findViewById(R.id.main_calendar_title);
		// The expected title is formatted with Locale.CHINA from the test's own clock, so the
		// check does not depend on the day it runs.
		assertEquals(new SimpleDateFormat("yyyy年M月", Locale.CHINA).format(new Date()), title.getText().toString());
	}
}
