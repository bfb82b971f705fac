/*
 * Binds the card subscription layout to CardSubscription. onCreate swaps in this activity's
 * notifier, registers with it and sets application before the base onCreate, then restores the old
 * notifier and sets the layout, which triggers onViewChanged. That callback fills the title bar
 * and the two holders, wires the back button and ends with afterViews, which draws the rows.
 */
package com.draralio.calendar.activities;

import android.os.Bundle;
import android.view.View;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardSubscription_ extends CardSubscription implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registering while this activity's notifier is current is what routes the later view
        // change here.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = (MyApp) getApplication();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the base onCreate; the holders stay null until this call returns through
        // onViewChanged.
        setContentView(R.layout.card_subscription);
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
        subscribedHolder = hasViews.internalFindViewById(R.id.subscriber_card_holder);
        notSubscribed = hasViews.internalFindViewById(R.id.not_subscriber);
        notSubscribedHolder = hasViews.internalFindViewById(R.id.not_subscriber_card_holder);
        View back = hasViews.internalFindViewById(R.id.titlebar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardSubscription_.this.goBack();
                }
            });
        }
        // afterViews uses subscribedHolder, notSubscribed and notSubscribedHolder, so it must
        // follow their binding.
        afterViews();
    }
}
