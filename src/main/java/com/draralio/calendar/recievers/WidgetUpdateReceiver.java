/*
 * Redraws the app's four home-screen widget layouts (4x2, 1x1, 5x1 and 4x1) when it receives one
 * of four custom broadcast actions. Each action is handled by its own independent block in
 * onReceive. The block reads the current time, lunar date, cached weather from DataMgr, the saved
 * location from VarStore and, for the 4x2 layout only, today's events from DB. It builds a fresh
 * RemoteViews, attaches click PendingIntents and pushes the result to every instance of the
 * matching provider class. The private helpers map digits and weekdays to images and labels and
 * select and sort today's events.
 */
package com.draralio.calendar.recievers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.draralio.calendar.R;
import com.draralio.calendar.activities.EventAdd_;
import com.draralio.calendar.activities.Startup_;
import com.draralio.calendar.activities.WeatherDetailActivity_;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.db.EventInfo;
import com.draralio.calendar.net.CalendarResponse;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.utils.WeatherIconMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WidgetUpdateReceiver extends BroadcastReceiver {
	public static PendingIntent mWidget4x2UpdatePendingIntent = null;
	public static PendingIntent mWidget1x1UpdatePendingIntent = null;
	public static PendingIntent mWidget5x1UpdatePendingIntent = null;
	public static PendingIntent mWidget4x1UpdatePendingIntent = null;
	
	/**
	 * Formats the current time as an eight-digit year-month-day string, which the 4x2 "add event"
	 * intent passes in its EventDate extra.
	 */
	public static SimpleDateFormat timeFmt = new  SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	
	/**
	 * The four action checks are separate ifs rather than else-ifs, but the action strings differ,
	 * so at most one block runs per broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		RemoteViews updateViews;

		if (intent.getAction().equals("MY_WIDGET_UPDATE_CLOCK")) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// The RemoteViews is built from scratch on every tick. Any view not set below keeps
			// the value defined in the layout, not the value from the previous update.
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2);
			// Updating by ComponentName rather than by widget id applies the same views to every
			// placed 4x2 instance.
			ComponentName thisWidget = new ComponentName(context, AppWidget4x2.class);

			List<String> el = new ArrayList<String>();
			List<EventInfo> eventList = getEventInfoList();
			// Type 0 entries get the "日程" prefix and type 1 entries the "待办" prefix. Each list is
			// sorted separately, so all type 0 lines come before all type 1 lines. Entries with
			// done == 1 are skipped.
			List<EventInfo> sc = filterData(eventList, 0);
			List<EventInfo> td = filterData(eventList, 1);
			for( int i=0 ; i<sc.size() ; i++ )
			{
				if (sc.get(i).done != 1){
					el.add("日程："+sc.get(i).title);
				}
			}
			for( int i=0 ; i<td.size() ; i++ )
			{
				if (td.get(i).done != 1){
					el.add("待办："+td.get(i).title);
				}
			}
			
			Time time = new Time();
			time.setToNow();
			int hour = time.hour;
			int min = time.minute;
			// Splits each value into two digits so each digit maps to its own image. For example,
			// 9:05 gives hourTens 0, hourUnits 9, minuteTens 0 and minuteUnits 5. The result is
			// always zero-padded.
			int hourTens = hour / 10;
			int hourUnits = hour % 10;
			int minuteTens = min / 10;
			int minuteUnits = min % 10;
			
			int Hyear = time.year;
			// Time.month is zero-based, so 1 is added for display. Time.monthDay is already
			// one-based.
			int Hmonth = time.month + 1;
			int Hday = time.monthDay;
			int Hweek = time.weekDay;
			// getWeekString indexes an array directly, so a negative weekday would throw. Clamping
			// it to 0 shows Sunday instead.
			if (Hweek < 0) {
				Hweek = 0;
			}
			
			// ChineseCalendar is built with no arguments, and only its month and day names are
			// read below. Those are concatenated after "农历" to form the lunar date line.
			ChineseCalendar cal = new ChineseCalendar();
			
			updateViews.setImageViewResource(R.id.widget_hourHbit, getTimeIconResId(hourTens));
			updateViews.setImageViewResource(R.id.widget_hourLbit, getTimeIconResId(hourUnits));
			updateViews.setImageViewResource(R.id.widget_fenhao1, R.drawable.widget_fengehao);
			updateViews.setImageViewResource(R.id.widget_fenhao2, R.drawable.widget_fengehao);
			updateViews.setImageViewResource(R.id.widget_minHbit, getTimeIconResId(minuteTens));
			updateViews.setImageViewResource(R.id.widget_minLbit, getTimeIconResId(minuteUnits));
			updateViews.setTextViewText(R.id.widget_date_info, Hyear + "年" + Hmonth + "月" + Hday + "日    "
					+ getWeekString(Hweek));
			updateViews.setTextViewText(R.id.widget_almanac_date, "农历" + cal.getChinese(ChineseCalendar.CHINESE_MONTH) + cal.getChinese(ChineseCalendar.CHINESE_DATE));
			// 天气信息
			updateViews.setTextViewText(R.id.widget_loading, "");
			String locale = null;
			VarStore vs = VarStore.getInstance();
			String gpsLoc = vs.getString("LocaleGps", null);
			String[] locs = vs.getStringArray("LocaleList");
			CalendarResponse.WeatherInfo weatherInfo = DataMgr.instance.getWeatherInfo();
			// A GPS location string takes priority. Otherwise the second comma-separated field of
			// the first saved LocaleList entry is used. With neither, locale stays null, no city
			// matches below, and the weather views keep their layout defaults.
			locale = gpsLoc != null ? gpsLoc : locs != null && locs.length > 0 ? locs[0].split(",")[1] : null;
			if( weatherInfo != null ) {
				CalendarResponse.CityInfo[] citys = weatherInfo.city_list;
				// The loop does not stop at the first matching city. If several entries match, the
				// last one's values are what the widget ends up showing.
				for (CalendarResponse.CityInfo ci : citys) {
					if (ci.city.equals(locale)) {
						CalendarResponse.WeatherData day = null;
						// Today's forecast is found by exact string equality between
						// LangUtil.formatDate(now) and each entry's date, so both must use the
						// same format. When nothing matches, only the locate icon and city name
						// are filled.
						String today = LangUtil.formatDate(new Date());
						for (CalendarResponse.WeatherData wd : ci.weather_list) {
							if (wd.date.equals(today)) {
								day = wd;
								break;
							}
						}
						if (day != null) {
							updateViews.setImageViewResource(R.id.widget_weather_image, WeatherIconMgr.getWeahterIconResId(day.icon));
							updateViews.setTextViewText(R.id.widget_weather_info, day.weather);
							// Current temperature, air quality and PM2.5 are each optional and are
							// set only when present. The low/high range is always written, even if
							// its fields are null.
							if (day.temperature != null) {
								updateViews.setTextViewText(R.id.widget_temperature_now, day.temperature + "°");
							}
							updateViews.setTextViewText(R.id.widget_temperature_range, day.temperature_low + "°~" + day.temperature_high + "°");
							if (day.air_quality != null) {
								updateViews.setTextViewText(R.id.widget_air, "空气   " + day.air_quality);
							}
							if (day.pm2_5 != null) {
								updateViews.setTextViewText(R.id.widget_pm, "PM2.5   " + day.pm2_5);
							}
						}

						updateViews.setImageViewResource(R.id.widget_locate, R.drawable.widget_locate);
						updateViews.setTextViewText(R.id.widget_city, DB.queryCityName(ci.city));
					}
				}
			}
			
			// 事件信息
			if (el != null && el.size() > 0) {
				// Shows one event per update and rotates through them using the shared counter
				// AppWidget4x2.changeEvent. For example, with three events and a counter of 7,
				// index 7 % 3 = 1 is shown and the counter becomes 8.
				updateViews.setTextViewText(R.id.widget_event, el.get(AppWidget4x2.changeEvent % el.size()));
				AppWidget4x2.changeEvent++;
				// Resets the counter after one million so it cannot grow without limit. The modulo
				// keeps the index in range either way.
				if (AppWidget4x2.changeEvent > 1000000){
					AppWidget4x2.changeEvent = 0;
				}
			} else {
				updateViews.setTextViewText(R.id.widget_event,"还没有待办哦，点击右侧添加");
			}
			
			// 事件添加图标
			updateViews.setImageViewResource(R.id.widget_add_event, R.drawable.ic_addevent);
			
			Bundle bundle = new Bundle();
			bundle.putInt("Startup", 1);
			
			// 日程详情
			Intent mainIntent = new Intent(context, Startup_.class);
			mainIntent.putExtras(bundle);
			// mainIntent and calendarIntent below have the same target, extras and request code 0.
			// getActivity therefore resolves both to the same PendingIntent, so the time area and
			// the event line open the same screen.
			PendingIntent Pmainintent = PendingIntent.getActivity(context, 0, mainIntent, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_time_detail, Pmainintent);
			
			// 待办详情
			Intent calendarIntent = new Intent(context, Startup_.class);
			calendarIntent.putExtras(bundle);
			PendingIntent Pcalendarintent = PendingIntent.getActivity(context, 0, calendarIntent, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_event, Pcalendarintent);

			// 天气详情
			Intent weatherIntent = new Intent(context, WeatherDetailActivity_.class);
			weatherIntent.putExtra("WeatherDetail", 2);
			// Request code 2 keeps the weather PendingIntent distinct from the others.
			PendingIntent Pweatherintent = PendingIntent.getActivity(context, 2, weatherIntent, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_weather_detail, Pweatherintent);
			
			// 添加事件
			Intent eventIntent = new Intent(context, EventAdd_.class);
			eventIntent.putExtra("EventDate",timeFmt.format(System.currentTimeMillis()));
			// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent. This
			// way EventDate follows the current day instead of keeping the date from the first
			// update.
			PendingIntent Peventintent = PendingIntent.getActivity(context, 0, eventIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.widget_add_event, Peventintent);
			
			appWidgetManager.updateAppWidget(thisWidget, updateViews);
		}
		if (intent.getAction().equals("MY_WIDGET1X1_UPDATE_CLOCK")) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_1x1);
			ComponentName thisWidget = new ComponentName(context, AppWidget1x1.class);
			Time time = new Time();
			time.setToNow();
			int date = time.monthDay;
			// Splits the day of the month into digit images, so day 23 gives 2 and 3.
			int dayTens = date / 10;
			int dayUnits = date % 10;
			int Hweek = time.weekDay;// 0 代表星期天
			if (Hweek < 0) {
				Hweek = 0;
			}
			// For days 1 to 9 the tens image is not set, so a single digit is shown rather than a
			// leading zero image. The view shows whatever the layout defines.
			if (dayTens != 0) {
				updateViews.setImageViewResource(R.id.widget_1x1_month_h, getMonthIconResId(dayTens));
			}
			updateViews.setImageViewResource(R.id.widget_1x1_month_l, getMonthIconResId(dayUnits));
			// Turns the short label into the long form, so "周三" becomes "星期三".
			updateViews.setTextViewText(R.id.widget_1x1_weekday, getWeekString(Hweek).replaceAll("周",  "星期"));

			Bundle bundle = new Bundle();
			bundle.putInt("Startup", 1);

			Intent mainIntent = new Intent(context, Startup_.class);
			mainIntent.putExtras(bundle);
			PendingIntent Pmainintent = PendingIntent.getActivity(context, 0, mainIntent, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_1x1, Pmainintent);
			appWidgetManager.updateAppWidget(thisWidget, updateViews);
		}
		if (intent.getAction().equals("MY_WIDGET5X1_UPDATE_CLOCK")) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_5x1);
			ComponentName thisWidget = new ComponentName(context, AppWidget5x1.class);
			Time time = new Time();
			time.setToNow();
			int month = time.month + 1;
			int date = time.monthDay;
			int Hweek = time.weekDay;// 0 代表星期天
			if (Hweek < 0) {
				Hweek = 0;
			}
			ChineseCalendar cal = new ChineseCalendar();
			// Builds the line as day/month, then the lunar month and day, then the weekday. For
			// example, the 15th of March reads "15/3" followed by the lunar text and "周…".
			updateViews.setTextViewText(R.id.widget5x1_date, date + "/" + month + "  " + cal.getChinese(ChineseCalendar.CHINESE_MONTH)
					+ cal.getChinese(ChineseCalendar.CHINESE_DATE) + "  " + getWeekString(Hweek));
			CalendarResponse.WeatherInfo weatherInfo = DataMgr.instance.getWeatherInfo();
			String locale = null;
			
			String gpsLoc = VarStore.getInstance().getString("LocaleGps", null);
			String[] locs = VarStore.getInstance().getStringArray("LocaleList");
			// Uses the same location rule as the 4x2 block: GPS first, then the second field of
			// the first saved entry, otherwise null and no weather.
			locale = gpsLoc != null ? gpsLoc : locs != null && locs.length > 0 ? locs[0].split(",")[1] : null;
			if (weatherInfo != null) {
				CalendarResponse.CityInfo[] citys = weatherInfo.city_list;
				for (CalendarResponse.CityInfo ci : citys) {
					if (ci.city.equals(locale)) {
						CalendarResponse.WeatherData day = null;
						String today = LangUtil.formatDate(new Date());
						CalendarResponse.WeatherData[] wds = ci.weather_list;
						List<CalendarResponse.WeatherData> twoday = new ArrayList<CalendarResponse.WeatherData>();

						// A single pass fills today's views and collects the next two entries
						// whose date string sorts after today. Given yesterday, today, d+1, d+2
						// and d+3, yesterday is skipped, today is rendered, d+1 and d+2 are
						// collected, and d+3 hits the break.
						for (CalendarResponse.WeatherData wd : wds) {
							if (wd.date.equals(today)) {
								day = wd;
								updateViews.setImageViewResource(R.id.widget5x1_today_img, WeatherIconMgr.getWeahterIconResId(day.icon));
								if (day.air_quality != null) {
									updateViews.setTextViewText(R.id.widget5x1_loc_and_airquality,
											DB.queryCityName(ci.city) + "  空气   " + day.air_quality);
								} else {
									updateViews.setTextViewText(R.id.widget5x1_loc_and_airquality, DB.queryCityName(ci.city));
								}
								if (day.temperature != null) {
									updateViews.setTextViewText(R.id.widget5x1_wea_and_temp, day.weather + "  " + day.temperature);
								} else {
									updateViews.setTextViewText(R.id.widget5x1_wea_and_temp, day.weather);
								}

								updateViews.setTextViewText(R.id.widget5x1_today_temp, day.temperature_high + "°/" + day.temperature_low + "°");
								updateViews.setTextViewText(R.id.widget5x1_today, context.getString(R.string.widget_5x1_today));
							} else {
								// The break is only reached from a non-today entry, so a today
								// entry that comes after two later dates were collected is still
								// rendered.
								if (twoday.size() >= 2) {
									break;
								}
								// Compares date strings lexicographically, so "later" is only
								// correct if the date format sorts chronologically. A result of 1
								// or more means the entry sorts after today.
								if ( wd.date.compareTo(today) >= 1) {
									twoday.add(wd);
								}
							}
						}
						// The forecast columns are filled only when at least two later days were
						// found. With zero or one, both columns keep their layout defaults.
						if (twoday != null && twoday.size() > 1) {
							// Converts the feed's long weekday form to the short one, so "星期四"
							// becomes "周四".
							updateViews.setTextViewText(R.id.widget5x1_tom, twoday.get(0).week.replaceAll("星期", "周"));
							updateViews.setTextViewText(R.id.widget5x1_tom_temp, twoday.get(0).temperature_high + "°/"
									+ twoday.get(0).temperature_low + "°");
							updateViews.setImageViewResource(R.id.widget5x1_tom_img, WeatherIconMgr.getWeahterIconResId(twoday.get(0).icon));

							updateViews.setTextViewText(R.id.widget5x1_after_tom, twoday.get(1).week.replaceAll("星期", "周"));
							updateViews.setTextViewText(R.id.widget5x1_after_tom_temp, twoday.get(1).temperature_high + "°/"
									+ twoday.get(1).temperature_low + "°");
							updateViews.setImageViewResource(R.id.widget5x1_after_tom_img, WeatherIconMgr.getWeahterIconResId(twoday.get(1).icon));
						}
					}
				}
			}
			
			Bundle bundle = new Bundle();
			bundle.putInt("Startup", 1);

			Intent mainIntent = new Intent(context, Startup_.class);
			mainIntent.putExtras(bundle);
			PendingIntent Pmainintent = PendingIntent.getActivity(context, 0, mainIntent, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_5x1, Pmainintent);

			appWidgetManager.updateAppWidget(thisWidget, updateViews);
		}
		if (intent.getAction().equals("MY_WIDGET4X1_UPDATE_CLOCK")) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x1);
			ComponentName thisWidget = new ComponentName(context, AppWidget4x1.class);
			Time time = new Time();
			time.setToNow();
			int month = time.month + 1;
			int date = time.monthDay;
			int Hweek = time.weekDay;// 0 代表星期天
			if (Hweek < 0) {
				Hweek = 0;
			}
			ChineseCalendar cal = new ChineseCalendar();
			// Uses the same date line format as the 5x1 widget.
			updateViews.setTextViewText(R.id.widget4x1_date, date + "/" + month + "  " + cal.getChinese(ChineseCalendar.CHINESE_MONTH)
					+ cal.getChinese(ChineseCalendar.CHINESE_DATE) + "  " + getWeekString(Hweek));
			
			CalendarResponse.WeatherInfo weatherInfo = DataMgr.instance.getWeatherInfo();
			
			String locale = null;
			String gpsLoc = VarStore.getInstance().getString("LocaleGps", null);
			String[] locs = VarStore.getInstance().getStringArray("LocaleList");
			// Uses the same location rule as the other weather widgets.
			locale = gpsLoc != null ? gpsLoc : locs != null && locs.length > 0 ? locs[0].split(",")[1] : null;
			if (weatherInfo != null) {
				CalendarResponse.CityInfo[] citys = weatherInfo.city_list;
				for (CalendarResponse.CityInfo ci : citys) {
					if (ci.city.equals(locale)) {
						CalendarResponse.WeatherData day = null;
						String today = LangUtil.formatDate(new Date());
						CalendarResponse.WeatherData[] wds = ci.weather_list;
						List<CalendarResponse.WeatherData> twoday = new ArrayList<CalendarResponse.WeatherData>();

						// Uses the same single-pass logic as the 5x1 block. The only difference is
						// that the weather text and current temperature are placed in different
						// views.
						for (CalendarResponse.WeatherData wd : wds) {
							if (wd.date.equals(today)) {
								day = wd;
								updateViews.setTextViewText(R.id.widget4x1_wea, day.weather);
								updateViews.setImageViewResource(R.id.widget4x1_today_img, WeatherIconMgr.getWeahterIconResId(day.icon));
								if (day.temperature != null) {
									updateViews.setTextViewText(R.id.widget4x1_loc_and_temp,
											DB.queryCityName(ci.city) + "   " + day.temperature);
								} else {
									updateViews.setTextViewText(R.id.widget4x1_loc_and_temp, DB.queryCityName(ci.city));
								}

								updateViews.setTextViewText(R.id.widget4x1_today_temp, day.temperature_high + "°/" + day.temperature_low + "°");
								updateViews.setTextViewText(R.id.widget4x1_today, context.getString(R.string.widget_5x1_today));
							} else {
								if (twoday.size() >= 2) {
									break;
								}
								if (wd.date.compareTo(today) >= 1) {
									twoday.add(wd);
								}
							}
						}
						if (twoday != null && twoday.size() > 1) {
							updateViews.setTextViewText(R.id.widget4x1_tom, twoday.get(0).week.replaceAll("星期", "周"));
							updateViews.setTextViewText(R.id.widget4x1_tom_temp, twoday.get(0).temperature_high + "°/"
									+ twoday.get(0).temperature_low + "°");
							updateViews.setImageViewResource(R.id.widget4x1_tom_img, WeatherIconMgr.getWeahterIconResId(twoday.get(0).icon));

							updateViews.setTextViewText(R.id.widget4x1_after_tom, twoday.get(1).week.replaceAll("星期", "周"));
							updateViews.setTextViewText(R.id.widget4x1_after_tom_temp, twoday.get(1).temperature_high + "°/"
									+ twoday.get(1).temperature_low + "°");
							updateViews.setImageViewResource(R.id.widget4x1_after_tom_img, WeatherIconMgr.getWeahterIconResId(twoday.get(1).icon));

						}
					}
				}
			}

			Bundle bundle = new Bundle();
			bundle.putInt("Startup", 1);

			Intent mainIntent = new Intent(context, Startup_.class);
			mainIntent.putExtras(bundle);
			PendingIntent Pmainintent = PendingIntent.getActivity(context, 0, mainIntent, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_4x1, Pmainintent);

			appWidgetManager.updateAppWidget(thisWidget, updateViews);
		}
	}
	/**
	 * Maps a Time.weekDay value (0 = Sunday through 6 = Saturday) to its short Chinese label. Any
	 * value outside 0 to 6 throws ArrayIndexOutOfBoundsException.
	 */
	private String getWeekString(int i) {
		String[] weekArray = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" }; 
		return weekArray[i];
	}
	
	/**
	 * Returns the clock-digit drawable for a single digit, 0 to 9. Callers pass results of / 10
	 * and % 10 on hours and minutes, which always fall in that range.
	 */
	private static int getTimeIconResId( int num ) {
		int[] iconResId = new int[] {
			R.drawable.widget_num_0,
			R.drawable.widget_num_1,
			R.drawable.widget_num_2,
			R.drawable.widget_num_3,
			R.drawable.widget_num_4,
			R.drawable.widget_num_5,
			R.drawable.widget_num_6,
			R.drawable.widget_num_7,
			R.drawable.widget_num_8,
			R.drawable.widget_num_9					
		};
		
		return iconResId[num];
	}

	/**
	 * Returns the same 0 to 9 digit mapping but with the larger 1x1 drawables. It is used for the
	 * day-of-month digits.
	 */
	private static int getMonthIconResId( int num ) {
		int[] iconResId = new int[] {
			R.drawable.widget1x1_num_0,
			R.drawable.widget1x1_num_1,
			R.drawable.widget1x1_num_2,
			R.drawable.widget1x1_num_3,
			R.drawable.widget1x1_num_4,
			R.drawable.widget1x1_num_5,
			R.drawable.widget1x1_num_6,
			R.drawable.widget1x1_num_7,
			R.drawable.widget1x1_num_8,
			R.drawable.widget1x1_num_9					
		};
			
		return iconResId[num];
	}

	/**
	 * Keeps the events from DB.getAllEventInfo() whose match accepts the current time in
	 * milliseconds. It returns an empty list when the database has none, so callers can iterate
	 * without a null check. That empty list is immutable, but callers only read from it.
	 */
	private List<EventInfo> getEventInfoList() {
		List<EventInfo> all = DB.getAllEventInfo();
		List<EventInfo> rst = null;
		Date eventDate = new Date();

		if (all != null && all.size() != 0) {
			rst = new ArrayList<EventInfo>(5);
			for (EventInfo ei : all) {
				if (ei.match(eventDate.getTime())) {
					rst.add(ei);
				}
			}
		} else {
			rst = Collections.emptyList();
		}
		return rst;
	}
	
	/**
	 * Returns a new list holding only the events of the given type, sorted by EventInfo's natural
	 * ordering. The input list is left untouched, so the immutable empty list from
	 * getEventInfoList can be passed safely.
	 */
	private List<EventInfo> filterData(List<EventInfo> list, int type) {
		List<EventInfo> newlist = new ArrayList<EventInfo>();
		for (EventInfo ei : list) {
			if (ei.type == type) {
				newlist.add(ei);
			}
		}
		// The sort is skipped for an empty list. The result is still a new, modifiable ArrayList.
		if(newlist.size() > 0){
			Collections.sort(newlist);
		}
		return newlist;
	}
}
