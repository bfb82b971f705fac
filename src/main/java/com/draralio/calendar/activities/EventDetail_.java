/*
 * Binds the event detail layout to EventDetail. The base onCreate runs under this activity's own
 * notifier, then setContentView triggers onViewChanged. That callback fills the name, finish,
 * to-do and schedule fields and gathers the four schedule properties (reminder, repeat, location,
 * note) into three parallel lists of icons, rows and values. It then attaches click handlers
 * through EventAdd_.click, listens for the finish switch, and ends with afterViews.
 */
package com.draralio.calendar.activities;

import static com.draralio.calendar.activities.EventAdd_.click;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventDetail_ extends EventDetail implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ registers with the notifier just swapped in and sets application before the base
        // onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.event_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = (MyApp) getApplication();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type; the views helper relies on it to fill typed lists.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = hasViews.internalFindViewById(R.id.titlebar_title);
        titleBar = hasViews.internalFindViewById(R.id.titlebar_root);
        imgContainer = hasViews.internalFindViewById(R.id.titlebar_imgs);
        name = hasViews.internalFindViewById(R.id.event_detail_name);
        finished = hasViews.internalFindViewById(R.id.event_detail_finish);
        todoImportent = hasViews.internalFindViewById(R.id.event_detail_todo_importent);
        todoNoteValue = hasViews.internalFindViewById(R.id.event_detail_todo_note_value);
        todoDate = hasViews.internalFindViewById(R.id.event_detail_todo_date);
        todoDateValue = hasViews.internalFindViewById(R.id.event_detail_todo_value);
        todoNoteLine = hasViews.internalFindViewById(R.id.event_detail_todo_note_line);
        scheduleDate = hasViews.internalFindViewById(R.id.event_detail_schedule_date);
        todoAdditions = hasViews.internalFindViewById(R.id.event_detail_todo_addition);
        scheduleAdditions = hasViews.internalFindViewById(R.id.event_detail_schedule_addition);
        startDate = hasViews.internalFindViewById(R.id.event_detail_start_date);
        startTime = hasViews.internalFindViewById(R.id.event_detail_start_time);
        endDate = hasViews.internalFindViewById(R.id.event_detail_end_date);
        endTime = hasViews.internalFindViewById(R.id.event_detail_end_time);
        // Each list is built in the order remain, repeat, location, note, so index i names the
        // same property in all three when every id is present.
        schedulePropertyImg = views(hasViews, R.id.event_detail_schedule_remain, R.id.event_detail_schedule_repeat, R.id.event_detail_schedule_location, R.id.event_detail_schedule_note);
        schedulePropertyLine = views(hasViews, R.id.event_detail_schedule_remain_line, R.id.event_detail_schedule_repeat_line, R.id.event_detail_schedule_location_line, R.id.event_detail_schedule_note_line);
        schedulePropertyLineValue = views(hasViews, R.id.event_detail_schedule_remain_value, R.id.event_detail_schedule_repeat_value, R.id.event_detail_schedule_location_value, R.id.event_detail_schedule_note_value);
        click(hasViews, v -> goBack(), R.id.titlebar_back);
        click(hasViews, v -> deleteCurrentEvent(), R.id.event_detail_menu_del);
        click(hasViews, v -> editEvent(), R.id.event_detail_name);
        click(hasViews, v -> clickTodoImportent(), R.id.event_detail_todo_importent);
        // The icon and its row share one handler, which receives the tapped view.
        click(hasViews, v -> clickScheduleAlarm(v), R.id.event_detail_schedule_remain, R.id.event_detail_schedule_remain_line);
        click(hasViews, v -> clickScheduleRepeat(v), R.id.event_detail_schedule_repeat, R.id.event_detail_schedule_repeat_line);
        click(hasViews, v -> clickScheduleLocation(v), R.id.event_detail_schedule_location, R.id.event_detail_schedule_location_line);
        // Four ids lead to the note handler: the schedule icon and row, and the to-do note row and
        // value.
        click(hasViews, v -> clickScheduleNote(v), R.id.event_detail_schedule_note, R.id.event_detail_todo_note_line, R.id.event_detail_schedule_note_line, R.id.event_detail_todo_note_value);
        CompoundButton finishView = hasViews.internalFindViewById(R.id.event_detail_finish);
        if (finishView != null) {
            // checkFinish runs on each change of checked state, including ones made in code.
            finishView.setOnCheckedChangeListener((buttonView, isChecked) -> checkFinish());
        }
        // afterViews sees the three lists already built.
        afterViews();
    }

    /** The views of these ids that the layout has, in the given order. */
    private static <T extends View> List<T> views(HasViews hasViews, int... ids) {
        // A missing id is skipped, so later views move down one place; for example, without the
        // repeat icon, index 1 holds the location icon.
        List<T> list = new ArrayList<T>();
        for (int id : ids) {
            T view = hasViews.internalFindViewById(id);
            if (view != null) {
                list.add(view);
            }
        }
        // Never null; empty if no id is found.
        return list;
    }
}
