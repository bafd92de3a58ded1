/*
 * Plays one item's video on a screen that also shows the item's title, city, description and
 * sponsor, all read from the launching intent's extras. onCreate binds the views, fills the texts,
 * starts loading the video URI and wires the listeners. When the video is prepared, the spinner is
 * hidden, playback starts and an overlay slides in; a Timer task hides that overlay five seconds
 * later by posting to the UI thread. Touching the video or the stop image passes the same extras
 * to Mobile_Image and finishes this screen. Orientation drives the layout: landscape shows a
 * full-screen video alone, and portrait shows the detailed layout with a fixed-height video.
 */
package com.jalvetec.JalveTec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class Mobile_Video extends Activity {
	
	//Get Title Mobile
	TextView textTitleMobileVideo;
	//Get City Name Mobile
	TextView textCityNameVideo;
	//Get Views Mobile
	TextView textMobileVideo;
	//Get Image Mobile
	ImageView imgStopVideo;
	//Get Sponsor's View
	TextView textSponsors;
	//Get ProgressBar Video
	ProgressBar pbVideo;
	//Get Layout PreRecordedVideo
	RelativeLayout layoutPreRecordedVideo;
	
	//Get Relative Layout
	RelativeLayout relLayout;
	
	//Get VideoView
	VideoView videoView;
	
	//Get MediaController
	MediaController mc;
	
	//String Absolute Url
	String absoluteUrl;
	
	//String Image Mobile
	String imageMobile;
	
	//String Url Video
	String urlVideo;
	
	//String Title Video
	String titleVideo;
	
	//Get Extras
	private Bundle extras;
	
	//Get AdView
	private AdView adView;
	
	//Get Context
	private Context context;
	
	//Get Timer
	private Timer timerHideLayoutPreRecorded;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mobile_video);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);
        
        // Assumes the launching intent carries extras. getExtras returns null otherwise, and the
        // first getString call on it would throw a NullPointerException.
        extras = getIntent().getExtras();
        
        relLayout = (RelativeLayout) findViewById(R.id.relative_layout_window_title3);
        
        textTitleMobileVideo = (TextView) findViewById(R.id.textTitleMobileVideo);
        textCityNameVideo = (TextView) findViewById(R.id.textCityNameVideo);
        videoView = (VideoView) findViewById(R.id.video);
        textMobileVideo = (TextView) findViewById(R.id.textMobileVideo);
        imgStopVideo = (ImageView) findViewById(R.id.img_btn_mobile_video);
        textSponsors = (TextView) findViewById(R.id.textMobileVideoSponsors);
        pbVideo = (ProgressBar) findViewById(R.id.progressBarVideo);
        layoutPreRecordedVideo = (RelativeLayout) findViewById(R.id.layoutPreRecordedVideo);
        
        // One Timer per screen. Its background thread runs the hide task scheduled in onPrepared,
        // and onDestroy cancels it.
        timerHideLayoutPreRecorded = new Timer();
        
        adView = (AdView) findViewById(R.id.ad);
        
        context = this;
        
        // The bold title face goes to the title and city lines, and the narrow content face goes
        // to the description and sponsor lines.
        Typeface typeFaceTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/UnitRoundedOT-Bold.otf");
        Typeface typeFaceContent = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Arial Narrow.ttf");
        
        textTitleMobileVideo.setTypeface(typeFaceTitle);
		textCityNameVideo.setTypeface(typeFaceTitle);
		textMobileVideo.setTypeface(typeFaceContent);
		textSponsors.setTypeface(typeFaceContent);
		
		textTitleMobileVideo.setText(extras.getString("mTitle"));
		textCityNameVideo.setText(extras.getString("mCityName"));
		textMobileVideo.setText(extras.getString("mDescription"));
		
		// Only a missing or null value gets the default label. An empty string takes the else
		// branch and shows "By:" followed by two spaces.
		if(extras.getString("mSponsors") == null){
			textSponsors.setText("By: trafficinfo.example ");
		}else{
			textSponsors.setText("By: " + extras.getString("mSponsors") + " ");
		}
		
		// These values are kept in fields because the listeners need them after onCreate returns:
		// the share button uses titleVideo and absoluteUrl, and both hand-offs use imageMobile.
		absoluteUrl = extras.getString("mAbsoluteUrl");
		
		imageMobile = extras.getString("mImage");
		
		titleVideo = extras.getString("mTitle");
		
		urlVideo = extras.getString("mVideo");
		
		String link = extras.getString("mVideo");
		
		// The controller is anchored to the video view for placement and drives that same view as
		// its media player.
		mc = new MediaController(this);
		mc.setAnchorView(videoView);
		mc.setMediaPlayer(videoView);
				
		// The video view loads the URI asynchronously, so nothing plays here; playback waits for
		// the prepared callback below.
		Uri video = Uri.parse(link);
		videoView.setVideoURI(video);
        videoView.requestLayout();
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// Preparation is done, so the loading spinner is no longer needed and playback can
				// begin.
				pbVideo.setVisibility(View.GONE);
				videoView.start();
				
				// The overlay becomes visible before the slide-up animation, so the animation has
				// something on screen to move.
				layoutPreRecordedVideo.setVisibility(View.VISIBLE);
				Animation slide_up = AnimationUtils.loadAnimation(Mobile_Video.this, R.anim.slide_bottom_top);
				layoutPreRecordedVideo.startAnimation(slide_up);
				
				// This is a 5000 ms one-shot delay, so the overlay hides 5 seconds after playback
				// starts. The task runs on the Timer's own thread, which is why it posts the view
				// change back to the UI thread.
				timerHideLayoutPreRecorded.schedule(new HideLayoutPreRecorded(), 5000);
			}
		});
		
		// Loop the video when it ends
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {      
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Calling start after completion replays from the beginning without preparing
				// again, so the overlay and timer in onPrepared are not repeated on each loop.
				videoView.start();    
			}
        });
		
		// This fires for every touch event on the video, not only a finished tap. Returning false
		// leaves the event unconsumed.
		videoView.setOnTouchListener(new View.OnTouchListener(){
			  @Override
			  public boolean onTouch(View v, MotionEvent m){
				// Forwards all seven keys this screen received, so the image screen gets the whole
				// item. Finishing afterwards means Back does not return to this video.
				Intent iViewImage = new Intent(Mobile_Video.this,Mobile_Image.class);
		    	iViewImage.putExtra("mImage", imageMobile);
		    	iViewImage.putExtra("mTitle", extras.getString("mTitle"));
		    	iViewImage.putExtra("mCityName", extras.getString("mCityName"));
		    	iViewImage.putExtra("mDescription", extras.getString("mDescription"));
		    	iViewImage.putExtra("mVideo", extras.getString("mVideo"));
		    	iViewImage.putExtra("mSponsors", extras.getString("mSponsors"));
		    	iViewImage.putExtra("mAbsoluteUrl", extras.getString("mAbsoluteUrl"));
				startActivity(iViewImage);
				Mobile_Video.this.finish();
				return false;
			  }
			});
		
		imgStopVideo.setClickable(true);
		
		imgStopVideo.setOnClickListener(
			new ImageView.OnClickListener() {
	    	
				@Override
				public void onClick(View v) {
					// This is the same hand-off as the touch listener, so the two key lists must
					// change together.
					Intent iViewImage = new Intent(Mobile_Video.this,Mobile_Image.class);
			    	iViewImage.putExtra("mImage", imageMobile);
			    	iViewImage.putExtra("mTitle", extras.getString("mTitle"));
			    	iViewImage.putExtra("mCityName", extras.getString("mCityName"));
			    	iViewImage.putExtra("mDescription", extras.getString("mDescription"));
			    	iViewImage.putExtra("mVideo", extras.getString("mVideo"));
			    	iViewImage.putExtra("mSponsors", extras.getString("mSponsors"));
			    	iViewImage.putExtra("mAbsoluteUrl", extras.getString("mAbsoluteUrl"));
					startActivity(iViewImage);
					Mobile_Video.this.finish();
				}
	    	}
	    );
		
		ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With CLEAR_TOP, an existing main_index in the task is brought forward, and the
				// activities above it, this one included, are removed.
				Intent i = new Intent(Mobile_Video.this, main_index.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This screen is finished after opening the report screen, so Back skips the
				// video.
				Intent i = new Intent(Mobile_Video.this, Lapor_Activity.class);
				startActivity(i);
				Mobile_Video.this.finish();
			}
		});
		
		ImageView img_window_title2_share = (ImageView) findViewById(R.id.img_window_title2_search);
		img_window_title2_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares this item rather than fixed text: the video title becomes the subject,
				// and the item's absolute URL becomes the body.
				Intent iShare = new Intent(Intent.ACTION_SEND);
				iShare.setType("text/plain");
				iShare.putExtra(Intent.EXTRA_SUBJECT, titleVideo);
				iShare.putExtra(Intent.EXTRA_TEXT, absoluteUrl);
				startActivity(Intent.createChooser(iShare, ConstantJalvetec.title_share));
			}
		});
		
		// The banner is requested only when a network is reported. runOnUiThread called from
		// onCreate runs the request immediately, because onCreate already runs on the UI thread.
		if(CheckConnection.isNetworkAvailable(context) == true){
			runOnUiThread(loadBanner);
		}	
		
		// Only the side effect matters here: a wider-than-tall display starts in full screen,
		// matching what onConfigurationChanged does for landscape.
		getOrientation();
	}
	
	/**
	 * Compares the current display size in pixels. Wider than tall returns 1 and hides the status
	 * bar; anything else, including a square display, returns 2 and changes nothing. For example,
	 * 1920x1080 gives 1.
	 */
	public int getOrientation(){
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    
	    if(dm.widthPixels > dm.heightPixels){
	    	hideStatusBar();
	    	return 1;
	    } else{ return 2; }
	}
	
	/**
	 * Sets the fullscreen bit on the window attributes. setAttributes is needed to push the
	 * changed flags back to the window.
	 */
	private void hideStatusBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
	    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	    getWindow().setAttributes(attrs);
	}
	
	
	private void showStatusBar() {
	    WindowManager.LayoutParams attrs = getWindow().getAttributes();
	    // AND with the inverted mask clears only the fullscreen bit and leaves the window's other
	    // flags as they were.
	    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
	    getWindow().setAttributes(attrs);
	}
	
	
    /**
     * Android calls this only for configuration changes the activity declares it handles itself;
     * otherwise the activity is recreated and onCreate's getOrientation applies. Orientations
     * other than landscape or portrait match neither branch and leave the layout as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideStatusBar();
            
            // Landscape removes the custom title bar, every text line, the stop image and the
            // banner, so only the video stays on screen.
            relLayout.setVisibility(View.GONE);
            
            textTitleMobileVideo.setVisibility(View.GONE);
    		textCityNameVideo.setVisibility(View.GONE);
    		imgStopVideo.setVisibility(View.GONE);
    		textMobileVideo.setVisibility(View.GONE);
    		textSponsors.setVisibility(View.GONE);
    		
    		adView.setVisibility(View.GONE);
    		
    		// The new params replace the old ones entirely, so the portrait fixed height is
    		// dropped and the video fills its parent.
    		RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    		
    		relative.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		videoView.setLayoutParams(relative);
    		
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	showStatusBar();
        	
        	// Portrait restores every view hidden by the landscape branch.
        	relLayout.setVisibility(View.VISIBLE);
        	
        	textTitleMobileVideo.setVisibility(View.VISIBLE);
    		textCityNameVideo.setVisibility(View.VISIBLE);
    		imgStopVideo.setVisibility(View.VISIBLE);
    		textMobileVideo.setVisibility(View.VISIBLE);
    		textSponsors.setVisibility(View.VISIBLE);
    		
    		adView.setVisibility(View.VISIBLE);
    		
    		// Each return to portrait issues a fresh ad request, again only when a network is
    		// reported.
    		if(CheckConnection.isNetworkAvailable(context) == true){
    			runOnUiThread(loadBanner);
    		}
    		
    		// Converts 284 dp to pixels for the current density. For example, density 2.0 gives
    		// 568 px, and density 1.33 gives 377.72, which the cast truncates to 377.
    		int heightVideoView = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 284 , getResources().getDisplayMetrics());
    		RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, heightVideoView);
    		relative.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		
    		videoView.setLayoutParams(relative);
        }
    }
    
    @Override
    protected void onDestroy() {
        // The null check covers a layout without the ad id, because findViewById then returns
        // null.
        if (adView != null) {
            adView.destroy();
        }
        // Cancelling the timer drops a pending hide task, so it cannot touch views after
        // destruction, and it ends the timer's thread.
        timerHideLayoutPreRecorded.cancel();
        super.onDestroy();
    }	
    
    /**
     * Timer task that only posts to the UI thread, because the Timer's thread must not change
     * views.
     */
    private class HideLayoutPreRecorded extends TimerTask{
		public void run() {	
			runOnUiThread(hideLayoutPreRecorded);
		}
	}
	
	/**
	 * Hides the prerecorded overlay. It is run on the UI thread through the timer task above.
	 */
	private Runnable hideLayoutPreRecorded = new Runnable(){
		@Override
		public void run() {
			layoutPreRecordedVideo.setVisibility(View.GONE);
		}		
	};
	
	/**
	 * Requests a banner ad. It is used from onCreate and on each return to portrait.
	 */
	private Runnable loadBanner = new Runnable(){
    	public void run(){
    		adView.loadAd(new AdRequest());
    	}
    };
}
