package com.draralio.calendar.activities;

import android.os.Bundle;
import android.view.View;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Main_ extends Main implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers on this instance's notifier and injects @App before the base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.main);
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
        calendarTitle = hasViews.internalFindViewById(R.id.main_calendar_title);
        cardsHolder = hasViews.internalFindViewById(R.id.main_cards_holder);
        afterViews();
    }

    @Override
    void loadCardData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                Main_.super.loadCardData();
            }
        });
    }

    @Override
    void cardDataLoaded() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Main_.super.cardDataLoaded();
            }
        }, 0L);
    }
}
