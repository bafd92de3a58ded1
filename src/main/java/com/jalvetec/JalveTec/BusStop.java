/*
 * Shows a mobile web page of bus stops in a WebView under a custom title bar, with an AdMob
 * banner. onCreate loads the page with JavaScript enabled and runs loadBanner only if
 * CheckConnection finds a network; otherwise it shows a long toast. The title bar's icons lead
 * home, to Lapor_Activity, or to a plain-text share chooser. onDestroy destroys the banner if it
 * was found in the layout.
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

public class BusStop extends Activity {

	private Context context;
	// AdMob banner
	private AdView adView;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The custom title is requested before setContentView and its layout is set after, which
		// is the order the window requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bus);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);
		
		// web content and ads
		WebView webviewBusStop = (WebView)findViewById(R.id.webview_bus_stop);
		// Must be assigned before runOnUiThread below, since loadBanner dereferences this field.
		adView = (AdView)findViewById(R.id.ad);
		
		context = this;
		// check for no internet connection
		if (CheckConnection.isNetworkAvailable(context)) {
			webviewBusStop.getSettings().setJavaScriptEnabled(true);
			webviewBusStop.loadUrl("http://m.traffic-portal.example/lokasi/bus-stop/");
			webviewBusStop.setWebViewClient(new WebViewClientActivity());
			// Runs at once because onCreate is already on the UI thread.
			runOnUiThread(loadBanner);
		} else {
			Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
		}
				
		// menghandle layout title2 - home
		ImageView img_window_title2_home = (ImageView)findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(BusStop.this, main_index.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// CLEAR_TOP returns to an existing main_index and closes this screen along with
				// any others above it.
				startActivity(i);
			}
		});
		
		// menghandle layout title2 - lapor
		ImageView img_window_title2_lapor = (ImageView)findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(BusStop.this, Lapor_Activity.class);
				startActivity(i);
				// This screen is finished so it is not left under the report screen.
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
			width = (int) (width * density);
			// The (int) cast truncates: density 0.75 turns 320x52 into 240x39 pixels.
			height = (int) (height * density);
			
			// apply the size and request an ad
			adView.setMinimumWidth(width);
			adView.setMinimumHeight(height);
			AdRequest request = new AdRequest();
			adView.loadAd(request);			
		}
	};
}
