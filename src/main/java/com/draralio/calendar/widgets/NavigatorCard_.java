/*
 * Makes NavigatorCard usable by inflating R.layout.navigator_card into it and binding its two
 * containers. Each constructor subscribes this card to its own OnViewChangedNotifier.
 * onFinishInflate inflates the layout once and fires the notifier, and onViewChanged then looks up
 * webLinkContainer and navigatorContainer before calling afterViews. The build factories call
 * onFinishInflate directly, since a view made in code gets no inflater callback.
 */
package com.draralio.calendar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.draralio.calendar.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigatorCard_
    extends NavigatorCard
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against adding the layout's children twice if onFinishInflate is called more than
     * once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NavigatorCard_(Context context) {
        super(context);
        init_();
    }

    public NavigatorCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NavigatorCard_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static NavigatorCard build(Context context) {
        NavigatorCard_ instance = new NavigatorCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.navigator_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this card's notifier in so the listener registers on it, then restores the
        // previous notifier so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static NavigatorCard build(Context context, AttributeSet attrs) {
        NavigatorCard_ instance = new NavigatorCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NavigatorCard build(Context context, AttributeSet attrs, int defStyle) {
        NavigatorCard_ instance = new NavigatorCard_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Both containers must be set before afterViews, because initWebLinks adds rows to
     * webLinkContainer and shows navigatorContainer.
     */
    public void onViewChanged(HasViews hasViews) {
        webLinkContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.weblink_container));
        navigatorContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.navigator_container));
        afterViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
