/*
 * Checks the app's web screens and one list screen under Robolectric. SCREENS, WEBVIEWS and PAGES
 * are parallel: index i names a screen, the id of the WebView in its layout, and the page it must
 * load. The first 13 entries also follow the row order of Important_Location's list. The web
 * screens are checked online (page, links kept inside, one ad request, title-bar buttons) and
 * offline (toast, nothing loaded). DeviceSearch replaces SearchManager so that a search started by
 * the list screen can be checked.
 */
package com.jalvetec.JalveTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebScreensTest.DeviceSearch.class)
public class WebScreensTest {
	/** The device's search: remembers which screen started it. */
	@Implements(SearchManager.class)
	public static class DeviceSearch {
		/**
		 * Static, so listScreenTitleBarAndOptionsMenu can read it after the click that calls
		 * startSearch.
		 */
		static ComponentName startedFrom;

		@Implementation
		protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
				Bundle appSearchData, boolean globalSearch) {
			// Only records the launching activity; no search UI appears.
			startedFrom = launchActivity;
		}
	}

	/** The 13 categories in Important_Location's order, then the report and Twitter screens. */
	private static final Class<?>[] SCREENS = { AuthorizedAutoWorkshop.class, BusStop.class, GasPatrolStation.class,
			Hotel.class, Bank.class, Atm.class, Hospital.class, DrugStore.class, Clinic.class, Laboratorium.class,
			Puskesmas.class, RecreationalArea.class, Taxi.class, Lapor_Activity.class, Twitter_Activity.class };
	private static final int[] WEBVIEWS = { R.id.webview_authorize_auto_workshop, R.id.webview_bus_stop,
			R.id.webview_gas_patrol_station, R.id.webview_hotel, R.id.webview_bank, R.id.webview_atm, R.id.webview_hospital,
			R.id.webview_drug_store, R.id.webview_clinic, R.id.webview_laboratorium, R.id.webview_puskesmas,
			R.id.webview_recreational_area, R.id.webview_taxi, R.id.webview_lapor, R.id.webviewTwitter };
	private static final String[] PAGES = { "http://m.traffic-portal.example/lokasi/bengkel/",
			"http://m.traffic-portal.example/lokasi/bus-stop/", "http://m.roadinfo.example/lokasi/spbu/",
			"http://m.roadinfo.example/lokasi/accommodation/hotel/", "http://m.traffic-portal.example/lokasi/bank/",
			"http://m.roadinfo.example/lokasi/atm/", "http://m.roadinfo.example/lokasi/fasilitas-kesehatan/rumah-sakit/",
			"http://m.roadinfo.example/lokasi/apotek/", "http://m.roadinfo.example/lokasi/fasilitas-kesehatan/klinik/",
			"http://m.trafficapp.example/lokasi/fasilitas-kesehatan/laboratorium/",
			"http://m.trafficinfo.example/lokasi/fasilitas-kesehatan/puskesmas/",
			"http://m.trafficinfo.example/lokasi/tempat-wisata/", "http://m.traffic.example/lokasi/taksi/",
			"http://m.trafficapp.example/kondisi/lapor_mobile/", "https://mobile.twitter.com/#!/traffic_info" };

	@SuppressWarnings("unchecked")
	private static Activity start(Class<?> screen) {
		// The unchecked cast is needed because SCREENS holds Class<?>, while buildActivity needs a
		// Class of an Activity type; setup() takes the activity through creation up to being
		// visible.
		return Robolectric.buildActivity((Class<Activity>) screen).setup().get();
	}

	/**
	 * Clicks the given home button and requires main_index with FLAG_ACTIVITY_CLEAR_TOP, so an
	 * existing main_index is reused and the activities above it are closed.
	 */
	private static void assertOpensMainIndex(Activity a, int home) {
		a.findViewById(home).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(main_index.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void importantLocationsOpenTheirThirteenScreens() {
		Important_Location menu = (Important_Location) start(Important_Location.class);
		ListView list = menu.getListView();
		assertEquals(13, list.getAdapter().getCount());
		assertEquals("Auto Repair", list.getAdapter().getItem(0));
		assertEquals("Taxi", list.getAdapter().getItem(12));
		for (int i = 0; i < 13; i++) {
			// No row view is passed; position i alone must start SCREENS[i].
			list.performItemClick(null, i, i);
			assertEquals(SCREENS[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void webScreensLoadTheirPageKeepLinksInsideAndAskForAnAd() {
		for (int i = 0; i < SCREENS.length; i++) {
			Activity screen = start(SCREENS[i]);
			WebView web = (WebView) screen.findViewById(WEBVIEWS[i]);
			ShadowWebView shadow = shadowOf(web);
			// The first URL loaded must be PAGES[i].
			assertEquals(PAGES[i], shadow.getLastLoadedUrl());
			assertTrue(web.getSettings().getJavaScriptEnabled());
			assertTrue(shadow.getWebViewClient() instanceof WebViewClientActivity);
			// Returning true means the WebView will not load the link itself, so the client must
			// call loadUrl, and the next line checks that it did, keeping links inside the screen.
			assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, PAGES[i] + "detail/1/"));
			assertEquals(PAGES[i] + "detail/1/", shadow.getLastLoadedUrl());
			// The stub AdView counts loadAd calls, so exactly one ad was requested while online.
			assertEquals(1, ((AdView) screen.findViewById(R.id.ad)).getRequests().size());

			// title bar: home, report, share
			assertOpensMainIndex(screen, R.id.img_window_title2_home);
			screen.findViewById(R.id.img_window_title2_search).performClick();
			Intent chooser = shadowOf(screen).getNextStartedActivity();
			// The share button starts a chooser that wraps the ACTION_SEND intent as EXTRA_INTENT.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(ConstantJalvetec.title_share, send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(ConstantJalvetec.content_share, send.getStringExtra(Intent.EXTRA_TEXT));
			screen.findViewById(R.id.img_window_title2_lapor).performClick();
			assertEquals(Lapor_Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// After the title-bar clicks, the 13 category screens (i < 13) must be finishing,
			// while Lapor_Activity and Twitter_Activity stay open; the class name is the failure
			// message.
			assertEquals(SCREENS[i].getName(), i < 13, screen.isFinishing());
		}
	}

	@Test
	public void webScreensOfflineShowTheToastAndLoadNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screens find no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int i = 0; i < SCREENS.length; i++) {
			// Clears the toasts of the previous screen, so showedToast sees only the one started
			// next.
			ShadowToast.reset();
			Activity screen = start(SCREENS[i]);
			assertTrue(ShadowToast.showedToast("No Network Connection, Please Check your Connection!"));
			assertNull(shadowOf((WebView) screen.findViewById(WEBVIEWS[i])).getLastLoadedUrl());
			assertTrue(((AdView) screen.findViewById(R.id.ad)).getRequests().isEmpty());
		}
	}

	@Test
	public void listScreenTitleBarAndOptionsMenu() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The list screen is started without a network; only its title bar and options menu are
		// checked.
		shadowOf(cm).setActiveNetworkInfo(null);
		Kondisi_Activity list = (Kondisi_Activity) start(Kondisi_Activity.class);
		assertOpensMainIndex(list, R.id.img_window_title_search_home);
		list.findViewById(R.id.img_window_title_search_lapor).performClick();
		assertEquals(Lapor_Activity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Unlike the category web screens, this screen stays open after opening the report screen.
		assertFalse(list.isFinishing());
		list.findViewById(R.id.img_window_title_search_search).performClick();
		// The search button must call startSearch with this activity as the launching component,
		// which DeviceSearch recorded.
		assertEquals(list.getComponentName(), DeviceSearch.startedFrom);

		// The options menu's home item must also start main_index with FLAG_ACTIVITY_CLEAR_TOP,
		// and its back item must finish the screen.
		shadowOf(list).clickMenuItem(R.id.home);
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(main_index.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		shadowOf(list).clickMenuItem(R.id.back);
		assertTrue(list.isFinishing());
	}
}
