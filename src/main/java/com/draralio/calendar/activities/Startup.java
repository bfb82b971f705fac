package com.draralio.calendar.activities;

import android.content.Intent;

import com.draralio.calendar.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * The launcher: shows the splash, then opens Main and closes. Opened from a widget (extra
 * "Startup"=1) it goes straight on.
 */
@EActivity(R.layout.startup)
public class Startup extends BaseActivity {
	public static final String Extra_Startup = "Startup";
	public static final long SplashTime = 1500;

	@AfterViews
	void afterViews() {
		if (getIntent().getIntExtra(Extra_Startup, 0) == 1) {
			goMain();
		} else {
			goMainAfterSplash();
		}
	}

	@UiThread(delay = SplashTime)
	void goMainAfterSplash() {
		goMain();
	}

	void goMain() {
		if (isFinishing()) return;
		startActivity(new Intent(this, Main_.class));
		finish();
	}
}
