package com.draralio.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.calendar.Env;
import com.draralio.calendar.R;
import com.draralio.calendar.Screens;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.utils.VarStore;
import com.draralio.calendar.widgets.MyImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	@Test
	// The real bitmap decoder, as on a device.
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void subscribeACategoryReadItsNewsAndShareAnArticle() {
		Activity main = launchWithCategories();
		main.findViewById(R.id.main_subscriber_card).performClick();
		Activity setup = Screens.next(main);
		ListView cats = setup.findViewById(R.id.subscriber_setup_list_categary);
		assertEquals("[要闻, 体育, 科技]", texts(cats, R.id.subscriber_setup_categary_list_item_name));

		shadowOf(cats).performItemClick(1);
		Activity sports = Screens.next(setup);
		ListView children = sports.findViewById(R.id.subscriber_list);
		assertEquals("[足球, 篮球]", texts(children, R.id.subscriber_list_item_name));
		children.getChildAt(0).findViewById(R.id.subscriber_list_item_btn).performClick();
		assertEquals("[已订阅, 订阅]", texts(children, R.id.subscriber_list_item_btn));

		setup.findViewById(R.id.subscriber_setup_my_subscriber).performClick();
		Activity mine = Screens.next(setup);
		ListView my = mine.findViewById(R.id.subscriber_list);
		assertEquals("[足球]", texts(my, R.id.subscriber_list_item_name));

		shadowOf(my).performItemClick(0);
		Activity news = Screens.next(mine);
		ListView list = news.findViewById(R.id.news_list);
		assertEquals("[联赛第十轮战罢, 国家队公布集训名单]", texts(list, R.id.news_list_item_text, R.id.news_item_title));

		shadowOf(list).performItemClick(1);
		// The share picture's download runs inside start, so the share below has it.
		NewsDetail detail = inline(() -> Screens.next(news));
		assertEquals(Env.server + "/news/2102.html", shadowOf(detail.webview).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie("t.news.example").startsWith("wnl_uuid="));

		detail.findViewById(R.id.news_detail_share).performClick();
		Activity panel = Screens.next(detail);
		ShadowLog.clear();
		panel.findViewById(R.id.share_weixin).performClick();
		assertEquals("WEIXIN title:国家队公布集训名单 url:" + Env.server + "/news/2102.html -> 200",
				ShadowLog.getLogsForTag("UMSocialService").get(0).msg);
		assertTrue(panel.isFinishing());
		// The article's 120x80 picture is shared, not the launcher icon.
		assertEquals(120, BitmapFactory.decodeFile(panel.getIntent().getStringExtra("ShareBitmapFilePath")).getWidth());
	}

	@Test
	// A recycled bitmap fails to draw, as on a device.
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newsListShowsTenRowsAPageInThreeStyles() {
		launchWithCategories();
		Activity news = Screens.start(new Intent(Screens.context(), NewsList_.class).putExtra("CategoryId", 11));
		ListView list = news.findViewById(R.id.news_list);
		assertEquals(10, list.getAdapter().getCount() - 1);
		// The banner's picture arrives before its row is first laid out: the row still gets its
		// height from the width it is given, and draws nothing once the picture is recycled.
		View banner = inline(() -> list.getAdapter().getView(0, null, list));
		Screens.idle(0);
		banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		MyImageView img = banner.findViewById(R.id.news_list_item_img);
		assertEquals((int) (360 * news.getResources().getDisplayMetrics().density / 2), img.getMeasuredHeight());
		banner.layout(0, 0, 480, banner.getMeasuredHeight());
		img.recycleBitmap();
		img.draw(new Canvas(Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888)));
		assertNotNull(list.getAdapter().getView(1, null, list).findViewById(R.id.news_item_img));
		assertNull(list.getAdapter().getView(2, null, list).findViewById(R.id.news_item_img));

		TextView foot = (TextView) list.getAdapter().getView(10, null, list);
		foot.performClick();
		assertEquals(12, list.getAdapter().getCount() - 1);
		foot.performClick();
		assertEquals("没有更多了", foot.getText().toString());

		// a category with no news: the load runs inside start, so a failure of it shows here
		Activity empty = inline(() -> Screens.start(new Intent(Screens.context(), NewsList_.class).putExtra("CategoryId", 1)));
		assertEquals(1, ((ListView) empty.findViewById(R.id.news_list)).getAdapter().getCount());

		// Until the UI thread's notify, the list and its adapter agree on the rows, as ListView requires.
		List<Runnable> loads = new ArrayList<Runnable>();
		Activity later = withExecutor(loads::add, () -> Screens.start(new Intent(Screens.context(), NewsList_.class).putExtra("CategoryId", 12)));
		ListView laterList = later.findViewById(R.id.news_list);
		loads.get(0).run();
		assertEquals(laterList.getCount(), laterList.getAdapter().getCount());
		Screens.idle(0);
		assertTrue(laterList.getAdapter().getCount() > 1);
	}

	@Test
	public void unsubscribingInMySubscriptionsDropsTheRowAfterThreeSeconds() {
		launchWithCategories();
		VarStore.getInstance().edit(vs -> vs.setStringArray("SubscribeNewsCatagories", new String[] { "21", "22" }));
		Activity mine = Screens.start(new Intent(Screens.context(), SubscriberList_.class).putExtra("MyCategory", true));
		ListView my = mine.findViewById(R.id.subscriber_list);
		View unsubscribe = my.getChildAt(0).findViewById(R.id.subscriber_list_item_btn);
		unsubscribe.performClick();
		assertFalse(unsubscribe.isEnabled());
		assertEquals("[22]", Arrays.toString(VarStore.getInstance().getStringArray("SubscribeNewsCatagories")));
		assertEquals("[足球, 篮球]", texts(my, R.id.subscriber_list_item_name));
		Screens.idle(3000);
		assertEquals("[篮球]", texts(my, R.id.subscriber_list_item_name));
	}

	@Test
	public void twoUnsubscribesDropTheirOwnRowsAndARowOfAnUnknownIdOpensNothing() {
		launchWithCategories();
		VarStore.getInstance().edit(vs -> vs.setStringArray("SubscribeNewsCatagories", new String[] { "21", "22", "31", "99" }));
		Activity mine = Screens.start(new Intent(Screens.context(), SubscriberList_.class).putExtra("MyCategory", true));
		ListView my = mine.findViewById(R.id.subscriber_list);
		my.getChildAt(0).findViewById(R.id.subscriber_list_item_btn).performClick();
		Screens.idle(1000);
		my.getChildAt(1).findViewById(R.id.subscriber_list_item_btn).performClick();
		Screens.idle(3000);
		assertEquals("[互联网]", texts(my, R.id.subscriber_list_item_name));

		shadowOf(my).performItemClick(1);
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	/** Launches the app with no news subscribed and waits for Main's load of the categories. */
	static Activity launchWithCategories() {
		VarStore.getInstance().clear("SubscribeNewsCatagories");
		Activity main = Screens.launchApp();
		for (int i = 0; i < 100 && DataMgr.instance.getCategory() == null; i++) Screens.idle(100);
		return main;
	}

	/** Opens a screen with its background work run inline, so that work is done when it returns. */
	static <T> T inline(Supplier<T> open) {
		return withExecutor(Runnable::run, open);
	}

	/** Opens a screen with its background work handed to the given executor. */
	static <T> T withExecutor(Executor executor, Supplier<T> open) {
		BackgroundExecutor.setExecutor(executor);
		try {
			return open.get();
		} finally {
			BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
		}
	}

	/** The rows' texts, each from the first of the given views the row has. */
	static String texts(ListView list, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : ids) {
				TextView tv = row.findViewById(id);
				if (tv != null && tv.getText().length() > 0) {
					texts.add(tv.getText().toString());
					break;
				}
			}
		}
		return texts.toString();
	}
}
