/*
 * Wires the theme selection screen into the SelectTheme activity it extends. onCreate registers
 * this activity for view-change callbacks and sets the application field in init_, runs the base
 * onCreate, then sets the select_theme layout. The setContentView override notifies the registered
 * listener, so onViewChanged fills the view fields, attaches the back and theme-setting click
 * handlers and ends with afterViews.
 */
package com.draralio.calendar.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.draralio.calendar.MyApp;
import com.draralio.calendar.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectTheme_ extends SelectTheme implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.select_theme);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The cast to MyApp throws ClassCastException if the running application object is not a
        // MyApp.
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
        View back = hasViews.internalFindViewById(R.id.titlebar_back);
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectTheme_.this.goBack();
                }
            });
        }
        MhorizontalScrollView = hasViews.internalFindViewById(R.id.hor_sc_v);
        left = hasViews.internalFindViewById(R.id.scroll_to_left);
        right = hasViews.internalFindViewById(R.id.scroll_to_right);
        themeColorHolder = hasViews.internalFindViewById(R.id.theme_color);
        preview = hasViews.internalFindViewById(R.id.theme_pic);
        // setToUse and the click target below come from the same id, so the stored field and the
        // view that calls setColor are one and the same view.
        setToUse = hasViews.internalFindViewById(R.id.theme_setting);
        View setting = hasViews.internalFindViewById(R.id.theme_setting);
        if (setting != null) {
            setting.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectTheme_.this.setColor();
                }
            });
        }
        // afterViews runs last, after every field is assigned and both listeners are attached; a
        // view missing from the layout leaves its field null rather than failing here.
        afterViews();
    }
}
