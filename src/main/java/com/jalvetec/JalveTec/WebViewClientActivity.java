package com.jalvetec.JalveTec;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the web screens: a tapped link opens inside the same WebView.
 */
public class WebViewClientActivity extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
