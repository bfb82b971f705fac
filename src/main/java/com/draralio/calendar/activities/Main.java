package com.draralio.calendar.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.widgets.CardScrollView;
import com.draralio.calendar.widgets.TouchableFrameLayout;
import com.draralio.calendar.widgets.YearViewSwitchTrigger;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

/**
 * The main screen: the month calendar with the year overview above the cards.
 */
@EActivity(R.layout.main)
public class Main extends BaseActivity implements YearViewSwitchTrigger {
	/** True while a Main exists, so other screens know whether to open one when they close. */
	public static boolean activeIsWorking = false;
	/** True while the top layer is dragged or animated; YearView ignores taps meanwhile. */
	public static boolean scrolling = false;

	@ViewById(R.id.main_calendar_title)
	TextView calendarTitle;
	@ViewById(R.id.main_calendar_title_year)
	TextView yearTitle;
	@ViewById(R.id.calendar_card_bar)
	View calendarBar;
	@ViewById(R.id.year_card_bar)
	View yearBar;
	@ViewsById({ R.id.calendar_heaer_0, R.id.calendar_heaer_1, R.id.calendar_heaer_2, R.id.calendar_heaer_3,
			R.id.calendar_heaer_4, R.id.calendar_heaer_5, R.id.calendar_heaer_6 })
	List<TextView> weekHeader;
	@ViewById(R.id.main_year_card)
	ViewGroup yearCard;
	@ViewById(R.id.main_top_layer)
	View topLayer;
	@ViewById(R.id.main_cards_container)
	TouchableFrameLayout cardsContainer;
	@ViewById(R.id.main_scroll_card_layer)
	CardScrollView cardScroll;

	/** The day the calendar focuses, as its date listener last told. */
	ChineseCalendar focusDate = new ChineseCalendar();

	// ---- lifecycle ----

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
		applyThemeColor();
		fillWeekHeader();

		loadNews();
		dateChanged(focusDate);
		showYear(focusDate);
	}

	// ---- calendar ----

	/** On the UI thread, each time the calendar focuses another day. */
	void dateChanged(ChineseCalendar date) {
		focusDate = date;
		calendarTitle.setText(String.format(Locale.CHINA, "%d年%d月", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1));
	}

	/** Opens the almanac of the focused day. */
	@Click(R.id.main_calendar_almanac)
	void openAlmanac() {
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(AlmanacDetail.class));
		it.putExtra(AlmanacDetail.Extra_Date, LangUtil.formatDate(focusDate.getTime()));
		startActivity(it);
	}

	void showYear(ChineseCalendar date) {
		yearTitle.setText(date.get(Calendar.YEAR) + "年");
	}

	/** The weekday header, starting on the "FirstDayOfWeek" setting (1 Sunday, 2 Monday). */
	void fillWeekHeader() {
		String[] names = getResources().getStringArray(R.array.calendar_header_week);
		int first = VarStore.getInstance().getInt("FirstDayOfWeek", Calendar.SUNDAY);
		for (int i = 0; i < 7; i++) {
			weekHeader.get(i).setText(names[(i + first - 1) % 7]);
		}
	}

	/** Tints the card bars with CommonConfig.color. */
	void applyThemeColor() {
		calendarBar.setBackgroundColor(CommonConfig.color);
		yearBar.setBackgroundColor(CommonConfig.color);
	}

	// ---- news ----

	/** The news categories, then the subscribed categories' news, for the news screens. */
	@Background
	void loadNews() {
		DataMgr.instance.loadNewsCatData(this, DataMgr.Module_Categories);
		DataMgr.instance.loadNewsData(this);
	}

	@Click(R.id.main_subscriber_card)
	void openNews() {
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(SubscriberSetup.class));
		startActivity(it);
	}

	// ---- year overview: the top layer slides down to show the year card under it ----

	@Override
	public void scrollTopLayer(int offset) {
		scrolling = true;
		moveTopLayer(Math.max(0, Math.min(topLayer.getHeight(), topLayer.getTranslationY() + offset)));
	}

	@Override
	public void autoScrollTopLayer(boolean expand) {
		scrolling = true;
		ValueAnimator anim = ValueAnimator.ofFloat(topLayer.getTranslationY(), expand ? topLayer.getHeight() : 0);
		anim.addUpdateListener(a -> moveTopLayer((Float) a.getAnimatedValue()));
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				scrolling = false;
			}
		});
		anim.setDuration(300).start();
	}

	@Override
	public void zoomHidden(long date, Rect zoomRectRelativeMainLayout) {
		autoScrollTopLayer(false);
	}

	private void moveTopLayer(float y) {
		topLayer.setTranslationY(y);
		yearCard.setVisibility(y > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
