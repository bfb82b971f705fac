/*
 * Binds the news_list layout to NewsList and splits its work between threads. onCreate swaps in
 * this instance's notifier while it registers, restores the old one after the base onCreate, and
 * sets the layout so that onViewChanged runs. That method binds the title bar and the list, routes
 * back taps to goBack and row taps to viewNews with the row position, then calls afterViews. Image
 * fetches and news loads are queued on BackgroundExecutor, while bindImageView and refreshList are
 * posted to the UI thread, so either may be called from any thread.
 */
package com.draralio.calendar.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;
import com.draralio.calendar.widgets.MyImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsList_ extends NewsList implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.news_list);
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
        list = hasViews.internalFindViewById(R.id.news_list);
        View back = hasViews.internalFindViewById(R.id.titlebar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsList_.this.goBack();
                }
            });
        }
        // The check is needed because a layout without news_list leaves list null; viewNews gets
        // only the row position, not the row id.
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NewsList_.this.viewNews(position);
                }
            });
        }
        afterViews();
    }

    @Override
    public void bindImageViewWithUrl(final MyImageView iv, final String url) {
        // Returns at once, and the base method runs later on a worker, so the image is not yet
        // bound when this call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                NewsList_.super.bindImageViewWithUrl(iv, url);
            }
        });
    }

    @Override
    protected void bindImageView(final MyImageView iv, final Bitmap bmp) {
        // Posts the base method to the UI thread with zero delay, since views may be changed only
        // there; iv and bmp are captured as final parameters.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NewsList_.super.bindImageView(iv, bmp);
            }
        }, 0L);
    }

    @Override
    protected void loadNewsdata(final int catid) {
        // Runs the base loadNewsdata for the captured catid on a worker thread and returns before
        // it finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                NewsList_.super.loadNewsdata(catid);
            }
        });
    }

    @Override
    protected void refreshList() {
        // refreshList touches the list, so it is posted to the UI thread whichever thread asked
        // for it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NewsList_.super.refreshList();
            }
        }, 0L);
    }
}
