/*
 * Extends TaoBaoCard with the view wiring it relies on. Each constructor registers the instance as
 * a view-change listener on its own notifier, and the first onFinishInflate inflates
 * R.layout.taobao into the card and fires that notifier. The resulting onViewChanged call looks up
 * taobao_card, stores it in the inherited taobao field, routes its clicks to onToTaoBaoPressed and
 * then runs afterViews. The static build methods serve code that creates the card directly, where
 * no layout inflater would call onFinishInflate.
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

public final class TaoBaoCard_
        extends com.draralio.calendar.widgets.TaoBaoCard
        implements HasViews, OnViewChangedListener {


    /**
     * Set before inflating, so any later onFinishInflate call skips inflating and binding again
     * but still reaches the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TaoBaoCard_(Context context) {
        super(context);
        init_();
    }

    public TaoBaoCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TaoBaoCard_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static TaoBaoCard build(Context context) {
        TaoBaoCard_ instance = new TaoBaoCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.taobao, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps a shared current notifier, so this instance's notifier is swapped
        // in only long enough to register it, and the previous one is then restored for any other
        // view under construction.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TaoBaoCard build(Context context, AttributeSet attrs) {
        TaoBaoCard_ instance = new TaoBaoCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TaoBaoCard build(Context context, AttributeSet attrs, int defStyle) {
        TaoBaoCard_ instance = new TaoBaoCard_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no taobao_card, the field ends up null and no click listener is
        // attached.
        taobao = ((LinearLayout) hasViews.internalFindViewById(R.id.taobao_card));
        {
            View view = ((View) hasViews.internalFindViewById(R.id.taobao_card));
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TaoBaoCard_.this.onToTaoBaoPressed();
                    }
                });
            }
        }
        // Runs last, so afterViews sees the bound field and the click listener.
        afterViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
