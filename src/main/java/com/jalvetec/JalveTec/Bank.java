/*
 * Shows a mobile web page of bank locations in a WebView under a custom title bar, with an AdMob
 * banner. The page and the banner are requested only if CheckConnection finds a network; otherwise
 * a long toast is shown and nothing loads. The title icons go home, open Lapor_Activity, or share
 * text from ConstantJalvetec. onDestroy destroys the banner before the superclass teardown.
 */
package com.jalvetec.JalveTec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class Bank extends Activity {

	private Context context;
	// AdMob banner
	private AdView adView;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, or
		// the custom title is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bank);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);
		
		// web content and ads
		WebView webviewBank = (WebView)findViewById(R.id.webview_bank);
		// Set before the network check because loadBanner uses this field and runs right after it.
		adView = (AdView)findViewById(R.id.ad);
		
		context = this;
		// check for no internet connection
		if (CheckConnection.isNetworkAvailable(context)) {
			webviewBank.getSettings().setJavaScriptEnabled(true);
			webviewBank.loadUrl("http://m.traffic-portal.example/lokasi/bank/");
			webviewBank.setWebViewClient(new WebViewClientActivity());
			runOnUiThread(loadBanner);
		} else {
			Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
		}
				
		// menghandle layout title2 - home
		ImageView img_window_title2_home = (ImageView)findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Bank.this, main_index.class);
				// CLEAR_TOP closes any screens above an existing main_index instead of stacking a
				// new copy on top.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		// menghandle layout title2 - lapor
		ImageView img_window_title2_lapor = (ImageView)findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Bank.this, Lapor_Activity.class);
				startActivity(i);
				// Finishing here means Back from the report screen does not return to this page.
				finish();
			}
		});
		
		// menghandle layout title2 - share
		ImageView img_window_title2_share = (ImageView)findViewById(R.id.img_window_title2_search);
		img_window_title2_share.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent iShare = new Intent (Intent.ACTION_SEND);
				iShare.setType("text/plain");
				iShare.putExtra(Intent.EXTRA_SUBJECT, ConstantJalvetec.title_share);
				iShare.putExtra(Intent.EXTRA_TEXT, ConstantJalvetec.content_share);
				// The chooser offers every app that accepts plain text, using the share title as
				// both subject and chooser heading.
				startActivity(Intent.createChooser(iShare, ConstantJalvetec.title_share));
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	
	// AdMob banner
    private Runnable loadBanner = new Runnable() {
		@Override
		public void run() {
			// set default size in "screen density"
			int width = 320; // default: 320
			int height = 52; // default: 52
			
			// convert it to px
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			float density = displayMetrics.density;
			// Density scaling with truncation: at density 2.0 the 320x52 banner becomes 640x104
			// pixels.
			width = (int) (width * density);
			height = (int) (height * density);
			
			// apply the size and request an ad
			adView.setMinimumWidth(width);
			adView.setMinimumHeight(height);
			AdRequest request = new AdRequest();
			adView.loadAd(request);			
		}
	};
}
