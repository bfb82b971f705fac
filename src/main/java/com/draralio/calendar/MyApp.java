/*
 * Starts the app's shared services once per process, keeps a once-a-minute reminder scan running
 * on the main thread, and turns a device location into a stored city code before reloading
 * weather. requestLocation picks a fix and hands it to locate, which geocodes on the executor that
 * execute also offers to other code.
 */
package com.draralio.calendar;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.draralio.calendar.calendar.EventMgr;

import com.draralio.calendar.db.DB;
import com.draralio.calendar.net.Client;
import com.draralio.calendar.net.DataMgr;
import com.draralio.calendar.services.NotificationService;
import com.draralio.calendar.utils.APICompatUtil;
import com.draralio.calendar.utils.AndroidUtil;
import com.draralio.calendar.utils.VarStore;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: sets up the stores and clients every screen, receiver and service uses, and
 * runs background work on its worker threads.
 */
public class MyApp extends Application {
	public static MyApp instance;

	/**
	 * Cached pool: a task starts on an idle thread or a new one, so tasks never wait in a queue
	 * behind each other.
	 */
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
		startService(new Intent(this, NotificationService.class));
		// Reminders: scan the events now and then every minute.
		final Handler handler = new Handler();
		// The Handler is made on the main thread, so each scan runs there; the runnable re-posts
		// itself after 60 000 ms, so scans repeat for as long as the process lives.
		handler.post(new Runnable() {
			@Override
			public void run() {
				EventMgr.scanEventForNotify(MyApp.this);
				handler.postDelayed(this, 60 * 1000);
			}
		});
	}

	/** Finds the device's city (its last known location, else the next fix), stores its code as "LocaleGps" and loads its weather. */
	public void requestLocation() {
		final LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only enabled providers count; the first one holding a last known fix wins, and then no
		// update is requested.
		List<String> providers = lm.getProviders(true);
		for (String provider : providers) {
			Location last = lm.getLastKnownLocation(provider);
			if (last != null) {
				locate(last);
				return;
			}
		}
		// With no enabled provider nothing happens; otherwise updates come from the first provider
		// in the list.
		if (!providers.isEmpty()) {
			lm.requestLocationUpdates(providers.get(0), 0, 0, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Unregistering on the first fix makes this a one-shot request, so locate runs
					// once.
					lm.removeUpdates(this);
					locate(location);
				}
			}, Looper.getMainLooper());
		}
	}

	private void locate(final Location location) {
		execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a worker thread because getFromLocation blocks; at most one address
					// comes back, named in the Locale.CHINA form.
					List<Address> found = new Geocoder(MyApp.this, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (found == null || found.isEmpty()) return;
					Address a = found.get(0);
					// Null area names become empty strings before the city lookup.
					final String code = DB.findCityCode(Objects.toString(a.getAdminArea(), ""), Objects.toString(a.getLocality(), ""), Objects.toString(a.getSubLocality(), ""));
					// No matching city: the stored code and the weather stay as they were.
					if (code == null) return;
					VarStore.getInstance().edit(new VarStore.VarEdit() {
						@Override
						public void edit(VarStore vs) {
							vs.setString(VarStore.Key_LocaleGps, code);
						}
					});
					DataMgr.instance.loadCalendarData(MyApp.this, DataMgr.Module_Weather);
				} catch (IOException e) {
					// no geocoder service: the city stays as it was
				}
			}
		});
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
