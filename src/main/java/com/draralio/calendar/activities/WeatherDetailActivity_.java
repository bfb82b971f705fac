/*
 * Wires the weather detail screen to the WeatherDetailActivity it extends and sends two of its
 * methods through executors. onCreate registers this activity, sets the application field, runs
 * the base onCreate and sets the weather_detail layout. The setContentView override triggers
 * onViewChanged, which stores the cards, city manager views and mask, attaches the back, city
 * manager, add, auto-locate and city row handlers, then calls afterViews. directShowCityMgr is
 * deferred on the UI thread, and fireLoadWeatherInfo runs on a background thread.
 */
package com.draralio.calendar.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeatherDetailActivity_ extends WeatherDetailActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.weather_detail);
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
        scrollRoot = hasViews.internalFindViewById(R.id.weather_detail_scroll_container);
        weatherCard = hasViews.internalFindViewById(R.id.weather_detail_weather_card);
        futureCard = hasViews.internalFindViewById(R.id.weather_detail_weather_future_card);
        cityMgrPanel = hasViews.internalFindViewById(R.id.weather_detail_city_mgr_panel);
        cityMgrImg = hasViews.internalFindViewById(R.id.weather_detail_city_mgr);
        cityList = hasViews.internalFindViewById(R.id.weather_detail_city_mgr_list);
        leftMask = hasViews.internalFindViewById(R.id.weather_detail_left_mask);
        View back = hasViews.internalFindViewById(R.id.titlebar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }
        // One listener instance is shared, so tapping either the city manager panel or its image
        // opens the city manager in the same way.
        View.OnClickListener showCityMgr = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCityMgr();
            }
        };
        if (cityMgrPanel != null) {
            cityMgrPanel.setOnClickListener(showCityMgr);
        }
        if (cityMgrImg != null) {
            cityMgrImg.setOnClickListener(showCityMgr);
        }
        View add = hasViews.internalFindViewById(R.id.weather_city_mgr_add);
        if (add != null) {
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addCity();
                }
            });
        }
        // The add and auto-locate buttons are click targets only and are not kept in fields.
        View loc = hasViews.internalFindViewById(R.id.weather_city_mgr_auto_loc);
        if (loc != null) {
            loc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    autoLoc();
                }
            });
        }
        if (cityList != null) {
            cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row's adapter position is passed to listItemClick.
                    listItemClick(position);
                }
            });
        }
        // afterViews runs only after every handler above is attached.
        afterViews();
    }

    @Override
    protected void directShowCityMgr() {
        // The base method runs 500 ms after the call, on the UI thread, rather than at once.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WeatherDetailActivity_.super.directShowCityMgr();
            }
        }, 500L);
    }

    @Override
    protected void fireLoadWeatherInfo() {
        // The call returns at once and the base load runs on a background executor thread, so it
        // must not change views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                // Any Throwable from the base load, errors included, is handed to the process-wide
                // default uncaught-exception handler along with the current background thread, so
                // it is reported like a crash on that thread.
                try {
                    WeatherDetailActivity_.super.fireLoadWeatherInfo();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
