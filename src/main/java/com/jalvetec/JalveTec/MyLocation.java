/*
 * getLocation registers one listener with each enabled provider and starts a timer; whichever of a
 * fix or the timeout reaches report first wins, and report then cancels the timer and stops
 * updates. Because reported is never reset, an instance delivers a single result and serves one
 * request only. The timeout path runs on the Timer's thread, so gotLocation may be called off the
 * UI thread.
 */
package com.jalvetec.JalveTec;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks GPS and the network for a fix and reports the first one; when none comes within
 * TIMEOUT_MS, reports the newest last known location instead. Reports exactly once, null when
 * there is no location at all.
 */
public class MyLocation {
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	private static final long TIMEOUT_MS = 20000;

	private LocationManager lm;
	private LocationResult locationResult;
	private Timer timer;
	private boolean reported;

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			report(location);
		}
	};

	public void getLocation(Context context, LocationResult result) {
		locationResult = result;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled && !networkEnabled) {
			// With no provider enabled there is no listener and no timer, so the answer is
			// immediate; timer stays null, which report checks.
			report(lastKnownLocation());
			return;
		}
		if (gpsEnabled) {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		}
		if (networkEnabled) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				report(lastKnownLocation());
			}
		}, TIMEOUT_MS);
	}

	private Location lastKnownLocation() {
		Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Picks the newer fix: GPS at time 1000 and network at 2000 return network; a missing GPS
		// fix returns network, which may be null too.
		if (gps == null || (net != null && net.getTime() > gps.getTime())) {
			return net;
		}
		return gps;
	}

	private void report(Location location) {
		// The listener and the timer can race; the lock lets only the first caller through.
		synchronized (this) {
			if (reported) {
				return;
			}
			reported = true;
		}
		if (timer != null) {
			timer.cancel();
		}
		lm.removeUpdates(locationListener);
		locationResult.gotLocation(location);
	}
}
