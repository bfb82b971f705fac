package com.draralio.calendar;

import android.app.Application;
import android.os.Handler;

import com.draralio.calendar.calendar.EventMgr;

import com.draralio.calendar.db.DB;
import com.draralio.calendar.net.Client;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.utils.APICompatUtil;
import com.draralio.calendar.utils.AndroidUtil;
import com.draralio.calendar.utils.VarStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: sets up the stores and clients every screen, receiver and service uses, and
 * runs background work on its worker threads.
 */
public class MyApp extends Application {
	public static MyApp instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		VarStore.createInstance(getSharedPreferences(getPackageName(), MODE_PRIVATE));
		DB.init(this);
		Client.instance.init(this);
		DataMgr.instance.setContext(this);
		AndroidUtil.instance.init(this);
		APICompatUtil.setContext(this);
		// Reminders: scan the events now and then every minute.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				EventMgr.scanEventForNotify(MyApp.this);
				handler.postDelayed(this, 60 * 1000);
			}
		});
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
