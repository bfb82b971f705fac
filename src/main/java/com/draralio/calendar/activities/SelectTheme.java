/*
 * Lets the user pick a theme colour from a row of swatches. initView adds one tappable swatch per
 * drawable, each tagged with its index. A tap writes the matching colour into the shared
 * CommonConfig.color so the preview, title bar and tint change at once. setColor saves the choice
 * to VarStore only when it differs from the saved one, and finish always restores
 * CommonConfig.color from savedColor, so a colour that was only previewed is dropped. A touch
 * listener on the scroll view shows or hides the left and right arrows by scroll position.
 */
package com.draralio.calendar.activities;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.VarStore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings({"FieldCanBeLocal", "unchecked", "unused", "DefaultFileTemplate"})
@EActivity(R.layout.select_theme)
public class SelectTheme extends WithTitleActivity implements View.OnClickListener {
	// Holds the persisted colour, or after setColor the newly saved one; finish writes it back
	// into CommonConfig.color.
	private int savedColor;
	@ViewById(R.id.hor_sc_v)
	HorizontalScrollView MhorizontalScrollView;

	@ViewById(R.id.scroll_to_left)
	ImageView left;
	@ViewById(R.id.scroll_to_right)
	ImageView right;

	@ViewById(R.id.theme_color)
	ViewGroup themeColorHolder;

	@ViewById(R.id.theme_pic)
	ImageView preview;
	@ViewById(R.id.theme_setting)
	TextView setToUse;

	// Runs parallel to drawableId: swatch i shows drawableId[i], and tapping it picks color[i].
	// Both arrays have 33 entries and must stay the same length, since the loop runs over
	// drawableId while onClick indexes this array.
	private int[] color = { -14763316, -16724805, -8937747, -35981,
            -22016, -11873197, -4028929, -39258, -22845,
            -4220519, -865792, -10436752, -11945230, -6776615,
            -11756668, -8560833, -12693126, -10237525, -76705,
            -5329155, -9329243, -12141439, -6301194, -159146,
            -6728012, -11617404, -95587, -7432500, -81985,
            -88244, -10450980, -72618, -12239512, };
	private int[] drawableId = { R.drawable.theme_color_01,
            R.drawable.theme_color_02, R.drawable.theme_color_03,
            R.drawable.theme_color_04, R.drawable.theme_color_05,
            R.drawable.theme_color_06, R.drawable.theme_color_07,
            R.drawable.theme_color_08, R.drawable.theme_color_09,
            R.drawable.theme_color_10, R.drawable.theme_color_11,
            R.drawable.theme_color_12, R.drawable.theme_color_13,
            R.drawable.theme_color_14, R.drawable.theme_color_15,
            R.drawable.theme_color_16, R.drawable.theme_color_17,
            R.drawable.theme_color_18, R.drawable.theme_color_19,
            R.drawable.theme_color_20, R.drawable.theme_color_21,
            R.drawable.theme_color_22, R.drawable.theme_color_23,
            R.drawable.theme_color_24, R.drawable.theme_color_25,
            R.drawable.theme_color_26, R.drawable.theme_color_27,
            R.drawable.theme_color_28, R.drawable.theme_color_29,
            R.drawable.theme_color_30, R.drawable.theme_color_31,
            R.drawable.theme_color_32, R.drawable.theme_color_33, };

	@AfterViews
	public void afterViews() {
		setTitle(R.string.theme_change);
		// The fallback here is themecolor_14, a different default from the one OpenWebPage uses
		// for the same key.
		savedColor = VarStore.getInstance().getInt("ThemeColor",
                getResources().getColor(R.color.themecolor_14));
		initView();
		MhorizontalScrollView.setOnTouchListener(new TouchListenerImpl());
	}

	private void initView() {
		for (int i = 0; i < drawableId.length; i++) {
			ImageView swatch = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(
							R.dimen.weblink_img_size),
                    getResources().getDimensionPixelSize(
							R.dimen.weblink_img_size));
			// Each swatch gets equal left and right margins, so neighbouring swatches sit two
			// margins apart.
			lp.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.year_img_padding);
			lp.rightMargin = getResources().getDimensionPixelSize(
					R.dimen.year_img_padding);
			swatch.setLayoutParams(lp);
			swatch.setBackgroundResource(drawableId[i]);
			// The tag is the swatch's index into color; onClick reads it back as an Integer.
			swatch.setTag(i);
			swatch.setOnClickListener(this);
			themeColorHolder.addView(swatch);
		}
		// The preview starts from whatever CommonConfig.color holds when the screen opens.
		preview.setBackgroundColor(CommonConfig.color);
		setToUse.setBackgroundColor(CommonConfig.color);

	}

	@Override
	public void onClick(View v) {
		int n = (Integer) v.getTag();
		CommonConfig.color = color[n];
		preview.setBackgroundColor(CommonConfig.color);
		setToUse.setBackgroundColor(CommonConfig.color);
		// setTitleBarColor and setMyTintColor come from the base class; they are called here so
		// the whole screen shows the new colour at once.
		this.setTitleBarColor();
		setMyTintColor();
	}

	@Click(R.id.theme_setting)
	public void setColor() {
		// Tapping apply with the colour that is already saved just closes the screen, without
		// writing or setting hasChangeThemeColor.
		if (savedColor != CommonConfig.color) {
			// savedColor is updated first because finish below copies it back into
			// CommonConfig.color; without this step the new choice would be undone.
			savedColor = CommonConfig.color;
			CommonConfig.hasChangeThemeColor = true;
			VarStore.getInstance().edit(new VarStore.VarEdit() {

				@Override
				public void edit(VarStore vs) {
					vs.setInt("ThemeColor", savedColor);
				}
			});
		}
		finish();
	}

	class TouchListenerImpl implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Arrows switch with a 40-pixel slack at each end. For example, with a 720-pixel
				// view and 2000-pixel content, scrollX 30 hides the left arrow, while scrollX 1250
				// gives 1970 ≥ 1960 and hides the right arrow.
				int scrollX = v.getScrollX();
				int width = v.getWidth();
				// A HorizontalScrollView holds one child, so child 0's measured width is the full
				// scrollable width.
				int scrollViewMeasuredWidth = MhorizontalScrollView
						.getChildAt(0).getMeasuredWidth();
				if (scrollX <= 40) {
					left.setVisibility(View.INVISIBLE);
					right.setVisibility(View.VISIBLE);
				} else if (scrollX + width >= scrollViewMeasuredWidth - 40) {
					left.setVisibility(View.VISIBLE);
					right.setVisibility(View.INVISIBLE);
				} else {
					left.setVisibility(View.VISIBLE);
					right.setVisibility(View.VISIBLE);
				}
				break;
			}
			// Returning false leaves the event to the scroll view, so it still scrolls normally.
			return false;
		}
	}

	@Override
	public void finish() {
		CommonConfig.color = savedColor;
		super.finish();
	}
}
