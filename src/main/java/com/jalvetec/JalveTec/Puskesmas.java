/*
 * Shows a fixed remote page in a WebView with JavaScript enabled, plus a banner ad, both loaded
 * only when CheckConnection reports a network; offline, only a long toast appears. The title bar
 * images go home (clearing activities above main_index), open Lapor_Activity and finish this
 * screen, or open a share chooser with fixed ConstantJalvetec text. onDestroy releases the ad
 * view.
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

public class Puskesmas extends Activity {	
	
	//Get Context
    private Context context;
    
	//Get Adview
    private AdView adView;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.puskesmas);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);
        
        WebView webviewPuskesmas = (WebView) findViewById(R.id.webview_puskesmas);
        
        context = this;
        
        adView = (AdView) findViewById(R.id.ad);
        
        // The page, its WebView client and the banner are all skipped offline. The WebView then
        // stays empty and the ad view gets no request.
        if(CheckConnection.isNetworkAvailable(context) == true){
        	webviewPuskesmas.getSettings().setJavaScriptEnabled(true);
        	webviewPuskesmas.loadUrl("http://m.trafficinfo.example/lokasi/fasilitas-kesehatan/puskesmas/");
           	// WebViewClientActivity is installed as this view's WebViewClient, so it receives the
           	// page's navigation callbacks.
           	webviewPuskesmas.setWebViewClient(new WebViewClientActivity());
           	runOnUiThread(loadBanner);
        } else {
        	Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
        }
        
        ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Puskesmas.this, main_index.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
        
		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Puskesmas.this, Lapor_Activity.class);
				startActivity(i);
				Puskesmas.this.finish();
			}
		});
		
		ImageView img_window_title2_share = (ImageView) findViewById(R.id.img_window_title2_search);
		img_window_title2_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent iShare = new Intent(Intent.ACTION_SEND);
				iShare.setType("text/plain");
				// Shares fixed text from ConstantJalvetec rather than anything from the loaded
				// page.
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
        	// Converts the 320x52 dp minimum banner size to pixels by screen density, truncating
        	// fractions. For example, density 1.5 gives 480x78 px, and density 1.33 gives 425x69
        	// px.
        	int adViewWidth = (int) (320 * getResources().getDisplayMetrics().density);
        	int adViewHeight = (int) (52 * getResources().getDisplayMetrics().density);
			adView.setMinimumWidth(adViewWidth);
        	adView.setMinimumHeight(adViewHeight);
        	adView.loadAd(new AdRequest());
        }
    };
}
