package com.draralio.calendar.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.VarStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The main screen: the month calendar with the year overview above the cards.
 */
@EActivity(R.layout.main)
public class Main extends BaseActivity {
	/** True while a Main exists, so other screens know whether to open one when they close. */
	public static boolean activeIsWorking = false;
	/** True while the top layer is dragged or animated; YearView ignores taps meanwhile. */
	public static boolean scrolling = false;

	@ViewById(R.id.main_calendar_title)
	TextView calendarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The calendar views read the theme colour when they are made.
		CommonConfig.color = VarStore.getInstance().getInt("ThemeColor", getResources().getColor(R.color.themecolor_14));
		super.onCreate(savedInstanceState);
		activeIsWorking = true;
	}

	@Override
	protected void onDestroy() {
		activeIsWorking = false;
		super.onDestroy();
	}

	@AfterViews
	void afterViews() {
		calendarTitle.setText(new SimpleDateFormat("yyyy年M月", Locale.CHINA).format(new Date()));
	}
}
