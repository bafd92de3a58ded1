package com.jalvetec.JalveTec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for the screens' background work, running the main looper (and its clock) meanwhile. */
final class Waits {
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 15 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper run for a while, so the screens' background threads finish in this test. */
	static void settle() {
		long end = System.currentTimeMillis() + 300;
		until(() -> System.currentTimeMillis() > end);
	}

	/** Scrolls the list to its last row (the footer) until the list says it has reached its end. */
	static void scrollToEndUntil(ListView list, BooleanSupplier end) {
		until(() -> {
			list.setSelection(list.getCount() - 1);
			return end.getAsBoolean();
		});
	}
}
