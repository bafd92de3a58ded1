/*
 * Shows the clinic web page in a WebView beneath a custom title bar and, when CheckConnection
 * finds a network, a banner ad; offline it shows only a toast, though the title bar still works.
 * onCreate keeps a fixed order: request the custom title, set the content view, install the title
 * layout, then look up views. Three title images lead to the main menu, the report screen and a
 * text share chooser.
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

/**
 * Screen showing the clinic web page with an ad banner. Nothing loads without a network; a toast
 * says so instead.
 */
public class Clinic extends Activity {
	private AdView adView;
	private Context context;
	private Runnable loadBanner = new Runnable() {
		public void run() {
			int width = 320;
			int height = 52;

			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			float density = displayMetrics.density;
			width = (int) (width * density);
			// Scales 320 by 52 dp to pixels, truncating: density 1.5 gives 480 by 78, density 3.0
			// gives 960 by 156.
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
		// Must run before setContentView, since the platform refuses feature requests once content
		// exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.clinic);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);

		WebView webviewClinic = (WebView) findViewById(R.id.webview_clinic);
		context = this;

		adView = (AdView) findViewById(R.id.ad);

		if(CheckConnection.isNetworkAvailable(context)) {
			webviewClinic.getSettings().setJavaScriptEnabled(true);
			webviewClinic.loadUrl("http://m.roadinfo.example/lokasi/fasilitas-kesehatan/klinik/");
			webviewClinic.setWebViewClient(new WebViewClientActivity());
			runOnUiThread(loadBanner);
		}else{
			Toast.makeText(this,"No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();	
		}

		ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent i = new Intent(Clinic.this, main_index.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(Clinic.this, Lapor_Activity.class);
				startActivity(i);
				// Finishing this screen means Back from the report screen goes past it.
				finish();
			}
		});

		// The share handler sits on the image whose id is img_window_title2_search.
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
		// Releases the ad view before the activity goes; the check covers a layout without that
		// id.
		if(adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
