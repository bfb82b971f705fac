/*
 * Checks that DataMgr, started without a network, restores weather, rest days and news categories
 * that an earlier networked instance cached in files and VarStore entries, and that reloads with
 * empty reply bodies leave those stored entries unchanged. The test runs three phases in order.
 * First an offline load with nothing cached, then an online load of every module that waits for
 * the cache files, then a fresh offline instance. Robolectric switches the network by setting the
 * active NetworkInfo to null and back.
 */
package com.draralio.calendar.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draralio.calendar.Screens;
import com.draralio.calendar.activities.WeatherTest;
import com.draralio.calendar.utils.VarStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataMgrTest {
	@Test
	public void offlineStartRestoresWeatherRestDaysAndNewsCategoriesFromTheCacheFilesAndFailedLoadsKeepTheCache() throws Exception {
		Context ctx = Screens.context();
		WeatherTest.chosenCities("北京,101010100");
		VarStore vs = VarStore.getInstance();
		vs.edit(store -> store.setStringArray("SubscribeNewsCatagories", new String[] { "21" }));
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the second phase can put back the connection that the next line removes.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		DataMgr offline = new DataMgr();
		offline.setContext(ctx);
		offline.loadCalendarData(ctx, DataMgr.Module_Weather);
		// Nothing is cached yet, so an offline weather load yields no weather at all.
		assertNull(offline.getWeatherInfo());

		shadowOf(cm).setActiveNetworkInfo(network);
		DataMgr online = new DataMgr();
		online.setContext(ctx);
		online.loadVacationData(ctx, DataMgr.Module_Vacation);
		online.loadCalendarData(ctx, DataMgr.Module_Weather);
		online.loadNewsCatData(ctx, DataMgr.Module_Categories);
		online.loadNewsData(ctx);
		// The loads finish asynchronously, so this polls up to 50 times at 100 ms (about 5 s)
		// until both cache files exist. The extra 200 ms below gives the writes time to complete.
		for (int i = 0; i < 50 && !(ctx.getFileStreamPath("weather.data").exists() && ctx.getFileStreamPath("category.data").exists()); i++) Thread.sleep(100);
		Thread.sleep(200);

		shadowOf(cm).setActiveNetworkInfo(null);
		offline = new DataMgr();
		offline.setContext(ctx);
		offline.loadCalendarData(ctx, DataMgr.Module_Weather);
		assertEquals("101010100", offline.getWeatherInfo().city_list[0].city);
		// Rest days are not reloaded here, yet the new instance holds as many as the online one
		// fetched.
		assertEquals(online.getVacation().length, offline.getVacation().length);
		assertEquals("足球", offline.getCategoryMap().get(21).cate_name);

		// failed loads of a new process (no reply body yet) keep the stored replies
		Client.newsCategoryJsonString = Client.vacationString = Client.newsContentJsonString = "";
		// Joins the three stored replies so a single comparison shows that none of them changed.
		String stored = vs.getString("NewsCategoryLastInfo", null) + vs.getString("WorkOrRestInfo", null) + vs.getString("NewsLastInfo", null);
		offline.loadNewsCatData(ctx, DataMgr.Module_Categories);
		offline.loadVacationData(ctx, DataMgr.Module_Vacation);
		offline.loadNewsData(ctx);
		assertEquals(stored, vs.getString("NewsCategoryLastInfo", null) + vs.getString("WorkOrRestInfo", null) + vs.getString("NewsLastInfo", null));
		// News for subscribed category 21 is still served after the failed reload.
		assertNotNull(offline.getNewsData(21));
		// Removes the subscription written at the start so later tests begin without it.
		vs.clear("SubscribeNewsCatagories");
	}
}
