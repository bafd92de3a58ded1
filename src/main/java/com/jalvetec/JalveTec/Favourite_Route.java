/*
 * Lists the cameras of a user's favourite route. On create it sets up the title bar, a placeholder
 * spinner, the row popup and the ad banner, then starts a thread that fetches the bookmark sets
 * into favouriteRoute and posts runGetFavName to the UI thread, which installs the route spinner.
 * Each spinner pick runs MyTask, which fetches every camera of that route in bookmark order into
 * cctvs, then rebuilds the list adapter from a copy. The popup reads cctvs at mSelectedRow, and
 * connectionOK carries the last network outcome from the background code to the UI toasts.
 */
package com.jalvetec.JalveTec;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Favourite_Route extends ListActivity {
	
	private AdView adView; 
	
	private Context context; 
	 
	//Http
	public HttpResponse rp = null;
	public HttpGet get;
	
	// Json Data Variable
	JSONObject cityName;
	
	/**
	 * Cameras of the selected route, filled on MyTask's background thread and read by the popup by
	 * index. Each list adapter gets a copy, so the visible rows change only when an adapter is
	 * rebuilt.
	 */
	private ArrayList<Cctv> cctvs = new ArrayList<Cctv>();
	
	// Array List Favourite Name
	private ArrayList<FavouriteClass> favouriteRoute= new ArrayList<FavouriteClass>();
	
	/**
	 * Set by the list click listener before the popup opens, so the action handler reads the
	 * camera of the tapped row.
	 */
	private int mSelectedRow = 0; // The index of the cctv we selected
	
	public Cctv cctv;
	CctvListAdapter adapter;
	FavouriteRouteAdapter adapterSpinner;
		
	public ImageManager imageManager;
	
	/**
	 * Spinner position, used as an index into favouriteRoute. Index 0 is the "None" entry, so the
	 * server's first bookmark set sits at index 1.
	 */
	private int mItemSelected = 0;

	Spinner spinFavRoute;
	
	public JSONObject session;
	public JSONArray sessions;
	
	JSONArray arrBookmarks;
	
	View footerViewCctv;
	boolean loadingMore = false;
	
	public String next;
	private String versionName;
	String valueFavRoute;
	
	/**
	 * Set true after each response arrives and false on a non-200 status or any exception. The UI
	 * code reads it afterwards to decide on the "Unable to connect server" toast.
	 */
	boolean connectionOK = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.list_favaourite_route);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title_search);
        
        // Starts from a copy of the still empty camera list; onPostExecute later swaps in a filled
        // adapter.
        adapter = new CctvListAdapter(this, R.layout.item_list_view_cctv, new ArrayList<Cctv>(cctvs));
		setListAdapter(adapter);
       
        context = this;
        
        adView = (AdView)findViewById(R.id.ad);
        // The version name only feeds the user agent; if the lookup fails it stays null and the
        // agent string ends in "vnull".
        PackageManager manager = this.getPackageManager();
    	try {
    	    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
    	    versionName= info.versionName;
    	} catch (NameNotFoundException e) {
    	}
    	
    	spinFavRoute = (Spinner)findViewById(R.id.spinnerFavouriteRoute);
    	
    	
    	// A one-item placeholder that shows until runGetFavName installs the real route adapter.
    	// Its listener is empty, so no camera load starts before the routes arrive.
    	String[] loadFavName = { "Loading Favourite Route, Please Wait..."} ; 
    	
    	ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, loadFavName);
    	adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinFavRoute.setAdapter(adapterSpinner);
    	spinFavRoute.setOnItemSelectedListener(new OnItemSelectedListener() {
    	    public void onItemSelected(AdapterView<?> parent, View v, int position, long row) {
    	    	
    	    }
    	     
    	    public void onNothingSelected(AdapterView<?> parent) {

    	    }

    	});
    	
    	ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title_search_home);
		img_window_title2_home.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Favourite_Route.this, main_index.class);
				// CLEAR_TOP returns to an existing main_index and finishes the activities above it
				// rather than stacking a new home screen.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				
			}
		});
		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title_search_lapor);
		img_window_title2_lapor.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Favourite_Route.this, Lapor_Activity.class);
				startActivity(i); 
				
			}
		});
		ImageView img_window_title2_search = (ImageView) findViewById(R.id.img_window_title_search_search);
		img_window_title2_search.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				onSearchRequested(); 
				
			}
		});
    	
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
    	// Popup positions follow the addActionItem order below: 0 Image, 1 Video, 2 Map, 3
    	// Favourite, 4 Stats. The onItemClick branches depend on that order.
    	final QuickAction mQuickAction 	= new QuickAction(this);
    	
    	mQuickAction.addActionItem(imageAction);
    	mQuickAction.addActionItem(videoAction);
    	mQuickAction.addActionItem(mapAction);
    	mQuickAction.addActionItem(favouriteAction);
    	mQuickAction.addActionItem(statsAction);
    	
    	
    	mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(int pos) {
				if (pos == 0) { //Image
					Intent i = new Intent(Favourite_Route.this, Mobile_Image.class); 
					try { 
						// If cctvs has changed since the tap, get can throw; the catch logs it and
						// shows it as a toast instead of crashing.
						Cctv o = cctvs.get(mSelectedRow); 
						
						i.putExtra("mTitle", o.name);
						i.putExtra("mCityName", o.city_name);
				    	i.putExtra("mDescription", o.description);
				    	i.putExtra("mImage", o.mobile_image_url);
				    	i.putExtra("mVideo", o.video_url);
				    	i.putExtra("mSponsors", o.sponsors_name);
				    	i.putExtra("mCitySlug", o.cctv_slug);
				    	i.putExtra("mAbsoluteUrl", o.absolute_url);
				    	startActivity(i); 
		            } catch (Exception e) { 
		            	Log.e("Cctv_Activity",	"Error: ", e); 
		            	Toast.makeText(Favourite_Route.this, "Error:" + e, Toast.LENGTH_SHORT).show();
		            }
				} else if (pos == 1) { //Video
					Intent i = new Intent(Favourite_Route.this, Mobile_Video.class); 
					try { 
						Cctv o = cctvs.get(mSelectedRow); 
						i.putExtra("mTitle", o.name);
						i.putExtra("mCityName", o.city_name);
						i.putExtra("mDescription", o.description);
						i.putExtra("mVideo", o.video_url);
						i.putExtra("mImage", o.mobile_image_url);
						i.putExtra("mSponsors", o.sponsors_name);
						i.putExtra("mCitySlug", o.cctv_slug);
						i.putExtra("mAbsoluteUrl", o.absolute_url);
						startActivity(i);
					} catch (Exception e) {
						Log.e("Cctv_City", "Error: ", e);				
					}
				} else if (pos == 2) { //Map
					Intent i = new Intent(Favourite_Route.this, Map_Cctv.class); 
					try { 
						Cctv o = cctvs.get(mSelectedRow); 
						i.putExtra("mLat", o.latitude);
						i.putExtra("mLong", o.longitude);
						startActivity(i); 
						
					} catch (Exception e) { 
						Log.e("Cctv_Activity", "Error: ", e); 
					}
				} else if (pos == 3) { //Favourite
					Toast.makeText(Favourite_Route.this, "This feature is available in full version", Toast.LENGTH_LONG).show();
				} else if (pos == 4) { //Stats
					Toast.makeText(Favourite_Route.this, "This feature is available in full version", Toast.LENGTH_LONG).show();
				} 
			}
		});
    	
    	getListView().setOnItemClickListener(new OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				parent.getAdapter(); 
				mSelectedRow = position;
				
				// The popup opens only when the row position indexes into cctvs.
				if (cctvs.size() > mSelectedRow) {
					mQuickAction.show(view);
				}
			} 
		}); 
    	
    	// Called from onCreate, which already runs on the UI thread, so runOnUiThread runs the ad
    	// request at once.
    	if(CheckConnection.isNetworkAvailable(context)) {
    		runOnUiThread(loadBanner);
		}
    	 
        // The bookmark fetch blocks on the network, so it runs on its own thread and hands its
        // result back through runOnUiThread.
        new Thread(null, getFavRouteName).start();
    }
    
    private Runnable loadBanner = new Runnable(){
 	   	public void run(){
 	   		adView.loadAd(new AdRequest());
 	 }};
    
    
    //To get the name of Favourite route
    public Runnable getFavRouteName = new Runnable() {
		public void run() {
					
			try {
				String userAgent = "TrafficCams for Android v" + versionName;
				String url = "https://api.trafficcams.example/v1/public_bookmark_set/?format=json";
				
				
				DefaultHttpClient hc = new DefaultHttpClient();
				hc.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				// The API credentials apply only to that host on port 443.
				hc.getCredentialsProvider().setCredentials(new AuthScope("api.trafficcams.example", 443), new UsernamePasswordCredentials(ConstantJalvetec.username_api_jalvetec, ConstantJalvetec.password_api_jalvetec));
				
				get = new HttpGet(url);
				get.setHeader("User Agent", userAgent);
				
				
				rp = hc.execute(get);
				connectionOK = true;
				if (rp.getStatusLine().getStatusCode() == 200) {
					String object = EntityUtils.toString(rp.getEntity());
					
					JSONObject root = new JSONObject(object);  
					
					sessions = root.getJSONArray("objects");	
					
					// "None" goes first with no bookmarks added, so the spinner's initial
					// selection has no cameras to fetch.
					FavouriteClass favClassNone;
					favClassNone = new FavouriteClass(); 
					favClassNone.favourite_route_name = "None";
					favouriteRoute.add(favClassNone);
					
					for (int i = 0; i < sessions.length(); i++){
						
						session = sessions.getJSONObject(i); 
						
						FavouriteClass favClass;
						favClass = new FavouriteClass();
																
						favClass.favourite_route_name = session.getString("name");
						favClass.favourite_resource_uri = session.getString("resource_uri");
						
						arrBookmarks = session.getJSONArray("bookmarks");
						
						String newOrder;
						
						for (int y = 0; y < arrBookmarks.length();y++){
							JSONObject objBookmarks = arrBookmarks.getJSONObject(y);
							String cam = objBookmarks.getString("camera");
							int order = objBookmarks.getInt("order");
															
							// Zero-padded order prefix so sorting follows the bookmark order
							newOrder = String.format("%03d", order);						
							
							favClass.OrderCam.add(newOrder + cam);
							
						}					
						
						// Sorting the prefixed strings puts the cameras in bookmark order. MyTask
						// strips the prefix again before building each request.
						Collections.sort(favClass.OrderCam);
						
						// Add to array list
						favouriteRoute.add(favClass);
					
					} 
					
				}else {
					// A non-200 reply leaves favouriteRoute with no entries added by this run, not
					// even "None".
					connectionOK = false;	
				}
				
			} catch (Exception e) {
				Log.e("Favourite_Route", "Error: ", e);
				connectionOK = false;
			}
			// Show the loaded routes, or the failure, on the ui thread
			runOnUiThread(runGetFavName);
		}
	};
	
	// Pass the data who have been store to ui
	public Runnable runGetFavName = new Runnable() {
		public void run() {
				
			// This adapter wraps favouriteRoute itself, so position n in the spinner is
			// favouriteRoute.get(n).
			adapterSpinner = new FavouriteRouteAdapter(Favourite_Route.this , R.layout.item_list_fav_route_spinner, favouriteRoute);
			adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinFavRoute.setAdapter(adapterSpinner);
			
			// After the adapter is set, the spinner normally reports its initial position through
			// this listener, so the first camera load starts without user input.
			spinFavRoute.setOnItemSelectedListener(new OnItemSelectedListener() {
		    		
	    	    public void onItemSelected(AdapterView<?> parent, View v, int position, long row) { 
		    	    FavouriteClass o = favouriteRoute.get(position); 
		    	    valueFavRoute = o.favourite_route_name;
		    	    mItemSelected = position;
		    	    // Clearing cctvs here and again in the task makes sure one route's cameras
		    	    // never carry over into the next pick.
		    	    cctvs.clear();
		      		adapter.notifyDataSetChanged();
		      		myTask = new MyTask();
		      		myTask.execute();
	    	    	      		
	    	    }
	    	     
	    	    public void onNothingSelected(AdapterView<?> parent) {
	    	          
	    	    }
	    	});
			
			if (!connectionOK){
				Toast.makeText(Favourite_Route.this,"Unable to connect server" , Toast.LENGTH_LONG).show();
			}
			
		}
	};
	
	MyTask myTask = null;
	
	// Task for loading the cameras of the selected route
	private class MyTask extends AsyncTask<Void, Void, Void>{
		
		private ProgressDialog progressDialog;

		String newCamUri;
		
		@Override
		protected void onPreExecute() {
			
			// No progress dialog is shown for the "None" entry, which has no cameras to wait for.
			if (valueFavRoute != "None"){
				progressDialog = ProgressDialog.show(Favourite_Route.this, "", "Please Wait...", true);
			}
			
			cctvs.clear();
			adapter.notifyDataSetChanged();
		}
	
		@Override
		protected Void doInBackground(Void... params) {
		    
			try {
				// an earlier pick's task may have added its cameras after this task's onPreExecute
				cctvs.clear();
				// The route is read from mItemSelected when the task runs, so a later pick changes
				// which route this task loads.
				FavouriteClass favClass = favouriteRoute.get(mItemSelected);
				
				for (int i = 0; i < favClass.OrderCam.size(); i++){
					String cameraUri = favClass.OrderCam.get(i);
					
					newCamUri = "";
					
					// Strip the order prefix, keeping the uri from the first '/'
					boolean toAdd = false;
					// Copies from the first '/' to the end, e.g. "007/c/12/" becomes "/c/12/". A
					// value with no '/' leaves newCamUri empty.
					for(int x = 0; x < cameraUri.length(); x++) {
						if (cameraUri.charAt(x) == '/'){
							toAdd = true;
						}
						
						if (toAdd){
							newCamUri = newCamUri + cameraUri.charAt(x); 
						}
												
					}
			
					String userAgent = "TrafficCams for Android v" + versionName;
					// Each camera is a separate blocking GET, made one after another in bookmark
					// order.
					String url = "https://api.trafficcams.example" + newCamUri + "?format=json";
					
					
					DefaultHttpClient hc = new DefaultHttpClient();
					hc.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
					hc.getCredentialsProvider().setCredentials(new AuthScope("api.trafficcams.example", 443), new UsernamePasswordCredentials(ConstantJalvetec.username_api_jalvetec, ConstantJalvetec.password_api_jalvetec));
					
					get = new HttpGet(url);
					get.setHeader("User Agent", userAgent);
					
					
					// An exception at any camera ends the loop, so the cameras added before it
					// stay in cctvs and the rest are skipped.
					rp = hc.execute(get);
					connectionOK = true;
					if (rp.getStatusLine().getStatusCode() == 200) {
						String object = EntityUtils.toString(rp.getEntity());
						
						JSONObject root = new JSONObject(object);  
						
						cityName = root.getJSONObject("city");	
						
						Cctv cctv;  
						cctv = new Cctv();
						
						cctv.description = root.getString("description");
						cctv.name = root.getString("name");
						cctv.thumbnail_url = root.getString("thumbnail_url");
						cctv.mobile_image_url = root.getString("mobile_image_url");
						cctv.city_name = cityName.getString("name");
						cctv.video_url = root.getString("video_url");
						cctv.latitude = root.getString("latitude");
						cctv.longitude = root.getString("longitude");
						cctv.absolute_url = root.getString("absolute_url");
						
						
						JSONArray sponsors = root.getJSONArray("sponsors");
						// One sponsor gives its name and two give "first | second". With zero or
						// three or more, sponsors_name is left unset.
						if (sponsors.length() == 1) {
							JSONObject objSponsor = sponsors.getJSONObject(0);
							 
							cctv.sponsors_name = objSponsor.getString("name");    	
						} else if (sponsors.length() == 2){
							JSONObject objSponsor = sponsors.getJSONObject(0);
							
							String tempSponsor1 = objSponsor.getString("name");
							
							objSponsor = sponsors.getJSONObject(1);
							
							String tempSponsor2 = objSponsor.getString("name");
							
							cctv.sponsors_name = tempSponsor1 + " | " + tempSponsor2;
						}    	
						
						// Cameras are added in the sorted bookmark order, which becomes the list
						// order.
						cctvs.add(cctv); 
						
					} else {
						connectionOK = false;	
					}
					
				}
					
			} catch (Exception e) {
				Log.e("Favourite_Route", "Error: ", e);
				connectionOK = false;
			}
			
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			// The dismiss uses the same test as the show in onPreExecute, so it only runs for a
			// real route.
			if (valueFavRoute != "None"){
				progressDialog.dismiss();
			}	
			
			if (!connectionOK){
				Toast.makeText(Favourite_Route.this,"Unable to connect server" , Toast.LENGTH_LONG).show();
			}	
			
			// The new adapter takes a copy of cctvs, so later clears do not empty the visible list
			// until the next rebuild.
			adapter = new CctvListAdapter(Favourite_Route.this, R.layout.item_list_view_cctv, new ArrayList<Cctv>(cctvs));
			setListAdapter(adapter);
			
			 
		}
	}
	
	@Override
	protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        // Stops the image loader thread of the current list adapter before the list is detached.
        adapter.imageManager.stopThread();
		getListView().setAdapter(null);
		// clearCacheMenu also calls finish, which has no further effect here because the activity
		// is already being destroyed.
		clearCacheMenu();
		super.onDestroy();
	} 
	
	public void clearCacheMenu() {
		adapter.imageManager.clearCache();
		adapter.notifyDataSetChanged();
		// From the Back menu item this empties the image cache and then closes the activity.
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
			// Refresh reloads the cameras of the route at mItemSelected.
			myTask = new MyTask();
			myTask.execute();
			break;
		case R.id.back:
			
			clearCacheMenu();
			break;
		case R.id.home:
			Intent i = new Intent(this, main_index.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		default:
			break;
		}

		// Returning true marks every item as handled, including ids the switch does not match.
		return true;
	}
}
