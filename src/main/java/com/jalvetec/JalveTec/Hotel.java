/*
 * Displays a web page in a WebView and an ad banner, but only after CheckConnection reports a
 * network; otherwise a long toast appears. onCreate keeps the custom-title calls around
 * setContentView, and the title's three images go home, open the report screen or share text.
 * onDestroy destroys the ad view.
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

public class Hotel extends Activity {
	private AdView adView;
	private Context context;
	/**
	 * Multiplies the 320 by 52 dp minimum banner size by the screen density, truncating to int,
	 * then loads an ad; density 0.75 gives 240 by 39.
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
		// Requesting the feature must precede setContentView, and setting its layout must follow
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.hotel);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);

		WebView webviewHotel = (WebView) findViewById(R.id.webview_hotel);
		context = this;
		
		adView = (AdView) findViewById(R.id.ad);

		// With no network the page and ad are skipped, though the title buttons still work.
		if(CheckConnection.isNetworkAvailable(context)) {
			webviewHotel.getSettings().setJavaScriptEnabled(true);
			webviewHotel.loadUrl("http://m.roadinfo.example/lokasi/accommodation/hotel/");
			webviewHotel.setWebViewClient(new WebViewClientActivity());
			// Runs synchronously since onCreate is on the UI thread, after adView is found.
			runOnUiThread(loadBanner);
		}else{
			Toast.makeText(this,"No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();	
		}

		ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent i = new Intent(Hotel.this, main_index.class);
				// CLEAR_TOP returns to an existing main_index by finishing the activities above it
				// in the task.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(Hotel.this, Lapor_Activity.class);
				startActivity(i);
				// Finishing after the start keeps this page out of the back stack.
				finish();
			}
		});

		// The search-id image starts a text/plain share chooser.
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
		// Covers a layout without the ad view; destroy comes before super.onDestroy.
		if(adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
