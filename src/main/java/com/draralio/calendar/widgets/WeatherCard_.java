/*
 * Extends WeatherCard to wire up its views and threads. Each constructor registers this card with
 * its own OnViewChangedNotifier. The first onFinishInflate inflates weather_card and fires that
 * notifier, which assigns every view field and then calls afterViews. loadWeatherData is moved
 * onto BackgroundExecutor. Both fillData overloads run the superclass code on the main thread, so
 * the background load can call them directly.
 */
package com.draralio.calendar.widgets;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.calendar.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeatherCard_ extends WeatherCard implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout and binding views a second time if onFinishInflate runs
     * again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WeatherCard_(Context context) {
        super(context);
        init_();
    }

    public WeatherCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public WeatherCard_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is inflated into this card itself, so the lookups below search its
            // children.
            inflate(getContext(), R.layout.weather_card, this);
            // The notifier calls onViewChanged, which binds the fields before
            // super.onFinishInflate runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only while registering, so the registration lands on this
        // card's notifier. The previous one is then restored for whatever else is being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup casts without checking, so a view of another type under these ids throws
        // ClassCastException here.
        img = ((ImageView) hasViews.internalFindViewById(R.id.weather_card_img));
        desc = ((TextView) hasViews.internalFindViewById(R.id.weather_card_desc));
        tempRange = ((TextView) hasViews.internalFindViewById(R.id.weather_card_temp_range));
        temp = ((TextView) hasViews.internalFindViewById(R.id.weather_card_temp));
        city = ((TextView) hasViews.internalFindViewById(R.id.weather_card_city));
        airQuality = ((TextView) hasViews.internalFindViewById(R.id.weather_card_air_quality_value));
        wind = ((TextView) hasViews.internalFindViewById(R.id.weather_card_wind_value));
        airimg = ((ImageView) hasViews.internalFindViewById(R.id.air_quality_img));
        dataLayer = hasViews.internalFindViewById(R.id.weather_card_data);
        emptyDataLayer = hasViews.internalFindViewById(R.id.weather_card_empty_data);
        img1 = ((ImageView) hasViews.internalFindViewById(R.id.weather_card_img_future1));
        future1 = ((TextView) hasViews.internalFindViewById(R.id.weather_card_future1));
        tempRange1 = ((TextView) hasViews.internalFindViewById(R.id.weather_card_future_temp_range1));
        img2 = ((ImageView) hasViews.internalFindViewById(R.id.weather_card_img_future2));
        future2 = ((TextView) hasViews.internalFindViewById(R.id.weather_card_future2));
        tempRange2 = ((TextView) hasViews.internalFindViewById(R.id.weather_card_future_temp_range2));
        img3 = ((ImageView) hasViews.internalFindViewById(R.id.weather_card_img_future3));
        future3 = ((TextView) hasViews.internalFindViewById(R.id.weather_card_future3));
        tempRange3 = ((TextView) hasViews.internalFindViewById(R.id.weather_card_future_temp_range3));
        // afterViews runs only after every field above has been assigned, so it may read any of
        // them.
        afterViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast lets callers take the view as whatever subtype they assign it to.
        return (T) findViewById(id);
    }

    @Override
    protected void loadWeatherData() {
        // The superclass load runs on a background thread. The task has an empty id and serial and
        // no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    WeatherCard_.super.loadWeatherData();
                } catch (final Throwable e) {
                    // Any error is passed to the default uncaught-exception handler rather than
                    // lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fillData() {
        // On the main thread the superclass runs at once. From any other thread it is posted to
        // the UI thread with no delay.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            WeatherCard_.super.fillData();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WeatherCard_.super.fillData();
            }
        }, 0L);
    }

    @Override
    protected void fillData(final boolean load) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            WeatherCard_.super.fillData(load);
            return;
        }
        // The load flag is final so the posted Runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WeatherCard_.super.fillData(load);
            }
        }, 0L);
    }
}
