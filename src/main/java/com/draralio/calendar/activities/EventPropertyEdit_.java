/*
 * Binds the event_property_edit layout to the fields and handlers of EventPropertyEdit. onCreate
 * makes this instance's notifier current, registers itself on it and sets application before the
 * base onCreate runs. setContentView then fires onViewChanged, which looks up the title bar, list,
 * input and the two menu views, wires back, delete, save and list-item taps, and calls afterViews
 * last so that it sees bound fields.
 */
package com.draralio.calendar.activities;

import static com.draralio.calendar.activities.EventAdd_.click;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventPropertyEdit_ extends EventPropertyEdit implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, which is kept so it can be put
        // back once the base onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the old notifier is restored; the override below still notifies this
        // instance's own notifier, where init_ registered the listener.
        setContentView(R.layout.event_property_edit);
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
        // The cast is unchecked, so a view of the wrong type throws ClassCastException where
        // onViewChanged assigns it, not here.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = hasViews.internalFindViewById(R.id.titlebar_title);
        titleBar = hasViews.internalFindViewById(R.id.titlebar_root);
        imgContainer = hasViews.internalFindViewById(R.id.titlebar_imgs);
        list = hasViews.internalFindViewById(R.id.event_property_edit_select);
        input = hasViews.internalFindViewById(R.id.event_property_edit_input);
        delMenu = hasViews.internalFindViewById(R.id.event_property_edit_menu_del);
        saveMenu = hasViews.internalFindViewById(R.id.event_property_edit_menu_save);
        click(hasViews, v -> goBack(), R.id.titlebar_back);
        click(hasViews, v -> delMenuClick(), R.id.event_property_edit_menu_del);
        click(hasViews, v -> saveMenuClick(), R.id.event_property_edit_menu_save);
        // This is the same view as list, looked up again as an AdapterView; a tap passes only the
        // row position to listItemSelected.
        AdapterView<?> select = hasViews.internalFindViewById(R.id.event_property_edit_select);
        if (select != null) {
            select.setOnItemClickListener((parent, view, position, id) -> listItemSelected(position));
        }
        afterViews();
    }
}
