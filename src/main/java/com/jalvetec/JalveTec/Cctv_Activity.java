/*
 * Shows a paged list of traffic cameras near the device's location. On creation and on the Refresh
 * menu item, it asks MyLocation for a fix; locationResult then reverse-geocodes the fix on a
 * worker thread, fetches the first ten cameras with HTTP basic credentials, and posts
 * returnSetAdapter to rebuild the list. Scrolling to the bottom starts loadMoreItemList, which
 * follows the server's "next" path and hands the new page to returnRes. shownCctv collects every
 * loaded camera in row order, so a tapped row index picks the camera passed on by the quick-action
 * menu. The flags loadingMore, endOfList and lastPage keep a page fetch from starting while
 * another is pending, and stop paging after the last page.
 */
package com.jalvetec.JalveTec;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Cctv_Activity extends ListActivity  {
	
	/** Main list view Adapter. */
	CctvListAdapter adapter;
	/**
	 * Keeps this activity so listeners and the network check can use it as a Context.
	 */
	private Context context;
	
	/**
	 * Footer row below the cameras. It shows the loading text and spinner, and later the
	 * end-of-list or no-network message.
	 */
	View footerViewCctv;
	/**
	 * The host, the shared HTTP context and the BasicScheme are created once in onCreate and
	 * reused by both the first-page fetch and the next-page fetch.
	 */
	private HttpHost targetHost;
	private BasicHttpContext localcontext; 
	private BasicScheme basicAuth;

	/**
	 * During a first-page load this holds the whole page. loadMoreItemList replaces it with a new
	 * list holding only the page just fetched, which returnRes then appends to the adapter.
	 */
	private ArrayList<Cctv> cctvs = new ArrayList<Cctv>();
	/**
	 * Holds every camera loaded so far, in list order, so a row position indexes it directly. Only
	 * a first-page load clears it.
	 */
	public ArrayList<Cctv> shownCctv = new ArrayList<Cctv>();

	private ProgressDialog progressDialog;
	public Cctv cctv;
	public ImageManager imageManager;	
	private AdView adView;
	private String versionName;
	/**
	 * Position of the last tapped row, read by the quick-action handler to pick from shownCctv.
	 */
	private int mSelectedRow = 0;
	/**
	 * True while a page request is pending. The scroll listener starts no new fetch while it is
	 * set.
	 */
	boolean loadingMore = false;
	boolean connectionOK = true;
	/**
	 * endOfList is set one scroll callback after lastPage becomes true, and it switches the footer
	 * to the end message.
	 */
	private boolean endOfList = false;
	private boolean lastPage = false;
	/**
	 * True only when the geocoder returned at least one address for the last fix.
	 */
	private Boolean goodLocation = false;
	
	/**
	 * Path of the next page, taken from meta.next. The code treats the literal text "null" as
	 * meaning there is no further page.
	 */
	public String next;
	public JSONObject session;
	public JSONArray sessions;
	JSONObject cityName;
	
	private List<Address> addresses;
	private StringBuilder strReturnedAddress;
	
	public double latRefresh;
	public double lngRefresh;
	/**
	 * Coordinates sent in the query. If gotLocation receives a null fix, they keep their previous
	 * values, or 0.0 before any fix.
	 */
	private double lat;
	private double lng;
	MyLocation mylocation;
	Location newlocation;
	
	TextView txtLoadingMore;
	ProgressBar pbCctv;
	TextView textLokasiAndaCctvValue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // A custom title must be requested before setContentView. Its layout can only be set
	    // afterwards.
	    this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.list_cctv);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title_search);	        
	    context = this;
	    
        targetHost = new HttpHost("api.trafficcam.example", 443, "https");
        localcontext = new BasicHttpContext();        
        basicAuth = new BasicScheme();        
        // The footer is added before setListAdapter is called, so the list includes it. It is not
        // clickable.
        footerViewCctv = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_cctv, null, false);
        footerViewCctv.setClickable(false);
        this.getListView().addFooterView(footerViewCctv);
        adView = (AdView)this.findViewById(R.id.ad);
        // Starts with a copy of the still-empty cctvs. The fetch callbacks later replace or extend
        // this adapter.
        adapter = new CctvListAdapter(this, R.layout.item_list_view_cctv, new ArrayList<Cctv>(cctvs));  
	    setListAdapter(adapter);
	    
	    pbCctv = (ProgressBar)findViewById(R.id.progressBarCctv);
		txtLoadingMore = (TextView)findViewById(R.id.loadingMoreFooterCCTV); 
		textLokasiAndaCctvValue = (TextView)findViewById(R.id.textLokasiAndaCctvValue);
        
	    // versionName goes into the User-Agent. If the lookup fails it stays null, and the header
	    // ends in "vnull".
	    PackageManager manager = this.getPackageManager();
	    PackageInfo info;
	    try {              
	         info = manager.getPackageInfo(this.getPackageName(), 0);
	         versionName = info.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	         
	    }	    
	    //header
	    ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title_search_home);
	    img_window_title2_home.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View v) {
	    		Intent i = new Intent(Cctv_Activity.this, main_index.class);
	    	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(i);	    		
	    	 }
	    });
	    ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title_search_lapor);
	    img_window_title2_lapor.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View v) {
	    		Intent i = new Intent(Cctv_Activity.this, Lapor_Activity.class);
	    		startActivity(i);
	    	 }
	    });
	    ImageView img_window_title2_search = (ImageView) findViewById(R.id.img_window_title_search_search);
	    img_window_title2_search.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View v) {
	    		onSearchRequested();
	    	 }
	    });	    
    	// The actions are added in the order image, video, map, favourite, stats. onItemClick
    	// receives that position, so reordering the addActionItem calls changes which branch runs.
    	ActionItem imageAction = new ActionItem();
    	imageAction.setTitle("Image");
    	imageAction.setIcon(getResources().getDrawable(R.drawable.icon_image));
    	ActionItem videoAction = new ActionItem();
    	videoAction.setTitle("Video");
    	videoAction.setIcon(getResources().getDrawable(R.drawable.icon_video));   
    	ActionItem mapAction = new ActionItem();
    	mapAction.setTitle("Map");
    	mapAction.setIcon(getResources().getDrawable(R.drawable.icon_world));
    	ActionItem favouriteAction = new ActionItem();
    	favouriteAction.setTitle("Favourite");
    	favouriteAction.setIcon(getResources().getDrawable(R.drawable.icon_fav));    	   	
    	ActionItem statsAction = new ActionItem();
    	statsAction.setTitle("Stats");
    	statsAction.setIcon(getResources().getDrawable(R.drawable.icon_stats));
    	final QuickAction mQuickAction 	= new QuickAction(this);
        mQuickAction.addActionItem(imageAction);
        mQuickAction.addActionItem(videoAction);
        mQuickAction.addActionItem(mapAction);
        mQuickAction.addActionItem(favouriteAction);
    	mQuickAction.addActionItem(statsAction);	    
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override public void onItemClick(int pos) {
                        // Opens the still-image screen with the selected camera's fields as
                        // extras. Any failure, such as a stale index, is logged and shown in a
                        // toast.
                        if (pos == 0) {
        	                Intent i = new Intent(Cctv_Activity.this, Mobile_Image.class);
        	        		try {
        	        			Cctv o = shownCctv.get(mSelectedRow);	
        	        			i.putExtra("mTitle", o.name);
        	        			i.putExtra("mCityName", o.city_name);
        	        			i.putExtra("mDescription", o.description);
        	        			i.putExtra("mImage",o.mobile_image_url);   
        	        			i.putExtra("mVideo", o.video_url); 
        	        			i.putExtra("mSponsors", o.sponsors_name);
        	        			i.putExtra("mCitySlug", o.cctv_slug);
        	        			i.putExtra("mAbsoluteUrl", o.absolute_url);
        	        			startActivity(i);
        	        		} catch (Exception e) {
        	        			Log.e("Cctv_Activity", "Error: ", e);
        	        			Toast.makeText(Cctv_Activity.this, "Error:"+ e, Toast.LENGTH_SHORT).show();
        	        		}
                        } else if (pos == 1) {
        	                // Same extras as the image branch, but for the video screen. Failures
        	                // are only logged.
        	                Intent i = new Intent(Cctv_Activity.this, Mobile_Video.class);
        	        		try {
        	        			Cctv o = shownCctv.get(mSelectedRow);	
        	        			i.putExtra("mTitle", o.name); 
        	        			i.putExtra("mCityName", o.city_name); 
        	        			i.putExtra("mDescription", o.description);
        	        			i.putExtra("mVideo", o.video_url);
        	        			i.putExtra("mImage",o.mobile_image_url);
        	        			i.putExtra("mSponsors", o.sponsors_name);
        	        			i.putExtra("mCitySlug", o.cctv_slug);
        	        			i.putExtra("mAbsoluteUrl", o.absolute_url);
        	        			startActivity(i);
        	        		} catch (Exception e) {
        	        			Log.e("Cctv_Activity", "Error: ", e);	        	        			
        	        		}
                        } else if (pos == 2) {
        		        	// The map screen gets the camera's latitude and longitude as the
        		        	// strings parsed from JSON.
        		        	Intent i = new Intent(Cctv_Activity.this, Map_Cctv.class);
        		        	try {
        		        		Cctv o = shownCctv.get(mSelectedRow);	        		        		
        		        		i.putExtra("mLat", o.latitude);
        		        		i.putExtra("mLong", o.longitude);	        		        
        		        		startActivity(i);
        		        	} catch (Exception e) {
        		        		Log.e("Cctv_Activity", "Error: ", e);        		        		
        		        	}  
                        } else if (pos == 3) {
                        	// Favourite and Stats only show a toast.
                        	Toast.makeText(Cctv_Activity.this, "This feature is available in full version", Toast.LENGTH_LONG).show();
                        } else if (pos == 4) {
                        	Toast.makeText(Cctv_Activity.this, "This feature is available in full version", Toast.LENGTH_LONG).show();
                        } 
                }
        });
	    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener () {
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	     parent.getAdapter();
	    	     // The footer row's position equals shownCctv.size(). With 10 cameras the footer
	    	     // is position 10, and 10 > 10 fails, so tapping the footer opens no menu.
	    	     mSelectedRow = position;
	    	     if(shownCctv.size() > mSelectedRow){
	    	    	 mQuickAction.show(view);	   
	    	     }
	    	 }
	    });
	    
	    getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Example: first visible row 5 plus 6 visible rows gives 11, which equals a total
				// of 11 (10 cameras plus the footer). So the bottom is on screen and a fetch may
				// start.
				int lastInScreen = firstVisibleItem + visibleItemCount;

				if(CheckConnection.isNetworkAvailable(Cctv_Activity.this.context)) {					
					// A fetch starts only when no fetch is pending, the list has not ended, a next
					// path exists and the last page has not been reached. loadingMore is set
					// before start so the next scroll callback sees it.
					if((lastInScreen == totalItemCount) && !(loadingMore) && !(endOfList) && next != null && !lastPage){
				      Thread thread =  new Thread(null, loadMoreItemList);
				      loadingMore = true;
				      thread.start();
					} else if (endOfList) {
						txtLoadingMore.setText("End of Traffic Camera List");
						pbCctv.setVisibility(View.GONE);
					}
						// lastPage turns into endOfList here, so the end message appears on the
						// following scroll callback.
						if (lastPage)
						endOfList = true;
				}				
				else {					
					// This already runs on the UI thread, so the footer switches to the no-network
					// message at once.
					runOnUiThread(returnConnection); //NO NETWORK CONNECTION
				}								
			}
	    });
	    
		// Sets loadingMore before the location request so scrolling cannot start paging before the
		// first page arrives. The progress dialog stays open until the worker thread finishes.
		if(CheckConnection.isNetworkAvailable(context)) {	
			progressDialog = ProgressDialog.show(this, "", "Please Wait...", true);	
			loadingMore = true;
			mylocation = new MyLocation();
			mylocation.getLocation(this, locationResult); //GET LOCATION AND LOAD FROM SERVER
			runOnUiThread(loadBanner);
		}
		else {
       		Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
		}
		// Runs the same path as a new intent: it re-sets the adapter, or finishes if there is
		// none.
		onNewIntent(getIntent());		
	}
	   
	 @Override
	 public void onStart(){
		 super.onStart();
		 
		 
	 }
	 
	 @Override
	 public void onNewIntent(Intent intent) {	     
	     // Without an adapter there is nothing to show, so the activity closes.
	     if(adapter == null){
	   	      finish();
	         }
	         else{
	            setListAdapter(adapter);    
	         }
	 }
	
		@Override
		public void onPause() {
	
	    	super.onPause();  
			    				    			    	
		}
		
		@Override
		public void onDestroy() {	    		
			if (adView!=null){
			adView.destroy();
			}
			// Stops the image manager's thread and drops its cache before the activity goes away.
			clearCacheMenu();
			super.onDestroy();
		}
		
		/**
		 * Shared by onDestroy and the Back menu item. Besides stopping image loading and clearing
		 * the cache, it finishes the activity.
		 */
		public void clearCacheMenu(){
			adapter.imageManager.stopThread();
			adapter.imageManager.clearCache();
			adapter.notifyDataSetChanged();
			finish();
		}
		
		@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.menu, menu);
	        return true;
	    }
		
		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {

	        switch (item.getItemId()) {
	        case R.id.refresh:
				// Refresh repeats the first-page path from onCreate. The new page replaces both
				// camera lists.
				if(CheckConnection.isNetworkAvailable(context)) {	
					progressDialog = ProgressDialog.show(this, "", "Please Wait...", true);	
					loadingMore = true;
					mylocation = new MyLocation();
					mylocation.getLocation(this, locationResult); //GET LOCATION AND LOAD FROM SERVER
				}
				else {
		       		Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
				}
	        	break;
	        case R.id.back:
	        	clearCacheMenu();
	        	break;	        	
	        case R.id.home:
	    	    Intent i = new Intent(this, main_index.class);
	    	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            this.startActivity(i);	        	
	        	break;
	        }
	        return true;
	    }		
		
		
		/**
		 * Callback handed to MyLocation. Geocoding and the HTTP request block, so all of that work
		 * runs on a new thread. The UI updates are posted back through returnSetAdapter.
		 */
		public MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){  
		   private Geocoder geocoder;
		@Override
		public void gotLocation(final Location location){
				new Thread(new Runnable() {
		            public void run() {
				        try {         	  					           
						if(location!=null){
							lat = location.getLatitude();
							lng = location.getLongitude();
							try {
								// Geocoder failures are swallowed, so goodLocation keeps its
								// previous value and the request still goes out with the current
								// lat and lng.
								geocoder = new Geocoder(Cctv_Activity.this, Locale.getDefault());
								addresses = geocoder.getFromLocation(lat, lng, 1);
								if(addresses != null && !addresses.isEmpty()) {
									Address returnedAddress = addresses.get(0);
									strReturnedAddress = new StringBuilder();
									// getMaxAddressLineIndex is inclusive. An index of 1 appends
									// two lines, each followed by a space. An index of -1 appends
									// nothing, yet goodLocation becomes true and the label reads
									// "Near " alone.
									for(int i=0; i<=returnedAddress.getMaxAddressLineIndex(); i++) {
										strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(" ");
									}
									goodLocation = true;
								}
								else{
									goodLocation = false;
								}						    	
								
							} catch (Exception e){
							}
						} //if location != null
						
						String userAgent = "JalveTec for Android v" + versionName;
						// Always asks for the first page, ten items, with longitude before
						// latitude. For example, lat -6.2 and lng 106.8 give
						// "&lng=106.8&lat=-6.2".
						String url = "https://api.trafficcam.example" + "/v1/camera/" + "?format=json&offset=0&limit=10&lng=" + lng + "&lat=" + lat;	
						DefaultHttpClient hc = new DefaultHttpClient();	
						hc.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
						// The credentials apply only to the target host name and port 443.
						hc.getCredentialsProvider().setCredentials(				
			                      new AuthScope(targetHost.getHostName(), targetHost.getPort()),		
			                      new UsernamePasswordCredentials(ConstantJalvetec.username_api_jalvetec, ConstantJalvetec.password_api_jalvetec));	
						// Stores the BasicScheme under "preemptive-auth" in the shared context.
						// The interceptor is inserted at index 0, ahead of the client's other
						// request interceptors.
						localcontext.setAttribute("preemptive-auth", basicAuth);	
						hc.addRequestInterceptor(new PreemptiveAuth(), 0);	
						HttpGet get = new HttpGet(url);	
						get.setHeader("User Agent", userAgent);	
						HttpResponse rp = hc.execute(targetHost, get, localcontext);	
						// Set once any response arrives. A status other than 200 turns it back to
						// false, which makes returnSetAdapter show a toast.
						connectionOK = true;
						if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK){	
							String object = EntityUtils.toString(rp.getEntity());
							JSONObject root = new JSONObject(object);
							JSONObject meta = root.getJSONObject("meta");
							next = meta.getString("next");
							sessions = root.getJSONArray("objects");							
							// Both lists are cleared only after a 200 response, so a failed
							// refresh keeps the cameras already loaded.
							cctvs.clear();
							shownCctv.clear();
							for (int i=0; i < sessions.length(); i++){
								session = sessions.getJSONObject(i);
								cityName = session.getJSONObject("city");
								Cctv cctv = new Cctv();
								
								cctv.description = session.getString("description");
								cctv.name = session.getString("name");
								cctv.thumbnail_url = session.getString("thumbnail_url");
								cctv.mobile_image_url = session.getString("mobile_image_url");
								cctv.city_name = cityName.getString("name");
								cctv.cctv_slug = cityName.getString("slug");
								cctv.video_url = session.getString("video_url");
								cctv.latitude = session.getString("latitude");
								cctv.longitude = session.getString("longitude");
								cctv.absolute_url = session.getString("absolute_url");

								// One sponsor gives its name. Two give "A | B". With zero
								// sponsors, or three or more, sponsors_name stays unset.
								JSONArray sponsors = session.getJSONArray("sponsors");
								if(sponsors.length()==1){
									String tempSponsor1 = sponsors.getJSONObject(0).getString("name");
									cctv.sponsors_name = tempSponsor1;
								}
								else if(sponsors.length()==2){
									String tempSponsor1 = sponsors.getJSONObject(0).getString("name");
									String tempSponsor2 = sponsors.getJSONObject(1).getString("name");
									cctv.sponsors_name = tempSponsor1 + " | " + tempSponsor2;
								}
								cctvs.add(cctv);
								shownCctv.add(cctv);
							}
						}	
						else {
							connectionOK = false;	
						}							
					} catch (UnknownHostException | ConnectException uhe) {
							// Connection errors only show a toast. connectionOK keeps its earlier
							// value, because it is set only after execute returns.
							runOnUiThread(runConError); //NO CONNECTION TO SERVER
							
					} catch (Exception e){
						// JSON or other errors mark the load as failed. Cameras parsed before the
						// error stay in the lists and are shown.
						connectionOK = false;
					}					
					// The adapter rebuild is posted whether the fetch succeeded or not, so
					// loadingMore is always cleared and the location label updated.
					runOnUiThread(returnSetAdapter);
					progressDialog.dismiss();	
		    	}
				}).start(); 
		    }
		};	
		
		
		public Runnable returnSetAdapter = new Runnable() {
			public void run() {					
				// Recomputes lastPage from the first page's next value and resets the footer to
				// its loading state. This lets paging start again after a refresh.
				lastPage = "null".equals(next);
				endOfList = false;
				loadingMore = false;
				txtLoadingMore.setText("Loading more...");
				pbCctv.setVisibility(View.VISIBLE);
				if(goodLocation)
					textLokasiAndaCctvValue.setText("Near " + strReturnedAddress.toString());
				else
					textLokasiAndaCctvValue.setText("Undetermined (Please Try Again....)");
				if (!connectionOK){
					Toast.makeText(Cctv_Activity.this, "Unable to connect server", Toast.LENGTH_LONG).show();
				}
				// Builds a fresh adapter from a copy of the page, dropping any rows added by
				// earlier scrolling.
				adapter = new CctvListAdapter(Cctv_Activity.this, R.layout.item_list_view_cctv, new ArrayList<Cctv>(cctvs));
				setListAdapter(adapter);	
			}
		};
		
		private Runnable loadMoreItemList = new Runnable() {
			public void run() {
				loadingMore = true;
				// Replaced rather than cleared, so this list holds only this page. returnRes
				// appends exactly these items.
				cctvs = new ArrayList<Cctv>();		
				try {
					String userAgent = "JalveTec for Android v" + versionName;
					// next is appended straight after the host, so it must be a path with its
					// query string.
					String searchUrl = "https://api.trafficcam.example" + next;	
					DefaultHttpClient hc = new DefaultHttpClient();	
					hc.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
					hc.getCredentialsProvider().setCredentials(				
		                      new AuthScope(targetHost.getHostName(), targetHost.getPort()),		
		                      new UsernamePasswordCredentials(ConstantJalvetec.username_api_jalvetec, ConstantJalvetec.password_api_jalvetec));	
					localcontext.setAttribute("preemptive-auth", basicAuth);
					hc.addRequestInterceptor(new PreemptiveAuth(), 0);	
					HttpGet get = new HttpGet(searchUrl);	
					get.setHeader("User Agent", userAgent);	
					HttpResponse rp = hc.execute(targetHost, get, localcontext);	
					// A status other than 200 adds nothing and shows no message. cctvs stays empty
					// and returnRes just clears loadingMore.
					if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK){	
						String object = EntityUtils.toString(rp.getEntity());
						JSONObject root = new JSONObject(object);
						JSONObject meta = root.getJSONObject("meta");
						next = meta.getString("next");
						sessions = root.getJSONArray("objects");		
						for (int i=0; i < sessions.length(); i++){
							session = sessions.getJSONObject(i);
							cityName = session.getJSONObject("city");
							Cctv cctv = new Cctv();								
							cctv.description = session.getString("description");
							cctv.name = session.getString("name");
							cctv.thumbnail_url = session.getString("thumbnail_url");
							cctv.mobile_image_url = session.getString("mobile_image_url");
							cctv.city_name = cityName.getString("name");
							cctv.cctv_slug = cityName.getString("slug");
							cctv.video_url = session.getString("video_url");
							cctv.latitude = session.getString("latitude");
							cctv.longitude = session.getString("longitude");
							cctv.absolute_url = session.getString("absolute_url");
							JSONArray sponsors = session.getJSONArray("sponsors");
							if(sponsors.length()==1){
								JSONObject objSponsor = sponsors.getJSONObject(0);
								String tempSponsor1 = objSponsor.getString("name");
								cctv.sponsors_name = tempSponsor1;
							}
							else if(sponsors.length()==2){
								JSONObject objSponsor = sponsors.getJSONObject(0);		
								String tempSponsor1 = objSponsor.getString("name");		
								JSONObject objSponsor2 = sponsors.getJSONObject(1);		
								String tempSponsor2 = objSponsor2.getString("name");
								cctv.sponsors_name = tempSponsor1 + " | " + tempSponsor2;
							}
							cctvs.add(cctv);
							shownCctv.add(cctv);	
						}
						
						// Marks the last page. The scroll listener then sets endOfList and stops
						// further fetches.
						if ("null".equals(next)){
							lastPage = true;	
						}
						
					}						
				} catch (UnknownHostException | ConnectException uhe) {						
						runOnUiThread(runConError); //NO CONNECTION TO SERVER
						
				} catch (Exception e){
					Log.e("Cctv_Activity", "Error loading JSON", e);
				}
				// Posted even after an error, so loadingMore is always cleared and scrolling can
				// trigger another attempt.
				runOnUiThread(returnRes);
			}
		};	

		/**
		 * Appends the page to the existing adapter on the UI thread, keeping rows in the same
		 * order as shownCctv.
		 */
		private Runnable returnRes = new Runnable() {
			public void run() {
				if(cctvs != null && cctvs.size() > 0){
					for(int i=0;i<cctvs.size();i++)
						adapter.add(cctvs.get(i));
				} 
				adapter.notifyDataSetChanged();
				loadingMore = false;
			}
		};
		
		private Runnable runConError = new Runnable() {
			public void run() {
				Toast.makeText(Cctv_Activity.this, "Unable to connect server Please check your connection", Toast.LENGTH_LONG).show();
			}
		};	
		
		/**
		 * Shown by the scroll listener whenever the network check fails.
		 */
		private Runnable returnConnection = new Runnable() {
			public void run() {
				txtLoadingMore.setText("No Network Connection");
				pbCctv.setVisibility(View.GONE);
			}
		};	
		
		/**
		 * Requests a banner ad. It runs only when the network was available at creation.
		 */
		private Runnable loadBanner = new Runnable() {
			public void run() {
				adView.loadAd(new AdRequest());
			}
		};
}
