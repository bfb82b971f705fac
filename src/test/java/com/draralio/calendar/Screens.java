package com.draralio.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import com.draralio.calendar.server.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Drives the app as a user would under Robolectric: starts activities from intents, follows the
 * screens they open, lets time pass, prints view trees and saves screenshots.
 */
public class Screens {
	static {
		useBackend();
	}

	/** Starts the backend's stand-in (stubs/server) once and points the app at it (Env.server). */
	public static void useBackend() {
		Env.server = Backend.start();
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity and follows the splash to the screen it opens. */
	public static Activity launchApp() {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity startup = start(launch);
		idle(3000);
		return next(startup);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<? extends Activity> cla = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			T activity = (T) Robolectric.buildActivity(cla, intent).setup().get();
			idle(0);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the activity that the given one started last, or fails when it started none. */
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		return start(intent);
	}

	/**
	 * Runs what is due on the main thread within the given time, after background work ends. Time
	 * passes in 10 ms steps of at most 100 tasks, so a view that animates by posting its next step
	 * at once (CalendarView, YearView) moves on instead of spinning forever.
	 */
	public static void idle(long millis) {
		for (int i = 0; i < 20; i++) {
			runDue();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		for (long t = 0; t < millis; t += 10) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			runDue();
		}
	}

	private static void runDue() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int n = 0; n < 100 && !looper.isIdle(); n++) looper.runOneTask();
	}

	public static String tree(View view) {
		StringBuilder sb = new StringBuilder();
		tree(view, "", sb);
		return sb.toString();
	}

	private static void tree(View view, String indent, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) return;
		sb.append(indent).append(view.getClass().getSimpleName());
		if (view.getId() > 0) {
			try {
				sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				sb.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" \"").append(((TextView) view).getText()).append('"');
		}
		sb.append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) tree(group.getChildAt(i), indent + "  ", sb);
		}
	}

	/** Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE)). */
	public static File shot(Activity activity, String path) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File file = new File(path);
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
