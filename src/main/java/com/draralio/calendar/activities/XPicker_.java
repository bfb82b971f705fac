/*
 * Binds XPicker's views once its layout is set. onCreate installs this activity's own notifier
 * while super.onCreate runs, so the registration of this listener goes to it. setContentView then
 * inflates xpicker and fires onViewChanged, which fills the view fields, wires close and ok, then
 * calls afterViews.
 */
package com.draralio.calendar.activities;

import static com.draralio.calendar.activities.EventAdd_.click;

import android.os.Bundle;
import android.view.View;

import com.draralio.calendar.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XPicker_ extends XPicker implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        // Restores the outer notifier so registrations made after this point do not attach to this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.xpicker);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type of the field being assigned decides T.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = hasViews.internalFindViewById(R.id.xpicker_title);
        xpickerTitleBar = hasViews.internalFindViewById(R.id.xpicker_title_bar);
        picker1 = hasViews.internalFindViewById(R.id.xpicker_1);
        picker2 = hasViews.internalFindViewById(R.id.xpicker_2);
        picker3 = hasViews.internalFindViewById(R.id.xpicker_3);
        click(hasViews, v -> close(), R.id.xpicker_close);
        click(hasViews, v -> ok(), R.id.xpicker_ok);
        // Runs last, so afterViews can rely on every field above being assigned.
        afterViews();
    }
}
