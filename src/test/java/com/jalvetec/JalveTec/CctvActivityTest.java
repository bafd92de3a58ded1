/*
 * Drives the nearby-camera list screen with a shadowed Geocoder and simulated GPS fixes. It covers
 * the first page after a fix, the address label, paging to the end, refreshing after a move, the
 * undetermined-address text, the offline toast and a stopped server. startNearBundaranHi and at
 * are package-visible helpers, and CameraScreensTest uses startNearBundaranHi. The shadow's static
 * answer outlives each test, so the @Before method resets it to an empty list.
 */
package com.jalvetec.JalveTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CctvActivityTest.DeviceGeocoder.class)
public class CctvActivityTest {
	/** The device's geocoder: answers what the test gives it. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * This is static because the shadow instance is created by Robolectric, not by the test.
		 * Tests set it before the activity asks for an address.
		 */
		static List<Address> answer = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// The coordinates and maxResults are ignored: every lookup gets the same prepared
			// list.
			return answer;
		}
	}

	@Rule
	public final ApiServerRule api = new ApiServerRule();

	@Before
	public void noAddress() {
		DeviceGeocoder.answer = Collections.emptyList();
	}

	static Location at(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * The shadow notifies only listeners already registered, so this must come after setup, once
	 * the activity has requested updates.
	 */
	private static void deliverFix(Location location) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
	}

	/** Starts Cctv_Activity as the main menu does and gives the device a fix near Bundaran HI, Jakarta. */
	static Cctv_Activity startNearBundaranHi() {
		Cctv_Activity activity = Robolectric.buildActivity(Cctv_Activity.class).setup().get();
		deliverFix(at(-6.1951, 106.8231));
		// Waits until the first page has filled the adapter, which takes at least 11 items.
		Waits.until(() -> activity.getListView().getAdapter().getCount() >= 11);
		return activity;
	}

	/**
	 * The last adapter position is skipped as the footer row. A set makes cameras repeated across
	 * pages count once.
	 */
	static Set<String> names(ListView list) {
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			names.add(((Cctv) list.getAdapter().getItem(i)).name);
		}
		return names;
	}

	@Test
	public void nearestCamerasAreListedPagedToTheEndAndRefreshed() {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "Jl. M.H. Thamrin");
		address.setAddressLine(1, "Jakarta Pusat");
		DeviceGeocoder.answer = Collections.singletonList(address);

		Cctv_Activity activity = Robolectric.buildActivity(Cctv_Activity.class).setup().get();
		// The progress dialog shown at start must stay up until a fix arrives and the first page
		// loads.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		deliverFix(at(-6.1951, 106.8231));
		ListView list = activity.getListView();
		Waits.until(() -> list.getAdapter().getCount() >= 11);
		assertFalse(progress.isShowing());

		TextView location = (TextView) activity.findViewById(R.id.textLokasiAndaCctvValue);
		// The two address lines are joined with spaces, and a trailing space follows the last one.
		assertEquals("Near Jl. M.H. Thamrin Jakarta Pusat ", location.getText().toString());
		Cctv nearest = (Cctv) list.getAdapter().getItem(0);
		assertEquals("Bundaran HI", nearest.name);
		assertEquals("Semanggi", ((Cctv) list.getAdapter().getItem(1)).name);
		// A null convertView forces a freshly inflated row, so the text checks see this item's own
		// data.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bundaran HI", ((TextView) row.findViewById(R.id.text_title_item_list_view_cctv)).getText().toString());
		assertEquals("Traffic at Bundaran HI, Jakarta",
				((TextView) row.findViewById(R.id.text_description_item_list_view_cctv)).getText().toString());
		ImageView thumbnail = (ImageView) row.findViewById(R.id.img_item_list_view_cctv);
		Waits.until(() -> thumbnail.getDrawable() != null);

		TextView footer = (TextView) activity.findViewById(R.id.loadingMoreFooterCCTV);
		Waits.scrollToEndUntil(list, () -> "End of Traffic Camera List".contentEquals(footer.getText()));
		// Paging to the end must yield 25 distinct camera names in total.
		assertEquals(25, names(list).size());

		// Refresh must reopen the progress dialog and wait for a new fix. A fix at other
		// coordinates makes Darmo the nearest camera.
		shadowOf(activity).clickMenuItem(R.id.refresh);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		deliverFix(at(-7.2600, 112.7400));
		Waits.until(() -> list.getAdapter().getCount() >= 11 && "Darmo".equals(((Cctv) list.getAdapter().getItem(0)).name));
	}

	@Test
	public void withoutAnAddressTheLocationIsUndetermined() {
		Cctv_Activity activity = startNearBundaranHi();
		assertEquals("Undetermined (Please Try Again....)",
				((TextView) activity.findViewById(R.id.textLokasiAndaCctvValue)).getText().toString());
	}

	@Test
	public void offlineShowsTheToastAndAsksNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Cctv_Activity.class).setup();
		assertTrue(ShadowToast.showedToast("No Network Connection, Please Check your Connection!"));
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// No location listener may be registered, so nothing is requested while offline.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void aServerThatIsDownIsReported() {
		// Stopping the rule's server makes the list request fail.
		api.server.stop();
		Robolectric.buildActivity(Cctv_Activity.class).setup();
		deliverFix(at(-6.1951, 106.8231));
		Waits.until(() -> ShadowToast.showedToast("Unable to connect server Please check your connection"));
		// no next page is asked for before a first page has arrived
		Waits.settle();
		// Exactly one toast after settling shows that the failure was reported once and no further
		// page request followed it.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
