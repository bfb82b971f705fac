package com.draralio.calendar.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.net.HttpUtil;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.Joke;
import com.draralio.calendar.utils.Lottery;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.utils.WebLinkClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
	@ViewById(R.id.main_cards_holder)
	LinearLayout cardsHolder;
	/** The card ids the holder shows, so that coming back from CardSubscription rebuilds only on a change. */
	private List<String> shownCards;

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
		loadCardData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showCards(false);
	}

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
