/*
 * Binds the event add/edit layout to EventAdd and wires its inputs. onCreate registers with this
 * activity's own notifier during the base onCreate, then setContentView triggers onViewChanged.
 * That callback fills the title-bar and form fields, attaches click handlers through the shared
 * click helper, listens for name edits and the to-do switch, and ends with afterViews. scanEvent
 * is overridden so every call reaches the base version three seconds later on the main thread.
 */
package com.draralio.calendar.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventAdd_ extends EventAdd implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the base onCreate returns, so the fields are null while it runs.
        setContentView(R.layout.event_add);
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
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = hasViews.internalFindViewById(R.id.titlebar_title);
        titleBar = hasViews.internalFindViewById(R.id.titlebar_root);
        imgContainer = hasViews.internalFindViewById(R.id.titlebar_imgs);
        menu_save = hasViews.internalFindViewById(R.id.add_event_menu_save);
        menu_del = hasViews.internalFindViewById(R.id.add_event_menu_del);
        name = hasViews.internalFindViewById(R.id.add_event_name);
        // The to-do control is bound as a field here and gets a checked-change listener below.
        isTodo = hasViews.internalFindViewById(R.id.add_event_is_todo);
        scheduleDate = hasViews.internalFindViewById(R.id.add_event_schedule_date);
        todoDate = hasViews.internalFindViewById(R.id.add_event_todo_date);
        startDate = hasViews.internalFindViewById(R.id.add_event_start_date);
        endDate = hasViews.internalFindViewById(R.id.add_event_end_date);
        startTime = hasViews.internalFindViewById(R.id.add_event_start_time);
        endTime = hasViews.internalFindViewById(R.id.add_event_end_time);
        wholeDay = hasViews.internalFindViewById(R.id.add_event_whole_day);
        todoDateValue = hasViews.internalFindViewById(R.id.add_event_todo_value);
        click(hasViews, v -> goBack(), R.id.titlebar_back);
        // Both mask ids run checkTodo, so a tap on either area counts the same.
        click(hasViews, v -> checkTodo(), R.id.add_event_is_todo_mask_1, R.id.add_event_is_todo_mask_2);
        click(hasViews, v -> menuDelClick(), R.id.add_event_menu_del);
        click(hasViews, v -> menuSaveClick(), R.id.add_event_menu_save);
        click(hasViews, v -> pickStart(), R.id.add_event_start_date);
        click(hasViews, v -> pickEnd(), R.id.add_event_end_date);
        click(hasViews, v -> pickTodoDate(), R.id.add_event_todo_date);
        click(hasViews, v -> clickWholeDay(), R.id.add_event_whole_day);
        // Same view as name; editName runs on every text change, whether a keystroke or a paste.
        TextView nameView = hasViews.internalFindViewById(R.id.add_event_name);
        if (nameView != null) {
            nameView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    editName();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        CompoundButton todoView = hasViews.internalFindViewById(R.id.add_event_is_todo);
        if (todoView != null) {
            // Fires on every change of checked state, whether from a tap or from code calling
            // setChecked.
            todoView.setOnCheckedChangeListener((buttonView, isChecked) -> clickIsTodo());
        }
        // afterViews comes last, after every field and listener is in place.
        afterViews();
    }

    /** Sets the click listener on each view of these ids that the layout has. */
    static void click(HasViews hasViews, View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View view = hasViews.internalFindViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    @Override
    protected void scanEvent() {
        // The base scanEvent runs on the main thread after 3000 ms; the override returns at once.
        UiThreadExecutor.runTask("", () -> EventAdd_.super.scanEvent(), 3000L);
    }
}
