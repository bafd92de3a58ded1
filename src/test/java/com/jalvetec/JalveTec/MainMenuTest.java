/*
 * Checks the splash screen and the main menu. The splash runs full screen without a title, starts
 * nothing at first, then after a delay opens main_index and finishes. The menu sends a C2DM
 * registration request when created, and each of its seven buttons opens its own screen.
 */
package com.jalvetec.JalveTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void splashShowsWithoutBarsThenOpensMainIndexAndFinishes() throws Exception {
		// The start time is taken before setup so the elapsed check covers the whole delay.
		long start = System.currentTimeMillis();
		JalveTecActivity splash = Robolectric.buildActivity(JalveTecActivity.class).setup().get();
		assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Nothing may be started before the delay passes.
		assertNull(shadowOf(splash).getNextStartedActivity());

		Waits.until(splash::isFinishing);
		// At least 900 ms must pass before the splash finishes.
		assertTrue(System.currentTimeMillis() - start >= 900);
		assertEquals(main_index.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachButtonOpensItsSectionAndRegistrationIsAskedFor() {
		main_index menu = Robolectric.buildActivity(main_index.class).setup().get();
		// The registration request is a started service, read from the application shadow rather
		// than from the activity.
		Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(Utils.SENDER_ID, register.getStringExtra("sender"));

		int[] buttons = { R.id.btn_cctv_nearby, R.id.btn_cctv_city, R.id.btn_favourite_route, R.id.btn_kondisi,
				R.id.btn_important_location, R.id.btn_twitter, R.id.btn_lapor };
		Class<?>[] screens = { Cctv_Activity.class, Cctv_City.class, Favourite_Route.class, Kondisi_Activity.class,
				Important_Location.class, Twitter_Activity.class, Lapor_Activity.class };
		// Buttons and screens pair by index. Each getNextStartedActivity call consumes the start,
		// so each round sees only its own click.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
