/*
 * Checks the weather card and detail screens, the rest and work-day tags on the calendar, and city
 * management. Expected forecasts are read from the data file under stubs/server/data. Cities live
 * in VarStore as "name,code" strings under LocaleList, with the located city's code under
 * LocaleGps, and chosenCities resets both. Time moves through settle, which advances the clock in
 * 10 ms steps and runs one main-thread message per step. Screens started for a result are finished
 * by hand, and their results are passed back with returnTo.
 */
package com.draralio.calendar.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.Screens;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.utils.VarStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/** The device's geocoder: names the place of any location as set by the test. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Set by the test before the locate tap; every query returns this one address, whatever
		 * the coordinates or the max count.
		 */
		static Address found;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return Collections.singletonList(found);
		}
	}

	@Test
	public void mainCardAndDetailShowEachCitysForecastFromToday() throws Exception {
		chosenCities("北京,101010100", "上海,101020100");
		Activity main = Screens.launchApp();
		TextView desc = main.findViewById(R.id.weather_card_desc);
		// The card fills in later, so this polls up to 50 times at 100 ms each, giving five
		// seconds of looper time.
		for (int i = 0; i < 50 && desc.getText().length() == 0; i++) Screens.idle(100);
		assertEquals("北京", text(main, R.id.weather_card_city));
		assertEquals(todaysWeather("101010100"), desc.getText().toString());

		main.findViewById(R.id.main_weather_card).performClick();
		WeatherDetailActivity detail = Screens.next(main);
		assertEquals("北京", text(detail, R.id.titlebar_title));
		ViewGroup days = detail.findViewById(R.id.future_weather_list);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
		// string: a Tuesday, 3, gives 二.
		String today = "周" + "日一二三四五六".charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
		assertEquals(today, text(days.getChildAt(0), R.id.future_weather_card_list_item_day));

		ListView list = detail.findViewById(R.id.weather_detail_city_mgr_list);
		// Position 1 is the second saved city, 上海.
		list.performItemClick(null, 1, 1);
		// Switching cities scrolls the city panel, which is why settle is used instead of
		// Screens.idle.
		settle(1000);
		assertEquals("上海", text(detail, R.id.titlebar_title));
		assertEquals(todaysWeather("101020100"), text(detail, R.id.weather_card_desc));
		assertEquals(todaysWeather("101020100"), text(days.getChildAt(0), R.id.future_weather_card_list_item_desc));
		// The first forecast row still starts at today after the switch.
		assertEquals(today, text(days.getChildAt(0), R.id.future_weather_card_list_item_day));
	}

	@Test
	public void restAndWorkDaysFromTheBackendAreTaggedOnTheCalendar() {
		Main main = (Main) Screens.launchApp();
		// Waits up to 50 polls of 100 ms for the vacation data that Main loads.
		for (int i = 0; i < 50 && DataMgr.instance.getVacation() == null; i++) Screens.idle(100);
		// Month 9, counted from 0, is October.
		main.calendarView.goToDate(new ChineseCalendar(2026, 9, 1).getTimeInMillis());
		settle(1000);
		final Map<String, PointF> days = new HashMap<String, PointF>();
		final Map<PointF, Character> tags = new HashMap<PointF, Character>();
		// Day numbers arrive through the String overload and the one-character tags through the
		// char[] overload, so the overload alone tells them apart.
		main.calendarView.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Only digit strings count as days, and a number drawn twice keeps its first
				// position.
				if (text.matches("\\d+") && !days.containsKey(text)) days.put(text, new PointF(x, y));
			}

			@Override
			public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
				tags.put(new PointF(x, y), text[index]);
			}
		});
		Map<String, Character> tagged = new HashMap<String, Character>();
		// Each tag goes to the nearest drawn day number by straight-line distance. For example, a
		// tag at (105, 40) goes to a number at (100, 50), about 11 away, rather than one at (160,
		// 50), about 56 away.
		for (Map.Entry<PointF, Character> tag : tags.entrySet()) {
			String day = null;
			for (String d : days.keySet()) {
				if (day == null || distance(days.get(d), tag.getKey()) < distance(days.get(day), tag.getKey())) day = d;
			}
			tagged.put(day, tag.getValue());
		}
		// 2026: National Day rests on October 1-7, and Saturday the 10th is worked.
		assertEquals(Character.valueOf('休'), tagged.get("1"));
		assertEquals(Character.valueOf('休'), tagged.get("7"));
		assertEquals(Character.valueOf('班'), tagged.get("10"));
		// Days with no nearby tag never enter the map, so an ordinary day reads null.
		assertNull(tagged.get("8"));
	}

	private static double distance(PointF a, PointF b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	/** The first day's weather of a city in the backend stand-in's data. */
	private static String todaysWeather(String code) throws Exception {
		// Reads weather.json as UTF-8 from a path relative to the working directory. The city's
		// days array holds arrays, and the first string of the first one is the expected
		// description.
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/weather.json")), "UTF-8")).getAsJsonObject();
		return data.getAsJsonObject(code).getAsJsonArray("days").get(0).getAsJsonArray().get(0).getAsString();
	}

	private static String text(Object root, int id) {
		// Takes either an activity or a view as the root; any other type fails the cast.
		View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void citiesAddedByHotCityAndSearchLocatedAndRemoved() throws Exception {
		chosenCities();
		WeatherDetailActivity detail = Screens.start(new Intent(Screens.context(), WeatherDetailActivity_.class).putExtra("WeatherDetail", 1));
		detail.findViewById(R.id.weather_city_mgr_add).performClick();
		settle(1000);
		WeatherCity city = Screens.next(detail);
		// click walks the whole tree and taps every text view that reads 北京.
		click(city.findViewById(R.id.weather_city_hot), "北京");
		returnTo(detail, city);

		detail.findViewById(R.id.weather_city_mgr_add).performClick();
		city = Screens.next(detail);
		((EditText) city.findViewById(R.id.weather_city_name)).setText("shang");
		ListView found = city.findViewById(R.id.weather_city_search_list);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		returnTo(detail, city);
		// Cities are stored in the order they were added.
		assertArrayEquals(new String[] { "北京,101010100", "上海,101020100" }, VarStore.getInstance().getStringArray("LocaleList"));

		LocationManager lm = (LocationManager) Screens.context().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.26);
		// The locate tap reads from the GPS provider, which is enabled here with a last known
		// location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The geocoder's locality 广州市 is shown as 广州 and saved as code 101280101.
		CityGeocoder.found = new Address(Locale.CHINA);
		CityGeocoder.found.setAdminArea("广东省");
		CityGeocoder.found.setLocality("广州市");
		CityGeocoder.found.setSubLocality("天河区");
		detail.findViewById(R.id.weather_city_mgr_auto_loc).performClick();
		settle(1000);
		assertEquals("101280101", VarStore.getInstance().getString("LocaleGps", null));
		assertEquals("广州", text(detail, R.id.titlebar_title));
		ViewGroup days = detail.findViewById(R.id.future_weather_list);
		// The located city's forecast fills in later, so this polls up to 50 times through settle.
		for (int i = 0; i < 50 && text(detail, R.id.weather_card_desc).equals(""); i++) settle(100);
		assertEquals(todaysWeather("101280101"), text(detail, R.id.weather_card_desc));
		assertEquals(todaysWeather("101280101"), text(days.getChildAt(0), R.id.future_weather_card_list_item_desc));

		ListView list = detail.findViewById(R.id.weather_detail_city_mgr_list);
		// Deleting row 0 removes 北京 from both the store and the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.weather_detail_city_list_item_del).performClick();
		assertArrayEquals(new String[] { "上海,101020100" }, VarStore.getInstance().getStringArray("LocaleList"));
		assertEquals(1, list.getAdapter().getCount());
	}

	/** Sets the saved cities ("name,code"), with no located city (the store outlives a test). */
	public static void chosenCities(final String... cities) {
		VarStore.getInstance().edit(new VarStore.VarEdit() {
			@Override
			public void edit(VarStore vs) {
				vs.clear("LocaleGps");
				vs.setStringArray("LocaleList", cities);
			}
		});
	}

	/** Taps the view under root that shows the given text. */
	private static void click(View root, String text) {
		// The walk does not stop at a match, so every view with the text is tapped.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
		}
	}

	/** Hands the result of a finished child screen back to the screen that started it. */
	private static void returnTo(Activity parent, Activity child) {
		assertEquals(true, child.isFinishing());
		// The child's own intent is passed so Robolectric can match it to the parent's request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle(1000);
	}

	/**
	 * Lets time pass on the main thread one message per 10 ms, as the city panel's scroll posts
	 * itself until its time is up (Screens.idle would run it forever at a standing clock).
	 */
	public static void settle(long millis) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Each step sleeps 2 ms of real time, moves the clock 10 ms and runs at most one queued
		// task, so 1000 ms takes 100 steps.
		for (long t = 0; t < millis; t += 10) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			// Running a single task per step, rather than draining the looper, lets a message that
			// reposts itself stop once the clock passes its end time.
			if (!main.isIdle()) main.runOneTask();
		}
	}
}
