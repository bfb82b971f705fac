package com.draralio.calendar;

/**
 * Process-wide identity of this install, sent with every request to the backend, and the
 * backend's address.
 */
public class Env {
	public static String channel = "default";
	public static String PushUUID = "";

	/** Scheme, host and port that replace the given backend hosts; null keeps them (-Dcalendar.server=http://127.0.0.1:PORT). */
	public static String server = System.getProperty("calendar.server");

	/** The given backend URL, moved to the server setting when one is set. */
	public static String url(String given) {
		return server == null ? given : server + given.substring(given.indexOf('/', "http://".length()));
	}
}
