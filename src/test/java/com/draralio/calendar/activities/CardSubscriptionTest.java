/*
 * A Robolectric test unsubscribes the joke card in the card subscription screen, then subscribes
 * it again, checking both the screen's two lists and the cards Main shows. Subscription state is
 * kept in VarStore under "HasSubscribeCardId" and "NotSubscribeCardId". Main picks up a change
 * only after the lifecycle has been cycled back to resume. The helpers names and cards join row
 * texts, or card class simple names, with single spaces.
 */
package com.draralio.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.Screens;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.widgets.JokeCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CardSubscriptionTest {
	private static String names(ViewGroup rows) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) sb.append(((TextView) rows.getChildAt(i).findViewById(R.id.drag_list_item_text)).getText()).append(' ');
		return sb.toString().trim();
	}

	private static String cards(Main main) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < main.cardsHolder.getChildCount(); i++) sb.append(main.cardsHolder.getChildAt(i).getClass().getSimpleName()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void unsubscribingTheJokeCardRemovesItFromMainAndSubscribingBringsItBack() {
		Screens.useBackend();
		// Both keys are cleared so that the default set of four cards applies.
		VarStore.getInstance().clear("HasSubscribeCardId", "NotSubscribeCardId");
		ActivityController<Main_> controller = Robolectric.buildActivity(Main_.class).setup();
		Main main = controller.get();
		// Runs pending posted work so that Main has added its cards before they are counted.
		Screens.idle(0);
		assertEquals("JokeCard_ LotteryCard_ NavigatorCard_ TaoBaoCard_", cards(main));

		main.findViewById(R.id.main_menu_setup).performClick();
		Activity settings = Screens.next(main);
		settings.findViewById(R.id.settings_item_my_order).performClick();
		CardSubscription sub = Screens.next(settings);
		ViewGroup has = sub.findViewById(R.id.subscriber_card_holder), not = sub.findViewById(R.id.not_subscriber_card_holder);
		assertEquals("笑话 彩票开奖 网址导航 淘宝特卖", names(has));
		assertEquals(View.GONE, sub.findViewById(R.id.not_subscriber).getVisibility());
		// Tapping a subscribed row moves it to the not-subscribed list and writes its id under
		// "NotSubscribeCardId".
		has.getChildAt(0).performClick();
		assertEquals("彩票开奖 网址导航 淘宝特卖", names(has));
		assertEquals("笑话", names(not));
		assertEquals("JokeCard", VarStore.getInstance().getStringArray("NotSubscribeCardId")[0]);
		// Cycling Main through stop and restart makes it rebuild its card list from the stored
		// choice.
		controller.pause().stop().restart().start().resume();
		assertEquals("LotteryCard_ NavigatorCard_ TaoBaoCard_", cards(main));
		assertNull(main.findViewById(R.id.joke_container));

		// A resubscribed card is appended after the others rather than returned to its old place,
		// as the next two checks show.
		not.getChildAt(0).performClick();
		assertEquals("彩票开奖 网址导航 淘宝特卖 笑话", names(has));
		// The not-subscribed section hides again once its list is empty.
		assertEquals(View.GONE, sub.findViewById(R.id.not_subscriber).getVisibility());
		controller.pause().stop().restart().start().resume();
		assertEquals("LotteryCard_ NavigatorCard_ TaoBaoCard_ JokeCard_", cards(main));
	}
}
