/*
 * Shows a web page in a WebView with an ad banner, loading both only when CheckConnection reports
 * a network and otherwise showing a long toast. onCreate requests the custom title, sets the
 * layouts, starts the page and banner, then wires the title's home, report and share images.
 * onDestroy releases the ad view.
 */
package com.jalvetec.JalveTec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class GasPatrolStation extends Activity {
	private AdView adView;
	private Context context;
	/**
	 * Sets the banner's minimum size to 320 by 52 dp in pixels before requesting an ad; with
	 * density 1.5 this gives 480 by 78, and the int cast drops any fraction.
	 */
	private Runnable loadBanner = new Runnable() {
		public void run() {
			int width = 320;
			int height = 52;

			// Scale the banner's minimum size from dp to pixels
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			float density = displayMetrics.density;
			width = (int) (width * density);
			height = (int) (height * density);

			adView.setMinimumWidth(width);
			adView.setMinimumHeight(height);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
	}; 
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout can only be set
		// after it, so these three calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.gas_patrol_station);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);

		WebView webviewGasPatrolStation = (WebView) findViewById(R.id.webview_gas_patrol_station);
		context = this;

		adView = (AdView) findViewById(R.id.ad);

		if(CheckConnection.isNetworkAvailable(context)) {
			webviewGasPatrolStation.getSettings().setJavaScriptEnabled(true);
			webviewGasPatrolStation.loadUrl("http://m.roadinfo.example/lokasi/spbu/");
			webviewGasPatrolStation.setWebViewClient(new WebViewClientActivity());
			// onCreate already runs on the UI thread, so the runnable runs at once, after adView
			// has been assigned.
			runOnUiThread(loadBanner);
		}else{
			Toast.makeText(this,"No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();	
		}

		ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent i = new Intent(GasPatrolStation.this, main_index.class);
				// CLEAR_TOP finishes the activities above an existing main_index in the task, so
				// the user goes back to it instead of stacking another copy.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(GasPatrolStation.this, Lapor_Activity.class);
				startActivity(i);
				// Finishing here means Back from the report screen does not return to this page.
				finish();
			}
		});

		// Despite its id, this image opens the share chooser.
		ImageView img_window_title2_share = (ImageView) findViewById(R.id.img_window_title2_search);
		img_window_title2_share.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent iShare = new Intent(android.content.Intent.ACTION_SEND);
				iShare.setType("text/plain");
				iShare.putExtra(Intent.EXTRA_SUBJECT,
						ConstantJalvetec.title_share);
				iShare.putExtra(Intent.EXTRA_TEXT,
						ConstantJalvetec.content_share);

				startActivity(Intent.createChooser(iShare, ConstantJalvetec.title_share));
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The null check covers a layout without the ad view, and the ad is destroyed before
		// super.onDestroy.
		if(adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
