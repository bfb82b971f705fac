/*
 * Connects the settings selection layout to the SettingsSelectionActivity it extends. onCreate
 * registers this activity on its own notifier, sets the application field, runs the base onCreate
 * and then sets the settings_selection layout, whose setContentView override triggers
 * onViewChanged. That method stores the list and cancel views, gives both the cancel button and
 * the background the same cancel action, then calls afterViews.
 */
package com.draralio.calendar.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsSelectionActivity_ extends SettingsSelectionActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.settings_selection);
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
        list = hasViews.internalFindViewById(R.id.selection_list);
        cancel = hasViews.internalFindViewById(R.id.selection_cancel);
        // Looping over both ids makes a tap on the cancel button or on the surrounding background
        // do the same thing; an id absent from the layout is skipped by the null check.
        for (int id : new int[] {R.id.selection_cancel, R.id.selection_bg}) {
            View view = hasViews.internalFindViewById(id);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingsSelectionActivity_.this.cancel();
                    }
                });
            }
        }
        afterViews();
    }
}
