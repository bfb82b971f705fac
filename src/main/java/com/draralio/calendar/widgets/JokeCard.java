/*
 * Shows one joke at a time on a card, with a tap to open that joke's link, a "next" control that
 * cycles through the list, and a "more" link. After the views are bound, afterViews draws the
 * jokes from the in-memory CommonConfig list when it has any. Otherwise it parses the JSON stored
 * under "JokeLastInfo" in VarStore. bindView then wires the listeners to the list it is given. The
 * card also listens for changes to "JokeLastInfo" and rebinds from CommonConfig.
 */
package com.draralio.calendar.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.AndroidAnnotationsUI;
import com.draralio.calendar.R;
import com.draralio.calendar.activities.OpenWebPage;
import com.draralio.calendar.net.HttpUtil;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.Joke;
import com.draralio.calendar.utils.VarStore;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EViewGroup(R.layout.joke_card)
public class JokeCard extends LinearLayout implements AndroidAnnotationsUI,
		SharedPreferences.OnSharedPreferenceChangeListener {
	@ViewById(R.id.joke_container)
	LinearLayout jokeContainer;
	@ViewById(R.id.joke_card_content)
	TextView content;
	@ViewById(R.id.joke_card_more)
	TextView more;
	@ViewById(R.id.joke_card_next)
	TextView next;
	/**
	 * Holds jokes parsed from the stored JSON. bindView's parameter of the same name shadows it,
	 * so the click listeners read whichever list was passed to bindView.
	 */
	private List<Joke> joke;
	/**
	 * Counts taps on "next" since the last bindView. The shown item is nextTaps modulo the list size, so
	 * with 3 jokes the fifth tap shows index 2. bindView resets it to the first joke it shows.
	 */
	private int nextTaps = 0;
	/**
	 * Page URL read from the stored JSON's "url" key. The "more" link opens it when the card is
	 * bound from stored data.
	 */
	private String jokeUrl = "";

	/**
	 * Runs once the child views are bound. It registers this card for preference changes before
	 * binding, so later writes to "JokeLastInfo" trigger onSharedPreferenceChanged.
	 */
	@AfterViews
	public void afterViews() {
		VarStore.getInstance().registerOnSharedPreferenceChangeListener(this);
		if (CommonConfig.joke != null && CommonConfig.joke.size() > 0) {

			bindView(CommonConfig.joke, CommonConfig.jokeUrl);
		} else {
			try {
				JSONObject json;
				VarStore vs = VarStore.getInstance();
				// When nothing is stored, the default "" is not valid JSON and the constructor
				// throws. The outer catch logs it, joke stays null and nothing is bound.
				json = new JSONObject(vs.getString("JokeLastInfo",
						""));

				if (json != null) {
					jokeUrl = HttpUtil.jsonGetString(json, "url");
					JSONArray jokeJson = json.getJSONArray("jokelist");
					// If an entry fails to parse partway through, the jokes added before it stay
					// in the list and are still shown.
					try {
						joke = new ArrayList<Joke>();
						for (int i = 0; i < jokeJson.length(); i++) {
							JSONObject jo = jokeJson.getJSONObject(i);
							Joke j = new Joke();
							j.setContent(HttpUtil.jsonGetString(jo, "content"));
							j.setJokeid(HttpUtil.jsonGetString(jo, "jokeid"));
							j.setTitle(HttpUtil.jsonGetString(jo, "title"));
							j.setJokeurl(HttpUtil.jsonGetString(jo, "url"));
							joke.add(j);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (joke!=null&&joke.size()>0) {
				bindView(joke, jokeUrl);
			}
		}
	}

	public JokeCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JokeCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JokeCard(Context context) {
		super(context);
	}

	/**
	 * Shows the first joke and points the three listeners at this list and url. A null or empty
	 * list changes nothing, so the container's visibility stays as it was.
	 */
	public void bindView(final List<Joke> joke, final String url) {
		if (joke != null && joke.size() > 0) {
			nextTaps = 0;
			content.setText(joke.get(0).getContent());
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(getContext(), AndroidAnnotationsUtil
							.buildRealClass(OpenWebPage.class));
					// Opens the link of the joke currently on screen, using the same nextTaps modulo size
					// index as "next".
					it.putExtra("WebUrl", joke.get(nextTaps % joke.size())
							.getJokeurl());
					getContext().startActivity(it);
				}
			});
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextTaps++;
					content
							.setText(joke.get(nextTaps % joke.size()).getContent());
				}
			});

			// The "more" link uses the single url passed in, not the link of the current joke.
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(getContext(), AndroidAnnotationsUtil
							.buildRealClass(OpenWebPage.class));
					it.putExtra("WebUrl", url);
					getContext().startActivity(it);
				}
			});
			jokeContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Rebinds only from CommonConfig and does not re-read the stored JSON, so the new stored
		// value is shown only if CommonConfig already holds jokes.
		if (key.equals("JokeLastInfo")) {
			if (CommonConfig.joke != null && CommonConfig.joke.size() > 0) {
				bindView(CommonConfig.joke, CommonConfig.jokeUrl);
			}
		}
	}
}
