/*
 * Title-bar screen with two entries, each opening a theme screen by the "_" class name that
 * AndroidAnnotationsUtil derives.
 */
package com.draralio.calendar.activities;

import android.content.Intent;

import com.draralio.calendar.R;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * Chooses how to change the theme colour: a preset colour (SelectTheme) or one picked freely
 * (UserDefinedTheme).
 */
@EActivity(R.layout.change_background)
public class ChangeBackgroundActivity extends WithTitleActivity {

	@AfterViews
	public void afterViews() {
		setTitle(R.string.changebg_title);
	}

	@Click(R.id.changebg_item_choose_bgpic)
	public void choosePresetClick() {
		Intent it = new Intent();
		// The intent names the "_" subclass of SelectTheme as the activity to start, not
		// SelectTheme itself.
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(SelectTheme.class));
		startActivity(it);
	}

	@Click(R.id.changebg_item_user_defined)
	public void userDefinedClick() {
		Intent it = new Intent();
		// Same route for UserDefinedTheme.
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(UserDefinedTheme.class));
		startActivity(it);
	}
}
