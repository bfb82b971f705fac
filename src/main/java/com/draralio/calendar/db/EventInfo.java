package com.draralio.calendar.db;

import android.content.ContentValues;

import com.draralio.calendar.calendar.AlarmInfo;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.utils.Logger;

import java.util.Calendar;
import java.util.Locale;

public class EventInfo implements Comparable<EventInfo> {
	public long id;
	public String title;
	/** 0 事件 1节假日 2纪念日 **/
	public int type;
	/** 0 非全天 1 全天 **/
	public int whole;
	public long startdate;
	public long startdt;
	public long enddate;
	public long enddt;
	public int repeat; // 【重复】0-不重复 1-每天 2-每周 3-每月 4-每年
	public String notes;
	public String address;
	public int important; // 【重要？】0-否 1-是
	public int done; // 【已完成】1-已完成

	/**
	 * <pre>
	 * 【提醒】按位标记，第i位对应 AlarmTime[i] 的提前时间；0-不提醒
	 * </pre>
	 */
	public int notice;
	
	/**
	 * 保存上次notify的时间
	 */
	public long notifyTime;
	
	public static final long OneMinuts = 60L * 1000;
	public static final long OneHour = OneMinuts * 60;
	public static final long OneDay = OneHour * 24;

	// [0]-前1分 [1]-前15分 [2]-前30分 [3]-前1小时 [4]-前2小时 [5]-前1天 [6]-前2天
	public static final long[] AlarmTime =
	{
		OneMinuts * 1L
				, OneDay / 96L
				, OneDay / 48L
				, OneHour * 1L
				, OneHour * 2L
				, OneDay * 1L
				, OneDay * 2L
	};
	
	// 每几天重复一次 单位ms
	// 【重复】0-不重复 1-每天 2-每周 3-每月 4-每年
	public static final long[] repeatDaysMS =
	{ 0, OneDay, 7 * OneDay, 28 * OneDay, 365 * OneDay };
	
	private Logger logger = Logger.getLogger(EventInfo.class);

	/**
	 * id is not written, so an update has to select the row by id itself.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("type", type);
		cv.put("whole", whole);
		
		cv.put("startdate", startdate);
		cv.put("startdt", startdt);
		cv.put("enddate", enddate);
		cv.put("enddt", enddt);
		
		cv.put("notice", notice);
		cv.put("repeat", repeat);
		cv.put("notes", notes);
		cv.put("address", address);
		cv.put("important", important);
		cv.put("done", done);
		cv.put("notifyTime", notifyTime);
		
		return cv;
	}

	/**
	 * <pre>
	 * 根据事件的开始时间创建一个提醒。
	 * 事件的提前提醒 和 事件的重复提醒 统一处理。
	 * </pre>
	 */
	public AlarmInfo alarm(long testms) {
		// “不提醒”或“已完成”或“节假日”不提醒
		if (notice == 0 || type == 1 || done == 1) {
			return null;
		}

		AlarmInfo ai = null;

		// 1. 一次性事件
		if (startdt > testms && whole == 0) {
			// nt is the time left before a one-off timed event starts. rdt 0 tells matchAlarm that
			// this is not a repeat, so any alarm targets startdt.
			long nt = startdt - testms;
			ai = matchAlarm(nt, 0);
		}
		// 整天事件
		else if ((testms - startdate) < OneDay && testms > startdate && whole == 1) {
			// A whole-day event alarms once testms falls strictly inside the first 24 hours after
			// startdate. The lead-time bits in notice are not used here.
			ai = AlarmInfo.createAlarm(startdate, this);
		}
		// 2. 重复性事件 repeat != 0
		else if (repeat != 0) {
			// 计算testms之后的下一次重复开始时间
			long rdt = findRepeatStartDateTime(testms, startdt, repeatDaysMS[repeat]);
			// 非整天事件
			if (whole == 0) {
				// [执行重复]重新定位到testms之前的开始时间
				rdt = findRepeatStartDate(testms, rdt, repeatDaysMS[repeat]);
				// [执行提醒]距开始时间少于一天
				if (testms - rdt < OneDay) {
					// rdt is now the latest occurrence at or before testms, so this fires during
					// the day after each repeat starts. Example: daily at 08:00 with testms at
					// 12:00 gives rdt today 08:00, and 4 h < 1 day. Monthly and yearly steps are
					// fixed 28 and 365 days.
					ai = AlarmInfo.createAlarm(rdt, this);
				}
			} else {
				// Whole-day repeats use the lead time to the next occurrence instead. repeat must
				// stay within 1..4 to index repeatDaysMS.
				long nt = rdt - testms;
				ai = matchAlarm(nt, rdt);
			}
		}

		return ai;
	}

	@Deprecated
	public AlarmInfo alarm_bak(long testms) {
		if (notice == 0 || type == 1 || done == 1) {
			return null;
		}

		long fakeStartMS = testms + AlarmTime[notice];
		if (fakeStartMS < startdate) {
			return null;
		}

		if (whole == 0) {
			if (testms < startdt && startdt < fakeStartMS) {
				return AlarmInfo.createAlarm(startdt, this);
			}
		} else if (testms - startdate < OneDay) {
			return AlarmInfo.createAlarm(startdate, this);
		}

		if (repeat == 0) {
			return null;
		}

		long rdt = findRepeatStartDateTime(testms, startdt, repeatDaysMS[repeat]);
		if (whole == 0) {
			rdt = findRepeatStartDate(testms, rdt, repeatDaysMS[repeat]);
			if (testms - rdt < OneDay) {
				return AlarmInfo.createAlarm(rdt, this);
			}
		} else if (testms <= rdt && rdt <= fakeStartMS) {
			return AlarmInfo.createAlarm(rdt, this);
		}
		return null;
	}

	/**
	 * Returns null when nt exceeds the largest lead (two days) or no selected lead applies. For a
	 * repeat (rdt > 0) already notified, it fires only if the lead slot now differs from the slot
	 * at notifyTime, so one slot does not alarm twice for the same occurrence.
	 */
	private AlarmInfo matchAlarm(long nt, long rdt) {
		AlarmInfo ai = null;
		if (nt <= AlarmTime[AlarmTime.length - 1]) {
			int ni = findAlarmIndex(nt);
			if (ni != -1) {
				// 整天事件重复的情况
				if (rdt > 0 && notifyTime > 0) {
					nt = rdt - notifyTime;
					int li = findAlarmIndex(nt);
					if (ni != li) {
						ai = AlarmInfo.createAlarm(rdt, this);
					}
				} else {
					// A repeat not yet notified alarms for its next occurrence, not its first start.
					ai = AlarmInfo.createAlarm(rdt > 0 ? rdt : startdt, this);
				}
			}
		}
		return ai;
	}

	/**
	 * Scans the notice bits from the longest lead to the shortest: bit 0 is 1 min, bit 1 is
	 * OneDay/96 = 15 min, bit 2 is OneDay/48 = 30 min. It gives the shortest selected lead that nt
	 * is still within. Example with notice 0b1010 (15 min and 1 h): nt 10 min gives 1, nt 20 min
	 * gives 3, nt 70 min gives -1.
	 */
	private int findAlarmIndex(long nt) {
		int ni = -1;
		int len = AlarmTime.length;
		for (int i = len - 1; i >= 0; i--) {
			if ((notice & (1 << i)) > 0) {
				if (nt >= AlarmTime[i])
					break;
				ni = i;
			}
		}
		return ni;
	}

	/**
	 * <pre>
	 * 获取重复性开始时间。重复开始时间定义 从第一次开始后到testms为止，下一次开始的时间
	 *
	 * @param testms 检测的时间
	 * @param start 第一次开始时间
	 * @param repeatDaysMS 重复间隔
	 * @return 重复间隔后的test的下一个时间
	 * </pre>
	 */
	private static long findRepeatStartDateTime(long testms, long start,
			long repeatDaysMS) {
		// Gives the first occurrence strictly after testms; an exact hit moves on to the next
		// period. Example: start day 0 08:00, daily, testms day 3 12:00 gives page 3 and rdt day 4
		// 08:00. repeatDaysMS must be non-zero.
		long dif = testms - start;
		long page = dif / repeatDaysMS;
		long rdt = start + (1 + page) * repeatDaysMS;
		if (rdt < testms) {
			rdt = findRepeatStartDateTime(testms, rdt, repeatDaysMS);
		}
		return rdt;
	}

	private static long findRepeatStartDate(long testms, long rdt,
			long repeatDaysMS) {
		// Steps back whole periods to the latest occurrence at or before testms.
		while (rdt > testms) {
			rdt -= repeatDaysMS;
		}
		return rdt;
	}

	private static Calendar matchUse = Calendar.getInstance(Locale.getDefault());

	/**
	 * <pre>
	 * 检测事件是否和日历中日期匹配。如果匹配，则返回true，否则返回false
	 * type=0 事件；type=1 節日；type=2 纪念日
	 * repeat=0 不重复；repeat=1 每天；repeat=2 每周；repeat=3 每月；repeat=4 每年
	 * </pre>
	 *
	 * @param testDate
	 *            检测的时间，会截断到当日零点；单位毫秒
	 */
	public boolean match(long testDate) {
		// Only the day counts: testDate is cut to local midnight before any comparison.
		matchUse.setTimeInMillis(testDate);
		LangUtil.truncDate(matchUse);
		long ms = matchUse.getTimeInMillis();

		boolean match;
		// No day before the first start matches, whatever the type. Types 1 and 2 ignore repeat
		// and match [startdate, enddate). An enddate within one day of Long.MAX_VALUE
		// (9223372036854775807 - 86,400,000 = 9223372036768375807) counts as endless.
		if (ms < startdate) {
			match = false;
		} else if (type == 0) {
			// enddate is exclusive.
			if (startdate <= ms && ms < enddate) {
				match = true;
			} else if (repeat == 0) {
				match = false;
			} else {
				switch (repeat) {
				case 1: // 1-每天
					// Always true here, since ms >= startdate was already checked.
					match = (ms >= startdate);
					break;
				case 2: // 2-每周
					// A span of a week or more covers every weekday.
					if((enddate - startdate) >= OneDay * 7){
						match = true;
					}else{
						// The tested day must be read before matchUse is moved to startdate and
						// enddate.
						int w = matchUse.get(Calendar.DAY_OF_WEEK);
						matchUse.setTimeInMillis(startdate);
						int sw = matchUse.get(Calendar.DAY_OF_WEEK);
						matchUse.setTimeInMillis(enddate);
						int ew = matchUse.get(Calendar.DAY_OF_WEEK);
						if (ew >= sw) {
							match = (sw <= w) && (w < ew);
						} else {
							// An end weekday before the start weekday wraps past Saturday
							// (DAY_OF_WEEK runs from 1 Sunday to 7 Saturday). Example: Friday to
							// Monday is w >= 6 or w < 2, which matches Friday, Saturday and
							// Sunday.
							match = (w >= sw) || (w < ew);
						}
					}
					break;
				case 3: // 3-每月
					if((enddate - startdate) >= OneDay * 31){
						match = true;
					}else{
						int d = matchUse.get(Calendar.DAY_OF_MONTH);
						matchUse.setTimeInMillis(startdate);
						int sy = matchUse.get(Calendar.YEAR);
						int sm = matchUse.get(Calendar.MONTH);
						int sd = matchUse.get(Calendar.DAY_OF_MONTH);
						matchUse.setTimeInMillis(enddate);
						int ey = matchUse.get(Calendar.YEAR);
						int em = matchUse.get(Calendar.MONTH);
						int ed = matchUse.get(Calendar.DAY_OF_MONTH);
						if (sy == ey && sm == em) {
							match = (sd <= d) && (d < ed);
						} else {
							// A span into the next month wraps: start on the 28th and end on the
							// 3rd matches d >= 28 or d < 3.
							match = (sd <= d) || (d < ed);
						}
					}
					break;
				case 4: // 4-每年
					if((enddate - startdate) >= OneDay * 366){
						match = true;
					}else{
						// Month and day are packed as month*100+day, so 5 March is 305, and
						// integer order follows date order within a year.
						int md = (matchUse.get(Calendar.MONTH) + 1) * 100;
						md += matchUse.get(Calendar.DAY_OF_MONTH);
						matchUse.setTimeInMillis(startdate);
						int sy = matchUse.get(Calendar.YEAR);
						int smd = (matchUse.get(Calendar.MONTH) + 1) * 100;
						smd += matchUse.get(Calendar.DAY_OF_MONTH);
						matchUse.setTimeInMillis(enddate);
						int ey = matchUse.get(Calendar.YEAR);
						int emd = (matchUse.get(Calendar.MONTH) + 1) * 100;
						emd += matchUse.get(Calendar.DAY_OF_MONTH);
						if (sy == ey) {
							match = (smd <= md) && (md < emd);
						} else {
							match = (smd <= md) || (md < emd);
						}
					}
					break;
				default:
					match = false;
				}
			}
		}
		else {
			// 结束时间接近最大值视为无结束
			match = (enddate >= 9223372036768375807L)?true:(startdate <= ms && ms < enddate);
		}
		return match;
	}

	/*
	 * 排序：非事件类型中已完成的排后, 重要的排前, 全天事件排在非全天事件前,
	 * 同类按开始时间先后排列
	 */
	@Override
	public int compareTo(EventInfo another) {
		// The keys in order are: done (counted only for a type other than 0, on either side),
		// important descending, whole-day first, then startdt ascending.
		int n = compareDone(another);
		if (n == 0) {
			n = compareImportant(another);
			if (n == 0) {
				n = compareWholeAndDt(another);
			}
		}
		return n;
	}

	private int compareDone(EventInfo another) {
		return (type != 0 ? done : 0) - (another.type != 0 ? another.done : 0);
	}

	private int compareImportant(EventInfo another) {
		if (important == another.important)
			return 0;
		return another.important - important;
	}

	private int compareWholeAndDt(EventInfo another) {
		if (whole == another.whole) {
			// signum keeps the sign of the long difference; casting the difference straight to int
			// could flip it.
			return (int) Math.signum(startdt - another.startdt);
		} else if (whole == 1) {
			// 全天事件排前
			return -1;
		} else {
			// 非全天事件排后
			return 1;
		}
	}

}
