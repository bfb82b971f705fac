/*
 * Binds the main layout to Main and moves its worker methods onto the right threads. onCreate
 * swaps in this instance's notifier around the base onCreate, then setContentView fires
 * onViewChanged. That method assigns every view field, builds the week header list, wires the
 * click handlers and finally calls Main.afterViews. The load methods that afterViews starts return
 * at once, because each one queues the base method on BackgroundExecutor. cardDataLoaded, which
 * the base loadCardData calls at its end, is posted back to the UI thread before it rebuilds the
 * cards.
 */
package com.draralio.calendar.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import java.util.ArrayList;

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
        // Putting the previous notifier back after the base onCreate keeps later registrations off
        // this activity's notifier; setContentView below still notifies this one.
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
        yearTitle = hasViews.internalFindViewById(R.id.main_calendar_title_year);
        calendarBar = hasViews.internalFindViewById(R.id.calendar_card_bar);
        yearBar = hasViews.internalFindViewById(R.id.year_card_bar);
        calendarView = hasViews.internalFindViewById(R.id.main_calendar_view);
        yearCard = hasViews.internalFindViewById(R.id.main_year_card);
        topLayer = hasViews.internalFindViewById(R.id.main_top_layer);
        cardsContainer = hasViews.internalFindViewById(R.id.main_cards_container);
        cardScroll = hasViews.internalFindViewById(R.id.main_scroll_card_layer);
        eventCard = hasViews.internalFindViewById(R.id.main_event_card);
        cardsHolder = hasViews.internalFindViewById(R.id.main_cards_holder);
        weatherCard = hasViews.internalFindViewById(R.id.main_weather_card);
        // A fresh list is made each time the views change, and header ids missing from the layout
        // are skipped, so the order follows headerIds. With FirstDayOfWeek set to 2,
        // fillWeekHeader puts names[(0+2-1)%7] = names[1] at index 0 and names[0] at index 6.
        weekHeader = new ArrayList<TextView>();
        int[] headerIds = { R.id.calendar_heaer_0, R.id.calendar_heaer_1, R.id.calendar_heaer_2, R.id.calendar_heaer_3,
                R.id.calendar_heaer_4, R.id.calendar_heaer_5, R.id.calendar_heaer_6 };
        for (int id : headerIds) {
            TextView view = hasViews.internalFindViewById(id);
            if (view != null) {
                weekHeader.add(view);
            }
        }
        View news = hasViews.internalFindViewById(R.id.main_subscriber_card);
        if (news != null) {
            news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Main_.this.openNews();
                }
            });
        }
        View almanac = hasViews.internalFindViewById(R.id.main_calendar_almanac);
        if (almanac != null) {
            almanac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Main_.this.openAlmanac();
                }
            });
        }
        // weatherCard is the field assigned above, so it needs no second lookup; a tap opens the
        // weather detail.
        if (weatherCard != null) {
            weatherCard.setOnClickListener(view -> Main_.this.openWeather());
        }
        // The month and year screens each carry an add button and a settings button, and both ids
        // of a pair call the same method.
        for (int id : new int[] { R.id.main_menu_add_cal, R.id.main_menu_add_cal_year }) {
            View addEvent = hasViews.internalFindViewById(id);
            if (addEvent != null) {
                addEvent.setOnClickListener(view -> Main_.this.addEvent());
            }
        }
        for (int id : new int[] { R.id.main_menu_setup, R.id.main_menu_setup_year }) {
            View setup = hasViews.internalFindViewById(id);
            if (setup != null) {
                setup.setOnClickListener(view -> Main_.this.openSettings());
            }
        }
        View today = hasViews.internalFindViewById(R.id.main_go_today);
        if (today != null) {
            today.setOnClickListener(view -> Main_.this.goToday());
        }
        View thisYear = hasViews.internalFindViewById(R.id.main_go_today_year);
        if (thisYear != null) {
            thisYear.setOnClickListener(view -> Main_.this.goThisYear());
        }
        // Runs after every field and handler is set; it starts the three background loads, so this
        // call returns before they finish.
        afterViews();
    }

    @Override
    void loadNews() {
        // Queues the base loadNews on a worker thread with no delay, which keeps its network
        // fetches off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                Main_.super.loadNews();
            }
        });
    }

    @Override
    void loadCalendarData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                Main_.super.loadCalendarData();
            }
        });
    }

    @Override
    void loadCardData() {
        // The base method fetches three replies in turn and ends by calling cardDataLoaded, which
        // reaches the override below from this worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                Main_.super.loadCardData();
            }
        });
    }

    @Override
    void cardDataLoaded() {
        // Posts the base cardDataLoaded to the UI thread, because it removes and adds views in the
        // cards holder.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Main_.super.cardDataLoaded();
            }
        }, 0L);
    }
}
