/*
 * Attaches the settings screen's views and seven click actions to the Settings activity it
 * extends. onCreate registers this activity as a view-change listener, sets the application field,
 * runs the base onCreate and then sets the settings layout. The setContentView override notifies
 * the listener, and onViewChanged stores the title bar and value views, binds every listed item to
 * one shared dispatch, then calls afterViews.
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

public final class Settings_ extends Settings implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.settings);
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
        remainValue = hasViews.internalFindViewById(R.id.settings_item_remind_value);
        firstInWeekValue = hasViews.internalFindViewById(R.id.settings_item_first_in_week_value);
        myOrderNewFlag = hasViews.internalFindViewById(R.id.settings_item_my_order_new);
        version = hasViews.internalFindViewById(R.id.settings_version_value);
        // These are the seven tappable ids; each gets its own listener, which remembers the id it
        // was built for.
        int[] ids = {R.id.titlebar_back, R.id.settings_item_bg_change, R.id.settings_item_my_order,
                R.id.settings_item_remind, R.id.settings_item_first_in_week, R.id.settings_item_feedback,
                R.id.settings_item_about};
        for (final int id : ids) {
            View view = hasViews.internalFindViewById(id);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each branch tests the captured id, not the clicked view; for example,
                        // the listener built for settings_item_remind calls remainClick. Only
                        // settings_item_about reaches the final else, because every other id in
                        // the array has its own branch, so an id added to the array without a
                        // branch here would send its taps to aboutClick.
                        if (id == R.id.titlebar_back) Settings_.this.goBack();
                        else if (id == R.id.settings_item_bg_change) Settings_.this.bgChangeClick();
                        else if (id == R.id.settings_item_my_order) Settings_.this.myOrderClick();
                        else if (id == R.id.settings_item_remind) Settings_.this.remainClick();
                        else if (id == R.id.settings_item_first_in_week) Settings_.this.firstInWeekClick();
                        else if (id == R.id.settings_item_feedback) Settings_.this.feedbackClick();
                        else Settings_.this.aboutClick();
                    }
                });
            }
        }
        // afterViews follows the loop, so all seven handlers exist when it runs.
        afterViews();
    }
}
