/*
 * Connects the almanac detail layout to AlmanacDetail. The notifier swap in onCreate lets
 * setContentView trigger onViewChanged, which fills the date, lunar, should/avoid and list fields,
 * attaches the back, share and fortune-telling clicks, then runs afterViews. screenShot is
 * overridden so that every call to it, from any caller, reaches the base version 50 ms later on
 * the main thread.
 */
package com.draralio.calendar.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlmanacDetail_ extends AlmanacDetail implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ registers this activity with its own notifier and sets application before the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Calling the overridden setContentView is what fires onViewChanged.
        setContentView(R.layout.almanac_detail);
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
        // Unchecked cast as T; the caller's declared type decides, and a mismatch fails at the
        // assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = hasViews.internalFindViewById(R.id.titlebar_title);
        titleBar = hasViews.internalFindViewById(R.id.titlebar_root);
        // The explicit casts match the field types; a layout view of another class throws
        // ClassCastException here and stops the binding.
        imgContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.titlebar_imgs));
        date = ((TextView) hasViews.internalFindViewById(R.id.almanac_detail_date));
        luner = ((TextView) hasViews.internalFindViewById(R.id.almanac_detail_luner));
        lunerYMD = ((TextView) hasViews.internalFindViewById(R.id.almanac_detail_luner_ymd));
        shouldValue = ((TextView) hasViews.internalFindViewById(R.id.almanac_detail_should_value));
        avoidValue = ((TextView) hasViews.internalFindViewById(R.id.almanac_detail_avoid_value));
        jsczcts = ((TextView) hasViews.internalFindViewById(R.id.almanac_detail_j_s_c_zc_ts));
        timeArea = hasViews.internalFindViewById(R.id.almanac_detail_time_area);
        timeList = ((ViewGroup) hasViews.internalFindViewById(R.id.almanac_detail_time));
        caiList = ((ViewGroup) hasViews.internalFindViewById(R.id.almanac_detail_cai));
        xiList = ((ViewGroup) hasViews.internalFindViewById(R.id.almanac_detail_xi));
        jiList = ((ViewGroup) hasViews.internalFindViewById(R.id.almanac_detail_ji));
        shareContent = hasViews.internalFindViewById(R.id.almanac_content);
        View back = hasViews.internalFindViewById(R.id.titlebar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlmanacDetail_.this.goBack();
                }
            });
        }
        View share = hasViews.internalFindViewById(R.id.almanac_detail_menu_share);
        if (share != null) {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlmanacDetail_.this.menuShareClick();
                }
            });
        }
        // One listener serves all eight fortune-telling entries; it passes the tapped view so
        // fortunetellingClick can tell them apart.
        View.OnClickListener fortunetelling = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlmanacDetail_.this.fortunetellingClick(view);
            }
        };
        for (int id : new int[] { R.id.almanac_jingpi, R.id.almanac_yinyuan, R.id.almanac_taohua, R.id.almanac_shengua,
                R.id.almanac_zhougong, R.id.almanac_jiankang, R.id.almanac_quwei, R.id.almanac_qiangua }) {
            // An id missing from this layout is skipped rather than failing the binding.
            View view = hasViews.internalFindViewById(id);
            if (view != null) {
                view.setOnClickListener(fortunetelling);
            }
        }
        // afterViews runs last, when every field above has been set.
        afterViews();
    }

    @Override
    protected void screenShot() {
        // The base screenShot runs on the main thread 50 ms after the call, not at once; the call
        // itself returns immediately.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlmanacDetail_.super.screenShot();
            }
        }, 50L);
    }
}
