/*
 * Shows one day's almanac from a yyyyMMdd string passed in the intent. It renders the solar and
 * lunar forms of that day through ChineseCalendar, then fills the suggestion text and the
 * time-slot tables from the database record for the same string, or shows placeholders when there
 * is none. The time-slot tables are decoded from bit-packed fields of the record. Sharing draws
 * the content view into a bitmap and hands it to the base class's share flow, and the fortune
 * buttons open fixed pages in the in-app web viewer.
 */
package com.draralio.calendar.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.calendar.ChineseCalendar;
import com.draralio.calendar.db.AlmanacInfo;
import com.draralio.calendar.db.DB;
import com.draralio.calendar.utils.AndroidAnnotationsUtil;
import com.draralio.calendar.utils.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.almanac_detail)
public class AlmanacDetail extends WithTitleActivity {

	/**
	 * Intent extra key whose value must be an eight-digit yyyyMMdd string. It is parsed for the
	 * calendar and also used unchanged as the database key.
	 */
	public static final String Extra_Date = "Date";
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
	private static String Share_Url = "http://android.myapp.com/myapp/detail.htm?apkName=com.draralio.calendar";
	
	@ViewById(R.id.almanac_detail_date)
	TextView date;
	@ViewById(R.id.almanac_detail_luner)
	TextView luner;
	@ViewById(R.id.almanac_detail_luner_ymd)
	TextView lunerYMD;
	
	@ViewById(R.id.almanac_detail_should_value)
	TextView shouldValue;
	@ViewById(R.id.almanac_detail_avoid_value)
	TextView avoidValue;

	@ViewById(R.id.almanac_detail_j_s_c_zc_ts)
	TextView jsczcts;
	
	@ViewById(R.id.almanac_detail_time_area)
	View timeArea;
	@ViewById(R.id.almanac_detail_time)
	ViewGroup timeList;
	@ViewById(R.id.almanac_detail_cai)
	ViewGroup caiList;
	@ViewById(R.id.almanac_detail_xi)
	ViewGroup xiList;
	@ViewById(R.id.almanac_detail_ji)
	ViewGroup jiList;
	
	@ViewById(R.id.almanac_content)
	View shareContent;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@AfterViews
	protected void afterViews() {
		setTitle(R.string.almanac_detail_title);
		
		// A missing extra throws at once. A string shorter than eight characters, or one with
		// non-digit parts, throws while parsing. The month digits are reduced by one before
		// construction, so "05" is passed as 4.
		String date = getIntent().getStringExtra(Extra_Date);
		if (date == null) {
			throw new RuntimeException();
		}

		// Date extra is formatted as yyyyMMdd
		ChineseCalendar cc = new ChineseCalendar(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6, 8)));

		this.date.setText(sdf.format(cc.getTime()));
		this.luner.setText(new StringBuilder().append(cc.getChinese(ChineseCalendar.CHINESE_MONTH)).append(cc.getChinese(ChineseCalendar.CHINESE_DATE)).toString());
		this.lunerYMD.setText(getString(R.string.almanac_ymd, cc.getChinese(ChineseCalendar.CHINESE_YEAR_GANZHI), cc.getChinese(ChineseCalendar.CHINESE_ZODIAC), cc.getChinese(ChineseCalendar.CHINESE_MONTH_GANZHI),
				cc.getChinese(ChineseCalendar.CHINESE_DAY_GANZHI), cc.getChinese(ChineseCalendar.CHINESE_YEAR_NAYIN), cc.getChinese(ChineseCalendar.CHINESE_MONTH_NAYIN),
				cc.getChinese(ChineseCalendar.CHINESE_DAY_NAYIN)));
		
		
		// With no record, the three text fields show the empty placeholder and the whole time
		// table is hidden, so setupTime is skipped.
		AlmanacInfo ai = DB.findAlmanacInfo(date);
		if (ai == null) {
			this.shouldValue.setText(R.string.almanac_card_empty);
			this.avoidValue.setText(R.string.almanac_card_empty);
			this.jsczcts.setText(R.string.almanac_card_empty);
			this.timeArea.setVisibility(View.GONE);
		} else {
			this.timeArea.setVisibility(View.VISIBLE);
			this.shouldValue.setText(ai.should);
			this.avoidValue.setText(ai.avoid);
			this.jsczcts.setText(getString(R.string.almanac_detail_jsczcts, ai.chong, ai.sha, ai.wuxing, ai.taishen));
			setupTime(ai);
		}
	}
	
	private void setupTime(AlmanacInfo ai) {
		
		String[] times = getResources().getStringArray(R.array.almanac_time);
		
		// Every column uses this layout, and only its even-indexed children serve as the 12 slot
		// labels, so the layout needs at least 23 children.
		ViewGroup timeColumn = (ViewGroup) View.inflate(this, R.layout.almanac_detail_time_list_column, null);
		for (int i = 0; i < 12; i++) {
			((TextView) timeColumn.getChildAt(i * 2)).setText(times[i]);
		}
		timeList.addView(timeColumn);
		
		String[] dirs = getResources().getStringArray(R.array.almanac_direct);
		
		// Each of the 12 time slots is packed as 3 bits, last slot in the lowest bits
		ViewGroup caiColumn = (ViewGroup) View.inflate(this, R.layout.almanac_detail_time_list_column, null);
		long cai = ai.cai;
		
		// Reading from slot 11 down to 0 consumes the lowest 3 bits first. For example, if cai
		// ends in binary 101, slot 11 shows dirs[5], and the shift then exposes slot 10's bits.
		// Values run from 0 to 7, so the direction array needs eight entries.
		for (int i = 11; i >= 0; i--) {
			int v = (int) (cai & 7);
			((TextView) caiColumn.getChildAt(i * 2)).setText(dirs[v]);
			cai = cai >> 3;
		}
		caiList.addView(caiColumn);
		
		ViewGroup xiColumn = (ViewGroup) View.inflate(this, R.layout.almanac_detail_time_list_column, null);
		long xi = ai.xi;
		
		for (int i = 11; i >= 0; i--) {
			int v = (int) (xi & 7);
			((TextView) xiColumn.getChildAt(i * 2)).setText(dirs[v]);
			xi = xi >> 3;
		}
		
		
		xiList.addView(xiColumn);
		
		String[] jixiong = getResources().getStringArray(R.array.almanac_jixiong);
		
		// One bit per time slot, last slot in the lowest bit
		ViewGroup jxView = (ViewGroup) View.inflate(this, R.layout.almanac_detail_time_list_column, null);
		int jx = ai.jixiong;
		
		// One bit per slot, with the lowest bit again belonging to slot 11. For example, jixiong
		// == 1 labels slot 11 with jixiong[1] and every other slot with jixiong[0].
		for (int i = 11; i >= 0; i--) {
			int b = jx & 1;
			((TextView) jxView.getChildAt(i * 2)).setText(jixiong[b]);
			jx = jx >>> 1;
		}
		jiList.addView(jxView);
	}
	
	/**
	 * Posted to the UI thread after 50 ms, so menuShareClick returns and its toast is queued
	 * first. The bitmap takes the view's current size, and a zero width or height makes
	 * createBitmap throw.
	 */
	@UiThread(delay = 50)
	protected void screenShot() {
		Bitmap bmp = Bitmap.createBitmap(shareContent.getWidth(), shareContent.getHeight(), Bitmap.Config.ARGB_8888);
		shareContent.draw(new Canvas(bmp));
		doShare(getString(R.string.almanac_detail_title), Share_Url, AndroidUtil.saveShareBitmap(this, bmp));
	}
	
	@Click(R.id.almanac_detail_menu_share)
	protected void menuShareClick() {
		showToast(R.string.almanac_detail_screen_shot_wait);
		screenShot();
	}
	
	@Click({R.id.almanac_jingpi, R.id.almanac_yinyuan, R.id.almanac_taohua, R.id.almanac_shengua, R.id.almanac_zhougong, R.id.almanac_jiankang, R.id.almanac_quwei, R.id.almanac_qiangua})
	protected void fortunetellingClick(View v) {
		Intent it = new Intent();
		// The target is OpenWebPage's generated subclass, resolved by name, and the chosen address
		// travels in the WebUrl extra.
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(OpenWebPage.class));
		String url = "";
		// Each listed button id maps to one fixed address; url stays empty only for an id outside
		// this switch.
		switch (v.getId()) {
		case R.id.almanac_jingpi:
			url = "http://zxcs.linghit.com/Jianpi?channel=hmkj";
			break;
		case R.id.almanac_yinyuan:
			url = "http://zxcs.linghit.com/Hehun?channel=hmkj";
			break;
		case R.id.almanac_taohua:
			url = "http://zxcs.linghit.com/Taohua?channel=hmkj";
			break;
		case R.id.almanac_shengua:
			url = "http://zxcs.linghit.com/Hlsg?channel=hmkj";
			break;
		case R.id.almanac_zhougong:
			url = "http://m.linghit.com/Tools/jiemeng/";
			break;
		case R.id.almanac_jiankang:
			url = "http://m.linghit.com/Health/index/";
			break;
		case R.id.almanac_quwei:
			url = "http://m.linghit.com/Tools/moreTool/id/12";
			break;
		case R.id.almanac_qiangua:
			url = "http://m.linghit.com/Tools/moreTool/id/8";
			break;
		}
		it.putExtra("WebUrl", url);
		startActivity(it);
		MobclickAgent.onEvent(this, "calendar_hl_ad_click");
	}
}
