package com.draralio.calendar.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.db.EventInfo;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.net.HttpUtil;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.Joke;
import com.draralio.calendar.utils.LangUtil;
import com.draralio.calendar.utils.Lottery;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.utils.WebLinkClass;
import com.draralio.calendar.widgets.CalendarView;
import com.draralio.calendar.widgets.CardScrollView;
import com.draralio.calendar.widgets.TouchableFrameLayout;
import com.draralio.calendar.widgets.WeatherCard;
import com.draralio.calendar.widgets.YearView;
import com.draralio.calendar.widgets.YearViewSwitchTrigger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
	@ViewById(R.id.main_calendar_view)
	CalendarView calendarView;
	@ViewById(R.id.main_year_card)
	ViewGroup yearCard;
	@ViewById(R.id.main_top_layer)
	View topLayer;
	@ViewById(R.id.main_cards_container)
	TouchableFrameLayout cardsContainer;
	@ViewById(R.id.main_scroll_card_layer)
	CardScrollView cardScroll;
	@ViewById(R.id.main_event_card)
	ViewGroup eventCard;
	@ViewById(R.id.main_cards_holder)
	LinearLayout cardsHolder;
	@ViewById(R.id.main_weather_card)
	WeatherCard weatherCard;
	/** The card ids the holder shows, so that coming back from CardSubscription rebuilds only on a change. */
	private List<String> shownCards;

	YearView yearView;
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
		DataMgr.instance.updateDatas.removeListener(weatherCard);
		super.onDestroy();
	}

	@AfterViews
	void afterViews() {
		// The year card holds its bar, then the YearView.
		yearView = (YearView) yearCard.getChildAt(1);
		applyThemeColor();
		fillWeekHeader();

		calendarView.setYearViewSwitchTrigger(this);
		yearView.setYearViewSwitchTrigger(this);
		cardsContainer.setSwitchViewTypeHandler(calendarView);
		// CalendarView sizes its cells in its first layout and takes its height in the next.
		calendarView.post(calendarView::requestLayout);
		cardScroll.setScrollViewListener(cardsContainer);
		resetIntercept();

		// Fired on a worker thread.
		calendarView.dateChangeListeners.addListener(date -> runOnUiThread(() -> dateChanged(date)));
		calendarView.showViewTypeSwitchListener.addListener(type -> resetIntercept());
		yearView.dateChangeListeners.addListener(this::showYear);
		loadNews();
		DataMgr.instance.updateDatas.addListener(weatherCard);
		loadCalendarData();
		dateChanged(focusDate);
		showYear(focusDate);
		loadCardData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showCards(false);
		showEvents();
		fillWeekHeader();
		if (CommonConfig.hasChangeThemeColor) {
			CommonConfig.hasChangeThemeColor = false;
			applyThemeColor();
			yearView.resetView(true);
		}
		// The theme or the events may have changed meanwhile: the calendar takes its colour and
		// collects its dots again.
		calendarView.resetView(true);
	}

	/** Opens the settings. */
	@Click({ R.id.main_menu_setup, R.id.main_menu_setup_year })
	void openSettings() {
		startActivity(new Intent(this, Settings_.class));
	}

	// ---- calendar ----

	/** On the UI thread, each time the calendar focuses another day. */
	void dateChanged(ChineseCalendar date) {
		focusDate = date;
		calendarTitle.setText(String.format(Locale.CHINA, "%d年%d月", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1));
		showEvents();
	}

	// ---- events ----

	/** Adds an event or to-do on the focused day. */
	@Click({ R.id.main_menu_add_cal, R.id.main_menu_add_cal_year })
	void addEvent() {
		startActivity(new Intent(this, EventAdd_.class).putExtra(EventAdd.Extra_AddEvent, 1)
				.putExtra(EventAdd.Extra_EventDate, LangUtil.formatDate(focusDate.getTime())));
	}

	/** The focused day's events and to-dos on the event card; a tap opens one. */
	void showEvents() {
		eventCard.removeAllViews();
		View card = null;
		for (EventInfo ei : DB.getAllEventInfo()) {
			if (!ei.match(focusDate.getTimeInMillis())) continue;
			if (card == null) card = View.inflate(this, R.layout.event_card, eventCard);
			boolean todo = ei.type == 1;
			View item = View.inflate(this, todo ? R.layout.event_card_todo_item : R.layout.event_card_schedule_item, null);
			((TextView) item.findViewById(todo ? R.id.event_card_todo_item_text : R.id.event_card_schedule_item_text)).setText(ei.title);
			if (!todo) {
				((TextView) item.findViewById(R.id.event_card_schedule_item_time)).setText(ei.whole == 1
						? getString(R.string.event_card_schedule_whole_day) : EventAdd.timeFmt.format(new Date(ei.startdt)));
			}
			item.setOnClickListener(v -> startActivity(new Intent(this, EventDetail_.class).putExtra(EventDetail.Extra_EventId, ei.id)));
			((ViewGroup) card.findViewById(todo ? R.id.event_card_todo_list : R.id.event_card_schedule_list)).addView(item);
		}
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

	/**
	 * After each switch or year pull: with the cards at their top, a pull down on them goes to the
	 * calendar (week to month, month to year overview); anything else, taps too, stays with the cards.
	 */
	void resetIntercept() {
		cardsContainer.setInterceptFalg(cardScroll.getScrollY() == 0 ? TouchableFrameLayout.InterceptFlag_IfNecessary
				: TouchableFrameLayout.InterceptFlag_None);
	}

	@Click(R.id.main_go_today)
	void goToday() {
		calendarView.goToDate(System.currentTimeMillis());
	}

	@Click(R.id.main_go_today_year)
	void goThisYear() {
		yearView.goToThisYear();
	}

	// ---- weather and rest/work days ----

	/** The rest/work days the calendar tags with 休/班, and the weather of the chosen cities. */
	@Background
	void loadCalendarData() {
		DataMgr.instance.loadVacationData(this, DataMgr.Module_Vacation);
		calendarView.postInvalidate();
		DataMgr.instance.loadCalendarData(this, DataMgr.Module_Weather);
	}

	@Click(R.id.main_weather_card)
	void openWeather() {
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(WeatherDetailActivity.class));
		it.putExtra(WeatherDetailActivity.Extra_WeatherDetail, 1);
		startActivity(it);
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
				resetIntercept();
			}
		});
		anim.setDuration(300).start();
	}

	@Override
	public void zoomHidden(long date, Rect zoomRectRelativeMainLayout) {
		calendarView.goToDate(date);
		autoScrollTopLayer(false);
	}

	private void moveTopLayer(float y) {
		topLayer.setTranslationY(y);
		yearCard.setVisibility(y > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	// ---- cards: joke, lottery, web links, deals ----

	/** Puts the subscribed cards into the holder when reload is set or the subscription changed. */
	void showCards(boolean reload) {
		List<String> ids = CardSubscription.subscribed();
		if (!reload && ids.equals(shownCards)) return;
		shownCards = ids;
		cardsHolder.removeAllViews();
		for (String id : ids) cardsHolder.addView(CardSubscription.build(id, this));
	}

	/**
	 * Fetches the joke, lottery and navigator data into CommonConfig, then stores each reply that
	 * parsed under its *LastInfo key (the cards rebind from CommonConfig when the key changes).
	 */
	@Background
	void loadCardData() {
		final Map<String, String> replies = new HashMap<String, String>();
		String reply = HttpUtil.openHttpConnection(HttpUtil.jokeurl);
		try {
			JSONObject json = new JSONObject(reply);
			JSONArray list = json.getJSONArray("jokelist");
			List<Joke> jokes = new ArrayList<Joke>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Joke j = new Joke();
				j.setContent(HttpUtil.jsonGetString(o, "content"));
				j.setJokeid(HttpUtil.jsonGetString(o, "jokeid"));
				j.setTitle(HttpUtil.jsonGetString(o, "title"));
				j.setJokeurl(HttpUtil.jsonGetString(o, "url"));
				jokes.add(j);
			}
			CommonConfig.jokeUrl = HttpUtil.jsonGetString(json, "url");
			CommonConfig.joke = jokes;
			replies.put(VarStore.Key_JokeLastInfo, reply);
		} catch (JSONException e) {
			logger.error("joke reply", e);
		}
		reply = HttpUtil.openHttpConnection(HttpUtil.lotteryurl);
		try {
			JSONObject json = new JSONObject(reply);
			List<Lottery> fc3d = draws(json, "fc3d"), ssq = draws(json, "ssq"), dlt = draws(json, "dlt");
			CommonConfig.lotteryUrl = HttpUtil.jsonGetString(json, "morelink");
			CommonConfig.lottery3d = fc3d;
			CommonConfig.lotteryssq = ssq;
			CommonConfig.lotterydlt = dlt;
			replies.put(VarStore.Key_LotteryLastInfo, reply);
		} catch (JSONException e) {
			logger.error("lottery reply", e);
		}
		reply = HttpUtil.openHttpConnection(HttpUtil.navigatorurl);
		try {
			JSONArray list = new JSONObject(reply).getJSONArray("link");
			List<WebLinkClass> links = new ArrayList<WebLinkClass>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				WebLinkClass l = new WebLinkClass();
				l.setImgurl(HttpUtil.jsonGetString(o, "iconurl"));
				l.setWeburl(HttpUtil.jsonGetString(o, "linkurl"));
				l.setWebname(HttpUtil.jsonGetString(o, "name"));
				links.add(l);
			}
			CommonConfig.weblink = links;
			replies.put(VarStore.Key_NavigatorLastInfo, reply);
		} catch (JSONException e) {
			logger.error("navigator reply", e);
		}
		VarStore.getInstance().edit(new VarStore.VarEdit() {
			@Override
			public void edit(VarStore store) {
				for (Map.Entry<String, String> e : replies.entrySet()) store.setString(e.getKey(), e.getValue());
			}
		});
		cardDataLoaded();
	}

	private static List<Lottery> draws(JSONObject json, String name) throws JSONException {
		JSONArray win = json.getJSONObject(name).getJSONArray("win");
		List<Lottery> draws = new ArrayList<Lottery>();
		for (int i = 0; i < win.length(); i++) {
			JSONObject o = win.getJSONObject(i);
			Lottery l = new Lottery();
			l.setExpect(HttpUtil.jsonGetString(o, "expect"));
			l.setOpencode(HttpUtil.jsonGetString(o, "opencode"));
			l.setOpentime(HttpUtil.jsonGetString(o, "opentime"));
			draws.add(l);
		}
		return draws;
	}

	/** NavigatorCard reads its links only when it is built, so the cards are built again. */
	@UiThread
	void cardDataLoaded() {
		showCards(true);
	}
}
