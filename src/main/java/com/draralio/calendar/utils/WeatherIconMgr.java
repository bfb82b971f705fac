/*
 * Maps a numeric weather icon code, given as text, to a drawable resource id, using a large and a
 * small icon table filled once in a static block. Each lookup parses the code and checks it
 * against the bounds of the 54-slot array. It falls back to a default drawable for unparsable
 * text, out-of-range numbers and unfilled slots.
 */
package com.draralio.calendar.utils;

import com.draralio.calendar.R;

public class WeatherIconMgr {
	/**
	 * Only slots 0 to 20, 29 to 31 and 53 are filled; the rest stay 0, which the lookups treat as
	 * missing.
	 */
	private static final int[] iconIds = new int[54];
	private static final int[] smallIconIds = new int[54];

	static {
		iconIds[0] = R.drawable.weather_ico_00;
		iconIds[1] = R.drawable.weather_ico_01;
		iconIds[2] = R.drawable.weather_ico_02;
		iconIds[3] = R.drawable.weather_ico_03;
		iconIds[4] = R.drawable.weather_ico_04;
		iconIds[5] = R.drawable.weather_ico_05;
		iconIds[6] = R.drawable.weather_ico_06;
		iconIds[7] = R.drawable.weather_ico_07;
		iconIds[8] = R.drawable.weather_ico_08;
		iconIds[9] = R.drawable.weather_ico_09;
		iconIds[10] = R.drawable.weather_ico_10;
		iconIds[11] = R.drawable.weather_ico_11;
		iconIds[12] = R.drawable.weather_ico_12;
		iconIds[13] = R.drawable.weather_ico_13;
		iconIds[14] = R.drawable.weather_ico_14;
		iconIds[15] = R.drawable.weather_ico_15;
		iconIds[16] = R.drawable.weather_ico_16;
		iconIds[17] = R.drawable.weather_ico_17;
		iconIds[18] = R.drawable.weather_ico_18;
		iconIds[19] = R.drawable.weather_ico_19;
		iconIds[20] = R.drawable.weather_ico_20;
		iconIds[29] = R.drawable.weather_ico_29;
		iconIds[30] = R.drawable.weather_ico_30;
		iconIds[31] = R.drawable.weather_ico_31;
		iconIds[53] = R.drawable.weather_ico_53;
		
		smallIconIds[0] =  R.drawable.weather_ico_small_00;
		smallIconIds[1] =  R.drawable.weather_ico_small_01;
		smallIconIds[2] =  R.drawable.weather_ico_small_02;
		smallIconIds[3] =  R.drawable.weather_ico_small_03;
		smallIconIds[4] =  R.drawable.weather_ico_small_04;
		smallIconIds[5] =  R.drawable.weather_ico_small_05;
		smallIconIds[6] =  R.drawable.weather_ico_small_06;
		smallIconIds[7] =  R.drawable.weather_ico_small_07;
		smallIconIds[8] =  R.drawable.weather_ico_small_08;
		smallIconIds[9] =  R.drawable.weather_ico_small_09;
		smallIconIds[10] =  R.drawable.weather_ico_small_10;
		smallIconIds[11] =  R.drawable.weather_ico_small_11;
		smallIconIds[12] =  R.drawable.weather_ico_small_12;
		smallIconIds[13] =  R.drawable.weather_ico_small_13;
		smallIconIds[14] =  R.drawable.weather_ico_small_14;
		smallIconIds[15] =  R.drawable.weather_ico_small_15;
		smallIconIds[16] =  R.drawable.weather_ico_small_16;
		smallIconIds[17] =  R.drawable.weather_ico_small_17;
		smallIconIds[18] =  R.drawable.weather_ico_small_18;
		smallIconIds[19] =  R.drawable.weather_ico_small_19;
		smallIconIds[20] =  R.drawable.weather_ico_small_20;
		smallIconIds[29] =  R.drawable.weather_ico_small_29;
		smallIconIds[30] =  R.drawable.weather_ico_small_30;
		smallIconIds[31] =  R.drawable.weather_ico_small_31;
		smallIconIds[53] =  R.drawable.weather_ico_small_53;
	}

	/**
	 * 获取天气图标资源id
	 */
	public static int getWeahterIconResId(String iconid) {
		// 将 iconid 转换为int
		int idx = -1;
		try {
			// Null or non-numeric text, including text with surrounding spaces, throws
			// NumberFormatException here and leaves idx at -1; "07" parses to 7.
			idx = Integer.parseInt(iconid);
		} catch (NumberFormatException e) {
		}

		int resid = R.drawable.weather_ico_def;
		// For example, "7" gives weather_ico_07; "25" is in range, but its slot is 0, so the
		// default is used; "54" and -1 skip the array and keep the default.
		if (idx >= 0 && idx < iconIds.length) {
			resid = iconIds[idx];
			if (resid == 0)
				resid = R.drawable.weather_ico_def;
		}

		return resid;
	}
	/**
	 * 获取天气小图标资源id
	 */
	public static int getWeahterSmallIconResId(String iconid) {
		// 将 iconid 转换为int
		int idx = -1;
		try {
			idx = Integer.parseInt(iconid);
		} catch (NumberFormatException e) {
		}

		int resid = R.drawable.weather_ico_small_def;
		// Follows the same rules as the large-icon lookup, using the small table and its own
		// default.
		if (idx >= 0 && idx < smallIconIds.length) {
			resid = smallIconIds[idx];
			if (resid == 0)
				resid = R.drawable.weather_ico_small_def;
		}

		return resid;
	}
	

}
