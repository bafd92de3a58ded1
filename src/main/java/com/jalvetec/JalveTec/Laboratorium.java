/*
 * Shows a laboratory listing page from the mobile site in a WebView with JavaScript enabled, plus
 * an ad banner, when the network is available; otherwise it shows a toast instead. Three title-bar
 * icons return home with the stack above it cleared, open the report screen and close this one, or
 * share fixed text through a chooser.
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

public class Laboratorium extends Activity {
	
	private AdView adView;
	private Context context;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.laboratorium);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);
		WebView webviewLaboratorium = (WebView) findViewById(R.id.webview_laboratorium);
		context = this;
		adView = (AdView)this.findViewById(R.id.ad);
		// The page and banner load only when online; offline, the WebView stays empty.
		if(CheckConnection.isNetworkAvailable(context)) {
			webviewLaboratorium.getSettings().setJavaScriptEnabled(true);
			webviewLaboratorium.loadUrl("http://m.trafficapp.example/lokasi/fasilitas-kesehatan/laboratorium/");
			// Page navigation inside the WebView is handled by WebViewClientActivity.
			webviewLaboratorium.setWebViewClient(new WebViewClientActivity());
			this.runOnUiThread(loadBanner);
		}
		else
			Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
		
		ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent i;
				i = new Intent(Laboratorium.this,main_index.class);
				// make sure to flush history
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent i;
				i = new Intent(Laboratorium.this,Lapor_Activity.class);
				startActivity(i);
				// This screen is finished, so going back from the report screen skips it.
				finish();
			}
		});
		
		// The icon in the search slot shares the app's fixed title and text as plain text through
		// a chooser.
		ImageView img_window_title2_share = (ImageView) findViewById(R.id.img_window_title2_search);
		img_window_title2_share.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent iShare = new Intent(Intent.ACTION_SEND);
		        iShare.setType("text/plain");
		        iShare.putExtra(Intent.EXTRA_SUBJECT, ConstantJalvetec.title_share);
		        iShare.putExtra(Intent.EXTRA_TEXT, ConstantJalvetec.content_share);
		            startActivity(Intent.createChooser(iShare,ConstantJalvetec.title_share));
			}
		});
	}
	
	/**
	 * The ad view is destroyed with the activity so that its resources are released.
	 */
	protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
	
	/**
	 * Sets the banner's minimum size from a 320 by 52 dp slot scaled by screen density before the
	 * ad request is sent; at density 1.5 this gives 480 by 78 pixels.
	 */
	private Runnable loadBanner = new Runnable() {
		public void run() {
			int bannerHeight = 52;
			int bannerWidth = 320;
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			float density = displayMetrics.density;
			bannerWidth = (int) (bannerWidth * density);
			bannerHeight = (int) (bannerHeight * density);
			adView.setMinimumWidth(bannerWidth);
			adView.setMinimumHeight(bannerHeight);
			adView.loadAd(new AdRequest());
		}
	};
	
}
