/*
 * Robolectric tests drive the almanac detail screen and check its texts against the row
 * DB.findAlmanacInfo returns for the same day. The screen is opened either through Main's almanac
 * card or directly by an intent whose "Date" extra is a yyyyMMdd string. The helpers open, text
 * and slot read views by id, and slot depends on the hour table's layout. The share and link tests
 * follow each click by taking the next started intent from the activity's shadow, so every click
 * has to be read back before the next one is made.
 */
package com.draralio.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.Screens;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.db.AlmanacInfo;
import com.draralio.calendar.db.DB;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Native graphics mode renders views for real, so the image the share test reads back has the
 * content view's real width and height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlmanacDetailTest {
	private static AlmanacDetail open(String date) {
		// The screen class with the trailing underscore is the one started; the date goes in
		// yyyyMMdd form, as in "20260217".
		return Screens.start(new Intent(Screens.context(), AlmanacDetail_.class).putExtra("Date", date));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of hour slot i in the column added to the given table column. */
	private static String slot(Activity a, int column, int i) {
		// Child 1 of the table column is taken as the list holding the hour slots.
		ViewGroup list = (ViewGroup) ((ViewGroup) a.findViewById(column)).getChildAt(1);
		// Only even-indexed children are read, so slot i is child 2i; slot 3, for example, is
		// child 6.
		return ((TextView) list.getChildAt(i * 2)).getText().toString();
	}

	@Test
	public void mainOpensTheFocusedDaysAlmanacWithItsShouldAvoidAndHourTable() {
		Main main = (Main) Screens.launchApp();
		// The month argument counts from 0, as in Calendar: (2026, 1, 17) is 17 February, which is
		// why the row key below is "20260217".
		main.dateChanged(new ChineseCalendar(2026, 1, 17));
		main.findViewById(R.id.main_calendar_almanac).performClick();
		AlmanacDetail a = Screens.next(main);
		AlmanacInfo ai = DB.findAlmanacInfo("20260217");
		assertEquals("2026年02月17日", text(a, R.id.almanac_detail_date));
		assertEquals("正月初一", text(a, R.id.almanac_detail_luner));
		assertEquals("丙午年【马年】 庚寅月 壬戌日 纳音 天河水 松柏木 大海水", text(a, R.id.almanac_detail_luner_ymd));
		assertEquals(ai.should, text(a, R.id.almanac_detail_should_value));
		assertEquals(ai.avoid, text(a, R.id.almanac_detail_avoid_value));
		assertEquals(View.VISIBLE, a.findViewById(R.id.almanac_detail_time_area).getVisibility());
		String[] dirs = a.getResources().getStringArray(R.array.almanac_direct);
		String[] jx = a.getResources().getStringArray(R.array.almanac_jixiong);
		// Twelve hour slots, with slot 0 in the highest packed position of each field.
		for (int i = 0; i < 12; i++) {
			// cai and xi pack 3 bits per slot: slot 0 shifts by 33 and slot 11 by 0, and the 3-bit
			// value (0 to 7) indexes the direction names.
			int shift = 3 * (11 - i);
			assertEquals(dirs[(int) (ai.cai >> shift) & 7], slot(a, R.id.almanac_detail_cai, i));
			assertEquals(dirs[(int) (ai.xi >> shift) & 7], slot(a, R.id.almanac_detail_xi, i));
			// jixiong packs 1 bit per slot, with slot 0 at bit 11, and that bit picks one of the
			// two labels.
			assertEquals(jx[(ai.jixiong >> (11 - i)) & 1], slot(a, R.id.almanac_detail_ji, i));
		}
		// The first time slot is labelled with its two-hour span, which runs across midnight.
		assertEquals("子 23-01", slot(a, R.id.almanac_detail_time, 0));
	}

	@Test
	public void dayWithoutRowShowsEmptyTextAndItsGanzhi() {
		// New Year's Eve: the year is still 癸卯 while the month has turned at 立春.
		AlmanacDetail a = open("20240209");
		assertEquals("癸卯年【兔年】 丙寅月 癸卯日 纳音 金箔金 炉中火 金箔金", text(a, R.id.almanac_detail_luner_ymd));
		// A day with no almanac row shows this placeholder in both the should and the combined
		// text fields.
		String empty = a.getString(R.string.almanac_card_empty);
		assertEquals(empty, text(a, R.id.almanac_detail_should_value));
		assertEquals(empty, text(a, R.id.almanac_detail_j_s_c_zc_ts));
		// The hour table is hidden entirely when there is no row.
		assertEquals(View.GONE, a.findViewById(R.id.almanac_detail_time_area).getVisibility());
		// One day later the year ganzhi changes to 甲辰 while the month stays 丙寅.
		assertEquals("甲辰年【龙年】 丙寅月 甲辰日 纳音 覆灯火 炉中火 覆灯火",
				text(open("20240210"), R.id.almanac_detail_luner_ymd));
	}

	@Test
	public void shareSavesTheAlmanacImageForTheSharePanel() throws IOException {
		// External storage is reported as mounted before the share button writes its image file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlmanacDetail a = open("20260217");
		a.findViewById(R.id.almanac_detail_menu_share).performClick();
		// Lets posted work run, so the share panel's intent has been started by the time it is
		// read.
		Screens.idle(100);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(SharePanel.class.getName() + "_", share.getComponent().getClassName());
		View content = a.findViewById(R.id.almanac_content);
		// The saved file's path comes in the "ShareBitmapFilePath" extra; its pixel size must
		// equal the almanac content view's.
		BufferedImage img = ImageIO.read(new File(share.getStringExtra("ShareBitmapFilePath")));
		assertEquals(content.getWidth(), img.getWidth());
		assertEquals(content.getHeight(), img.getHeight());
	}

	@Test
	public void eachLinkOpensTheWebPageWithItsOwnUrl() {
		AlmanacDetail a = open("20260217");
		Set<String> urls = new HashSet<>();
		// Eight link views, each clicked in turn and its started intent read straight afterwards.
		for (int id : new int[] { R.id.almanac_jingpi, R.id.almanac_yinyuan, R.id.almanac_taohua, R.id.almanac_shengua,
				R.id.almanac_zhougong, R.id.almanac_jiankang, R.id.almanac_quwei, R.id.almanac_qiangua }) {
			a.findViewById(id).performClick();
			Intent web = shadowOf(a).getNextStartedActivity();
			assertEquals(OpenWebPage.class.getName() + "_", web.getComponent().getClassName());
			assertNotNull(web.getStringExtra("WebUrl"));
			assertTrue(web.getStringExtra("WebUrl").startsWith("http://"));
			urls.add(web.getStringExtra("WebUrl"));
		}
		// Because the set drops duplicates, a size of 8 shows that every link carries a URL of its
		// own.
		assertEquals(8, urls.size());
	}
}
