package com.draralio.calendar.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draralio.calendar.Screens;
import com.draralio.calendar.activities.WeatherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataMgrTest {
	@Test
	public void offlineStartRestoresWeatherAndRestDaysFromTheCacheFilesOfTheLastLoad() throws Exception {
		Context ctx = Screens.context();
		WeatherTest.chosenCities("北京,101010100");
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		DataMgr offline = new DataMgr();
		offline.setContext(ctx);
		offline.loadCalendarData(ctx, DataMgr.Module_Weather);
		assertNull(offline.getWeatherInfo());

		shadowOf(cm).setActiveNetworkInfo(network);
		DataMgr online = new DataMgr();
		online.setContext(ctx);
		online.loadVacationData(ctx, DataMgr.Module_Vacation);
		online.loadCalendarData(ctx, DataMgr.Module_Weather);
		for (int i = 0; i < 50 && !ctx.getFileStreamPath("weather.data").exists(); i++) Thread.sleep(100);
		Thread.sleep(200);

		shadowOf(cm).setActiveNetworkInfo(null);
		offline = new DataMgr();
		offline.setContext(ctx);
		offline.loadCalendarData(ctx, DataMgr.Module_Weather);
		assertEquals("101010100", offline.getWeatherInfo().city_list[0].city);
		assertEquals(online.getVacation().length, offline.getVacation().length);
	}
}
