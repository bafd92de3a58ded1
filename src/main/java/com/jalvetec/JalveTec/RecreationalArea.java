/*
 * Shows a fixed remote page in a WebView with JavaScript enabled and a banner ad, loading both
 * only when CheckConnection reports a network; offline, a long toast is the only feedback. The
 * three title bar images lead home with CLEAR_TOP, to Lapor_Activity while finishing this screen,
 * or to a share chooser filled from ConstantJalvetec. The ad view is destroyed in onDestroy.
 */
package com.jalvetec.JalveTec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class RecreationalArea extends Activity {	
	
	//Get Context
	private Context context;
	
	//Get AdView
	private AdView adView;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.recreational_area);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);
        
        WebView webviewRecreationalArea = (WebView) findViewById(R.id.webview_recreational_area);
        
        context = this;
        
        adView = (AdView) findViewById(R.id.ad);
        
        // Offline, neither the page, the WebView client nor the banner is set up. The screen keeps
        // its empty WebView and its title bar buttons still work.
        if(CheckConnection.isNetworkAvailable(context) == true){
        	webviewRecreationalArea.getSettings().setJavaScriptEnabled(true);
        	webviewRecreationalArea.loadUrl("http://m.trafficinfo.example/lokasi/tempat-wisata/");
        	// Installs WebViewClientActivity as the WebViewClient, so it receives the page's
        	// navigation callbacks.
        	webviewRecreationalArea.setWebViewClient(new WebViewClientActivity());
        	runOnUiThread(loadBanner);
        } else {
        	Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
        }        
       
        ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RecreationalArea.this, main_index.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RecreationalArea.this, Lapor_Activity.class);
				startActivity(i);
				RecreationalArea.this.finish();
			}
		});
		
		ImageView img_window_title2_share = (ImageView) findViewById(R.id.img_window_title2_search);
		img_window_title2_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent iShare = new Intent(Intent.ACTION_SEND);
				iShare.setType("text/plain");
				// Both the subject and the body come from fixed ConstantJalvetec values, so every
				// share from this screen sends the same text.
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
    
  //Run Admob
    private Runnable loadBanner = new Runnable(){
        public void run(){
        	// Sets the banner's minimum size to 320x52 dp converted to pixels with the display
        	// density, truncated by the int cast. For example, density 2.0 gives 640x104 px, and
        	// density 0.75 gives 240x39 px.
        	int adViewWidth = (int) (320 * getResources().getDisplayMetrics().density);
        	int adViewHeight = (int) (52 * getResources().getDisplayMetrics().density);
			adView.setMinimumWidth(adViewWidth);
        	adView.setMinimumHeight(adViewHeight);
        	adView.loadAd(new AdRequest());
        }
    };
}
