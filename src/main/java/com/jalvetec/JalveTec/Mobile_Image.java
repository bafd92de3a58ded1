/*
 * Shows one camera entry from the intent extras: title, city, description, sponsor line and a
 * still image downloaded from the "mImage" URL. The download runs in the LoadImage AsyncTask while
 * a cancelable progress dialog is shown; cancelling the dialog cancels the task through the
 * loadImage field. Tapping the image or the play button forwards all the extras to Mobile_Video
 * and closes this screen. The share button sends the title and "mAbsoluteUrl" as text. When the
 * device is rotated, onConfigurationChanged hides everything but the image in landscape. In
 * portrait it restores the views and sizes the image with the height that getOrientation computed
 * in onCreate.
 */
package com.jalvetec.JalveTec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.InputStream;
import java.net.URL;

public class Mobile_Image extends Activity 
{
	TextView textTitleMobileImage;
	TextView textCityName;
	ImageView imgMobileImage;
	TextView textMobileImage;
	TextView textSponsors;
	private AdView adView;
	RelativeLayout relLayout;
	
	private Bundle b;
	private Context context;
	ProgressDialog pd;
	private LoadImage loadImage;
	ImageView imagePlayVideo;
	Bundle bundle; 
	private String videoMobile;
	String absoluteUrl;
	
	String titleCamera;
	String urlCamera;
	
	int widthScreen;
	int heightScreen;
	
	int widthScreenImage;
	int heightScreenImage;
	
	int height;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mobile_image);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);
        
        // The extras are kept in b because the click listeners read them again later to build the
        // Mobile_Video intent and the share text.
        b = getIntent().getExtras();
        
        context = this;
        
		textTitleMobileImage = (TextView)findViewById(R.id.textTitleMobileImage);
		textCityName = (TextView)findViewById(R.id.textCityName);
		imgMobileImage = (ImageView)findViewById(R.id.img_Mobile_Image);
		textMobileImage = (TextView)findViewById(R.id.textMobileImage);
		imagePlayVideo = (ImageView)findViewById(R.id.img_btn_mobile_image);
		textSponsors = (TextView)findViewById(R.id.textMobileImageSponsors);
		adView = (AdView)findViewById(R.id.ad);
		relLayout = (RelativeLayout)findViewById(R.id.relative_layout_window_title3);
		
		Typeface typeFaceTitle = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/UnitRoundedOT-Bold.otf");
		Typeface typeFaceContent = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Arial Narrow.ttf");
		
		textTitleMobileImage.setTypeface(typeFaceTitle);
		textCityName.setTypeface(typeFaceTitle);
		textMobileImage.setTypeface(typeFaceContent);
		textSponsors.setTypeface(typeFaceContent);
		
		titleCamera = b.getString("mTitle");
		urlCamera = b.getString("mImage");
		
		textTitleMobileImage.setText(b.getString("mTitle"));
		textCityName.setText(b.getString("mCityName"));
		textMobileImage.setText(b.getString("mDescription"));
		
		// A missing "mSponsors" extra falls back to a fixed credit line; either way the text is
		// written as "By: " plus a name plus a trailing space.
		if(b.getString("mSponsors") == null)
		{
			textSponsors.setText("By: JalveTec.com ");	
		}
		else
		{
			textSponsors.setText("By: "+b.getString("mSponsors")+" ");
		}
		
		absoluteUrl = b.getString("mAbsoluteUrl");
		videoMobile = b.getString("mVideo");
		
		imgMobileImage.setClickable(true);
		// This listener and the play-button one below build identical intents, copying all seven
		// extras so Mobile_Video can show the same entry. finish() then drops this screen from the
		// back stack.
		imgMobileImage.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View arg0)
			{
				Intent iPlayVideo = new Intent(Mobile_Image.this, Mobile_Video.class);
				
				iPlayVideo.putExtra("mVideo", videoMobile);
				iPlayVideo.putExtra("mTitle", b.getString("mTitle"));
				iPlayVideo.putExtra("mCityName", b.getString("mCityName"));
				iPlayVideo.putExtra("mDescription", b.getString("mDescription"));
				iPlayVideo.putExtra("mImage", b.getString("mImage"));
				iPlayVideo.putExtra("mSponsors", b.getString("mSponsors"));
				iPlayVideo.putExtra("mAbsoluteUrl", b.getString("mAbsoluteUrl"));
				
				startActivity(iPlayVideo);
				finish();
			}
		});
		
		imagePlayVideo.setClickable(true);
		imagePlayVideo.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View arg0)
			{
				Intent iPlayVideo = new Intent(Mobile_Image.this, Mobile_Video.class);
				
				iPlayVideo.putExtra("mVideo", videoMobile);
				iPlayVideo.putExtra("mTitle", b.getString("mTitle"));
				iPlayVideo.putExtra("mCityName", b.getString("mCityName"));
				iPlayVideo.putExtra("mDescription", b.getString("mDescription"));
				iPlayVideo.putExtra("mImage", b.getString("mImage"));
				iPlayVideo.putExtra("mSponsors", b.getString("mSponsors"));
				iPlayVideo.putExtra("mAbsoluteUrl", b.getString("mAbsoluteUrl"));
				
				startActivity(iPlayVideo);
				finish();
			}
		});
	      
		ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				Intent i = new Intent(Mobile_Image.this, main_index.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
			}
		});
		
		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				Intent i = new Intent(Mobile_Image.this, Lapor_Activity.class);
				startActivity(i);
				// Unlike the home button, opening the report screen also finishes this activity,
				// so Back from there will not return here.
				finish();
			}					
		});
		
		ImageView img_window_title2_share = (ImageView) findViewById(R.id.img_window_title2_search);
		img_window_title2_share.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				// The share uses this entry's own title as the subject and its absolute URL as the
				// body, rather than the fixed share text.
				Intent iShare = new Intent(Intent.ACTION_SEND);
				iShare.setType("text/plain");
				iShare.putExtra(android.content.Intent.EXTRA_SUBJECT, titleCamera);
				iShare.putExtra(android.content.Intent.EXTRA_TEXT, absoluteUrl);
				startActivity(Intent.createChooser(iShare, ConstantJalvetec.title_share));
			}					
		});
		
		// The banner ad is requested only when CheckConnection reports a network. runOnUiThread
		// runs loadBanner at once, since onCreate is already on the UI thread.
		if (CheckConnection.isNetworkAvailable(context)) 
        {
			runOnUiThread(loadBanner);
        }
		
		// kept in a field so cancelling the progress dialog can cancel the task
		loadImage = new LoadImage();
		loadImage.execute();
		
		// Called here for its side effects: it fills widthScreen, heightScreen and height. Height
		// is not recomputed anywhere else, so later portrait layouts reuse the value set now.
		getOrientation();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
         
		getWindowManager().getDefaultDisplay().
		getMetrics(displaymetrics);
		 
		widthScreen = displaymetrics.widthPixels;
		heightScreen = displaymetrics.heightPixels;
		
	}
	
	/**
	 * Measures the display and derives the image height as 75% of the shorter side minus 20
	 * pixels. A wider-than-tall display counts as landscape: the status bar is hidden and the
	 * method returns 1. Otherwise it returns 2.
	 */
	public int getOrientation() 
	{
		   
	    int orientation = 1;
	    if (getResources().getDisplayMetrics().widthPixels > 
	    getResources().getDisplayMetrics().heightPixels)
	    {
	        // For landscape mode ...
	        
	    	hideStatusBar();
	    	
	    	DisplayMetrics displaymetrics = new DisplayMetrics();
	         
			getWindowManager().getDefaultDisplay().
			getMetrics(displaymetrics);
			 
			widthScreen = displaymetrics.widthPixels;
			heightScreen = displaymetrics.heightPixels;
	        
	        // Landscape case, worked with an 800x480 display: heightScreenImage = 480 - 20 = 460,
	        // and height = (int)(460 * 0.75) = 345.
	        heightScreenImage = heightScreen - 20;
	        
	        height = (int) (heightScreenImage * 0.75);
	        
	    	orientation = 1;
	    	
	    }
	    else 
	    {
	    	
	    	DisplayMetrics displaymetrics = new DisplayMetrics();
	         
			getWindowManager().getDefaultDisplay().
			getMetrics(displaymetrics);
			 
			widthScreen = displaymetrics.widthPixels;
			heightScreen = displaymetrics.heightPixels;
	        
	        // Portrait case, worked with a 480x800 display: widthScreenImage = 480 - 20 = 460, and
	        // height = (int)(460 * 0.75) = 345.
	        widthScreenImage = widthScreen - 20;
	        
	        height = (int) (widthScreenImage * 0.75);
	        
	    	orientation = 2;
	    	
	    }
	    return orientation;
	}
	
	/**
	 * Opens the URL, decodes the stream into a Bitmap and closes the stream. Any exception, such
	 * as a malformed URL or a network error, is swallowed and null is returned. BitmapFactory also
	 * returns null when the data is not a decodable image.
	 */
	public Bitmap getBitmap(String bitmapUrl) 
	{
	    
		Bitmap bitmap = null;
		try
		{
			URL url = new URL(bitmapUrl);
			InputStream in = url.openConnection().getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
	    }
		catch(Exception e)
		{
	        
	    }
	    return bitmap;
	}
	
	/**
	 * Kept as a Runnable so onCreate and the portrait branch of onConfigurationChanged can issue
	 * the same ad request.
	 */
	private Runnable loadBanner = new Runnable() 
	{
		@Override
		public void run() 
		{
			adView.loadAd(new AdRequest());
		}
	  };
	  
	  private class LoadImage extends AsyncTask<Void, Void, Void>
	  {
		  Bitmap bm;
		  
		  @Override
		  protected void onPreExecute() 
		  {
			  
			  // The dialog is created in onPreExecute so it appears on the UI thread before
			  // doInBackground starts. It is stored in the outer pd field so onPostExecute can
			  // dismiss it.
			  pd = ProgressDialog.show(Mobile_Image.this, "","Loading Image...", true);
			  pd.setCancelable(true);
			  pd.setOnCancelListener(new OnCancelListener()
		      {
				  
				public void onCancel(DialogInterface dialog)
				{
					// Cancel is sent only while the task is still pending or running. Once it is
					// cancelled, AsyncTask skips onPostExecute, so the image is never set; the
					// dialog has already closed by being cancelled.
					if (loadImage != null && loadImage.getStatus() != AsyncTask.Status.FINISHED) 
					{
						loadImage.cancel(true);
					}
				}
		     });
			  
		  }

		  @Override
		  protected Void doInBackground(Void... arg0) 
		  {
			  
			// Runs on a worker thread, so the network fetch stays off the UI thread. The result is
			// held in bm and handed over to onPostExecute, which runs on the UI thread.
			bundle = getIntent().getExtras();
			bm = getBitmap(bundle.getString("mImage"));
			
			return null;
		  }
	 
		  @Override
		  protected void onPostExecute(Void result)
		  {
			  // If the download failed, bm is null and the ImageView is cleared rather than
			  // showing an image.
			  pd.dismiss();
			  imgMobileImage.setImageBitmap(bm);
			  
			return;
	      }
	     }
	
	private void hideStatusBar() 
	{
    	WindowManager.LayoutParams attrs = getWindow().getAttributes();  
		    
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
		getWindow().setAttributes(attrs);
		    
	} 
	
	private void showStatusBar() 
	{
		WindowManager.LayoutParams attrs = getWindow().getAttributes();  
		    
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		getWindow().setAttributes(attrs);
		    
	} 
	
	/**
	 * Changes the layout in place on rotation instead of rebuilding the activity. Landscape hides
	 * the title bar layout, all text, the play button and the ad so the image can fill the screen.
	 * Portrait makes them visible again and requests a fresh banner if online.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    
	    //checks the orientation of the screen
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
	    {
	    	hideStatusBar();
	    	
	    	relLayout.setVisibility(View.GONE);
	        textTitleMobileImage.setVisibility(View.GONE);
			textCityName.setVisibility(View.GONE);
			imagePlayVideo.setVisibility(View.GONE);
			textMobileImage.setVisibility(View.GONE);
			textSponsors.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
			
			// FILL_PARENT in both directions lets the image take the whole screen once the other
			// views are gone.
			LayoutParams relative = new LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
		   		     android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
			  relative.addRule(RelativeLayout.CENTER_HORIZONTAL);
			  imgMobileImage.setLayoutParams(relative);
	    	
	    } 
	    else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
	    {
	    	
	    	showStatusBar();
	    	
	    	relLayout.setVisibility(View.VISIBLE);
	        textTitleMobileImage.setVisibility(View.VISIBLE);
			textCityName.setVisibility(View.VISIBLE);
			imagePlayVideo.setVisibility(View.VISIBLE);
			textMobileImage.setVisibility(View.VISIBLE);
			textSponsors.setVisibility(View.VISIBLE);
			adView.setVisibility(View.VISIBLE);
			
			if (CheckConnection.isNetworkAvailable(context)) 
	        {
				runOnUiThread(loadBanner);
	        }
			
			// The portrait image is full width with the fixed height from getOrientation, for
			// example 345 pixels on a 480-pixel-wide screen.
			LayoutParams relative = new LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
		   		     height);
			  relative.addRule(RelativeLayout.CENTER_HORIZONTAL);
			  imgMobileImage.setLayoutParams(relative);

	    	
	    }
	}
	
	@Override
	  protected void onDestroy()
	  {
	    // The AdView is destroyed before super.onDestroy() so it releases its resources while the
	    // activity still exists. The null check covers a failed layout lookup.
	    if (adView != null)
	    {
	     
	      adView.destroy();
	    }
	    super.onDestroy();
	  
	  }

}
