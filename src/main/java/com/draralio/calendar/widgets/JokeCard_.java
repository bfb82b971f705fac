/*
 * Subclass of JokeCard that inflates the card's layout into itself, finds its child views and then
 * runs afterViews. Each constructor registers the instance as a listener on its own notifier.
 * onFinishInflate inflates once and fires that notifier, and onViewChanged fills the view fields
 * before calling afterViews. The static build methods create and inflate a card in code.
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

public final class JokeCard_ extends JokeCard implements HasViews, OnViewChangedListener {

    /**
     * Keeps onFinishInflate from inflating the layout twice when build has already called it and
     * the framework calls it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public JokeCard_(Context context) {
        super(context);
        init_();
    }

    public JokeCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public JokeCard_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate directly because a view built in code is not inflated from XML.
     * Without this call the fields would stay null and afterViews would never run.
     */
    public static JokeCard build(Context context) {
        JokeCard_ instance = new JokeCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.joke_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the static registration attaches to it, then
        // restores the previous one so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static JokeCard build(Context context, AttributeSet attrs) {
        JokeCard_ instance = new JokeCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static JokeCard build(Context context, AttributeSet attrs, int defStyle) {
        JokeCard_ instance = new JokeCard_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four fields must be set before afterViews, because afterViews and bindView use them
        // immediately.
        content = ((TextView) hasViews.internalFindViewById(R.id.joke_card_content));
        jokeContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.joke_container));
        more = ((TextView) hasViews.internalFindViewById(R.id.joke_card_more));
        next = ((TextView) hasViews.internalFindViewById(R.id.joke_card_next));
        afterViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
