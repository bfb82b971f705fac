/*
 * Wires the weather city search screen to the WeatherCity activity it extends. onCreate registers
 * this activity, sets the application field, runs the base onCreate and sets the weather_city
 * layout, whose setContentView override triggers onViewChanged. That method stores the list,
 * hot-city container, name field and clear button, and routes back, clear and list row taps to
 * their handlers. It also makes each text change in the name field call inputChange, then calls
 * afterViews.
 */
package com.draralio.calendar.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeatherCity_ extends WeatherCity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.weather_city);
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
        list = hasViews.internalFindViewById(R.id.weather_city_search_list);
        hotCityContainer = hasViews.internalFindViewById(R.id.weather_city_hot);
        name = hasViews.internalFindViewById(R.id.weather_city_name);
        clear = hasViews.internalFindViewById(R.id.weather_city_del);
        View back = hasViews.internalFindViewById(R.id.titlebar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unqualified calls in these listeners resolve to the enclosing activity,
                    // because the listener types have no methods of those names.
                    goBack();
                }
            });
        }
        if (clear != null) {
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delInput();
                }
            });
        }
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row's position is passed to onListItemClick; the row id is
                    // ignored.
                    onListItemClick(position);
                }
            });
        }
        if (name != null) {
            // Only onTextChanged acts, so each edit to the name field calls inputChange once, and
            // text set from code triggers it as well; the before and after callbacks do nothing.
            name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    inputChange();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // afterViews runs after the text watcher is added, so any text it puts into the name field
        // also reaches inputChange.
        afterViews();
    }
}
