/*
 * Binds the web page screen's views and click handlers into the OpenWebPage activity it extends,
 * using the AndroidAnnotations notifier. onCreate registers this activity on its own notifier,
 * runs the base onCreate, restores the previous notifier and then sets the web_page layout. The
 * setContentView override then fires onViewChanged, which looks up the views, attaches two click
 * listeners and finally calls afterViews.
 */
package com.draralio.calendar.activities;

import android.os.Bundle;
import android.view.View;

import com.draralio.calendar.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OpenWebPage_ extends OpenWebPage implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around super.onCreate, so listeners registered during
        // that call go to this instance's notifier; the previous one is restored before the layout
        // is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the base onCreate runs while every view field
        // is still unset.
        setContentView(R.layout.web_page);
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
        net_Address = hasViews.internalFindViewById(R.id.net_address);
        btn_goback = hasViews.internalFindViewById(R.id.webview_go_back);
        mprogressBar = hasViews.internalFindViewById(R.id.mProgress);
        net_start = hasViews.internalFindViewById(R.id.start);
        webview = hasViews.internalFindViewById(R.id.web_view);
        webViewHolder = hasViews.internalFindViewById(R.id.webview_holder);
        webViewTitle = hasViews.internalFindViewById(R.id.webpage_title_bar);
        if (btn_goback != null) {
            btn_goback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenWebPage_.this.goBake();
                }
            });
        }
        if (net_start != null) {
            net_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenWebPage_.this.enterInput();
                }
            });
        }
        afterViews();
    }
}
