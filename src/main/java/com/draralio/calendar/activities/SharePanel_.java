/*
 * Binds the share panel's buttons to the actions of the SharePanel activity it extends. onCreate
 * registers this activity on its own notifier, sets the application field, runs the base onCreate
 * and then sets the share_panel layout. The setContentView override fires onViewChanged, which
 * looks up five buttons, sends three of them to the share methods and two to cancel, and then
 * calls afterViews. No view field is stored here; each button is only a click target.
 */
package com.draralio.calendar.activities;

import android.os.Bundle;
import android.view.View;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SharePanel_ extends SharePanel implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Replacing the notifier only around init_ and super.onCreate keeps the listener
        // registration scoped to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.share_panel);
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
        // Each button is looked up and bound separately, so a layout that lacks one of them just
        // leaves that action unbound instead of throwing.
        View shareWeixinFriend = hasViews.internalFindViewById(R.id.share_weixin_friend);
        if (shareWeixinFriend != null) {
            shareWeixinFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharePanel_.this.shareToFriend();
                }
            });
        }
        View shareWeixin = hasViews.internalFindViewById(R.id.share_weixin);
        if (shareWeixin != null) {
            shareWeixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharePanel_.this.shareToWeixin();
                }
            });
        }
        View shareQqZone = hasViews.internalFindViewById(R.id.share_qq_zone);
        if (shareQqZone != null) {
            shareQqZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharePanel_.this.shareToQQ();
                }
            });
        }
        // This cancel button and the close button below both call cancel, so the panel can be
        // dismissed in two ways with the same effect.
        View shareCancel = hasViews.internalFindViewById(R.id.share_cancel);
        if (shareCancel != null) {
            shareCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharePanel_.this.cancel();
                }
            });
        }
        View shareClose = hasViews.internalFindViewById(R.id.share_close);
        if (shareClose != null) {
            shareClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharePanel_.this.cancel();
                }
            });
        }
        // afterViews runs after all five lookups, whether or not each view was found.
        afterViews();
    }
}
