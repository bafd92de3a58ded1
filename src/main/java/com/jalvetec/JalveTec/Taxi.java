/*
 * Shows the taxi-location web page inside a WebView with a custom title bar, and loads a banner ad
 * below it when a network is available. Without a network it shows a toast and loads neither. The
 * title-bar icons go home, open the report screen, or share a fixed text.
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

public class Taxi extends Activity{
	
	private Context context;
	private AdView adView;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	   super.onCreate(savedInstanceState);
	   this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	   setContentView(R.layout.taxi);
	   this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);
	   
	   final WebView webviewTaxi = (WebView) findViewById(R.id.webview_taxi);
	   context = this;
	   adView = (AdView) findViewById(R.id.ad);
	   
	   // Load the taxi page in the web view
	   if(CheckConnection.isNetworkAvailable(context)){
		   // JavaScript is turned on before the page loads. The custom WebViewClient set
		   // afterwards decides how links opened inside the page are handled.
		   webviewTaxi.getSettings().setJavaScriptEnabled(true);
	       webviewTaxi.loadUrl("http://m.traffic.example/lokasi/taksi/");
	       webviewTaxi.setWebViewClient(new WebViewClientActivity());	       
	       
	       runOnUiThread(loadBanner);
	   }else{
		   Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
	   }

		ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title2_home);
		
		img_window_title2_home.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent i = new Intent(Taxi.this, main_index.class); 
				// Closes any screens above an existing home screen in the task rather than
				// stacking a new home screen.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);								  			
			}
		});
		
		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title2_lapor);
		
		img_window_title2_lapor.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent i = new Intent(Taxi.this, Lapor_Activity.class);
				startActivity(i);	
				// This screen is finished after launching the report screen, so it is removed from
				// the back stack.
				finish();
			}
		});
		
		ImageView img_window_title2_share = (ImageView) findViewById(R.id.img_window_title2_search);
		
		img_window_title2_share.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				final Intent iShare = new Intent(android.content.Intent.ACTION_SEND);  
			    iShare.setType("text/plain");
			    iShare.putExtra(android.content.Intent.EXTRA_SUBJECT, ConstantJalvetec.title_share);
			    iShare.putExtra(android.content.Intent.EXTRA_TEXT, ConstantJalvetec.content_share);
			    
		        startActivity(Intent.createChooser(iShare, ConstantJalvetec.title_share));
							
			}
		});
    }
	
	private Runnable loadBanner = new Runnable() {
        
		public void run() {
			// Sizes are in density-independent units and are scaled to pixels. The int compound
			// assignment truncates, so density 1.5 gives 480 by 78 and density 1.33 gives 425 by
			// 69.
			int adWidth = 320;
			int adHeight = 52;
			DisplayMetrics m = Taxi.this.getResources().getDisplayMetrics();
			float density = m.density;
			adWidth *= density;
			adHeight *= density;
			adView.setMinimumWidth(adWidth);
	        adView.setMinimumHeight(adHeight);
			adView.loadAd(new AdRequest());
		}
	};
	
	@Override
	protected void onDestroy() {
		// Releases the banner's resources when the screen goes away. The null check covers a
		// layout without an ad view.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
