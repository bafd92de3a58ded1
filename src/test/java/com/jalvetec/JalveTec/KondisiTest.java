/*
 * Tests the traffic-report list and report search screens. The list part covers the first page,
 * user and Twitter rows, paging to the end and refresh. The remaining tests cover the offline
 * toast, a narrowing search, a broad search paged until its progress bar hides, and the no-result
 * label. contents gathers report texts and skips the last adapter item, which both list and search
 * treat as the footer.
 */
package com.jalvetec.JalveTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KondisiTest {
	@Rule
	public final ApiServerRule api = new ApiServerRule();

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Set<String> contents(ListView list) {
		Set<String> contents = new HashSet<String>();
		// A set collapses duplicates, so 26 means 26 distinct report texts across all pages.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			contents.add(((Kondisi) list.getAdapter().getItem(i)).content);
		}
		return contents;
	}

	@Test
	public void reportsAreListedNewestFirstPagedAndRefreshed() {
		Kondisi_Activity activity = Robolectric.buildActivity(Kondisi_Activity.class).setup().get();
		ListView list = activity.getListView();
		Waits.until(() -> list.getAdapter().getCount() >= 11);

		View byUser = list.getAdapter().getView(0, null, list);
		assertEquals("Reporter 25 ", text(byUser, R.id.text_item_list_view_kondisi_createdBy));
		// The city name is put before the content and joined with " - ".
		assertEquals("Bandung - Smooth traffic near Bundaran HI", text(byUser, R.id.text_item_list_view_kondisi_content));
		assertEquals("2026-12-05T08:50:00 ", text(byUser, R.id.text_item_list_view_kondisi_time));
		ImageView icon = (ImageView) byUser.findViewById(R.id.img_item_list_view_kondisi);
		// getCreatedFromResId shows the user report's icon is the bundled resource, not a
		// downloaded picture.
		assertEquals(R.drawable.lm_soft_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

		View byTwitter = list.getAdapter().getView(1, null, list);
		assertEquals("lantas_24 ", text(byTwitter, R.id.text_item_list_view_kondisi_createdBy));
		assertEquals("Heavy traffic near Tunjungan", text(byTwitter, R.id.text_item_list_view_kondisi_content));
		ImageView picture = (ImageView) byTwitter.findViewById(R.id.img_item_list_view_kondisi);
		// The Twitter row's tag holds its avatar URL for the image loader, and the drawable
		// arrives later.
		assertEquals("http://media.trafficcam.example/media/avatar.png?user=lantas_24", picture.getTag());
		Waits.until(() -> picture.getDrawable() != null);

		TextView footer = (TextView) activity.findViewById(R.id.loadingMoreFooterKondisi);
		Waits.scrollToEndUntil(list, () -> "End of Traffic Update List".contentEquals(footer.getText()));
		assertEquals(26, contents(list).size());

		shadowOf(activity).clickMenuItem(R.id.refresh);
		// The null check keeps the wait from failing if the list has no adapter while the refresh
		// is in progress.
		Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 11);
	}

	@Test
	public void reportsOfflineShowTheToast() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Kondisi_Activity.class).setup();
		assertTrue(ShadowToast.showedToast("No Network Connection, Please Check your Connection!"));
	}

	private static Search_Kondisi search(String query) {
		// The intent is shaped as the system search dialog sends it: ACTION_SEARCH with the query
		// under SearchManager.QUERY.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(Search_Kondisi.class, intent).setup().get();
	}

	@Test
	public void reportSearchListsAndPagesTheMatches() {
		Search_Kondisi activity = search("accident lane");
		assertEquals("accident lane", ((TextView) activity.findViewById(R.id.textSearchingForKondisiValue)).getText().toString());
		ListView list = activity.getListView();
		// An exact count is required, including the last item that contents skips.
		Waits.until(() -> list.getAdapter().getCount() == 4);
		for (String content : contents(list)) {
			assertTrue(content, content.contains("Accident, one lane closed"));
		}

		Search_Kondisi all = search("near");
		ListView allList = all.getListView();
		Waits.until(() -> allList.getAdapter().getCount() >= 11);
		View progress = all.findViewById(R.id.progressBarKondisi);
		// A search signals the end of its pages by hiding the progress bar rather than by footer
		// text.
		Waits.scrollToEndUntil(allList, () -> progress.getVisibility() == View.GONE);
		assertEquals(26, contents(allList).size());
	}

	@Test
	public void reportSearchWithoutMatchSaysSo() {
		Search_Kondisi activity = search("tsunami");
		TextView none = (TextView) activity.findViewById(R.id.textNoResultFoundKondisi);
		// The label only becomes visible after the empty response arrives, hence the wait.
		Waits.until(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("No Result Found", none.getText().toString());
	}
}
