/*
 * Checks ImageManager's view-tag rule and its cache. A download is shown only in a view whose tag
 * still equals the URL, a cached image appears synchronously, clearCache forces a reload, and a
 * failed URL leaves the view empty. Each request goes through row, which tags a fresh view before
 * calling displayImage, as a list row would.
 */
package com.jalvetec.JalveTec;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {
	private static final String THUMB = "http://media.trafficcam.example/media/thumb.png?camera=1";
	private static final String MISSING = "http://media.trafficcam.example/media/missing.png";
	@Rule
	public final ApiServerRule api = new ApiServerRule();

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ImageManager images = new ImageManager(activity);

	private ImageView row(String url) {
		ImageView view = new ImageView(activity);
		// The tag is set before displayImage so the manager can compare it with the URL when the
		// download completes.
		view.setTag(url);
		images.displayImage(url, activity, view);
		return view;
	}

	@Test
	public void aRowReusedForAnotherUrlKeepsItAndACachedImageShowsAtOnce() {
		ImageView reused = row(THUMB);
		// Retagging stands for a recycled row that moved to another camera before its download
		// arrived.
		reused.setTag("http://media.trafficcam.example/media/thumb.png?camera=2");
		ImageView shown = row(THUMB);
		Waits.until(() -> shown.getDrawable() != null);
		assertNull(reused.getDrawable());
		// A third request for a URL already downloaded must set the drawable before displayImage
		// returns.
		assertNotNull(row(THUMB).getDrawable());

		images.clearCache();
		// After clearCache the image is no longer available synchronously.
		assertNull(row(THUMB).getDrawable());
	}

	@Test
	public void aFailedDownloadLeavesTheRowEmpty() {
		ImageView failed = row(MISSING);
		// The successful URL acts as a marker: once it has loaded, the earlier failing request has
		// had time to finish.
		ImageView next = row(THUMB);
		Waits.until(() -> next.getDrawable() != null);
		assertNull(failed.getDrawable());
		assertNull(row(MISSING).getDrawable());
	}
}
