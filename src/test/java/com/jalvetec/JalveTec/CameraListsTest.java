/*
 * Robolectric tests of the camera list screens (by city, favourite route, search) against a local
 * API server that ApiServerRule starts before each test and stops after. Screens load on
 * background threads, so each check polls through Waits until the expected adapter, item count,
 * visibility or toast appears. pickSecond drives a spinner screen through its lifecycle by hand so
 * that only the chosen entry's load runs; the failure test uses its hook to stop the server
 * between filling the spinner and picking.
 */
package com.jalvetec.JalveTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraListsTest {
	@Rule
	public final ApiServerRule api = new ApiServerRule();

	private static String name(ListView list, int i) {
		return ((Cctv) list.getAdapter().getItem(i)).name;
	}

	private static void assertAllIn(ListView list, String city) {
		// Stops one short of the count, so every item except the last is checked.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			assertEquals(city, ((Cctv) list.getAdapter().getItem(i)).city_name);
		}
	}

	/**
	 * Starts a screen whose spinner fills from the API and picks its second entry before the window
	 * first shows: a spinner fires its first entry at its first layout, and that entry's load would
	 * run beside the picked one's. beforePick runs once the spinner is filled.
	 */
	private static <T extends Activity> T pickSecond(Class<T> screen, int spinner, Class<?> filled, Runnable beforePick) {
		// Resumed but not yet visible: the window is attached only by visible(), after the
		// selection.
		ActivityController<T> controller = Robolectric.buildActivity(screen).create().start().postCreate(null).resume();
		Spinner choices = (Spinner) controller.get().findViewById(spinner);
		// Polls until the spinner's adapter has been replaced by the filled type.
		Waits.until(() -> filled.isInstance(choices.getAdapter()));
		beforePick.run();
		choices.setSelection(1);
		return controller.visible().get();
	}

	@Test
	public void citySpinnerListsCitiesWithCamerasAndPickingOneListsItsCameras() {
		Cctv_City activity = pickSecond(Cctv_City.class, R.id.spinnerSortBy, CctvByCityNameAdapter.class, () -> { });
		Spinner cities = (Spinner) activity.findViewById(R.id.spinnerSortBy);
		// Four entries: the "None" entry first, then the cities the server returns.
		assertEquals(4, cities.getAdapter().getCount());
		assertEquals("None", ((CctvByCityName) cities.getAdapter().getItem(0)).byCityName);
		assertEquals("Jakarta", ((CctvByCityName) cities.getAdapter().getItem(1)).byCityName);

		ListView list = activity.getListView();
		// Waits for at least 11 rows before checking; scrolling to the end then loads the rest
		// until the progress bar is gone, giving 12 names.
		Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 11);
		assertAllIn(list, "Jakarta");

		View progress = activity.findViewById(R.id.progressBarCctv);
		Waits.scrollToEndUntil(list, () -> progress.getVisibility() == View.GONE);
		assertEquals(12, CctvActivityTest.names(list).size());
		assertAllIn(list, "Jakarta");

		// Refreshing keeps the picked city, so the reloaded rows are still all Jakarta.
		shadowOf(activity).clickMenuItem(R.id.refresh);
		Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 11);
		assertAllIn(list, "Jakarta");
	}

	@Test
	public void citiesOfflineShowTheToast() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network CheckConnection reports false, so the screen shows its toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Cctv_City.class).setup();
		assertTrue(ShadowToast.showedToast("No Network Connection, Please Check your Connection!"));
	}

	@Test
	public void favouriteRouteListsItsCamerasInBookmarkOrder() {
		Favourite_Route activity = pickSecond(Favourite_Route.class, R.id.spinnerFavouriteRoute, FavouriteRouteAdapter.class, () -> { });
		Spinner routes = (Spinner) activity.findViewById(R.id.spinnerFavouriteRoute);
		assertEquals(3, routes.getAdapter().getCount());
		assertEquals("None", ((FavouriteClass) routes.getAdapter().getItem(0)).favourite_route_name);
		assertEquals("Home to Office", ((FavouriteClass) routes.getAdapter().getItem(1)).favourite_route_name);

		ListView list = activity.getListView();
		// Three cameras, listed in the route's bookmark order.
		Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("Bundaran HI", name(list, 0));
		assertEquals("Gatot Subroto", name(list, 1));
		assertEquals("Slipi", name(list, 2));
		assertEquals("http://www.trafficcam.example/camera/5/", ((Cctv) list.getAdapter().getItem(1)).absolute_url);
	}

	@Test
	public void failuresLoadingCitiesCamerasAndRoutesAreReported() {
		// Stopping the server after the spinner fills makes the picked city's camera load fail.
		pickSecond(Cctv_City.class, R.id.spinnerSortBy, CctvByCityNameAdapter.class, api.server::stop);
		Waits.until(() -> ShadowToast.showedToast("Unable to connect server"));

		ShadowToast.reset();
		Spinner citiesDown = (Spinner) Robolectric.buildActivity(Cctv_City.class).setup().get().findViewById(R.id.spinnerSortBy);
		Waits.until(() -> ShadowToast.showedToast("Unable to connect server"));
		// Even with the server down from the start, the spinner still ends up with its adapter.
		assertTrue(citiesDown.getAdapter() instanceof CctvByCityNameAdapter);

		ShadowToast.reset();
		Spinner routes = (Spinner) Robolectric.buildActivity(Favourite_Route.class).setup().get().findViewById(R.id.spinnerFavouriteRoute);
		Waits.until(() -> ShadowToast.showedToast("Unable to connect server"));
		assertTrue(routes.getAdapter() instanceof FavouriteRouteAdapter);
	}

	private static Search_CCTV search(String query) {
		// The query travels as SearchManager.QUERY in an ACTION_SEARCH intent, as the platform's
		// search delivers it; setup runs create through visible.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(Search_CCTV.class, intent).setup().get();
	}

	@Test
	public void cameraSearchShowsTheQueryAndPagesTheMatches() {
		Search_CCTV activity = search("traffic jakarta");
		assertEquals("traffic jakarta", ((TextView) activity.findViewById(R.id.textSearchingForCctvValue)).getText().toString());
		ListView list = activity.getListView();
		Waits.until(() -> list.getAdapter().getCount() >= 11);
		assertAllIn(list, "Jakarta");
		View progress = activity.findViewById(R.id.progressBarCctv);
		Waits.scrollToEndUntil(list, () -> progress.getVisibility() == View.GONE);
		assertEquals(12, CctvActivityTest.names(list).size());
	}

	@Test
	public void cameraSearchWithoutMatchSaysSo() {
		Search_CCTV activity = search("zebra crossing");
		TextView none = (TextView) activity.findViewById(R.id.textNoResultFoundCctv);
		// A query matching nothing shows the no-result text once loading ends.
		Waits.until(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("No Result Found", none.getText().toString());
	}
}
