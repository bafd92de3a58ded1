/*
 * Checks the camera screens under Robolectric: the popup on a nearby-camera row and its five
 * actions, the image and video screens that show one camera's extras and switch to each other, the
 * map screen centred on a coordinate, and a grid cell. Most tests start an activity from an
 * intent, wait for asynchronous loads with Waits.until, then act and inspect the intent that was
 * started next. Shared helpers check the hand-off between screens, the share chooser and the
 * landscape/portrait layout switch.
 */
package com.jalvetec.JalveTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {
	/**
	 * These are the keys that must pass unchanged from one camera screen to the next.
	 * assertOpenedWithSameExtras compares only these, so a key added to camera() but not here goes
	 * unchecked.
	 */
	private static final String[] EXTRAS = { "mTitle", "mCityName", "mDescription", "mImage", "mVideo", "mSponsors", "mAbsoluteUrl" };
	@Rule
	public final ApiServerRule api = new ApiServerRule();

	/**
	 * Builds the intent the image and video screens start from. Sponsors may be null to reach each
	 * screen's fallback sponsor text.
	 */
	private static Intent camera(String sponsors) {
		return new Intent().putExtra("mTitle", "Semanggi").putExtra("mCityName", "Jakarta")
				.putExtra("mDescription", "Traffic at Semanggi, Jakarta")
				.putExtra("mImage", "http://media.trafficcam.example/media/image.png?camera=2")
				.putExtra("mVideo", "http://media.trafficcam.example/media/video.mp4?camera=2")
				.putExtra("mSponsors", sponsors).putExtra("mAbsoluteUrl", "http://www.trafficcam.example/camera/2/");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the recorded start from the shadow's queue, so each click can
	 * be checked only once. The source must also be finishing, so going back does not return to
	 * it.
	 */
	private static void assertOpenedWithSameExtras(Activity from, Class<?> screen, Intent given) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		for (String key : EXTRAS) {
			// The key is the failure message, so a failure names the extra that differed. Null on
			// both sides passes, which covers the unsponsored intent.
			assertEquals(key, given.getStringExtra(key), next.getStringExtra(key));
		}
		assertTrue(from.isFinishing());
	}

	private static void assertSharesTitleAndPage(Activity a) {
		// The title-bar button must start a chooser that wraps a send intent, with the camera
		// title as subject and its page URL as text.
		a.findViewById(R.id.img_window_title2_search).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Semanggi", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://www.trafficcam.example/camera/2/", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Landscape hides all but the picture, portrait brings the rest back. */
	private static void assertTurns(ActivityController<?> controller, int picture, int... others) {
		// Setting the qualifier alone changes nothing. configurationChange delivers it, and the
		// activity is read again from the controller because Robolectric may recreate it.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		Activity a = (Activity) controller.get();
		assertEquals(View.VISIBLE, a.findViewById(picture).getVisibility());
		for (int id : others) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
		// In portrait only the other views are checked again, since the picture was already
		// required to be visible.
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		for (int id : others) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		}
	}

	@Test
	public void tappingACameraRowPopsItsActions() {
		// startNearBundaranHi returns only once the adapter holds at least 11 items.
		Cctv_Activity activity = CctvActivityTest.startNearBundaranHi();
		ListView list = activity.getListView();
		// The adapter count alone is not enough: the ListView must have laid out real child rows
		// before getChildAt(0) is tapped.
		Waits.until(() -> list.getChildCount() > 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The popup is found through the application shadow as the most recently shown one. The
		// same object is compared at the end.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView();
		// Order matters: the i-th popup child is the i-th action, and the loops below click by
		// index.
		String[] titles = { "Image", "Video", "Map", "Favourite", "Stats" };
		assertEquals(titles.length, items.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) items.getChildAt(i)).getText().toString());
		}

		// The first three actions open screens. Image and video receive the camera's extras, and
		// map receives its coordinates.
		Class<?>[] screens = { Mobile_Image.class, Mobile_Video.class, Map_Cctv.class };
		for (int i = 0; i < screens.length; i++) {
			// Each action closes the popup, so the row is tapped again at the start of every
			// round.
			list.performItemClick(list.getChildAt(0), 0, 0);
			items.getChildAt(i).performClick();
			assertFalse(popup.isShowing());
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Indices 0 and 1 are Image and Video. Both carry the camera's image and page URLs,
			// not a video URL check.
			if (i < 2) {
				assertEquals("Bundaran HI", next.getStringExtra("mTitle"));
				assertEquals("http://media.trafficcam.example/media/image.png?camera=1", next.getStringExtra("mImage"));
				assertEquals("http://www.trafficcam.example/camera/1/", next.getStringExtra("mAbsoluteUrl"));
			} else {
				// The coordinates arrive as strings, the form
				// cameraMapCentresOnTheCameraWithOneMarker feeds Map_Cctv.
				assertEquals("-6.1950", next.getStringExtra("mLat"));
				assertEquals("106.8230", next.getStringExtra("mLong"));
			}
		}
		// Indices 3 and 4, Favourite and Stats, must only toast. Resetting ShadowToast stops the
		// first round's toast from satisfying the second check.
		for (int i = 3; i < 5; i++) {
			ShadowToast.reset();
			list.performItemClick(list.getChildAt(0), 0, 0);
			items.getChildAt(i).performClick();
			assertTrue(ShadowToast.showedToast("This feature is available in full version"));
			assertNull(shadowOf(activity).getNextStartedActivity());
		}

		// Tapping the footer at the last position must close the popup. The same popup being the
		// latest proves no new one was created.
		list.performItemClick(activity.footerViewCctv, list.getCount() - 1, 0);
		assertFalse(popup.isShowing());
		assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void cameraImageShowsTheCameraAndSwitchesToItsVideo() {
		Intent given = camera("Bank Nusantara | Radio Lalu Lintas");
		ActivityController<Mobile_Image> controller = Robolectric.buildActivity(Mobile_Image.class, given).setup();
		Mobile_Image image = controller.get();
		assertEquals("Semanggi", text(image, R.id.textTitleMobileImage));
		assertEquals("Jakarta", text(image, R.id.textCityName));
		assertEquals("Traffic at Semanggi, Jakarta", text(image, R.id.textMobileImage));
		// The screen prefixes "By: " to the sponsors extra and leaves a trailing space.
		assertEquals("By: Bank Nusantara | Radio Lalu Lintas ", text(image, R.id.textMobileImageSponsors));
		ImageView picture = (ImageView) image.findViewById(R.id.img_Mobile_Image);
		// The picture loads asynchronously, so the test waits for a drawable before sharing or
		// rotating.
		Waits.until(() -> picture.getDrawable() != null);

		assertSharesTitleAndPage(image);
		assertTurns(controller, R.id.img_Mobile_Image, R.id.relative_layout_window_title3, R.id.textTitleMobileImage,
				R.id.textCityName, R.id.img_btn_mobile_image, R.id.textMobileImage, R.id.textMobileImageSponsors, R.id.ad);

		// Tapping the picture itself, not only the button, switches to the video screen.
		picture.performClick();
		assertOpenedWithSameExtras(image, Mobile_Video.class, given);

		// With a null sponsors extra, the image screen falls back to its own default sponsor text.
		Intent unsponsored = camera(null);
		Mobile_Image second = Robolectric.buildActivity(Mobile_Image.class, unsponsored).setup().get();
		assertEquals("By: JalveTec.com ", text(second, R.id.textMobileImageSponsors));
		second.findViewById(R.id.img_btn_mobile_image).performClick();
		assertOpenedWithSameExtras(second, Mobile_Video.class, unsponsored);
	}

	@Test
	public void cameraVideoPlaysInALoopAndSwitchesToItsImage() {
		Intent given = camera(null);
		ActivityController<Mobile_Video> controller = Robolectric.buildActivity(Mobile_Video.class, given).setup();
		Mobile_Video video = controller.get();
		// The video screen's fallback sponsor text differs from the image screen's, and both are
		// asserted.
		assertEquals("By: trafficinfo.example ", text(video, R.id.textMobileVideoSponsors));
		VideoView player = (VideoView) video.findViewById(R.id.video);
		ShadowVideoView shadow = shadowOf(player);
		assertEquals("http://media.trafficcam.example/media/video.mp4?camera=2", shadow.getVideoURIString());

		// Robolectric never prepares the video, so the captured listener is called by hand to
		// simulate readiness. The progress bar must then hide and playback start.
		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, video.findViewById(R.id.progressBarVideo).getVisibility());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		View caption = video.findViewById(R.id.layoutPreRecordedVideo);
		assertEquals(View.VISIBLE, caption.getVisibility());
		// The caption starts visible and is hidden later by a delayed step, which the wait lets
		// run.
		Waits.until(() -> caption.getVisibility() == View.GONE);
		// Pausing first means the START state after completion can only come from the completion
		// listener restarting playback, which is the loop.
		player.pause();
		shadow.getOnCompletionListener().onCompletion(null);
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		assertSharesTitleAndPage(video);
		assertTurns(controller, R.id.video, R.id.relative_layout_window_title3, R.id.textTitleMobileVideo,
				R.id.textCityNameVideo, R.id.img_btn_mobile_video, R.id.textMobileVideo, R.id.textMobileVideoSponsors, R.id.ad);

		long now = SystemClock.uptimeMillis();
		// The arguments are downTime, eventTime, action, x, y and metaState. A single ACTION_DOWN
		// on the player, with no click, must open the image screen.
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertOpenedWithSameExtras(video, Mobile_Image.class, given);

		// A fresh screen is needed because the first one is already finishing. Here the button is
		// used instead of a touch.
		Mobile_Video second = Robolectric.buildActivity(Mobile_Video.class, given).setup().get();
		second.findViewById(R.id.img_btn_mobile_video).performClick();
		assertOpenedWithSameExtras(second, Mobile_Image.class, given);
	}

	@Test
	public void cameraMapCentresOnTheCameraWithOneMarker() {
		Intent intent = new Intent().putExtra("mLat", "-6.1950").putExtra("mLong", "106.8230");
		Map_Cctv map = Robolectric.buildActivity(Map_Cctv.class, intent).setup().get();
		MapView view = (MapView) map.findViewById(R.id.mapView_cctv);
		// MapView stores E6 micro-degrees: -6.1950 becomes -6195000 and 106.8230 becomes
		// 106823000. The deltas of 1 and 8 allow for floating-point rounding when the parsed
		// degrees are scaled.
		assertEquals(18, view.getController().getZoom());
		GeoPoint center = view.getController().getCenter();
		assertEquals(-6195000, center.getLatitudeE6(), 1);
		assertEquals(106823000, center.getLongitudeE6(), 8);
		// Exactly one overlay holding exactly one item: the camera's single marker.
		assertEquals(1, view.getOverlays().size());
		assertEquals(1, ((MyItemizedOverlay) view.getOverlays().get(0)).size());
	}

	@Test
	public void gridCellShowsTheCameraNameAndSquareThumbnail() {
		// A plain Activity is enough as the adapter's context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GridCctv cell = new GridCctv();
		cell.name = "Pasteur";
		cell.squarethumb_url = "http://media.trafficcam.example/media/thumb.png?camera=13";
		ArrayList<GridCctv> cells = new ArrayList<GridCctv>();
		cells.add(cell);
		CctvGridViewAdapter adapter = new CctvGridViewAdapter(activity, R.layout.item_grid_view_cctv, cells);
		// A null convertView forces a newly inflated cell rather than a recycled one.
		View view = adapter.getView(0, null, null);
		assertEquals("Pasteur", ((TextView) view.findViewById(R.id.text_item_grid_cctv)).getText().toString());
		ImageView thumbnail = (ImageView) view.findViewById(R.id.img_item_grid_cctv);
		// The square thumbnail is fetched asynchronously, so the test passes once a drawable
		// lands.
		Waits.until(() -> thumbnail.getDrawable() != null);
	}
}
