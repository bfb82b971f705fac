/*
 * Binds the news_detail layout to NewsDetail and runs its share-image download off the UI thread.
 * onCreate makes this instance's notifier current while it registers and sets application,
 * restores the previous notifier after the base onCreate, then sets the layout, which fires
 * onViewChanged. That method assigns the title bar, the web view and its container, routes back
 * taps to goBack and share taps to doShare, and calls afterViews once all fields are set.
 */
package com.draralio.calendar.activities;

import android.os.Bundle;
import android.view.View;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsDetail_ extends NewsDetail implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.news_detail);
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
        // webview and webview_container are read from separate ids, so each field stays null if
        // news_detail lacks its id.
        webview = hasViews.internalFindViewById(R.id.news_detail_view);
        webview_container = hasViews.internalFindViewById(R.id.news_webview_container);
        View back = hasViews.internalFindViewById(R.id.titlebar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsDetail_.this.goBack();
                }
            });
        }
        View share = hasViews.internalFindViewById(R.id.news_detail_share);
        if (share != null) {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsDetail_.this.doShare();
                }
            });
        }
        afterViews();
    }

    @Override
    protected void downloadShareBitmap(final String url) {
        // Returns at once, and the base downloadShareBitmap runs later on a worker thread, so a
        // caller must not expect the bitmap to be ready on return. The url parameter is final so
        // that the task can capture it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                NewsDetail_.super.downloadShareBitmap(url);
            }
        });
    }
}
