/*
 * Shows a mobile web page of workshop locations in a WebView under a custom title bar, with an
 * AdMob banner below it. onCreate checks connectivity first. Only when CheckConnection reports a
 * network does it enable JavaScript, load the page and run loadBanner; otherwise it shows a long
 * toast and leaves both empty. The title icons go home, open Lapor_Activity, or share text from
 * ConstantJalvetec, and onDestroy releases the banner.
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

public class AuthorizedAutoWorkshop extends Activity {

	private Context context;
	// AdMob banner
	private AdView adView;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The custom title must be requested before setContentView, and its layout can only be set
		// after it, so these three calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.authorized_auto_workshop);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);
		
		// web content and ads
		WebView webviewAuthorizedAutoWorkshop = (WebView)findViewById(R.id.webview_authorize_auto_workshop);
		// Assigned before the connection check because loadBanner reads this field when it runs.
		adView = (AdView)findViewById(R.id.ad);
		
		context = this;
		// check for no internet connection
		if (CheckConnection.isNetworkAvailable(context)) {
			webviewAuthorizedAutoWorkshop.getSettings().setJavaScriptEnabled(true);
			webviewAuthorizedAutoWorkshop.loadUrl("http://m.traffic-portal.example/lokasi/bengkel/");
			webviewAuthorizedAutoWorkshop.setWebViewClient(new WebViewClientActivity());
			// onCreate already runs on the UI thread, so the banner request runs at once.
			runOnUiThread(loadBanner);
		} else {
			Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
		}
				
		// menghandle layout title2 - home
		ImageView img_window_title2_home = (ImageView)findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AuthorizedAutoWorkshop.this, main_index.class);
				// With CLEAR_TOP, if main_index is already in the task, every screen above it,
				// this one included, is closed.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		// menghandle layout title2 - lapor
		ImageView img_window_title2_lapor = (ImageView)findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AuthorizedAutoWorkshop.this, Lapor_Activity.class);
				startActivity(i);
				// finish drops this screen, so Back from the report screen skips it.
				finish();
			}
		});
		
		// menghandle layout title2 - share
		ImageView img_window_title2_share = (ImageView)findViewById(R.id.img_window_title2_search);
		img_window_title2_share.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent iShare = new Intent(Intent.ACTION_SEND);
				iShare.setType("text/plain");
				iShare.putExtra(Intent.EXTRA_SUBJECT, ConstantJalvetec.title_share);
				iShare.putExtra(Intent.EXTRA_TEXT, ConstantJalvetec.content_share);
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
			// Converts 320x52 density-independent pixels to pixels, truncating: density 1.5 gives
			// 480x78, and 1.33 gives 425x69.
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
