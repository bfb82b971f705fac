/*
 * Lets the user pick a theme colour on a ColorPicker, previewing it on the set button, the title
 * bar and the tint, and stores a saved choice under "ThemeColor" in VarStore.
 */
package com.draralio.calendar.activities;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.utils.ColorPicker;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.utils.VarStore.VarEdit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Touching the picker changes the global CommonConfig.color at once as a live preview. Only
 * theme_color_setting saves it, and any other exit restores the colour the screen opened with.
 */
@EActivity(R.layout.choose_theme_color)
public class UserDefinedTheme extends WithTitleActivity {

	@ViewById(R.id.theme_color_setting)
	TextView setToUse;
	@ViewById(R.id.color_picker)
	ColorPicker mColorPicker;
	/**
	 * The colour the screen opened with, replaced only when setColor saves a new one.
	 */
	private int savedColor;

	@AfterViews
	public void afterViews() {
		setTitle(R.string.theme_change);

		savedColor = CommonConfig.color;
		setToUse.setBackgroundColor(savedColor);
		mColorPicker.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonConfig.color = mColorPicker.getColor();
				setToUse.setBackgroundColor(CommonConfig.color);
				setTitleBarColor();
				setMyTintColor();
				// Returning false leaves the touch unconsumed, so the picker's own touch handling
				// still runs after this preview.
				return false;
			}
		});
	}

	@Click(R.id.theme_color_setting)
	public void setColor() {
		// Storage is written and hasChangeThemeColor set only when the colour actually differs
		// from the saved one.
		if (savedColor != CommonConfig.color) {
			savedColor = CommonConfig.color;
			CommonConfig.hasChangeThemeColor = true;
			VarStore.getInstance().edit(new VarEdit() {

				@Override
				public void edit(VarStore vs) {
					vs.setInt("ThemeColor", savedColor);
				}
			});
		}
		logger.info("savedColor:" + savedColor + "CommonConfig.color:" + CommonConfig.color);
		finish();
	}

	@Override
	public void finish() {
		// Because setColor updates savedColor before calling finish, this assignment keeps the new
		// colour there and undoes the preview on every other path through finish.
		CommonConfig.color = savedColor;
		super.finish();
	}
}
