package com.draralio.calendar;

import com.draralio.calendar.server.Backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend's stand-in before the first test, so every sandbox's Env finds it.
 */
public class BackendListener extends RunListener {
	@Override
	public void testRunStarted(Description description) {
		Backend.start();
	}
}
