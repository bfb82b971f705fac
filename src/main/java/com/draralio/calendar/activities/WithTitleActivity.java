/*
 * Base for activities with a title bar. The back button calls finish, setTitle writes into the
 * bar's own text view, and the bar is recoloured from CommonConfig.color on every resume or when a
 * subclass calls setTitleBarColor.
 */
package com.draralio.calendar.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.utils.CommonConfig;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class WithTitleActivity extends BaseActivity {
    @ViewById(R.id.titlebar_title)
    TextView title;

    @ViewById(R.id.titlebar_root)
    View titleBar;

    @ViewById(R.id.titlebar_imgs)
    LinearLayout imgContainer;

    @Click(R.id.titlebar_back)
    public void goBack() {
        finish();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        titleBar.setBackgroundColor(CommonConfig.color);
    }

    public void setTitleBarColor(){
        titleBar.setBackgroundColor(CommonConfig.color);
    }


}
