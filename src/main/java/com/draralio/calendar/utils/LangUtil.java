/*
 * Static helpers used across the app: regex checks on digit strings, null-tolerant length checks,
 * reading a stream to bytes, MD5 hex digests, small string-array operations, and date formatting,
 * parsing and truncation in the default locale. The date helpers build on each other. inRange
 * truncates a calendar with truncDate, then moves it to a month start, or to a week start through
 * findFirstDayInWeek. The class is abstract and every member is static, so it is only used through
 * the class name.
 */
package com.draralio.calendar.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LangUtil {
	private static Logger logger = Logger.getLogger(LangUtil.class);
	private static Pattern numberSequence = Pattern.compile("\\d+");
	/**
	 * The ^ anchor, used with find(), takes only digits at the very start, so parseNumberInString
	 * reads "12abc" as 12 but finds nothing in "a12".
	 */
	private static Pattern numberSequenceInString = Pattern.compile("^\\d+");
	/**
	 * Accepts exactly 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
	 */
	private static Pattern mobilePattern = Pattern.compile("^1[34578]\\d{9}$");
	

	/**
	 * One calendar shared by every truncDate(long) call; each call overwrites its time, so its
	 * value only holds until the next call.
	 */
	private static Calendar truncDateUse=Calendar.getInstance(Locale.getDefault());
	
	public static boolean isNumerSequende(String text) {
		// matches() needs the whole text to be digits, so an empty string gives false.
		return numberSequence.matcher(text).matches();
	}

	public static boolean checkMobileNumber(String text) {
		return text != null && mobilePattern.matcher(text).matches();
	}

	/**
	 * Returns true for an empty argument list; the loop stops at the first null or too-short
	 * string and returns false.
	 */
	public static boolean checkLength(int minLen, String... strAry) {
		boolean result = true;
		for (String text : strAry) {
			if (checkLength(text, minLen)) {
				result = true;
			} else {
				result = false;
				break;
			}
		}

		return result;
	}

	public static boolean checkLength(String text, int minLen) {
		return text != null && text.length() >= minLen;
	}

	public static byte[] inputStreamToByteArray(InputStream is)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		byte[] buf = new byte[1024];
		int len;
		// Reads 1024-byte chunks until read returns -1; the stream is left open for the caller to
		// close.
		while ((len = is.read(buf)) > -1) {
			baos.write(buf, 0, len);
		}

		return baos.toByteArray();
	}

	public static String md5(String string) {
		return md5(string, "UTF-8");
	}

	public static String md5(String string, String charset) {
		String digest;
		// Null and empty input are returned unchanged instead of hashed.
		if (string == null || (string.length() == 0))
			return string;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] tmp = md.digest(string.getBytes(charset));
			StringBuilder buf = new StringBuilder(32);
			for (byte b : tmp) {
				// Each of the 16 digest bytes becomes two lowercase hex digits, giving 32
				// characters; masking with 0xff turns a negative byte such as -1 into "ff".
				buf.append(String.format("%02x", b & 0xff));
			}

			digest = buf.toString();
		} catch (Exception e) {
			digest = null;
		}

		return digest;
	}

	/**
	 * 向字符串数据组中加入新的字符串，如果之前存在则不加入，之后向前移动，最大塞maxLen个数
	 */
	public static String[] appendStringArray(String[] ary, String s, int maxLen) {
		// 如果存在，则不需要重新添加
		for (String cur : ary) {
			// An existing match returns the input array itself, with its order unchanged.
			if (cur.equals(s)) {
				return ary;
			}
		}

		int len = ary.length;
		String[] newAry;
		// The new array keeps at most maxLen entries: with {"a","b","c"}, "d" and maxLen 3 the
		// result is {"d","a","b"}, and "c" falls off the end.
		if (len >= maxLen) {
			newAry = new String[maxLen];
		} else {
			newAry = new String[len + 1];
		}

		newAry[0] = s;
		System.arraycopy(ary, 0, newAry, 1, newAry.length - 1);
		return newAry;
	}

	public static String stringArrayToString(String[] ary, String sp) {
		StringBuilder buf = new StringBuilder(ary.length * 10);
		for (String s : ary) {
			// The separator goes before every element except the first.
			if (buf.length() > 0)
				buf.append(sp);

			buf.append(s);
		}

		return buf.toString();
	}

	public static List<String> parseNumberList(String text) {
		return Arrays.asList(parseNumberArray(text));
	}

	public static String[] parseNumberArray(String text) {
		// Splits on runs of anything other than digits and '*', so "1, 2*3" gives "1" and "2*3"; a
		// leading separator yields an empty first element, while split drops trailing empty ones.
		return text.split("[^\\d\\*]+");
	}

	public static String formatDateTime(Date date) {
		return formatDate(date, "yyyy-MM-dd HH:mm");
	}
	
	public static String formatMonth(Date date){
		return formatDate(date, "yyyyMM");
	}

	public static String formatDate(Date date) {
		return formatDate(date, "yyyyMMdd");
	}

	public static String formatTime(Date date) {
		return formatDate(date, "HH:mm");
	}

	public static String formatDate(Date date, String fmt) {
		String s = null;
		// A null date prints as "[N/A]" rather than throwing.
		if (date == null)
			s = "[N/A]";
		else {
			// A new formatter per call, since SimpleDateFormat keeps mutable state.
			SimpleDateFormat dateFmt = new SimpleDateFormat(fmt, Locale
					.getDefault());
			s = dateFmt.format(date);
		}

		return s;
	}

	public static Date parseDate(String text, String fmt) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.getDefault());
			return sdf.parse(text);
		} catch (ParseException e) {
			// ParseException becomes an unchecked exception, so callers of the parse helpers need
			// no try block.
			throw new RuntimeException(e);
		}
	}
	
	
	
	public static Date parseMonth(String month) {
		return parseDate(month, "yyyyMM");
	}

	public static Date parseDate(String date) {
		return parseDate(date, "yyyyMMdd");
	}

	public static Date parseTime(String date) {
		return parseDate(date, "HH:mm");
	}

	public static String safeToString(Object obj) {
		return safeToString(obj, "");
	}

	public static String safeToString(Object obj, String def) {
		return obj != null ? obj.toString() : def;
	}

	public static String doubleToString(final double val) {
		// new BigDecimal(double) takes the exact binary value, so 2.675, stored slightly below
		// itself, rounds to "2.67"; whole numbers still print two decimals, so 3 gives "3.00".
		BigDecimal big = new BigDecimal(val);
		return big.setScale(2, RoundingMode.HALF_UP).toString();
	}

	/**
	 * 查找元素索引
	 */
	public static int indexOfArray(Object[] ary, Object obj) {
		for (int i = 0, len = ary.length; i < len; ++i) {
			// Compares with each element's equals, returning the first matching index or -1.
			if (ary[i].equals(obj)) {
				return i;
			}
		}

		return -1;
	}

	public static int parseInt(String text, int defVal) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return defVal;
		}
	}

	public static Date getFirtDayInWeek(Date dayInWeek) {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTime(dayInWeek);
		findFirstDayInWeek(cal);
		return cal.getTime();
	}

	public static void findFirstDayInWeek(Calendar cal) {
		int firstDay = cal.getFirstDayOfWeek();
		// Steps back one day at a time, at most six steps, until the weekday equals the calendar's
		// locale-dependent first day; the time of day is kept.
		while (cal.get(Calendar.DAY_OF_WEEK) != firstDay) {
			cal.add(Calendar.DAY_OF_YEAR, -1);
		}
	}

	public static Date getFirtDayInYear(Date day) {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTime(day);
		// Only month and day are set, so the result keeps the input's time of day.
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DATE, 1);
		return cal.getTime();
	}
	
	public static Date getFirtDayInMonth(Date day){
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTime(day);
		cal.set(Calendar.DATE, 1);
		return cal.getTime();
	}

	public static <T> boolean contains(T[] ary, T t) {
		boolean found = false;
		for (T item : ary) {
			if (item.equals(t)) {
				found = true;
				break;
			}
		}

		return found;
	}

	
	public static long truncDate(long ms){
		truncDateUse.setTimeInMillis(ms);
		truncDate(truncDateUse);
		return truncDateUse.getTimeInMillis();
	}
	
	public static void truncDate(Calendar cal){
		// Zeroes the time fields in the calendar's own time zone, leaving it at midnight of the
		// same day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * 判断testDate 是否在msInRange 同一个月或者同一个周
	 */
	public static boolean inRange(long testDate,long msInRange,boolean isMonth){
		boolean result = true;
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(msInRange);
		truncDate(cal);
		long rangeStart;
		// The month range runs from the 1st at midnight to the 1st of the next month; the week
		// range runs from the first day of the week to seven days later.
		if (isMonth) {
			cal.set(Calendar.DATE, 1);
			rangeStart = cal.getTimeInMillis();
			cal.add(Calendar.MONTH, 1);
		} else {
			LangUtil.findFirstDayInWeek(cal);
			rangeStart = cal.getTimeInMillis();
			cal.add(Calendar.DAY_OF_YEAR, 7);
		}
		long rangeEnd = cal.getTimeInMillis();
		// The range is half-open, [rangeStart, rangeEnd), from midnight of its first day.
		if (rangeStart > testDate || testDate >= rangeEnd) {
			result = false;
		}
		return result;
	}
	
	public static int parseNumberInString(String text, int defVal) {
		Matcher m = numberSequenceInString.matcher(text);
		// A digit run too long for an int makes Integer.parseInt throw instead of returning
		// defVal.
		return m.find() ? Integer.parseInt(m.group()) : defVal;
	}
	
	public static String parseNumberInString(String text){
		Matcher m = numberSequenceInString.matcher(text);
		// Returns the leading digits as text, with no length limit, or null if the text does not
		// start with a digit.
		return m.find() ? m.group() : null;
	}
}
