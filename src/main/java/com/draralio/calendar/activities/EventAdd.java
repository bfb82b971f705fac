package com.draralio.calendar.activities;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.calendar.AndroidAnnotationsUI;
import com.draralio.calendar.R;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.calendar.EventMgr;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.db.EventInfo;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.utils.VarStore;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.event_add)
public class EventAdd extends WithTitleActivity implements AndroidAnnotationsUI {
	
	/**
	 * Intent extra keys read in afterViews. An AddEvent value of 1 is logged as an in-app add, and
	 * any other value as a widget add.
	 */
	public static final String Extra_AddEvent = "AddEvent";
	public static final String Extra_EventDate = "EventDate";
	public static final String Extra_EventId = "EventId";
	
	/**
	 * Request codes that route picker results in onActivityResult, so each must stay distinct.
	 */
	private static final int RequestCode_PickStartDate = 1;
	private static final int RequestCode_PickEndDate = 2;
	private static final int RequestCode_PickTodoDate = 3;
	
	/**
	 * Shared display formats, also used by EventDetail so both screens show dates and times the
	 * same way.
	 */
	public static SimpleDateFormat dateFmt = new SimpleDateFormat("M月d日", Locale.getDefault());
	public static SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());

	@ViewById(R.id.add_event_menu_save)
	TextView menu_save;
			
	@ViewById(R.id.add_event_menu_del)
	ImageView menu_del;
	
	@ViewById(R.id.add_event_name)
	EditText name;
	
	@ViewById(R.id.add_event_is_todo)
	CheckBox isTodo;
	
	@ViewById(R.id.add_event_schedule_date)
	View scheduleDate;
	
	@ViewById(R.id.add_event_todo_date)
	View todoDate;
	
	@ViewById(R.id.add_event_start_date)
	TextView startDate;
	
	@ViewById(R.id.add_event_end_date)
	TextView endDate;
	
	@ViewById(R.id.add_event_start_time)
	TextView startTime;
	
	@ViewById(R.id.add_event_end_time)
	TextView endTime;
	
	@ViewById(R.id.add_event_whole_day)
	TextView wholeDay;
	
	@ViewById(R.id.add_event_todo_value)
	TextView todoDateValue;
	
	/**
	 * Whole-day flag. It is set only through swithWholeDay, which keeps the styling in step, and
	 * menuSaveClick reads it to truncate start and end to day starts.
	 */
	private boolean isWholdDay = false;
	
	/**
	 * True when a positive event id arrived; it makes save update that row instead of inserting a
	 * new one.
	 */
	private boolean isEdit;
	private long eventid;
	private int eventadd;
	
	/**
	 * Layout text sizes captured before swithWholeDay resizes the date fields, so the normal sizes
	 * can be restored.
	 */
	private float dateSize;
	private float timeSize;
	
	private Date startDateTime;
	private Date endDateTime;
	private Date todoEndDate;
	
	@AfterViews
	public void afterViews() {
		setTitle("");
		// Read here before the edit branch may call swithWholeDay, so these are the untouched
		// layout sizes.
		dateSize = startDate.getTextSize();
		timeSize = startTime.getTextSize();
		
		Intent data = getIntent();
		eventid = data.getLongExtra(Extra_EventId, 0);
		eventadd = data.getIntExtra(Extra_AddEvent, 0);
		String date = data.getStringExtra(Extra_EventDate);
		
		// Loads the stored theme colour once if none is set yet, falling back to a resource
		// colour. This is skipped when AddEvent is 1.
		if (eventadd != 1 && CommonConfig.color == 0) {
			CommonConfig.color = VarStore.getInstance().getInt("ThemeColor", getResources().getColor(R.color.themecolor_14));
		}
		
		if (eventid > 0) {
			isEdit = true;
			EventInfo event = DB.getEventInfo(eventid);
			name.setText(event.title);
			isTodo.setChecked(event.type == 1);
			isTodo.setEnabled(false);
			
			if (event.type == 0) {
				Date d = new Date(event.startdt);
				startDate.setText(dateFmt.format(d));
				startTime.setText(timeFmt.format(d));
				
				Date d1 = new Date(event.enddt);
				endDate.setText(dateFmt.format(d1));
				endTime.setText(timeFmt.format(d1));
				
				swithWholeDay(event.whole == 1);
			} else {
				if (event.enddt >= 9223372036768375807L) {
					todoDateValue.setText(R.string.add_event_todo_date_not_setup);
				} else {
					todoEndDate = new Date(event.enddt);
					todoDateValue.setText(EventDetail.todoDateFmt.format(new Date(event.enddt)));
				}
			}
			
			menu_save.setEnabled(true);
			menu_del.setVisibility(View.VISIBLE);
			updateDateTime(new Date(event.startdt), new Date(event.enddt));
			
		} else {
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			if (date == null) {
				// A new event needs the date extra; without it the screen fails at once.
				throw new RuntimeException();
			}
			// Characters 4 to 6 hold the month, and one is subtracted for the zero-based month
			// index, so "12" becomes 11.
			ChineseCalendar cc = new ChineseCalendar(Integer.parseInt(date.substring(0, 4)), 
														Integer.parseInt(date.substring(4, 6)) - 1, 
														Integer.parseInt(date.substring(6, 8)));
			
			// If the picked day at now's local time of day is still ahead of now, jump to it.
			// Otherwise now is kept.
			long timeOfDay = cal.getTimeInMillis() - LangUtil.truncDate(cal.getTimeInMillis());
			if ((cc.getTimeInMillis() + timeOfDay) > cal.getTimeInMillis()) {
				cal.setTimeInMillis(cc.getTimeInMillis() + timeOfDay);
			}
			
			// Start is one hour after the chosen instant, and end one hour after start. At 14:20
			// on a future picked day this gives 15:20 to 16:20 on that day.
			cal.add(Calendar.MINUTE, 60);
			Date start = cal.getTime();
			cal.add(Calendar.MINUTE, 60);
			Date end = cal.getTime();
			updateDateTime(start, end);
			// The analytics tag records whether the add came from inside the app or from
			// elsewhere.
			if (eventadd == 1) {
				MobclickAgent.onEvent(this, "calendar_add_event");
			} else {
				MobclickAgent.onEvent(this, "calendar_widget_add_event");
			}
		}
		
		// The save button shows in both modes. Its enabled state is set in the edit branch, while
		// for a new event it follows editName.
		menu_save.setVisibility(View.VISIBLE);
	}

	/**
	 * Either mask view toggles the checkbox, and the checked-change handler clickIsTodo then swaps
	 * the visible sections.
	 */
	@Click({R.id.add_event_is_todo_mask_1, R.id.add_event_is_todo_mask_2})
	protected void checkTodo() {
		isTodo.toggle();
	}
	
	@Click(R.id.add_event_menu_del)
	protected void menuDelClick() {
		// Result 0 confirms: the event is deleted and the screen closes. Any other result leaves
		// both alone.
		Dialog.openDialog(this, R.string.dialog_delete_title, R.string.dialog_delete_event_schedule
				, R.string.dialog_delete_yes, R.string.dialog_delete_cancel
				, new Dialog.DialogResult() {
				
				@Override
				public void result(int id) {
					if (id == 0) {
						DB.deleteEvent(eventid);
						EventAdd.this.finish();
					}
				}
			});
	}
	
	@Click(R.id.add_event_menu_save)
	public void menuSaveClick() {
		boolean istodo = isTodo.isChecked();
		
		// An edit starts from the stored event, so the fields this screen does not show are kept.
		EventInfo ei = isEdit ? DB.getEventInfo(eventid) : new EventInfo();
		ei.title = name.getText().toString();
		ei.type = istodo ? 1 : 0;
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		
		if (istodo) {
			ei.startdt = cal.getTimeInMillis();
			ei.startdate = LangUtil.truncDate(ei.startdt);
			
			long end = Long.MAX_VALUE;
			if (todoEndDate != null) {
				end = todoEndDate.getTime();
			}
			ei.enddate = LangUtil.truncDate(end);
			ei.enddt = ei.enddate;
			if (end != Long.MAX_VALUE) {
				ei.enddate += EventInfo.OneDay;
			}
			
			MobclickAgent.onEvent(this, "calendar_save_event_todo");
		} else {
			// For a schedule, whole-day events have both ends truncated to day starts. enddate is
			// the day after the end day, so a range ending on day D still covers D.
			ei.whole = isWholdDay ? 1 : 0;
			cal.setTime(startDateTime);
			if (isWholdDay) LangUtil.truncDate(cal);
			ei.startdt = cal.getTimeInMillis();
			
			ei.startdate = LangUtil.truncDate(ei.startdt);
			cal.setTime(endDateTime);
			if (isWholdDay) LangUtil.truncDate(cal);
			ei.enddt = cal.getTimeInMillis();
			
			ei.enddate = LangUtil.truncDate(ei.enddt) + EventInfo.OneDay;
			
			MobclickAgent.onEvent(this, "calendar_save_event_schedule");
		}
		
		if (isEdit) { // update
			ei.id = eventid;
			DB.updateEventInfo(ei);
		} else {
			// New events get one default reminder. The stored index, 2 when unset, becomes a
			// single set bit: index 2 gives 4, which EventDetail shows as alarm item 2.
			int remain = VarStore.getInstance().getInt("ReaminIndex", 2);
			ei.notice = 1 << remain;
			DB.saveEventInfo(ei);
		}
		
		MobclickAgent.onEvent(this, "calendar_save_event");

		// finish runs first. scanEvent is queued with a delay, so this method returns without
		// waiting for the scan.
		finish();
		scanEvent();
	}
	
	@TextChange(R.id.add_event_name)
	protected void editName() {
		// Save is enabled only with a non-empty title. A title of only spaces still counts as
		// non-empty.
		menu_save.setEnabled(name.getText().toString().length() > 0);
	}
	
	@UiThread(delay = 3000)
	protected void scanEvent() {
		EventMgr.scanEventForNotify(this);
	}
	
	@Click(R.id.add_event_start_date)
	public void pickStart() {
		
		// Time selection is offered only when the event is not whole-day. The result comes back
		// under RequestCode_PickStartDate.
		Intent intent = XPicker.pickDate(this, startDateTime, !isWholdDay, false, getResources().getString(R.string.add_event_date_picker_title_start), null);
		startActivityForResult(intent, RequestCode_PickStartDate);
	}
	
	@Click(R.id.add_event_end_date)
	public void pickEnd() {
		Intent intent = XPicker.pickDate(this, endDateTime, !isWholdDay, false, getResources().getString(R.string.add_event_date_picker_title_end), null);
		startActivityForResult(intent, RequestCode_PickEndDate);
	}
	
	@Click(R.id.add_event_todo_date)
	public void pickTodoDate() {
		// Date-only picker with a boundless choice. The last argument is the text shown for that
		// choice, which returns no date.
		Intent intent = XPicker.pickDate(this, todoEndDate, false, true, getResources().getString(R.string.add_event_todo_date_pick_title), getResources().getString(R.string.xpicker_boundless_text));
		startActivityForResult(intent, RequestCode_PickTodoDate);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and empty start or end picks change nothing. An unknown request code throws.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCode_PickStartDate) {
				Date d = (Date) data.getSerializableExtra(XPicker.OutExtra_PickResult);
				if (d == null) return;
				updateDateTime(d, null);
			} else if (requestCode == RequestCode_PickEndDate) {
				Date d = (Date) data.getSerializableExtra(XPicker.OutExtra_PickResult);
				if (d == null) return;
				updateDateTime(null, d);
			} else if (requestCode == RequestCode_PickTodoDate) {
				// No date is XPicker's boundless choice: no due date.
				Date d = (Date) data.getSerializableExtra(XPicker.OutExtra_PickResult);
				this.todoEndDate = d;
				todoDateValue.setText(d == null ? getString(R.string.add_event_todo_date_not_setup) : dateFmt.format(d));
			} else {
				throw new RuntimeException();
			}
		}
	}
	
	/**
	 * A null argument keeps the current value. If the resulting start is after the end, the side
	 * not given is moved 30 minutes away from the given one: picking start 18:00 with end 17:00
	 * sets end to 18:30. When both are given, they are stored as passed.
	 */
	private void updateDateTime(Date start, Date end) {
		Date s = start == null ? this.startDateTime : start;
		Date e = end == null ? this.endDateTime : end;
		
		// 开始时间不能大于结束时间
		if (s.after(e)) {
			if (start == null) {
				start = new Date(end.getTime() - 30 * 60 * 1000);
			}
			if (end == null) {
				end = new Date(start.getTime() + 30 * 60 * 1000);
			}
		}
		if (start != null) {
			startDateTime = start;
			startDate.setText(dateFmt.format(startDateTime));
			startTime.setText(timeFmt.format(startDateTime));
		}
		if (end != null) {
			endDateTime = end;
			endDate.setText(dateFmt.format(endDateTime));
			endTime.setText(timeFmt.format(endDateTime));
		}
	}
	
	@Click(R.id.add_event_whole_day)
	public void clickWholeDay() {
		swithWholeDay(!isWholdDay);
	}
	
	/**
	 * Whole-day shows the dates in white at the time-field size and hides the times. Otherwise the
	 * dates get the dimmer colour and dateSize, and the times show again.
	 */
	public void swithWholeDay(boolean wholdday) {
		isWholdDay = wholdday;
		
		if (isWholdDay) {
			startDate.setTextColor(getResources().getColor(R.color.white));
			endDate.setTextColor(getResources().getColor(R.color.white));
			startDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
			endDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
			startTime.setVisibility(View.GONE);
			endTime.setVisibility(View.GONE);
			wholeDay.setBackgroundResource(R.drawable.round_bg_solid);
		} else {
			startDate.setTextColor(getResources().getColor(R.color.white_56));
			endDate.setTextColor(getResources().getColor(R.color.white_56));
			startDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
			endDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
			startTime.setVisibility(View.VISIBLE);
			endTime.setVisibility(View.VISIBLE);
			wholeDay.setBackgroundResource(R.drawable.round_bg);
		}
	}
	
	@CheckedChange(R.id.add_event_is_todo)
	public void clickIsTodo() {
		boolean chk = isTodo.isChecked();
		scheduleDate.setVisibility(chk ? View.GONE : View.VISIBLE);
		todoDate.setVisibility(chk ? View.VISIBLE : View.GONE);
		name.setHint(chk ? R.string.add_event_todo_hint : R.string.add_event_name_hint);
	}
	
	/**
	 * When Main reports it is not active, it is started before this screen closes, so closing does
	 * not leave the user without the main screen.
	 */
	@Override
	public void finish() {
		if (!Main.activeIsWorking) {
			startActivity(new Intent(this, Main_.class));
		}
		super.finish();
	}
}
