package com.draralio.calendar;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches the app, prints the view tree of the screen it reaches and saves
 * its screenshot. Run through AppLauncher (not by plain `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
	@Test
	public void run() throws Exception {
		Screens.useBackend();
		Activity screen = Screens.launchApp();
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.print(Screens.tree(screen.getWindow().getDecorView()));
		String path = System.getProperty("app.screenshot", "target/screenshot.png");
		System.out.println("Screenshot: " + Screens.shot(screen, path).getAbsolutePath());
	}
}
