package com.draralio.calendar;

/**
 * Process-wide identity of this install, sent with every request to the backend.
 */
public class Env {
	public static String channel = "default";
	public static String PushUUID = "";
}
