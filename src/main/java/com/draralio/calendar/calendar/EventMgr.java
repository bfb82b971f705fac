/*
 * Turns stored events into reminder notifications, marks which days of a given range hold events,
 * and classifies dates as rest or work days from vacation data. scanEventForNotify takes every
 * event from DB, asks each for an alarm, posts a notification and writes the notify time back.
 * collectionEventDays moves repeating events forward toward the range, then walks each occurrence.
 * The helpers nextRepeatPoint, findScrollEventWindow and collectionSet all move one shared static
 * Calendar, so a caller must read its time before the next helper call resets it. dayType loads
 * vacation data on first use and caches it in a map keyed by year*10000+month*100+day.
 */
package com.draralio.calendar.calendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.draralio.calendar.R;
import com.draralio.calendar.activities.EventDetail;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.db.EventInfo;
import com.draralio.calendar.net.CalendarResponse;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EventMgr {
    private static Logger logger = Logger.getLogger(EventMgr.class);

    /**
     * Events notified less than 20 hours ago are skipped. The rest get an AlarmInfo from
     * EventInfo.alarm(now), and a null result means no reminder for that event. Each reminder is
     * posted, then its event's notifyTime is set to now and saved, which also marks DB's event
     * cache for reload.
     */
    static public void scanEventForNotify(Context c) {
        List<EventInfo> list = DB.getAllEventInfo();
        if (list == null || list.size() == 0)
            return;
        List<AlarmInfo> alarmList = new ArrayList<AlarmInfo>(5);
        long now = System.currentTimeMillis();
        for (EventInfo ei : list) {
            // 一次通知之后，至少20小时间隔才再次触发。降低处理一个事件的日期计算次数。
            if (now - ei.notifyTime < 20*EventInfo.OneHour)
                continue;
            AlarmInfo ai = ei.alarm(now);
            if (ai != null)
                alarmList.add(ai);
        }

        // today0 is this Calendar's time after LangUtil.truncDate; days is counted from it.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        LangUtil.truncDate(cal);
        long today0 = cal.getTimeInMillis();
        for (AlarmInfo ai : alarmList) {
            String msg;
            if (ai.whole) {
                msg = ai.title + " 今天";
            }
            else {
                // Integer division truncates toward zero: 30 hours after today0 gives 1 (明天), 50
                // hours gives 2 and falls to the month/day format, and a time less than a day
                // before today0 also gives 0.
                int days = (int)((ai.time - today0)/EventInfo.OneDay);
                Date date = new Date(ai.time);
                if (days == 0) {
                    msg = c.getString(R.string.notification_msg_fmt, ai.title, "今天", notifyTimeFmt.format(date));
                }
                else if (days == 1) {
                    msg = c.getString(R.string.notification_msg_fmt, ai.title, "明天", notifyTimeFmt.format(date));
                }
                else {
                    msg = c.getString(R.string.notification_msg_fmt, ai.title,
                            notifyDateFmt.format(date), notifyTimeFmt.format(date));
                }
            }
            sendNotification(c, msg, ai.id);
            
            // ai.event is the same object held in DB's cache, so this changes the cached copy at
            // once; the update then makes the next read reload from the table.
            ai.event.notifyTime = now;
            DB.updateEventInfo(ai.event);
        }
    }

    /**
     * Both formatters are static and shared by every call; the date pattern gives month and day
     * only, the time pattern gives 24-hour hours and minutes.
     */
    private static final SimpleDateFormat notifyDateFmt = new SimpleDateFormat("M月d日", Locale.getDefault());
    private static final SimpleDateFormat notifyTimeFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * The notification id is the event id cast to int, so a newer reminder for the same event
     * replaces the earlier one instead of stacking.
     */
    private static void sendNotification(Context context, String msg, long eventid) {
        Intent it = new Intent();
        it.setClassName(context, AndroidAnnotationsUtil.buildRealClassName(EventDetail.class));
        it.putExtra("EventId", eventid);
        // One request code per event, so each reminder keeps its own EventId.
        PendingIntent sender = PendingIntent.getActivity(context, (int) eventid, it, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder bu = new NotificationCompat.Builder(context);
        bu.setContentTitle(context.getString(R.string.notification_title));
        bu.setContentText(msg);
        bu.setContentIntent(sender);
        // Auto-cancel removes the notification once it is tapped; DEFAULT_ALL asks for the default
        // sound, vibration and lights.
        bu.setAutoCancel(true);
        bu.setDefaults(Notification.DEFAULT_ALL);
        bu.setSmallIcon(R.drawable.small_icon);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify((int)eventid, bu.build());
    }

    // 统计cc指定的日期以及之后dayLength天内有哪些天有事件
    private static Calendar collectionUse = Calendar.getInstance(Locale.getDefault());

    /**
     * eventSet is cleared first, so it ends empty when there are no events; otherwise it receives
     * the day-of-month numbers of days inside [cc, cc + dayLength days) that events of type 0
     * cover.
     */
    static public void collectionEventDays(ChineseCalendar cc, int dayLength, Set<Integer> eventSet) {
        eventSet.clear();
        List<EventInfo> list = DB.getAllEventInfo();
        if (list == null || list.size() == 0)
            return;
        long rangeStartDate = cc.getTimeInMillis();
        // OneDay is a long, which keeps dayLength * ms-per-day from overflowing int.
        long rangeEndDate = rangeStartDate + dayLength*EventInfo.OneDay;
        for (EventInfo ei : list) {
            // Only events whose type is 0 are counted.
            if (ei.type != 0)
                continue;
            // 不重复事件的开始或结束在整个范围内，才有至少一个日期需要统计。
            // 重复的事件列入统计，现在也不知道是否真的和当前区间的日期有交集。
            if (ei.repeat==0 && (ei.startdate > rangeEndDate || ei.enddate < rangeStartDate)) {
                continue;
            }
            long fakeEventStartDate = ei.startdate;
            long fakeEventEndDate = ei.enddate;
            // 事件结束在当前区间起始点之前的重复事件，直接跳到靠近当前区间的一轮，少考虑很多的周期
            if (ei.repeat>0 && fakeEventEndDate <= rangeStartDate) {
                long offsetms = rangeStartDate - fakeEventEndDate;
                int offsetPage;
                collectionUse.setTimeInMillis(fakeEventEndDate);
                switch (ei.repeat) {
                    case 1: // 每天
                        offsetPage = (int) (offsetms / EventInfo.OneDay) + 1;
                        collectionUse.add(Calendar.DAY_OF_YEAR, offsetPage);
                        break;

                    case 2: // 每周
                        offsetPage = (int) (offsetms / (7*EventInfo.OneDay)) + 1;
                        collectionUse.add(Calendar.DAY_OF_YEAR, 7*offsetPage);
                        break;

                    // The gap is divided by the shortest month (28 days) or year (365 days).
                    // findScrollEventWindow adds the resulting pages to collectionUse, which was
                    // just set to the old end.
                    case 3: // 每月 // 移动到最大 28 天以上，最少1个月
                        offsetPage = findScrollEventWindow(offsetms, rangeStartDate, 28, Calendar.MONTH, 0);
                        break;

                    case 4: // 每年, 移动到最大365天以上，最少1年
                        offsetPage = findScrollEventWindow(offsetms, rangeStartDate, 365, Calendar.YEAR, 0);
                        break;

                    default:
                        // Only repeat values above 4 reach here, since this block runs only for
                        // repeat > 0.
                        throw new RuntimeException();
                }
                // findScrollEventWindow returns 0 when its recursion gives up; the event is then
                // left out.
                if (offsetPage == 0) // 不会重复了，失败，跳过当前事件。
                    continue;
                else { // 最新的一轮
                    // collectionUse still holds the end advanced by the switch; it must be read
                    // here, before nextRepeatPoint resets the shared Calendar to the start.
                    fakeEventEndDate = collectionUse.getTimeInMillis();
                    fakeEventStartDate = nextRepeatPoint(fakeEventStartDate, ei.repeat, offsetPage);
                }
            }

            do {
                // The four clamps give the overlap of this occurrence and the range. Example:
                // range 0 to 10 days and occurrence 3 to 5 days give 3 and 5. With no overlap,
                // testEndDay ends at or before testStartDay, so collectionSet adds nothing.
                long testStartDay = Math.min(rangeStartDate, fakeEventEndDate); // 最小取两个的较小值，结果一定在两者范围重叠区间
                testStartDay = Math.max(testStartDay, fakeEventStartDate); // 如果出现无重叠区间的情况。那就取较大值，这样公式返回情况一样，循环不进
                long testEndDay = Math.max(rangeEndDate, fakeEventStartDate); // 最大取两个较大值，结果一定在两者范围重叠区间
                testEndDay = Math.min(testEndDay, fakeEventEndDate); // 如果出现无重叠区间的情况，那就用较小值
                collectionSet(testStartDay, testEndDay, eventSet);

                // Both ends step one period. For a non-repeating event (repeat 0), nextRepeatPoint
                // returns the time unchanged and the while test ends the loop after one pass.
                fakeEventStartDate = nextRepeatPoint(fakeEventStartDate, ei.repeat, 1);
                fakeEventEndDate = nextRepeatPoint(fakeEventEndDate, ei.repeat, 1);
            }
            while (ei.repeat > 0 && fakeEventStartDate < rangeEndDate); // 当超出当前显示区间，内部不会再有统计。所以不用再次调用collectSet函数。
        }
    }

    /**
     * Steps one calendar day at a time from start while before end, with end excluded. Only
     * DAY_OF_MONTH goes into the set, so the same day number in two months gives one entry.
     * Example: start 23:00 and end 01:00 the next day adds only the first day, because the next
     * step lands at 23:00, past end.
     */
    private static void collectionSet(long start, long end, Set<Integer> set) {
        collectionUse.setTimeInMillis(start);
        while (collectionUse.getTimeInMillis() < end) {
            set.add(collectionUse.get(Calendar.DAY_OF_MONTH));
            collectionUse.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    // 传入当前点，偏移几次重复，求重复发生的时间点
    private static long nextRepeatPoint(long ms, int repeatType, int offsetPage) {
        // Uses collectionUse like the other helpers; repeat types outside 1 to 4 return ms
        // unchanged.
        collectionUse.setTimeInMillis(ms);
        switch (repeatType) {
            case 1: // 每天
                collectionUse.add(Calendar.DAY_OF_YEAR, offsetPage);
                break;

            case 2: // 每周
                collectionUse.add(Calendar.DAY_OF_YEAR, 7*offsetPage);
                break;

            case 3: // 每月
                collectionUse.add(Calendar.MONTH, offsetPage);
                break;

            case 4: // 每年
                collectionUse.add(Calendar.YEAR, offsetPage);
                break;
        }
        return collectionUse.getTimeInMillis();
    }

    // 获取当前以往所有周期之后，最新开始事件距离当前区间开始日期还有1个周期的查找窗口
    private static int findScrollEventWindow(long offsetms, long rangeStart, int minRepeatDayCount, int repeatType, int deep) {
        // Example: offsetms of 60 days with a 28-day minimum gives 60/28+1 = 3 pages, so three
        // months are added to collectionUse, which the caller set to the event end. If the new end
        // is still not past rangeStart, the remaining gap is stepped the same way again.
        int offsetPage = (int) (offsetms / (minRepeatDayCount * EventInfo.OneDay)) + 1;
        collectionUse.add(repeatType, offsetPage);
        long newEnd = collectionUse.getTimeInMillis();
        // 经过这次周期，还没超过目标。需要再次进行一次偏移计算
        // 超过目标，也没超过很多，那么就是当前结果
        if (newEnd <= rangeStart) {
            // A call whose deep exceeds 10 gives up and returns 0, which the caller reads as
            // skipping the event.
            if (deep > 10) {
                logger.info("递归深度达到10");
                offsetPage = 0;
            }
            else {
                offsetPage = findScrollEventWindow(rangeStart - newEnd, rangeStart, minRepeatDayCount,
                        repeatType, deep + 1);
            }
        }
        return offsetPage;
    }

    private static Map<Integer, Integer> dayTypeMap;
    private static CalendarResponse.Vacation[] vacationAry;

    /**
     * Keys are year*10000 plus the parsed date string, so a rest_date or work_date string meets
     * dayType's keys only if it holds month*100+day, e.g. 305 for month 3, day 5. A day listed in
     * both arrays of one entry ends as 2, because work dates are put last. A non-numeric year or
     * date string makes Integer.parseInt throw.
     */
    static private void initDayTypeMap() {
        dayTypeMap = new HashMap<Integer, Integer>();
        if (vacationAry == null || vacationAry.length == 0)
            return;
        for (CalendarResponse.Vacation v : vacationAry) {
            if (v.year == null || v.year.length() == 0)
                continue;
            int y = Integer.parseInt(v.year) * 10000;
            CalendarResponse.Vacation_Data[] data = v.vacation_list;
            for (CalendarResponse.Vacation_Data d : data) {
                String[] sa = d.rest_date;
                if (sa != null) {
                    for (String s : sa) {
                        dayTypeMap.put((Integer.parseInt(s) + y), 1); // 休息日
                    }
                }
                sa = d.work_date;
                if (sa != null) {
                    for (String s : sa) {
                        dayTypeMap.put(Integer.parseInt(s) + y, 2); // 上班日
                    }
                }
            }
        }
    }

    /**
     * Returns 1, 2, or 0 when the day has no entry. While DataMgr has no vacation data the result
     * is 0, and the fetch is tried again on the next call; once built, the map is never rebuilt.
     */
    static public int dayType(ChineseCalendar cc) {
        int result = 0;
        if (vacationAry == null) {
            vacationAry = DataMgr.instance.getVacation();
        }
        if (vacationAry == null) {
            return result;
        }
        if (dayTypeMap == null) {
            initDayTypeMap();
        }
        // Calendar.MONTH is zero-based, hence the +1: MONTH 2 and DATE 5 give 305 plus year*10000.
        int ymd = cc.get(Calendar.YEAR) * 10000 + (cc.get(Calendar.MONTH) + 1) * 100 + cc.get(Calendar.DATE);
        Integer i = dayTypeMap.get(ymd);
        if (i != null)
            result = i;
        return result;
    }
}
