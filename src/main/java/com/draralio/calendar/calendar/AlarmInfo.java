/*
 * Snapshot of one event reminder: createAlarm copies the event's id and title, sets whole only
 * when event.whole is 1, and keeps the event itself.
 */
package com.draralio.calendar.calendar;

import com.draralio.calendar.db.EventInfo;

// 需要在通知栏显示
public class AlarmInfo {
	public long id;// 事件id
	public long time;// 开始提醒时间
    public String title;
    public boolean whole;// 是否全天
    public EventInfo event;
    
    public static AlarmInfo createAlarm(long time, EventInfo event) {
    	AlarmInfo ai = new AlarmInfo();
    	ai.time = time; 
    	ai.id = event.id;
    	ai.title = event.title;
    	ai.whole = (event.whole == 1);
    	ai.event = event;
    	return ai;
    }
}
