package com.draralio.calendar;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app outside `mvn test`: `mvn -q test-compile exec:java`. Robolectric leaves a
 * non-daemon thread behind, so this ends with System.exit.
 */
public class AppLauncher {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppRun.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
