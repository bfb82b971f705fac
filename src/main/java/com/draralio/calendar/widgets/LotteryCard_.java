/*
 * Turns LotteryCard into a view that fills itself from R.layout.lottery_card, using the
 * AndroidAnnotations view-binding hooks. Each constructor calls init_, which subscribes this
 * instance to its own OnViewChangedNotifier. onFinishInflate then inflates the layout once and
 * fires that notifier. The notifier calls back onViewChanged, which looks up every lottery
 * TextView and LinearLayout by id, stores them in LotteryCard's fields, and finally runs
 * afterViews. The build factories call onFinishInflate themselves, because a view made in code is
 * never finished by a layout inflater.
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

public final class LotteryCard_
    extends LotteryCard
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that a second call, from both build and the framework,
     * adds the layout's children only once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LotteryCard_(Context context) {
        super(context);
        init_();
    }

    public LotteryCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LotteryCard_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static LotteryCard build(Context context) {
        LotteryCard_ instance = new LotteryCard_(context);
        // Without this call, a card made in code would have no children and every bound field
        // would stay null.
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The third argument makes this card the parent, so the layout's children are attached
            // directly and findViewById can find them here.
            inflate(getContext(), R.layout.lottery_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current. Swapping ours in, registering, and
        // restoring the previous one ties this listener to this card's notifier without disturbing
        // any other view's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LotteryCard build(Context context, AttributeSet attrs) {
        LotteryCard_ instance = new LotteryCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LotteryCard build(Context context, AttributeSet attrs, int defStyle) {
        LotteryCard_ instance = new LotteryCard_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Runs only after inflation, so every lookup sees the inflated children. An id that is absent
     * from the layout leaves its field null. afterViews is called last because it relies on all of
     * these fields being set.
     */
    public void onViewChanged(HasViews hasViews) {
        ssq_ball_7 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_7));
        ssq_opentime = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_opentime));
        ssq_ball_3 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_3));
        dlt = ((LinearLayout) hasViews.internalFindViewById(R.id.main_dlt));
        ssq = ((LinearLayout) hasViews.internalFindViewById(R.id.main_ssq));
        ssq_ball_4 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_4));
        fc3d_ball_3 = ((TextView) hasViews.internalFindViewById(R.id.main_3d_ball_3));
        fc3d = ((LinearLayout) hasViews.internalFindViewById(R.id.main_fc3d));
        ssq_ball_6 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_6));
        lotteryContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.lottery_container));
        ssq_expect = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_expect));
        dlt_ball_6 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_6));
        dlt_ball_7 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_7));
        moreinfo = ((TextView) hasViews.internalFindViewById(R.id.lottery_card_more));
        dlt_ball_2 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_2));
        ssq_ball_1 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_1));
        dlt_expect = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_expect));
        dlt_opentime = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_opentime));
        fc3d_opentime = ((TextView) hasViews.internalFindViewById(R.id.main_3d_opentime));
        ssq_ball_5 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_5));
        dlt_ball_1 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_1));
        fc3d_expect = ((TextView) hasViews.internalFindViewById(R.id.main_3d_expect));
        fc3d_ball_2 = ((TextView) hasViews.internalFindViewById(R.id.main_3d_ball_2));
        dlt_ball_5 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_5));
        fc3d_ball_1 = ((TextView) hasViews.internalFindViewById(R.id.main_3d_ball_1));
        dlt_ball_4 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_4));
        dlt_ball_3 = ((TextView) hasViews.internalFindViewById(R.id.main_dlt_ball_3));
        ssq_ball_2 = ((TextView) hasViews.internalFindViewById(R.id.main_ssq_ball_2));
        afterViews();
    }

    /**
     * The unchecked cast defers type checking to the caller's cast, so an id whose view has the
     * wrong type fails there with ClassCastException.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
