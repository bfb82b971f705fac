/*
 * Binds the change-background layout to ChangeBackgroundActivity and routes its clicks. The base
 * onCreate runs while this activity's notifier is current and the layout is set afterwards.
 * setContentView's notification then calls onViewChanged, which sets the title-bar fields,
 * attaches the back, preset and user-defined handlers and calls afterViews to set the title.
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

public final class ChangeBackgroundActivity_ extends ChangeBackgroundActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping first means init_ registers with this activity's notifier; the previous one is
        // restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.change_background);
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
        // Unchecked cast to whatever type the caller assigns; a mismatch throws ClassCastException
        // at that assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = hasViews.internalFindViewById(R.id.titlebar_title);
        titleBar = hasViews.internalFindViewById(R.id.titlebar_root);
        imgContainer = hasViews.internalFindViewById(R.id.titlebar_imgs);
        View back = hasViews.internalFindViewById(R.id.titlebar_back);
        // Each handler is attached only if the layout has the view; a missing id leaves that
        // action unreachable but raises no error.
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChangeBackgroundActivity_.this.goBack();
                }
            });
        }
        View preset = hasViews.internalFindViewById(R.id.changebg_item_choose_bgpic);
        if (preset != null) {
            preset.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChangeBackgroundActivity_.this.choosePresetClick();
                }
            });
        }
        View userDefined = hasViews.internalFindViewById(R.id.changebg_item_user_defined);
        if (userDefined != null) {
            userDefined.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChangeBackgroundActivity_.this.userDefinedClick();
                }
            });
        }
        // afterViews runs once per setContentView, after the views it may use are bound.
        afterViews();
    }
}
