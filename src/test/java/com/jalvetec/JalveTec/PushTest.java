/*
 * Drives the app's push handling end to end under Robolectric. push() grants the sender
 * permission, sends a push broadcast to the app, and runs the looper so the receiver starts
 * GCMIntentService, then runs that service from the recorded intent. Each test then checks the
 * effects through three channels: the registrations held by the rule's stub server, the
 * text_gcm_message view of the main_index built in start(), and the notifications and dialogs
 * Robolectric records. Waits.until polls these checks because they may only hold after push()
 * returns.
 */
package com.jalvetec.JalveTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	/**
	 * JUnit creates a fresh rule for each test; its server is what the app's registration calls
	 * reach.
	 */
	@Rule
	public final ApiServerRule api = new ApiServerRule();
	private Application app;
	private TextView shown;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		main_index menu = Robolectric.buildActivity(main_index.class).setup().get();
		shown = (TextView) menu.findViewById(R.id.text_gcm_message);
		// Forgets any service started while the menu was being set up, so getNextStartedService in
		// push() returns the one started by the broadcast.
		shadowOf(app).clearStartedServices();
	}

	/** The push service's broadcast reaches GCMBroadcastReceiver, which hands it to GCMIntentService. */
	private void push(Intent intent) {
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND"); // the sender is the push service
		// setPackage keeps the broadcast to this app's receivers, and the category is the app's
		// package, as on a push service broadcast.
		app.sendBroadcast(intent.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
		// Broadcasts are delivered on the main looper; idling it runs the receiver, which only
		// records a service start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the test builds GCMIntentService
		// from the recorded intent and gives it one start command.
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void registrationReachesTheServerAndAMessageReachesTheMainMenu() {
		// A REGISTRATION intent with registration_id goes to onRegistered, which must send
		// "device-1" to the server and update the menu text.
		push(new Intent(REGISTRATION).putExtra("registration_id", "device-1"));
		Waits.until(() -> api.server.registrations().contains("device-1"));
		Waits.until(() -> "Your device registred with GCM".contentEquals(shown.getText()));

		// A RECEIVE intent without message_type goes to onMessage, whose Title, Message and Url
		// extras must become a notification.
		push(new Intent(RECEIVE).putExtra("Title", "Flood").putExtra("Message", "Jl. Sudirman is flooded")
				.putExtra("Url", "http://www.trafficcam.example/news/1/"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Waits.until(() -> shadowOf(nm).size() == 1);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Flood", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Jl. Sudirman is flooded", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_jalvetec, notification.getSmallIcon().getResId());
		// Auto-cancel: the notification goes away when tapped.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The intent the notification's PendingIntent wraps must open main_index.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(main_index.class.getName(), opens.getComponent().getClassName());

		// Starting main_index with that intent stands for the tap, and the test expects a dialog
		// with the same title and message.
		main_index opened = Robolectric.buildActivity(main_index.class, opens).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Flood", shadowOf(dialog).getTitle().toString());
		assertEquals("Jl. Sudirman is flooded", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button must open the Url extra in an ACTION_VIEW activity.
		Intent view = shadowOf(opened).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.trafficcam.example/news/1/", view.getDataString());
		// After clearing Robolectric's dialog record, a second start with the same intent must
		// show no dialog, so a message is shown only once.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(main_index.class, opens).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unregisteringRemovesTheDeviceFromTheServer() {
		push(new Intent(REGISTRATION).putExtra("registration_id", "device-2"));
		Waits.until(() -> api.server.registrations().contains("device-2"));
		// Only a non-null unregistered extra counts, so onUnregistered receives the stored id
		// "device-2", which the app must remove from the server.
		push(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
		Waits.until(() -> api.server.registrations().isEmpty());
		Waits.until(() -> app.getString(R.string.gcm_unregistered).contentEquals(shown.getText()));
	}

	@Test
	public void deletedMessagesAndRecoverableErrorsAreShown() {
		// total_deleted arrives as the string "3" and is parsed to 3 for onDeletedMessages, whose
		// text must be gcm_deleted formatted with 3.
		push(new Intent(RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		Waits.until(() -> app.getString(R.string.gcm_deleted, 3).contentEquals(shown.getText()));
		// SERVICE_NOT_AVAILABLE goes to onRecoverableError, not onError, and must appear in the
		// menu text.
		push(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		Waits.until(() -> app.getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE").contentEquals(shown.getText()));
		// Neither push in this test carries a registration id, so the server must hold none.
		assertFalse(api.server.registrations().iterator().hasNext());
	}
}
