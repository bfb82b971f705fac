package com.draralio.calendar.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.db.EventInfo;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EActivity(R.layout.event_detail)
public class EventDetail extends WithTitleActivity{

	
	public static SimpleDateFormat todoDateFmt = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
	
	public static final String Extra_EventId = "EventId";
	/**
	 * Request codes that route EventPropertyEdit results in onActivityResult.
	 */
	private static final int RequestCode_Alarm = 1;
	private static final int RequestCode_Repeat = 2;
	private static final int RequestCode_Location = 3;
	private static final int RequestCode_Note = 4;
	
	@ViewById(R.id.event_detail_name)
	TextView name;
	
	@ViewById(R.id.event_detail_finish)
	CheckBox finished;
	
	@ViewById(R.id.event_detail_todo_importent)
	TextView todoImportent;
	
	@ViewById(R.id.event_detail_todo_note_value)
	TextView todoNoteValue;
	
	@ViewById(R.id.event_detail_todo_date)
	View todoDate;
	
	@ViewById(R.id.event_detail_todo_value)
	TextView todoDateValue;
	
	@ViewById(R.id.event_detail_todo_note_line)
	View todoNoteLine;
	
	@ViewById(R.id.event_detail_schedule_date)
	View scheduleDate;
	
	@ViewById(R.id.event_detail_todo_addition)
	View todoAdditions;
	
	@ViewById(R.id.event_detail_schedule_addition)
	View scheduleAdditions;
	
	@ViewById(R.id.event_detail_start_date)
	TextView startDate;
	
	@ViewById(R.id.event_detail_start_time)
	TextView startTime;
	
	@ViewById(R.id.event_detail_end_date)
	TextView endDate;
	
	@ViewById(R.id.event_detail_end_time)
	TextView endTime;
	
	/**
	 * These three lists are parallel, in the order alarm, repeat, location and note, and
	 * setScheduleProperty indexes 0 to 3 rely on that order.
	 */
	@ViewsById({R.id.event_detail_schedule_remain, R.id.event_detail_schedule_repeat, R.id.event_detail_schedule_location,  R.id.event_detail_schedule_note})
	List<View> schedulePropertyImg;
	
	@ViewsById({R.id.event_detail_schedule_remain_line, R.id.event_detail_schedule_repeat_line, R.id.event_detail_schedule_location_line, R.id.event_detail_schedule_note_line})
	List<View> schedulePropertyLine;
	
	@ViewsById({R.id.event_detail_schedule_remain_value, R.id.event_detail_schedule_repeat_value, R.id.event_detail_schedule_location_value, R.id.event_detail_schedule_note_value})
	List<TextView> schedulePropertyLineValue;
	
	private long eventid;
	
	/**
	 * Event loaded by refresh. The handlers change this object and save it as a whole.
	 */
	private EventInfo event;
	
	@AfterViews
	protected void afterViews() {
		setTitle("");
		// Only the id is read here; loading waits for onResume.
		eventid = getIntent().getLongExtra(Extra_EventId, 0);
	}
	
	private void refresh() {
		// An event that no longer exists, for example one deleted in EventAdd, closes the screen.
		event = DB.getEventInfo(eventid);
		if (event == null) {
			finish();
			return;
		}
		
		name.setText(event.title);
		finished.setChecked(event.done == 1);
		// Any type other than 1 is shown as a schedule.
		if (event.type != 1) {
			scheduleAdditions.setVisibility(View.VISIBLE);
			scheduleDate.setVisibility(View.VISIBLE);
			Date d = new Date(event.startdt);
			startDate.setText(EventAdd.dateFmt.format(d));
			startTime.setText(EventAdd.timeFmt.format(d));
			
			Date d1 = new Date(event.enddt);
			endDate.setText(EventAdd.dateFmt.format(d1));
			endTime.setText(EventAdd.timeFmt.format(d1));
			
			// Whole-day hides the times and shows the dates at the time text size.
			if (event.whole == 1) {
				startTime.setVisibility(View.GONE);
				endTime.setVisibility(View.GONE);
				
				startDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.add_event_time_text_size));
				endDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.add_event_time_text_size));
			} else {
				startTime.setVisibility(View.VISIBLE);
				endTime.setVisibility(View.VISIBLE);
				
				startDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.add_event_date_text_size));
				endDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.add_event_date_text_size));
				startTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.add_event_time_text_size));
				endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.add_event_time_text_size));
			}
			
			// alarm
			int alarm = event.notice;
			String[] items = getResources().getStringArray(R.array.event_alarm_items);
			setScheduleProperty(0, alarm > 0, bitAryToString(items, alarm));
			
			// repeat
			int repeat = event.repeat;
			items = getResources().getStringArray(R.array.event_repeat_items);
			// repeat is used directly as an index into the repeat items, and 0 counts as not set.
			setScheduleProperty(1, repeat > 0, items[repeat]);
			
			// location
			String str = event.address;
			setScheduleProperty(2, str != null && str.length() > 0, str);
			
			// notes
			str = event.notes;
			setScheduleProperty(3, str != null && str.length() > 0, str);
			
			// 父控件tag隐藏
			boolean hidden = true;
			// Each property shows either its icon when unset or its value line when set. With all
			// four set, every icon is gone and the icon row's parent is hidden.
			for (View imgV : schedulePropertyImg) {
				if (imgV.getVisibility() == View.VISIBLE) {
					hidden = false;
					break;
				}
			}
			((View)schedulePropertyImg.get(0).getParent()).setVisibility(hidden ? View.GONE : View.VISIBLE);
			
			hidden = true;
			for (View lineV : schedulePropertyLine) {
				if (lineV.getVisibility() == View.VISIBLE) {
					hidden = false;
					break;
				}
			}
			((View)schedulePropertyLine.get(0).getParent()).setVisibility(hidden ? View.GONE : View.VISIBLE);
		} else {
			todoAdditions.setVisibility(View.VISIBLE);
			todoDate.setVisibility(View.VISIBLE);
			
			// Uses the same no-due-date bound as EventAdd.
			if (event.enddt >= 9223372036768375807L) {
				todoDateValue.setText(R.string.add_event_todo_date_not_setup);
			} else {
				todoDateValue.setText(todoDateFmt.format(new Date(event.enddt)));
			}
			
			Drawable star = getResources().getDrawable(event.important == 1 ? R.drawable.star_pressed : R.drawable.star_normal);
			todoImportent.setCompoundDrawablesWithIntrinsicBounds(null, star, null, null);

			boolean showTodoNoteLine = event.notes != null && event.notes.length() > 0;
			todoNoteLine.setVisibility(showTodoNoteLine ? View.VISIBLE : View.GONE);
			todoNoteValue.setText(event.notes);
		}
	}
	
	/**
	 * Joins the labels whose bit is set, each followed by a space: bitSel 5 with labels a, b and c
	 * gives "a c ". Bits beyond the array length are ignored, and no set bit gives the no-alarm
	 * text.
	 */
	private String bitAryToString(String[] ary, int bitSel) {
		int n = ary.length;
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < n; i++) {
			int sel = bitSel & 1 << i;
			if (sel > 0) {
				buf.append(ary[i]).append(" ");
			}
		}
		return buf.length() == 0 ? getString(R.string.event_property_not_alarm) : buf.toString();
	}
	
	/**
	 * A set value hides the property's icon and shows its value line; an unset one does the
	 * reverse.
	 */
	private void setScheduleProperty(int index, boolean showValue, String value) {
		schedulePropertyImg.get(index).setVisibility(showValue ? View.GONE : View.VISIBLE);
		schedulePropertyLine.get(index).setVisibility(showValue ? View.VISIBLE : View.GONE);
		schedulePropertyLineValue.get(index).setText(value);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}
	
	@Click(R.id.event_detail_menu_del)
	protected void deleteCurrentEvent() {
		Dialog.openDialog(this, R.string.dialog_delete_title, R.string.dialog_delete_event_schedule
				, R.string.dialog_delete_yes, R.string.dialog_delete_cancel
				, new Dialog.DialogResult() {
				
				@Override
				public void result(int id) {
					if (id == 0) {
						DB.deleteEvent(eventid);
					}
				}
			});
	}
	
	@CheckedChange(R.id.event_detail_finish)
	protected void checkFinish() {
		// refresh changing the checkbox also lands here and writes the value it just loaded back
		// to DB.
		event.done = finished.isChecked() ? 1 : 0;
		DB.updateEventInfo(event);
	}
	
	@Click(R.id.event_detail_name)
	protected void editEvent() {
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(EventAdd.class));
		it.putExtra(EventAdd.Extra_EventId, eventid);
		startActivity(it);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A result with Action -1 is rejected. So is Action 0 with neither a selection index
			// nor input text.
			int index = data.getIntExtra("SelectResult", -1);
			String str = data.getStringExtra("InputResult");
			int act = data.getIntExtra("Action", -1);
			if (act == -1 || act == 0 && index == -1 && str == null) {
				throw new RuntimeException();
			}
			switch (requestCode) {
				case RequestCode_Alarm:
					// SelectResult is stored in notice unchanged, and refresh later decodes it bit
					// by bit.
					event.notice = index;
					DB.updateEventInfo(event);
					break;
					
				case RequestCode_Repeat:
					event.repeat = index;
					DB.updateEventInfo(event);
					break;
					
				case RequestCode_Location:
					// Action 0 stores the entered text. Any other action clears it to an empty
					// string, which refresh shows as unset.
					if (act == 0) {
						event.address = str;
					} else {
						event.address = "";
					}
					DB.updateEventInfo(event);
					break;
				
				case RequestCode_Note:
					if (act == 0) {
						event.notes = str;
					} else {
						event.notes = "";
					}
					DB.updateEventInfo(event);
					break;
					
				default: throw new RuntimeException();
			}
		}
	}
	
	@Click({R.id.event_detail_schedule_remain, R.id.event_detail_schedule_remain_line})
	protected void clickScheduleAlarm(View view) {
		String[] items = getResources().getStringArray(R.array.event_alarm_items);
		// The current notice is passed in so the editor opens with the existing selection.
		Intent it = EventPropertyEdit.crateSelectIntent(this
				, R.string.event_property_edit_title_alarm, items, event.notice, true);
		startActivityForResult(it, RequestCode_Alarm);
	}
	
	@Click({R.id.event_detail_schedule_repeat, R.id.event_detail_schedule_repeat_line})
	protected void clickScheduleRepeat(View view) {
		String[] items = getResources().getStringArray(R.array.event_repeat_items);
		Intent it = EventPropertyEdit.crateSelectIntent(this
				, R.string.event_property_edit_title_repeat, items, event.repeat, false);
		startActivityForResult(it, RequestCode_Repeat);
	}
	
	@Click({R.id.event_detail_schedule_location, R.id.event_detail_schedule_location_line})
	protected void clickScheduleLocation(View view) {
		Intent it = EventPropertyEdit.createInputIntent(this
				, R.string.event_property_edit_title_location
				, 0, event.address
				, R.string.event_property_edit_hint_location);
		startActivityForResult(it, RequestCode_Location);
	}
	
	@Click({R.id.event_detail_schedule_note, R.id.event_detail_todo_note_line, R.id.event_detail_schedule_note_line, R.id.event_detail_todo_note_value})
	protected void clickScheduleNote(View view) {
		Intent it = EventPropertyEdit.createInputIntent(this
				, R.string.event_property_edit_title_note
				, 1, event.notes
				, R.string.event_property_edit_hint_note);
		startActivityForResult(it, RequestCode_Note);
	}

	@Click(R.id.event_detail_todo_importent)
	protected void clickTodoImportent() {
		// Flips importance between 0 and 1, saves it, then refresh repaints the star.
		event.important ^= 1;
		DB.updateEventInfo(event);
		refresh();
	}
	
	@Override
	public void goBack() {
		// Back closes this screen, opening the main screen only when none is running.
		if (!Main.activeIsWorking) {
			Intent it = new Intent();
			it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(Main.class));
			startActivity(it);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// The system back key takes the same path as the title bar's back action.
		goBack();
	}
}
