/*
 * Lets the user choose which cards Main shows and keeps the choice in VarStore. subscribed reads
 * the stored order, or every card in Cards order before any choice. showCards splits Cards into
 * that list and the rest, and addRows draws a row for each id; a tap on a row moves the id to the
 * other list, saves both lists and redraws. build turns an id back into its card view.
 */
package com.draralio.calendar.activities;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.calendar.AndroidAnnotationsUI;
import com.draralio.calendar.R;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.widgets.JokeCard;
import com.draralio.calendar.widgets.LotteryCard;
import com.draralio.calendar.widgets.NavigatorCard;
import com.draralio.calendar.widgets.TaoBaoCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Chooses the cards Main shows: the subscribed ones ("HasSubscribeCardId", in order) and the
 * others ("NotSubscribeCardId"); a tap moves a card to the other list.
 */
@EActivity(R.layout.card_subscription)
public class CardSubscription extends WithTitleActivity {
	/** The cards Main can show, in their first order; a card's id is its class's simple name. */
	static final List<Class<? extends AndroidAnnotationsUI>> Cards = Arrays.asList(JokeCard.class, LotteryCard.class, NavigatorCard.class, TaoBaoCard.class);
	/**
	 * Labels in the same order as Cards: Names[i] is the title of Cards.get(i), so a new card
	 * needs an entry in both.
	 */
	static final int[] Names = {R.string.joke_title, R.string.main_lottery, R.string.main_weblink, R.string.main_taobao_temai};

	@ViewById(R.id.subscriber_card_holder)
	LinearLayout subscribedHolder;
	@ViewById(R.id.not_subscriber)
	View notSubscribed;
	@ViewById(R.id.not_subscriber_card_holder)
	LinearLayout notSubscribedHolder;

	/** Ids of the cards Main shows, in order: all of them until the user chooses. */
	public static List<String> subscribed() {
		String[] ids = VarStore.getInstance().getStringArray(VarStore.Key_HasSubscribeCardId);
		List<String> all = new ArrayList<String>();
		for (Class<?> c : Cards) all.add(c.getSimpleName());
		// A fresh ArrayList, because callers remove and add ids; stored ids are kept as they are,
		// even ones no longer in Cards.
		return ids == null ? all : new ArrayList<String>(Arrays.asList(ids));
	}

	/** Builds the card of an id (Foo_.build) with the Activity as its context. */
	public static View build(String id, Activity activity) {
		for (Class<? extends AndroidAnnotationsUI> c : Cards) {
			if (c.getSimpleName().equals(id)) return (View) AndroidAnnotationsUtil.build(c, activity);
		}
		// Unknown id: null, and no card is built.
		return null;
	}

	@AfterViews
	void afterViews() {
		setTitle(R.string.settings_item_my_order);
		showCards();
	}

	private void showCards() {
		List<String> has = subscribed();
		List<String> not = new ArrayList<String>();
		for (Class<?> c : Cards) {
			// The unsubscribed list is rebuilt from Cards each time, so it follows Cards order,
			// not the stored NotSubscribeCardId.
			if (!has.contains(c.getSimpleName())) not.add(c.getSimpleName());
		}
		addRows(subscribedHolder, has, has, not);
		addRows(notSubscribedHolder, not, has, not);
		notSubscribed.setVisibility(not.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void addRows(LinearLayout holder, final List<String> from, final List<String> has, final List<String> not) {
		holder.removeAllViews();
		for (final String id : from) {
			View row = getLayoutInflater().inflate(R.layout.drag_list_item, holder, false);
			for (int i = 0; i < Cards.size(); i++) {
				// An id not in Cards keeps the row's layout text.
				if (Cards.get(i).getSimpleName().equals(id)) ((TextView) row.findViewById(R.id.drag_list_item_text)).setText(Names[i]);
			}
			((ImageView) row.findViewById(R.id.drag_list_item_image)).setImageResource(from == has ? R.drawable.choose_selected : R.drawable.choose_normal);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, with all four subscribed, tapping LotteryCard leaves has =
					// [JokeCard, NavigatorCard, TaoBaoCard] and not = [LotteryCard]; a newly
					// subscribed id is appended, so it becomes Main's last card.
					from.remove(id);
					(from == has ? not : has).add(id);
					VarStore.getInstance().edit(new VarStore.VarEdit() {
						@Override
						public void edit(VarStore store) {
							store.setStringArray(VarStore.Key_HasSubscribeCardId, has.toArray(new String[0]));
							store.setStringArray(VarStore.Key_NotSubscribeCardId, not.toArray(new String[0]));
						}
					});
					// Both holders are redrawn from the saved state, so every row and its listener
					// is replaced.
					showCards();
				}
			});
			holder.addView(row);
		}
	}
}
