/*
 * Checks the home-screen widgets. Each test binds one widget through Robolectric's widget manager
 * and finds the update alarm its provider scheduled. It fires that alarm and reads the texts,
 * digit images and tap intents of the resulting view. Weather comes from the shared
 * DataMgr.instance after weatherFor sets the GPS city. Tests without a city rely on setUp clearing
 * LocaleGps and LocaleList. Expected dates are built with the device clock, which setUp moves to
 * real time, so checks stay valid on any day.
 */
package com.draralio.calendar.recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.Screens;
import com.draralio.calendar.activities.EventAdd_;
import com.draralio.calendar.activities.Main_;
import com.draralio.calendar.activities.Startup_;
import com.draralio.calendar.activities.WeatherDetailActivity_;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.db.EventInfo;
import com.draralio.calendar.net.CalendarResponse;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.utils.VarStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.ShadowWidgetManager.class)
public class WidgetsTest {
	/** Robolectric's widget manager, also taking updates addressed to a provider, as a launcher's does. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetManager extends ShadowAppWidgetManager {
		/**
		 * Resolves the provider to every widget id bound to it and reuses the per-id update. Views
		 * pushed by ComponentName therefore reach the widgets createWidget made, and getViewFor
		 * can return them.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * The city code whose weather entry the widgets are expected to show as 北京.
	 */
	private static final String CITY = "101010100"; // 北京
	private final Context context = Screens.context();
	/**
	 * Per-test shadows of the real managers, used to bind widgets and to inspect and fire the
	 * alarms providers schedule.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
	private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

	@Before
	public void setUp() {
		// Robolectric's android clock starts in 1970; the JDK's (Date, Calendar) reads the real one
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		// No saved city, so each test chooses its own or runs without one.
		VarStore.getInstance().clear("LocaleGps", "LocaleList");
	}

	/** Binds a widget, checks its provider's alarm, lets the alarm's broadcast arrive, returns the widget's view. */
	private View bind(Class<? extends AppWidgetProvider> provider, int layout, String action, long interval) {
		// Binding a widget makes its provider schedule the clock alarm that is looked up next;
		// that lookup returns null if no alarm has the action.
		int id = widgets.createWidget(provider, layout);
		ShadowAlarmManager.ScheduledAlarm alarm = alarm(action);
		assertEquals(interval, alarm.interval);
		// The widget's content is only filled in when the alarm's broadcast runs, so the view is
		// read after firing it and idling.
		alarms.fireAlarm(alarm);
		Screens.idle(0);
		return widgets.getViewFor(id);
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Alarms are told apart by the action of the intent saved in their PendingIntent.
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
		}
		return null;
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** The digit an image of the given digit set shows, or -1 when it shows none. */
	private static int digit(View widget, int id, int zero) {
		ImageView image = widget.findViewById(id);
		// Assumes the digit drawables have consecutive resource ids starting at the zero image. An
		// image made from zero + 7 therefore reads as 7.
		return image.getDrawable() == null ? -1 : shadowOf(image.getDrawable()).getCreatedFromResId() - zero;
	}

	/** Taps a view of the widget and returns the intent of the screen it opens. */
	private static Intent tap(View widget, int id) {
		widget.findViewById(id).performClick();
		// The click runs the view's PendingIntent, which the application shadow records as the
		// next started activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertOpensMain(Intent intent) {
		assertEquals(Startup_.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("Startup", 0));
		// Taps lead to Startup_ flagged with Startup=1, which must pass on to Main_ when started.
		assertEquals(Main_.class, Screens.next(Screens.start(intent)).getClass());
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	private static String lunarToday() {
		ChineseCalendar cal = new ChineseCalendar();
		return cal.getChinese(ChineseCalendar.CHINESE_MONTH) + cal.getChinese(ChineseCalendar.CHINESE_DATE);
	}

	/** Sets the GPS city and loads the weather from the backend; returns the city's forecast, today first. */
	private CalendarResponse.WeatherData[] weatherFor(final String city) {
		VarStore.getInstance().edit(new VarStore.VarEdit() {
			@Override
			public void edit(VarStore store) {
				store.setString("LocaleGps", city);
			}
		});
		// Loads through the shared instance that the widgets read. The loop picks the GPS city's
		// entry, and a missing entry fails the test.
		DataMgr.instance.loadCalendarData(context, "weather");
		for (CalendarResponse.CityInfo ci : DataMgr.instance.getWeatherInfo().city_list) {
			if (ci.city.equals(city)) return ci.weather_list;
		}
		throw new AssertionError("no weather for " + city);
	}

	@Test
	public void fourByTwoShowsClockDatesWeatherAndTodaysEventAndOpensItsScreens() {
		CalendarResponse.WeatherData today = weatherFor(CITY)[0];
		EventInfo meeting = new EventInfo();
		meeting.title = "开会";
		meeting.whole = 1;
		// A whole-day event spanning today, so the 4x2 widget lists it as today's event.
		meeting.startdt = meeting.startdate = LangUtil.truncDate(System.currentTimeMillis());
		meeting.enddt = meeting.enddate = meeting.startdate + EventInfo.OneDay;
		DB.saveEventInfo(meeting);

		// The minute is sampled before and after binding because the widget clock may tick in
		// between. pm2_5 is cleared on the very object DataMgr holds and restored afterwards.
		String pm = today.pm2_5, before = now("HHmm");
		today.pm2_5 = null; // a forecast without PM2.5
		View w = bind(AppWidget4x2.class, R.layout.widget_layout_4x2, "MY_WIDGET_UPDATE_CLOCK", 60 * 1000);
		String after = now("HHmm");
		today.pm2_5 = pm;
		int zero = R.drawable.widget_num_0;
		String clock = "" + digit(w, R.id.widget_hourHbit, zero) + digit(w, R.id.widget_hourLbit, zero)
				+ digit(w, R.id.widget_minHbit, zero) + digit(w, R.id.widget_minLbit, zero);
		// Accepts either minute. For example, before 0959 and after 1000 pass with a clock of 1000
		// or 0959; any other value fails.
		assertEquals(clock.equals(after) ? after : before, clock);
		assertEquals(now("yyyy年M月d日    EEE"), text(w, R.id.widget_date_info));
		assertEquals("农历" + lunarToday(), text(w, R.id.widget_almanac_date));
		assertEquals(today.weather, text(w, R.id.widget_weather_info));
		assertEquals(today.temperature + "°", text(w, R.id.widget_temperature_now));
		assertEquals(today.temperature_low + "°~" + today.temperature_high + "°", text(w, R.id.widget_temperature_range));
		assertEquals("北京", text(w, R.id.widget_city));
		// With pm2_5 null the PM text is left empty rather than showing a value.
		assertEquals("", text(w, R.id.widget_pm));
		assertEquals("日程：开会", text(w, R.id.widget_event));

		assertOpensMain(tap(w, R.id.widget_time_detail));
		assertOpensMain(tap(w, R.id.widget_event));
		Intent weather = tap(w, R.id.widget_weather_detail);
		// The weather tap carries WeatherDetail=2 and must open the weather detail screen.
		assertEquals(2, weather.getIntExtra("WeatherDetail", 0));
		assertEquals(WeatherDetailActivity_.class, Screens.start(weather).getClass());
		Intent add = tap(w, R.id.widget_add_event);
		// The add-event tap carries today's date as yyyyMMdd.
		assertEquals(now("yyyyMMdd"), add.getStringExtra("EventDate"));
		assertEquals(EventAdd_.class, Screens.start(add).getClass());
	}

	@Test
	public void fourByTwoWithoutCityStillUpdatesAndItsTapsOutliveEarlierIntents() {
		// the add-event intent as an earlier day's tick left it
		PendingIntent.getActivity(context, 0, new Intent(context, EventAdd_.class).putExtra("EventDate", "20000101"), 0);
		View w = bind(AppWidget4x2.class, R.layout.widget_layout_4x2, "MY_WIDGET_UPDATE_CLOCK", 60 * 1000);
		assertEquals(now("yyyy年M月d日    EEE"), text(w, R.id.widget_date_info));
		// No city is set, so the weather line stays empty while the date still updates.
		assertEquals("", text(w, R.id.widget_weather_info));
		// the weather notification's intent, made after the widget's
		PendingIntent.getActivity(context, 0, new Intent(context, WeatherDetailActivity_.class), PendingIntent.FLAG_CANCEL_CURRENT);

		// Android matches pending intents while ignoring extras. These taps must therefore still
		// carry today's date and WeatherDetail=2, not the 20000101 intent made earlier or the
		// cancelled-and-replaced weather one.
		assertEquals(now("yyyyMMdd"), tap(w, R.id.widget_add_event).getStringExtra("EventDate"));
		assertEquals(2, tap(w, R.id.widget_weather_detail).getIntExtra("WeatherDetail", 0));
		assertOpensMain(tap(w, R.id.widget_time_detail));
	}

	@Test
	public void oneByOneShowsDayAndWeekdayAndItsAlarmStopsWithTheLastWidget() {
		View w = bind(AppWidget1x1.class, R.layout.widget_layout_1x1, "MY_WIDGET1X1_UPDATE_CLOCK", AlarmManager.INTERVAL_FIFTEEN_MINUTES);
		int day = Integer.parseInt(now("d")), zero = R.drawable.widget1x1_num_0;
		// The day is split across two images. On day 7 the tens image is empty (-1) and the units
		// image shows 7; on day 23 they show 2 and 3.
		assertEquals(day < 10 ? -1 : day / 10, digit(w, R.id.widget_1x1_month_h, zero));
		assertEquals(day % 10, digit(w, R.id.widget_1x1_month_l, zero));
		assertEquals(now("EEEE"), text(w, R.id.widget_1x1_weekday));
		assertOpensMain(tap(w, R.id.widget_1x1));

		// ACTION_APPWIDGET_DISABLED is what the system sends when a provider's last widget goes.
		// Afterwards the 1x1 alarm must be gone and the receiver's stored pending intent cleared.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(context, AppWidget1x1.class));
		Screens.idle(0);
		assertNull(alarm("MY_WIDGET1X1_UPDATE_CLOCK"));
		assertNull(WidgetUpdateReceiver.mWidget1x1UpdatePendingIntent);
	}

	@Test
	public void fiveByOneShowsDatesAndThreeDaysWeather() {
		CalendarResponse.WeatherData[] days = weatherFor(CITY);
		View w = bind(AppWidget5x1.class, R.layout.widget_layout_5x1, "MY_WIDGET5X1_UPDATE_CLOCK", AlarmManager.INTERVAL_FIFTEEN_MINUTES);
		assertEquals(now("d/M") + "  " + lunarToday() + "  " + now("EEE"), text(w, R.id.widget5x1_date));
		// Location and air quality share one text: city, two spaces, 空气, three spaces, then
		// today's air quality.
		assertEquals("北京" + "  空气   " + days[0].air_quality, text(w, R.id.widget5x1_loc_and_airquality));
		assertEquals(days[0].weather + "  " + days[0].temperature, text(w, R.id.widget5x1_wea_and_temp));
		assertEquals(days[0].temperature_high + "°/" + days[0].temperature_low + "°", text(w, R.id.widget5x1_today_temp));
		assertEquals("今天", text(w, R.id.widget5x1_today));
		// Tomorrow's label is the week name shortened from 星期 to 周, for example 星期三 becomes 周三.
		assertEquals(days[1].week.replace("星期", "周"), text(w, R.id.widget5x1_tom));
		assertEquals(days[2].temperature_high + "°/" + days[2].temperature_low + "°", text(w, R.id.widget5x1_after_tom_temp));
		assertOpensMain(tap(w, R.id.widget_5x1));
	}

	@Test
	public void fourByOneWithoutCityShowsDates() {
		View w = bind(AppWidget4x1.class, R.layout.widget_layout_4x1, "MY_WIDGET4X1_UPDATE_CLOCK", AlarmManager.INTERVAL_FIFTEEN_MINUTES);
		assertEquals(now("d/M") + "  " + lunarToday() + "  " + now("EEE"), text(w, R.id.widget4x1_date));
		// Without a city the location-and-temperature text is empty, while the dates still show.
		assertEquals("", text(w, R.id.widget4x1_loc_and_temp));
		assertOpensMain(tap(w, R.id.widget_4x1));
	}
}
