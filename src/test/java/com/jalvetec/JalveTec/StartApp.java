/*
 * Runs the app as a user starts it and prints what it shows. It starts the stub server, builds the
 * splash screen, and waits until it finishes. It then builds main_index from the intent the splash
 * started and prints the label of each Button beside btn_cctv_nearby. stop() runs in finally, so
 * the server's ports are freed even when a step fails.
 */
package com.jalvetec.JalveTec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** The README's start example: the app as a user starts it, in its host here (Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start();
		try {
			show();
		} finally {
			server.stop();
		}
	}

	private void show() {
		JalveTecActivity splash = Robolectric.buildActivity(JalveTecActivity.class).setup().get();
		System.out.println("JalveTecActivity shows the welcome screen...");
		// The splash finishes on its own; Waits.until keeps idling the looper, advancing its
		// clock, until isFinishing turns true.
		Waits.until(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		main_index menu = Robolectric.buildActivity(main_index.class, next).setup().get();
		System.out.println(next.getComponent().getShortClassName() + " offers:");
		// The menu's buttons are reached through the parent of btn_cctv_nearby, and only its
		// Button children are printed.
		ViewGroup buttons = (ViewGroup) menu.findViewById(R.id.btn_cctv_nearby).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View v = buttons.getChildAt(i);
			if (v instanceof Button) {
				System.out.println("  - " + ((Button) v).getText());
			}
		}
	}
}
