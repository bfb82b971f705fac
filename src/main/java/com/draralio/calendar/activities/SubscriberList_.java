/*
 * Wires the subscriber list screen to the SubscriberList activity it extends and moves three of
 * its methods onto other threads. onCreate registers this activity, sets the application field,
 * runs the base onCreate and sets the subscriber_list layout, which triggers onViewChanged to
 * store views, bind the back button and list item clicks, and call afterViews.
 * bindImageViewWithUrl runs its base body on a background thread, bindImageView runs on the UI
 * thread, and deleteListItemDelay runs three seconds later on the UI thread.
 */
package com.draralio.calendar.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;
import com.draralio.calendar.net.CalendarResponse.Category;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubscriberList_ extends SubscriberList implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.subscriber_list);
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
        emptyView = hasViews.internalFindViewById(R.id.subscriber_list_empty_prompt);
        list = hasViews.internalFindViewById(R.id.subscriber_list);
        View back = hasViews.internalFindViewById(R.id.titlebar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubscriberList_.this.goBack();
                }
            });
        }
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter position is passed unchanged, so openNews receives the row index
                    // of the tapped item.
                    SubscriberList_.this.openNews(position);
                }
            });
        }
        afterViews();
    }

    @Override
    public void bindImageViewWithUrl(final ImageView iv, final String url) {
        // Returns at once; the base method runs later on a background executor thread, so it must
        // not change views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                SubscriberList_.super.bindImageViewWithUrl(iv, url);
            }
        });
    }

    @Override
    protected void bindImageView(final ImageView iv, final Bitmap bmp) {
        // Posting with zero delay means a call from a background thread still updates the
        // ImageView on the UI thread, which Android requires for view changes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SubscriberList_.super.bindImageView(iv, bmp);
            }
        }, 0L);
    }

    @Override
    protected void deleteListItemDelay(final Category cat) {
        // The base deletion runs 3000 ms after the call, on the UI thread, and receives the same
        // Category object that was passed in.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SubscriberList_.super.deleteListItemDelay(cat);
            }
        }, 3000L);
    }
}
