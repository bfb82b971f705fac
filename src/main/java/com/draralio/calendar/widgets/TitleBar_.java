/*
 * Subclass of TitleBar that performs the view binding TitleBar declares through its annotations.
 * Each constructor registers the instance with a private notifier. The first onFinishInflate
 * inflates R.layout.titlebar into the bar and fires the notifier, whose onViewChanged fills
 * imgContainer and title, sends titlebar_back clicks to goBack and finally calls afterViews. The
 * build methods construct an instance in code and call onFinishInflate themselves, so the returned
 * bar is already populated.
 */
package com.draralio.calendar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TitleBar_
    extends TitleBar
    implements HasViews, OnViewChangedListener
{


    /**
     * Keeps the layout from being inflated and bound twice when onFinishInflate is called more
     * than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TitleBar_(Context context) {
        super(context);
        init_();
    }

    public TitleBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TitleBar_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static TitleBar build(Context context) {
        TitleBar_ instance = new TitleBar_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // When the bar comes from XML, children declared there are already attached, so the
            // layout is appended after them, and afterViews then moves those earlier children into
            // imgContainer.
            inflate(getContext(), R.layout.titlebar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration reaches this instance's notifier because it is made the current one for
        // just this call, and then the previous notifier is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TitleBar build(Context context, AttributeSet attrs) {
        TitleBar_ instance = new TitleBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TitleBar build(Context context, AttributeSet attrs, int defStyle) {
        TitleBar_ instance = new TitleBar_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.titlebar_imgs));
        title = ((TextView) hasViews.internalFindViewById(R.id.titlebar_title));
        {
            // Without a titlebar_back view no click handling is set up, so goBack is never reached
            // from a click.
            View view = ((View) hasViews.internalFindViewById(R.id.titlebar_back));
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TitleBar_.this.goBack();
                    }
                });
            }
        }
        afterViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
