package com.draralio.calendar.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * A Gregorian calendar that also answers the Chinese lunar date, the 24 solar terms, festivals
 * and the ganzhi of the day it points at.
 * <p>
 * Every lunar value is derived on demand from the Gregorian year, month and day of this calendar
 * (in its own time zone), so it follows set, add and setTimeInMillis. That day is converted as
 * seen in Beijing (UTC+8, at noon) with the platform's {@link android.icu.util.ChineseCalendar};
 * solar terms come from a truncated VSOP87 solar longitude. Both are cached per Gregorian year.
 * <p>
 * {@link #getChinese(int)} fields:
 * <ul>
 * <li>{@link Calendar#DAY_OF_WEEK} (7): "星期日".."星期六";</li>
 * <li>802: lunar month name, "正月".."十月", "冬月", "腊月", leap months "闰六月";</li>
 * <li>803: lunar day name, "初一".."三十";</li>
 * <li>807: ganzhi of the lunar year, changing at 正月初一, e.g. "丙午";</li>
 * <li>808: zodiac animal of the lunar year, e.g. "马";</li>
 * <li>813: ganzhi of the solar month, changing at each sectional term (节), e.g. "庚寅";</li>
 * <li>809: ganzhi of the day, e.g. "甲子";</li>
 * <li>810, 811, 812: nayin of the year, month and day ganzhi, e.g. "天河水";</li>
 * <li>816: the cell subtitle: a festival name, else the solar term of the day, else the lunar
 * day name, except that day 1 of a lunar month gives the month name.</li>
 * </ul>
 * string almanac_ymd receives 807, 808, 813, 809, 810, 811, 812 in that order and is meant to
 * read {@code "%1$s年【%2$s年】 %3$s月 %4$s日 纳音 %5$s %6$s %7$s"}, for example
 * "丙午年【马年】 庚寅月 甲子日 纳音 天河水 松柏木 海中金".
 */
public class ChineseCalendar extends GregorianCalendar {
	private static final long serialVersionUID = 1L;

	public static final int CHINESE_MONTH = 802;
	public static final int CHINESE_DATE = 803;
	public static final int CHINESE_YEAR_GANZHI = 807;
	public static final int CHINESE_ZODIAC = 808;
	public static final int CHINESE_DAY_GANZHI = 809;
	public static final int CHINESE_YEAR_NAYIN = 810;
	public static final int CHINESE_MONTH_NAYIN = 811;
	public static final int CHINESE_DAY_NAYIN = 812;
	public static final int CHINESE_MONTH_GANZHI = 813;
	public static final int CHINESE_SUBTITLE = 816;

	private static String[] chineseWeekNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static String[] chineseMonthNames = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
			"十月", "冬月", "腊月" };

	public static String[] chineseDateNames = { "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九",
			"初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四",
			"廿五", "廿六", "廿七", "廿八", "廿九", "三十" };

	/** 中气, index i falls in Gregorian month i (大寒 in January .. 冬至 in December). */
	public static String[] principleTermNames = { "大寒", "雨水", "春分", "谷雨", "小满", "夏至", "大暑", "处暑", "秋分",
			"霜降", "小雪", "冬至" };

	/** 节, index i falls in Gregorian month i (小寒 in January .. 大雪 in December). */
	public static String[] sectionalTermNames = { "小寒", "立春", "惊蛰", "清明", "立夏", "芒种", "小暑", "立秋", "白露",
			"寒露", "立冬", "大雪" };

	private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
	private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
	private static final String ZODIAC = "鼠牛虎兔龙蛇马羊猴鸡狗猪";

	/** Nayin of each ganzhi pair, 甲子乙丑 first. */
	private static final String[] NAYIN = { "海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水", "城头土",
			"白蜡金", "杨柳木", "泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "沙中金", "山下火", "平地木", "壁上土", "金箔金",
			"覆灯火", "天河水", "大驿土", "钗钏金", "桑柘木", "大溪水", "沙中土", "天上火", "石榴木", "大海水" };

	/** Lunar festivals as lunar month * 100 + day, in non-leap months only. 除夕 is handled apart. */
	private static final Map<Integer, String> lunarFestivals = new HashMap<Integer, String>();
	/** Gregorian festivals as month * 100 + day. */
	private static final Map<Integer, String> solarFestivals = new HashMap<Integer, String>();

	static {
		lunarFestivals.put(101, "春节");
		lunarFestivals.put(115, "元宵");
		lunarFestivals.put(202, "龙抬头");
		lunarFestivals.put(505, "端午");
		lunarFestivals.put(707, "七夕");
		lunarFestivals.put(715, "中元");
		lunarFestivals.put(815, "中秋");
		lunarFestivals.put(909, "重阳");
		lunarFestivals.put(1208, "腊八");

		solarFestivals.put(101, "元旦");
		solarFestivals.put(214, "情人节");
		solarFestivals.put(308, "妇女节");
		solarFestivals.put(312, "植树节");
		solarFestivals.put(401, "愚人节");
		solarFestivals.put(501, "劳动节");
		solarFestivals.put(504, "青年节");
		solarFestivals.put(601, "儿童节");
		solarFestivals.put(701, "建党节");
		solarFestivals.put(801, "建军节");
		solarFestivals.put(910, "教师节");
		solarFestivals.put(1001, "国庆");
		solarFestivals.put(1224, "平安夜");
		solarFestivals.put(1225, "圣诞");
	}

	/** The day 2000-01-07, a 甲子 day, counted from 1970-01-01. */
	private static final int JIAZI_DAY = 10963;
	private static final long MILLIS_PER_DAY = 24 * 3600 * 1000L;
	/** Noon in Beijing is 04:00 UTC. */
	private static final long BEIJING_NOON = 4 * 3600 * 1000L;

	/** Today at 00:00 in the default time zone. */
	public ChineseCalendar() {
		super();
		setToToday();
	}

	/** A copy of other, with its time zone and week settings. */
	public ChineseCalendar(ChineseCalendar other) {
		super((TimeZone) other.getTimeZone().clone());
		setFirstDayOfWeek(other.getFirstDayOfWeek());
		setMinimalDaysInFirstWeek(other.getMinimalDaysInFirstWeek());
		setLenient(other.isLenient());
		setTimeInMillis(other.getTimeInMillis());
	}

	/** The given day at 00:00; month is 0-based as in {@link Calendar#MONTH}. */
	public ChineseCalendar(int year, int month, int dayOfMonth) {
		super(year, month, dayOfMonth);
	}

	public static ChineseCalendar getToday() {
		return new ChineseCalendar();
	}

	/** Moves to today at 00:00, keeping the time zone and week settings. */
	public void setToToday() {
		setTimeInMillis(System.currentTimeMillis());
		set(HOUR_OF_DAY, 0);
		set(MINUTE, 0);
		set(SECOND, 0);
		set(MILLISECOND, 0);
	}

	public boolean isToday() {
		Calendar now = Calendar.getInstance(getTimeZone());
		return get(YEAR) == now.get(YEAR) && get(DAY_OF_YEAR) == now.get(DAY_OF_YEAR);
	}

	public boolean isCurrnetMonth() {
		Calendar now = Calendar.getInstance(getTimeZone());
		return get(YEAR) == now.get(YEAR) && get(MONTH) == now.get(MONTH);
	}

	public boolean isCurrentYear() {
		return get(YEAR) == Calendar.getInstance(getTimeZone()).get(YEAR);
	}

	/** The lunar year, numbered by the Gregorian year of its 正月初一 (2026 for 丙午). */
	private int getChineseYear() {
		return lunar()[0] - 2637;
	}

	/** The lunar month, 1..12; see {@link #isChineseLeapMonth()}. */
	private int getChineseMonth() {
		return lunar()[1] + 1;
	}

	private boolean isChineseLeapMonth() {
		return lunar()[2] != 0;
	}

	/** The lunar day, 1..30. */
	private int getChineseDate() {
		return lunar()[3];
	}

	/** The days in the current lunar month, 29 or 30. */
	private int getChineseMonthLength() {
		return lunar()[4];
	}

	/** The name of the solar term falling on this day, or null. */
	private String getSolarTerm() {
		int day = epochDay();
		int[] terms = solarTerms(gregorianYear());
		for (int i = 0; i < terms.length; ++i) {
			if (terms[i] == day) {
				return (i % 2 == 0) ? sectionalTermNames[i / 2] : principleTermNames[i / 2];
			}
		}
		return null;
	}

	/** The festival of this day, lunar first, or null. */
	private String getFestival() {
		int[] l = lunar();
		if (l[2] == 0) {
			String name = lunarFestivals.get((l[1] + 1) * 100 + l[3]);
			if (name != null) {
				return name;
			}
		}
		// The last day of the lunar year: the next day is 正月初一.
		if (l[3] == l[4] && l[5] == 1) {
			return "除夕";
		}
		int month = get(MONTH) + 1;
		int date = get(DAY_OF_MONTH);
		String name = solarFestivals.get(month * 100 + date);
		if (name != null) {
			return name;
		}
		// 母亲节 is the second Sunday of May, 父亲节 the third Sunday of June.
		if (get(DAY_OF_WEEK) == SUNDAY) {
			int nth = (date - 1) / 7 + 1;
			if (month == 5 && nth == 2) {
				return "母亲节";
			}
			if (month == 6 && nth == 3) {
				return "父亲节";
			}
		}
		return null;
	}

	/** Chinese text for a field; see the class comment. Unknown fields give "". */
	public String getChinese(int field) {
		int[] l;
		switch (field) {
		case DAY_OF_WEEK:
			return chineseWeekNames[get(DAY_OF_WEEK) - 1];
		case CHINESE_MONTH:
			l = lunar();
			return (l[2] != 0 ? "闰" : "") + chineseMonthNames[l[1]];
		case CHINESE_DATE:
			return chineseDateNames[lunar()[3] - 1];
		case CHINESE_YEAR_GANZHI:
			return ganzhi(yearGanzhi());
		case CHINESE_ZODIAC:
			return String.valueOf(ZODIAC.charAt(yearGanzhi() % 12));
		case CHINESE_MONTH_GANZHI:
			return ganzhi(monthGanzhi());
		case CHINESE_DAY_GANZHI:
			return ganzhi(dayGanzhi());
		case CHINESE_YEAR_NAYIN:
			return NAYIN[yearGanzhi() / 2];
		case CHINESE_MONTH_NAYIN:
			return NAYIN[monthGanzhi() / 2];
		case CHINESE_DAY_NAYIN:
			return NAYIN[dayGanzhi() / 2];
		case CHINESE_SUBTITLE:
			String name = getFestival();
			if (name == null) {
				name = getSolarTerm();
			}
			if (name == null) {
				name = getChinese(lunar()[3] == 1 ? CHINESE_MONTH : CHINESE_DATE);
			}
			return name;
		default:
			return "";
		}
	}

	private static String ganzhi(int index) {
		return new StringBuilder(2).append(STEMS.charAt(index % 10)).append(BRANCHES.charAt(index % 12)).toString();
	}

	/** Index 0..59 (甲子 = 0) of the lunar year. */
	private int yearGanzhi() {
		return mod(lunar()[0] - 1, 60);
	}

	/** Index 0..59 of the day, counted from a known 甲子 day. */
	private int dayGanzhi() {
		return mod(epochDay() - JIAZI_DAY, 60);
	}

	/**
	 * Index 0..59 of the solar month. The month begins at its sectional term, 寅 at 立春, and its
	 * stem follows the year of that 立春: 甲己之年丙作首, i.e. 寅 month stem = year stem * 2 + 2.
	 */
	private int monthGanzhi() {
		int day = epochDay();
		int year = gregorianYear();
		int[] terms = solarTerms(year);
		// j is the sectional term the day lies after: 0 小寒 .. 11 大雪 of this year, or -1 for
		// the days before 小寒, which belong to the previous year's 大雪 (子 month).
		int j = -1;
		for (int i = 0; i < 12; ++i) {
			if (terms[i * 2] <= day) {
				j = i;
			}
		}
		int solarYear = (j >= 1) ? year : year - 1;
		int sinceYin = mod(j - 1, 12);
		int stem = mod(mod(solarYear - 4, 10) * 2 + 2 + sinceYin, 10);
		int branch = (sinceYin + 2) % 12;
		// The index with this stem and branch: stem and index agree mod 10, branch and index mod 12.
		return mod(6 * stem - 5 * branch, 60);
	}

	private static int mod(int a, int b) {
		int r = a % b;
		return r < 0 ? r + b : r;
	}

	private int gregorianYear() {
		int year = get(YEAR);
		return get(ERA) == BC ? 1 - year : year;
	}

	/** Days from 1970-01-01 to this calendar's date. */
	private int epochDay() {
		return epochDay(gregorianYear(), get(MONTH) + 1, get(DAY_OF_MONTH));
	}

	/** Days from 1970-01-01 to a proleptic Gregorian date; month is 1-based. */
	private static int epochDay(int year, int month, int day) {
		if (month <= 2) {
			year--;
		}
		int era = (year >= 0 ? year : year - 399) / 400;
		int yearOfEra = year - era * 400;
		int dayOfYear = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
		int dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
		return era * 146097 + dayOfEra - 719468;
	}

	/**
	 * {extended lunar year, month 0..11, leap 0/1, day 1..30, month length, 1 when the next
	 * lunar month is 正月}. The extended year is ICU's: 4663 for 丙午 (2026).
	 */
	private int[] lunar() {
		int day = epochDay();
		LunarMonths months = lunarMonths(gregorianYear());
		int i = 0;
		while (months.starts[i + 1] <= day) {
			++i;
		}
		int code = months.codes[i];
		// 正月, not leap, has month code bits 0.
		int nextIsFirst = (months.codes[i + 1] & 31) == 0 ? 1 : 0;
		return new int[] { code >> 5, (code >> 1) & 15, code & 1, day - months.starts[i] + 1,
				months.starts[i + 1] - months.starts[i], nextIsFirst };
	}

	//--------------------------------------------------------------------------------------------------
	// Lunar months, from the platform's ICU Chinese calendar

	/** The lunar months covering one Gregorian year, the last start lying after the year. */
	private static final class LunarMonths {
		final int[] starts;
		/** extended year * 32 + month * 2 + leap */
		final int[] codes;

		LunarMonths(int[] starts, int[] codes) {
			this.starts = starts;
			this.codes = codes;
		}
	}

	private static final Map<Integer, LunarMonths> lunarCache = new HashMap<Integer, LunarMonths>();
	private static android.icu.util.ChineseCalendar icu;

	private static synchronized LunarMonths lunarMonths(int year) {
		LunarMonths months = lunarCache.get(year);
		if (months != null) {
			return months;
		}
		if (icu == null) {
			icu = new android.icu.util.ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+08:00"));
		}
		int first = epochDay(year, 1, 1);
		int end = epochDay(year + 1, 1, 1);
		int[] starts = new int[16];
		int[] codes = new int[16];
		int n = 0;
		int[] l = icuDate(first);
		starts[0] = first - (l[1] - 1);
		codes[0] = l[0];
		while (starts[n] < end) {
			// A lunar month has 29 or 30 days.
			int next = starts[n] + 29;
			l = icuDate(next);
			if (l[1] != 1) {
				next++;
				l = icuDate(next);
			}
			++n;
			starts[n] = next;
			codes[n] = l[0];
		}
		int[] s = new int[n + 1];
		int[] c = new int[n + 1];
		System.arraycopy(starts, 0, s, 0, n + 1);
		System.arraycopy(codes, 0, c, 0, n + 1);
		months = new LunarMonths(s, c);
		lunarCache.put(year, months);
		return months;
	}

	/** {month code, lunar day} of a day, taken at noon in Beijing. */
	private static int[] icuDate(int epochDay) {
		icu.setTimeInMillis(epochDay * MILLIS_PER_DAY + BEIJING_NOON);
		int code = icu.get(android.icu.util.ChineseCalendar.EXTENDED_YEAR) * 32
				+ icu.get(android.icu.util.ChineseCalendar.MONTH) * 2
				+ icu.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH);
		return new int[] { code, icu.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH) };
	}

	//--------------------------------------------------------------------------------------------------
	// Solar terms

	private static final Map<Integer, int[]> termCache = new HashMap<Integer, int[]>();

	/**
	 * The 24 terms of a Gregorian year as days from 1970-01-01 in Beijing time. Index 0 is 小寒
	 * (285°), then every 15°: even indexes are sectional terms, odd ones principal terms.
	 */
	private static synchronized int[] solarTerms(int year) {
		int[] terms = termCache.get(year);
		if (terms != null) {
			return terms;
		}
		terms = new int[24];
		double jan6 = epochDay(year, 1, 6) + 2440587.5;
		for (int i = 0; i < 24; ++i) {
			double target = (285 + 15 * i) % 360;
			// Newton steps on the apparent longitude, from a mean-motion guess.
			double jd = jan6 + 15.2184 * i;
			for (int k = 0; k < 10; ++k) {
				double diff = target - sunLongitude(jd);
				diff -= 360 * Math.floor((diff + 180) / 360);
				jd += diff * 365.2422 / 360;
				if (Math.abs(diff) < 1e-7) {
					break;
				}
			}
			double ut = jd - deltaT(year + (i + 0.5) / 24) / 86400;
			terms[i] = (int) Math.floor(ut + 8 / 24.0 - 2440587.5);
		}
		termCache.put(year, terms);
		return terms;
	}

	/**
	 * Earth heliocentric longitude, VSOP87 truncated as tabulated in Meeus, Astronomical
	 * Algorithms, appendix III: amplitude (1e-8 rad), phase, frequency per Julian millennium.
	 */
	private static final double[][] VSOP_L0 = { { 175347046, 0, 0 }, { 3341656, 4.6692568, 6283.0758500 },
			{ 34894, 4.62610, 12566.15170 }, { 3497, 2.7441, 5753.3849 }, { 3418, 2.8289, 3.5231 },
			{ 3136, 3.6277, 77713.7715 }, { 2676, 4.4181, 7860.4194 }, { 2343, 6.1352, 3930.2097 },
			{ 1324, 0.7425, 11506.7698 }, { 1273, 2.0371, 529.6910 }, { 1199, 1.1096, 1577.3435 },
			{ 990, 5.233, 5884.927 }, { 902, 2.045, 26.298 }, { 857, 3.508, 398.149 }, { 780, 1.179, 5223.694 },
			{ 753, 2.533, 5507.553 }, { 505, 4.583, 18849.228 }, { 492, 4.205, 775.523 }, { 357, 2.920, 0.067 },
			{ 317, 5.849, 11790.629 }, { 284, 1.899, 796.298 }, { 271, 0.315, 10977.079 },
			{ 243, 0.345, 5486.778 }, { 206, 4.806, 2544.314 }, { 205, 1.869, 5573.143 }, { 202, 2.458, 6069.777 },
			{ 156, 0.833, 213.299 }, { 132, 3.411, 2942.463 }, { 126, 1.083, 20.775 }, { 115, 0.645, 0.980 },
			{ 103, 0.636, 4694.003 }, { 102, 0.976, 15720.839 }, { 102, 4.267, 7.114 }, { 99, 6.21, 2146.17 },
			{ 98, 0.68, 155.42 }, { 86, 5.98, 161000.69 }, { 85, 1.30, 6275.96 }, { 85, 3.67, 71430.70 },
			{ 80, 1.81, 17260.15 }, { 79, 3.04, 12036.46 }, { 75, 1.76, 5088.63 }, { 74, 3.50, 3154.69 },
			{ 74, 4.68, 801.82 }, { 70, 0.83, 9437.76 }, { 62, 3.98, 8827.39 }, { 61, 1.82, 7084.90 },
			{ 57, 2.78, 6286.60 }, { 56, 4.39, 14143.50 }, { 56, 3.47, 6279.55 }, { 52, 0.19, 12139.55 },
			{ 52, 1.33, 1748.02 }, { 51, 0.28, 5856.48 }, { 49, 0.49, 1194.45 }, { 41, 5.37, 8429.24 },
			{ 41, 2.40, 19651.05 }, { 39, 6.17, 10447.39 }, { 37, 6.04, 10213.29 }, { 37, 2.57, 1059.38 },
			{ 36, 1.71, 2352.87 }, { 36, 1.78, 6812.77 }, { 33, 0.59, 17789.85 }, { 30, 0.44, 83996.85 },
			{ 30, 2.74, 1349.87 }, { 25, 3.16, 4690.48 } };
	private static final double[][] VSOP_L1 = { { 628331966747.0, 0, 0 }, { 206059, 2.678235, 6283.075850 },
			{ 4303, 2.6351, 12566.1517 }, { 425, 1.590, 3.523 }, { 119, 5.796, 26.298 }, { 109, 2.966, 1577.344 },
			{ 93, 2.59, 18849.23 }, { 72, 1.14, 529.69 }, { 68, 1.87, 398.15 }, { 67, 4.41, 5507.55 },
			{ 59, 2.89, 5223.69 }, { 56, 2.17, 155.42 }, { 45, 0.40, 796.30 }, { 36, 0.47, 775.52 },
			{ 29, 2.65, 7.11 }, { 21, 5.34, 0.98 }, { 19, 1.85, 5486.78 }, { 19, 4.97, 213.30 },
			{ 17, 2.99, 6275.96 }, { 16, 0.03, 2544.31 }, { 16, 1.43, 2146.17 }, { 15, 1.21, 10977.08 },
			{ 12, 2.83, 1748.02 }, { 12, 3.26, 5088.63 }, { 12, 5.27, 1194.45 }, { 12, 2.08, 4694.00 },
			{ 11, 0.77, 553.57 }, { 10, 1.30, 6286.60 }, { 10, 4.24, 1349.87 }, { 9, 2.70, 242.73 },
			{ 9, 5.64, 951.72 }, { 8, 5.30, 2352.87 }, { 6, 2.65, 9437.76 }, { 6, 4.67, 4690.48 } };
	private static final double[][] VSOP_L2 = { { 52919, 0, 0 }, { 8720, 1.0721, 6283.0758 },
			{ 309, 0.867, 12566.152 }, { 27, 0.05, 3.52 }, { 16, 5.19, 26.30 }, { 16, 3.68, 155.42 },
			{ 10, 0.76, 18849.23 }, { 9, 2.06, 77713.77 }, { 7, 0.83, 775.52 }, { 5, 4.66, 1577.34 },
			{ 4, 1.03, 7.11 }, { 4, 3.44, 5573.14 }, { 3, 5.14, 796.30 }, { 3, 6.05, 5507.55 }, { 3, 1.19, 242.73 },
			{ 3, 6.12, 529.69 }, { 3, 0.31, 398.15 }, { 3, 2.28, 553.57 }, { 2, 4.38, 5223.69 }, { 2, 3.75, 0.98 } };
	private static final double[][] VSOP_L3 = { { 289, 5.844, 6283.076 }, { 35, 0, 0 }, { 17, 5.49, 12566.15 },
			{ 3, 5.20, 155.42 }, { 1, 4.72, 3.52 }, { 1, 5.30, 18849.23 }, { 1, 5.97, 242.73 } };
	private static final double[][] VSOP_L4 = { { 114, 3.142, 0 }, { 8, 4.13, 6283.08 }, { 1, 3.84, 12566.15 } };
	private static final double[][] VSOP_L5 = { { 1, 3.14, 0 } };

	private static double vsop(double[][] series, double t) {
		double sum = 0;
		for (double[] term : series) {
			sum += term[0] * Math.cos(term[1] + term[2] * t);
		}
		return sum;
	}

	/** Apparent geocentric longitude of the sun in degrees (not reduced) at a Julian ephemeris day. */
	private static double sunLongitude(double jde) {
		double t = (jde - 2451545.0) / 365250;
		double l = vsop(VSOP_L0, t) + t * (vsop(VSOP_L1, t) + t * (vsop(VSOP_L2, t)
				+ t * (vsop(VSOP_L3, t) + t * (vsop(VSOP_L4, t) + t * vsop(VSOP_L5, t)))));
		double lon = Math.toDegrees(l / 1e8) + 180;
		double c = t * 10;
		// Main nutation terms in longitude, then FK5 and aberration, in arcseconds.
		double omega = Math.toRadians(125.04452 - 1934.136261 * c);
		double sunMean = Math.toRadians(280.4665 + 36000.7698 * c);
		double moonMean = Math.toRadians(218.3165 + 481267.8813 * c);
		double nutation = -17.20 * Math.sin(omega) - 1.32 * Math.sin(2 * sunMean) - 0.23 * Math.sin(2 * moonMean)
				+ 0.21 * Math.sin(2 * omega);
		return lon + (nutation - 0.09033 - 20.4898) / 3600;
	}

	/** TT - UT in seconds (Espenak and Meeus polynomials). */
	private static double deltaT(double y) {
		double t;
		if (y < 1900) {
			return 0;
		} else if (y < 1920) {
			t = y - 1900;
			return -2.79 + 1.494119 * t - 0.0598939 * t * t + 0.0061966 * t * t * t - 0.000197 * t * t * t * t;
		} else if (y < 1941) {
			t = y - 1920;
			return 21.20 + 0.84493 * t - 0.076100 * t * t + 0.0020936 * t * t * t;
		} else if (y < 1961) {
			t = y - 1950;
			return 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547;
		} else if (y < 1986) {
			t = y - 1975;
			return 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718;
		} else if (y < 2005) {
			t = y - 2000;
			return 63.86 + 0.3345 * t - 0.060374 * t * t + 0.0017275 * t * t * t + 0.000651814 * t * t * t * t
					+ 0.00002373599 * t * t * t * t * t;
		} else if (y < 2050) {
			t = y - 2000;
			return 62.92 + 0.32217 * t + 0.005589 * t * t;
		} else {
			t = (y - 1820) / 100;
			return -20 + 32 * t * t - (y < 2150 ? 0.5628 * (2150 - y) : 0);
		}
	}
}
