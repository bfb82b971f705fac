package com.draralio.calendar.utils;

import android.util.Log;

/**
 * printf-style logger over android.util.Log, tagged with the simple name of its class.
 */
public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> cla) {
		return new Logger(cla.getSimpleName());
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}

	public void info(String format, Object... args) {
		Log.i(tag, String.format(format, args));
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}

	public void error(String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
