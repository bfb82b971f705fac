/*
 * Drives Main's joke, lottery, navigator and deals cards through Screens.launchApp and checks what
 * each card shows and which pages its taps open, using the fixed data the backend returns. Card
 * data persists across tests in static fields of CommonConfig and LotteryCard and in VarStore
 * entries, so noCardData resets all of them first. The fetches complete later, so until runs the
 * main looper repeatedly before a card is read.
 */
package com.draralio.calendar.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.calendar.Env;
import com.draralio.calendar.R;
import com.draralio.calendar.Screens;
import com.draralio.calendar.activities.LotteryDetail_;
import com.draralio.calendar.activities.OpenWebPage_;
import com.draralio.calendar.utils.CommonConfig;
import com.draralio.calendar.utils.Lottery;
import com.draralio.calendar.utils.VarStore;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The joke, lottery, navigator and deals cards on Main, fed by the backend's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
	/** No card data from an earlier test: Main's cards show what this test's fetch brings. */
	@Before
	public void noCardData() {
		CommonConfig.joke = null;
		CommonConfig.weblink = null;
		CommonConfig.lottery3d = CommonConfig.lotteryssq = CommonConfig.lotterydlt = null;
		LotteryCard.lotteryFc3d = LotteryCard.lotterySsq = LotteryCard.lotteryDlt = null;
		VarStore.getInstance().clear("JokeLastInfo", "LotteryLastInfo", "NavigatorLastInfo", "HasSubscribeCardId", "NotSubscribeCardId");
	}

	static void until(BooleanSupplier done) {
		// Idles at most 25 times, then asserts, so a condition that never holds fails instead of
		// hanging.
		for (int i = 0; i < 25 && !done.getAsBoolean(); i++) Screens.idle(0);
		assertTrue(done.getAsBoolean());
	}

	static String text(Activity a, int id) {
		TextView v = a.findViewById(id);
		// Returns null both for a missing view and for a hidden one, letting until wait for a card
		// to appear.
		return v == null || !v.isShown() ? null : v.getText().toString();
	}

	static void assertOpened(Activity from, Class<?> screen, String url) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		// Web pages are opened with their address in the WebUrl extra.
		assertEquals(url, it.getStringExtra("WebUrl"));
	}

	@Test
	public void jokeCardShowsJokesNextCyclesAndJokeAndMoreOpenTheirPages() {
		Activity main = Screens.launchApp();
		until(() -> text(main, R.id.joke_card_content) != null);
		assertEquals("老师：十个苹果分给五个人，每人几个？小明：老师，我能先吃一个再分吗？", text(main, R.id.joke_card_content));
		main.findViewById(R.id.joke_card_next).performClick();
		// Next moves on to the second joke.
		assertEquals("闹钟响了三次，我关了三次。第四天它再也没响过：没电了。", text(main, R.id.joke_card_content));
		main.findViewById(R.id.joke_card_content).performClick();
		// Tapping the content opens the page of the joke now shown, the second one.
		assertOpened(main, OpenWebPage_.class, Env.server + "/cards/joke_2.html");
		main.findViewById(R.id.joke_card_more).performClick();
		assertOpened(main, OpenWebPage_.class, Env.server + "/cards/jokes.html");
	}

	@Test
	public void lotteryCardShowsLatestDrawsAndOpensEachHistory() {
		Activity main = Screens.launchApp();
		until(() -> text(main, R.id.main_3d_expect) != null);
		assertEquals("2026338", text(main, R.id.main_3d_expect));
		// The three digit balls are separate texts joined here, for example 3, 5 and 8 give 358.
		assertEquals("358", text(main, R.id.main_3d_ball_1) + text(main, R.id.main_3d_ball_2) + text(main, R.id.main_3d_ball_3));
		assertEquals("09", text(main, R.id.main_ssq_ball_7));
		assertEquals("开奖日期：12月15日", text(main, R.id.main_ssq_opentime));
		assertEquals("10", text(main, R.id.main_dlt_ball_7));
		main.findViewById(R.id.lottery_card_more).performClick();
		assertOpened(main, OpenWebPage_.class, Env.server + "/cards/lottery.html");

		main.findViewById(R.id.main_dlt).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(LotteryDetail_.class.getName(), it.getComponent().getClassName());
		// The detail screen is told which lottery by its name's string resource, with state 1.
		assertEquals(R.string.lottery_dlt, it.getIntExtra("lotteryname", 0));
		assertEquals(1, it.getIntExtra("lotterystate", 0));
		Activity detail = Screens.start(it);
		assertEquals("大乐透", text(detail, R.id.titlebar_title));
		ListView list = detail.findViewById(R.id.lottery_detail);
		// The history lists three draws; the last row is checked by its issue and seventh ball.
		assertEquals(3, list.getAdapter().getCount());
		View last = list.getAdapter().getView(2, null, list);
		assertEquals("26142", ((TextView) last.findViewById(R.id.list_item_dlt_expect)).getText().toString());
		assertEquals("12", ((TextView) last.findViewById(R.id.list_item_dlt_ball_7)).getText().toString());
		detail.findViewById(R.id.titlebar_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void navigatorCardShowsLinksFourARowWithIconsAndTaoBaoCardOpensTheDeals() {
		Activity main = Screens.launchApp();
		until(() -> main.findViewById(R.id.navigator_container).isShown());
		ViewGroup rows = main.findViewById(R.id.weblink_container);
		// Links are laid out four to a row, so the six served links give two rows, the second
		// holding two.
		assertEquals(2, rows.getChildCount());
		assertEquals(2, ((ViewGroup) rows.getChildAt(1)).getChildCount());
		ViewGroup sina = (ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1);
		assertEquals("新浪", ((TextView) sina.getChildAt(1)).getText().toString());
		// Icons arrive after the text, so the test waits for the drawable before tapping.
		until(() -> ((ImageView) sina.getChildAt(0)).getDrawable() != null);
		sina.performClick();
		assertOpened(main, OpenWebPage_.class, "http://www.sina.com.cn");
		main.findViewById(R.id.taobao_card).performClick();
		assertOpened(main, OpenWebPage_.class, TaoBaoCard.Url);
	}

	@Test
	public void lotteryCardShowsDrawsStoredAfterItWasBuiltAndCachedDrawsWithoutMoreLink() {
		Activity main = Screens.launchApp();
		until(() -> CommonConfig.lottery3d != null);
		List<Lottery> fc3d = CommonConfig.lottery3d, ssq = CommonConfig.lotteryssq;
		String json = VarStore.getInstance().getString("LotteryLastInfo", "");
		noCardData();
		LotteryCard card = LotteryCard_.build(main);
		// Built with no draws known, the card hides its whole container.
		assertEquals(View.GONE, card.lotteryContainer.getVisibility());
		CommonConfig.lottery3d = fc3d;
		// Storing LotteryLastInfo after the card was built must make it show whatever draws
		// CommonConfig now holds. Only 3D is set, so the double-colour-ball row stays hidden.
		VarStore.getInstance().edit(store -> store.setString("LotteryLastInfo", json));
		Screens.idle(0);
		assertEquals(View.VISIBLE, card.lotteryContainer.getVisibility());
		assertEquals("2026338", card.fc3d_expect.getText().toString());
		assertEquals(View.GONE, card.ssq.getVisibility());
		CommonConfig.lotteryssq = ssq;
		// A space is appended so this write stores a value different from the previous one.
		VarStore.getInstance().edit(store -> store.setString("LotteryLastInfo", json + " "));
		Screens.idle(0);
		assertEquals(View.VISIBLE, card.ssq.getVisibility());

		noCardData();
		// Cached draws whose JSON lacks the morelink key must still fill the card when it is
		// built, but the more link is then hidden.
		VarStore.getInstance().edit(store -> store.setString("LotteryLastInfo", json.replace("\"morelink\"", "\"x\"")));
		card = LotteryCard_.build(main);
		assertEquals("2026338", card.fc3d_expect.getText().toString());
		assertEquals(View.GONE, card.moreinfo.getVisibility());
	}
}
