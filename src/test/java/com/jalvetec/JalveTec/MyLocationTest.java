/*
 * Checks MyLocation's callback contract against a shadowed LocationManager. With GPS enabled, only
 * the first delivered fix is reported. With every provider off, the newer of the two last known
 * locations is reported synchronously. Each test makes a new MyLocation, and reported collects
 * only that test's callbacks, so counts show duplicate reports.
 */
package com.jalvetec.JalveTec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager lm = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	private final List<Location> reported = new ArrayList<Location>();
	/**
	 * Records every callback so a test can check both which fix came and how many times.
	 */
	private final MyLocation.LocationResult result = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location location) {
			reported.add(location);
		}
	};

	/**
	 * Only latitude and time matter here. Latitude identifies which fix was reported, and time
	 * decides which one is newer.
	 */
	private static Location fix(String provider, double lat, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setTime(time);
		return location;
	}

	@Test
	public void theFirstFixIsReportedOnce() {
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		new MyLocation().getLocation(context, result);
		lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, -6.2, 1000));
		lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, -6.3, 2000));
		// The wait comes before counting so any late callback for the second fix would also be
		// counted.
		Waits.until(() -> !reported.isEmpty());
		assertEquals(1, reported.size());
		assertEquals(-6.2, reported.get(0).getLatitude(), 0);
	}

	@Test
	public void withNoProviderOnTheNewestLastKnownLocationIsReportedAtOnce() {
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, -6.2, 1000));
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, -7.2, 5000));
		new MyLocation().getLocation(context, result);
		// There is no wait: the report must happen inside getLocation. Network time 5000 is newer
		// than GPS time 1000, so -7.2 wins.
		assertEquals(1, reported.size());
		assertEquals(-7.2, reported.get(0).getLatitude(), 0);
	}
}
