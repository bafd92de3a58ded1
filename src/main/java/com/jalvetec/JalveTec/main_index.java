/*
 * Main menu: onCreate wires one button per section to start that screen, registers a receiver that
 * puts broadcast push text into textGcmMessage, and requests push registration when the device has
 * no id. onResume shows a pending notification from Utils' static fields once, and onDestroy
 * unregisters the receiver registered in onCreate.
 */
package com.jalvetec.JalveTec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

/**
 * The main menu every screen returns to: one button per section, the push registration and the
 * push messages.
 */
public class main_index extends Activity {
	private TextView textGcmMessage;

	/**
	 * Active from onCreate to onDestroy, so messages broadcast while this screen exists update its
	 * text.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			textGcmMessage.setText(intent.getExtras().getString(Utils.EXTRA_MESSAGE));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_index);
		textGcmMessage = (TextView) findViewById(R.id.text_gcm_message);

		open(R.id.btn_cctv_nearby, Cctv_Activity.class);
		open(R.id.btn_cctv_city, Cctv_City.class);
		open(R.id.btn_favourite_route, Favourite_Route.class);
		open(R.id.btn_kondisi, Kondisi_Activity.class);
		open(R.id.btn_important_location, Important_Location.class);
		open(R.id.btn_twitter, Twitter_Activity.class);
		open(R.id.btn_lapor, Lapor_Activity.class);

		registerReceiver(mHandleMessageReceiver, new IntentFilter(Utils.DISPLAY_MESSAGE_ACTION));
		// An empty registration id means none is stored yet, so registration is asked for only
		// then.
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, Utils.SENDER_ID);
		}
	}

	/**
	 * Each tap starts a new instance of screen; no intent flags are set.
	 */
	private void open(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(main_index.this, screen));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push notification opens this screen: show its message once.
		if (Utils.notificationReceived) {
			// The flag is cleared before the dialog shows, so a later resume does not show it
			// again.
			Utils.notificationReceived = false;
			new AlertDialog.Builder(this)
					.setTitle(Utils.notificationTitle)
					.setMessage(Utils.notificationMessage)
					.setPositiveButton("Open", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Open hands notificationUrl to whatever app views that URI.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.notificationUrl)));
						}
					})
					.setNegativeButton("Close", null)
					.show();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHandleMessageReceiver);
		super.onDestroy();
	}
}
