/*
 * Shows the results of a camera search. The query from a search intent is sent to a JSON web API,
 * and each camera it returns becomes a list row. An AsyncTask fetches the first page and then
 * rebuilds the list adapter. After that, scrolling to the footer starts a plain thread that
 * fetches the page named by the server's next link and hands it to the UI thread to append. Both
 * paths share the flags loadingMore, lastPage and endOfList, the next link and the two Cctv lists.
 * shownCctv, indexed by row position, feeds a quick-action popup that opens image, video or map
 * screens for the tapped camera.
 */
package com.jalvetec.JalveTec;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.net.UnknownHostException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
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

public class Search_CCTV extends ListActivity{
	/**
	 * Replaced with a fresh adapter when the first page arrives. Later pages are appended to it by
	 * returnRes.
	 */
	CctvListAdapter adapter;
	private TextView txtNoResultFound;
	private TextView txtSearchingForValue;
	private String query;
	/**
	 * Shared by every request so the auth scheme stored in it under "preemptive-auth" is seen by
	 * each call to execute.
	 */
	private BasicHttpContext localcontext;
	private HttpHost targetHost;
	private BasicScheme basicAuth;
	private String versionName;
	/**
	 * Holds only the most recent batch: the whole first page after MyTask, or just the newest page
	 * after loadMoreItemList, which starts a new list before fetching. returnRes appends exactly
	 * this batch to the adapter.
	 */
	private ArrayList<Cctv> cctvs = new
    		ArrayList<Cctv>();
	/**
	 * Accumulates every parsed camera in the order rows appear, so a list position maps straight
	 * to its Cctv here. It is never cleared.
	 */
	public ArrayList<Cctv> shownCctv = new
    		ArrayList<Cctv>();
    /**
     * Row position of the last tapped row, read later by the quick-action handler.
     */
    private int mSelectedRow = 0;
    private MyTask myTask;
    public JSONArray sessions;
	public JSONObject session;
	public Cctv cctv;
	JSONObject cityName;
	/**
	 * The server's next-page link as read from the response meta. It stays Java null until the
	 * first page is parsed, and becomes the text "null" when no page follows.
	 */
	public String next;
	/**
	 * True while a fetch is running. It keeps the scroll listener from starting a second load-more
	 * thread.
	 */
	boolean loadingMore = false;
	private Context context;
	private TextView txtLoadingMore;
	private ProgressBar pbCctv;
	/**
	 * Cleared when the first fetch fails or returns a non-200 status, so onPostExecute shows an
	 * error toast.
	 */
	boolean connectionOK = true;
	View footerViewCctv;
	/**
	 * Set by the scroll listener once lastPage is true. From then on, no more loads start and the
	 * footer text and spinner are hidden.
	 */
	private boolean endOfList = false;
	/**
	 * Set when the next link reads "null", meaning the server has no further page.
	 */
	private boolean lastPage = false;
	private AdView adView;
	public ImageManager imageManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView; the title layout is
		// applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.list_cctv_search);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);
        context = this;
    	targetHost = new HttpHost("api.trafficcam.example", 443, "https");
    	localcontext = new BasicHttpContext();
    	basicAuth = new BasicScheme();
    	adView = (AdView) findViewById(R.id.ad);
    	
    	Intent intent = getIntent();
		// query stays null unless the activity was started by a search action. In that case
		// encoding it in MyTask throws, and the error ends up in the general catch.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) 
		{
			query = intent.getStringExtra(SearchManager.QUERY);
		}
		PackageManager manager = this.getPackageManager();
		try 
		{
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// Used only to build the User-Agent string sent with each request.
			versionName = info.versionName;
		} 
		
		catch (NameNotFoundException e1) 
		{
			
		}
		
		footerViewCctv = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.footer_cctv, null, false);
		// The footer row is added before setListAdapter, which the ListActivity needs for it to
		// show. It makes the list one row longer than the data.
		this.getListView().addFooterView(footerViewCctv);
		
		adapter = new CctvListAdapter(this, R.layout.item_list_view_cctv, new ArrayList<Cctv>(cctvs));
        setListAdapter(adapter); 
        
        pbCctv = (ProgressBar) findViewById(R.id.progressBarCctv);
        txtLoadingMore = (TextView) findViewById(R.id.loadingMoreFooterCCTV);
        txtSearchingForValue = (TextView) findViewById(R.id.textSearchingForCctvValue);
        txtNoResultFound = (TextView) findViewById(R.id.textNoResultFoundCctv);
        
        ImageView img_window_title2_home = (ImageView)findViewById(R.id.img_window_title2_home);
        img_window_title2_home.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent i = new Intent(Search_CCTV.this,main_index.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings back an existing home screen and closes the
				// screens above it, rather than stacking a new copy.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		ImageView img_window_title2_lapor = (ImageView)findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent i = new Intent(Search_CCTV.this,Lapor_Activity.class);
				startActivity(i);
			}
		});
		
		ImageView img_window_title2_share = (ImageView)findViewById(R.id.img_window_title2_search);
		img_window_title2_share.setOnClickListener (new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent iShare = new Intent(Intent.ACTION_SEND);
				iShare.setType("text/plain");
				iShare.putExtra(Intent.EXTRA_SUBJECT, ConstantJalvetec.title_share);
				iShare.putExtra(Intent.EXTRA_TEXT, ConstantJalvetec.content_share);
				// Wrapping the send intent in a chooser lets the user pick which app shares the
				// text.
				startActivity(Intent.createChooser(iShare, ConstantJalvetec.title_share));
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
		
		// The order of addActionItem calls sets the positions the click listener receives: 0
		// image, 1 video, 2 map, 3 favourite, 4 stats.
		final QuickAction mQuickAction = new QuickAction(this);
		
		mQuickAction.addActionItem(imageAction);
		mQuickAction.addActionItem(videoAction);
		mQuickAction.addActionItem(mapAction);
		mQuickAction.addActionItem(favouriteAction);
		mQuickAction.addActionItem(statsAction);
		
		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
		{			
			@Override
			public void onItemClick(int pos) 
			{
				if (pos == 0) 
				{ 
					Intent i = new Intent(Search_CCTV.this, Mobile_Image.class);
					
					try 
					{
						// Reads the camera for the tapped row. An out-of-range index is caught
						// below and shown as a toast.
						Cctv o = shownCctv.get(mSelectedRow);
						i.putExtra("mTitle", o.name);
						i.putExtra("mCityName", o.city_name);
						i.putExtra("mDescription", o.description);
						i.putExtra("mImage", o.mobile_image_url);
						i.putExtra("mVideo", o.video_url);
						i.putExtra("mSponsors", o.sponsors_name);
						startActivity(i);
					} 
					catch (Exception e) 
					{
						Log.e("Search_CCTV", "Error: ", e);
						Toast.makeText(Search_CCTV.this, "Error:" +e, Toast.LENGTH_SHORT).show();
					}
				} 
				else if (pos == 1) 
				{
					Intent i = new Intent(Search_CCTV.this, Mobile_Video.class);
					
					try 
					{
						Cctv o = shownCctv.get(mSelectedRow);
						i.putExtra("mTitle", o.name);
						i.putExtra("mCityName", o.city_name);
						i.putExtra("mDescription", o.description);
						i.putExtra("mVideo", o.video_url);
						i.putExtra("mImage", o.mobile_image_url);
						i.putExtra("mSponsors", o.sponsors_name);
						startActivity(i);
						} 
					catch (Exception e) 
					{
						Log.e("Search_CCTV", "Error: ", e);
					}
				} 
				else if (pos == 2) 
				{
					// Only the coordinates are passed, as strings taken straight from the JSON.
					Intent i = new Intent(Search_CCTV.this, Map_Cctv.class);
					
					try 
					{
						Cctv o = shownCctv.get(mSelectedRow);
						i.putExtra("mLat", o.latitude);
						i.putExtra("mLong", o.longitude);
						startActivity(i);
						} 
					catch (Exception e) 
					{
						Log.e("Search_CCTV", "Error: ", e);
					}
				} 
				else if (pos == 3) 
				{
					// Positions 3 and 4 only show a message and open no screen.
					Toast.makeText(Search_CCTV.this, "This feature is available in full version", Toast.LENGTH_LONG).show();
				}
				else if (pos == 4) 
				{
					Toast.makeText(Search_CCTV.this, "This feature is available in full version", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		getListView().setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id)
			{
				parent.getAdapter();
				// Stored before the check so the popup handler can later read the same row.
				mSelectedRow = position;
				
				// the footer row has no entry in shownCctv
				if (shownCctv.size() > mSelectedRow) 
				{
					mQuickAction.show(view);
				}
			}
		});

		getListView().setOnScrollListener(new OnScrollListener() 
        {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				// The list is scrolled to its end when the last visible index reaches the total,
				// which includes the footer. For example, first 5 plus visible 6 is 11, which
				// equals 10 cameras plus 1 footer, so a load starts.
				int lastInScreen = firstVisibleItem + visibleItemCount;

				if (CheckConnection.isNetworkAvailable(context)) 
				{
					if ((lastInScreen == totalItemCount) && !(loadingMore) && !(endOfList) && next != null) 
					{
						// The load runs on a plain thread rather than an AsyncTask. Its results
						// come back through runOnUiThread(returnRes).
						Thread thread = new Thread(null, loadMoreItemList);
						// Set before start so a scroll event that arrives while the thread spins
						// up cannot launch a second load.
						loadingMore = true;
						thread.start();
					}
					else if (endOfList) 
					{
						txtLoadingMore.setText("");
						pbCctv.setVisibility(View.GONE);
					}

					// Checked after the load test, so endOfList flips on the scroll event after
					// lastPage is set. The footer is then hidden on a later event.
					if (lastPage) 
					{
						endOfList = true;
					}
				}
				
				else
				{
					// With no network, the footer shows a no-connection message instead of the
					// spinner.
					runOnUiThread(returnConnection);
				}
			}
        });
		
		if (CheckConnection.isNetworkAvailable(context)) 
		{
			runOnUiThread(loadBanner);
		}
		
		txtSearchingForValue.setText(query);
		// The first page is fetched only when a network is reported. Otherwise the list stays
		// empty and only a toast appears.
		if (CheckConnection.isNetworkAvailable(context)) 
		{
			myTask = new MyTask();
			myTask.execute();
		}
		
		else
		{
			Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
		}
        
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
    }
	
	@Override
    public void onDestroy() 
    {
		if (adView != null) 
        {
            adView.destroy();
        }
		
		// Stops the adapter's image loader thread before detaching the adapter and clearing the
		// cache.
		adapter.imageManager.stopThread();
		getListView().setAdapter(null);
		clearCacheMenu();
		super.onDestroy();
    }
	
	public void clearCacheMenu() 
	{
        adapter.imageManager.clearCache();
        adapter.notifyDataSetChanged();
        // finish is called from both the destroy path and any direct call, so this method also
        // closes the screen.
        finish();
    }
	
	private class MyTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog progressDialog;
	    @Override
	    protected void onPreExecute() 
	    {
	    	// Resets the paging flags for a fresh search. loadingMore is set so the scroll
	    	// listener does not start a page load while the first page is loading.
	    	lastPage = false;
			endOfList = false;
			loadingMore = true;
			
	        progressDialog = ProgressDialog.show(Search_CCTV.this, "", "Please Wait...", true);
	        progressDialog.setCancelable(true);
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
	        {
				
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					// Cancelling the dialog cancels the task with interrupt. If the request has
					// not started yet, the isCancelled check in doInBackground skips it.
					if (myTask != null && myTask.getStatus() != Status.FINISHED) 
					{
						myTask.cancel(true);
					}
				}
			});
	        
	    }
	    
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			try
			{
				String userAgent = "TrafficCam for Android v" + versionName;
				// The encoded query is wrapped in %22 quotes in the URL, so the API receives it as
				// one quoted phrase. For example, main road becomes %22main+road%22. limit=10 asks
				// for ten cameras per page.
				String splitQuery = URLEncoder.encode(query, "UTF-8");
				String url = "https://api.trafficcam.example/v1/search/camera/?q=%22"+ splitQuery + "%22&format=json&limit=10";

				DefaultHttpClient hc = new DefaultHttpClient();
				hc.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				// The credentials are scoped to the target host and port, so they apply only to
				// requests sent to that host.
				hc.getCredentialsProvider().setCredentials(
                        new AuthScope(targetHost.getHostName(), targetHost.getPort()),
                        new UsernamePasswordCredentials(ConstantJalvetec.username_api_jalvetec, ConstantJalvetec.password_api_jalvetec));
                localcontext.setAttribute("preemptive-auth", basicAuth);
                // Index 0 places this interceptor ahead of the client's other request
                // interceptors. The scheme stored in localcontext on the line before is set up for
                // it.
                hc.addRequestInterceptor(new PreemptiveAuth(), 0);
                HttpGet get = new HttpGet(url);
				get.setHeader("User Agent", userAgent);
				if (!isCancelled()) 
				{
					HttpResponse rp = hc.execute(targetHost, get, localcontext);
					if (rp.getStatusLine().getStatusCode() == 200) 
	                {
						String object = EntityUtils.toString(rp.getEntity());
                        JSONObject root = new JSONObject(object);
                        JSONObject meta = root.getJSONObject("meta");
                        
                        // Read before the objects are parsed, so the next link is kept even if a
                        // later camera entry fails to parse.
                        next = meta.getString("next");
                        
                        sessions = root.getJSONArray("objects");
                        // getString and getJSONObject throw on a missing key, which ends the loop.
                        // Cameras already added stay in both lists.
                        for (int i = 0; i < sessions.length(); i++) 
	                    {
	                    	session = sessions.getJSONObject(i);
	                    	cityName = session.getJSONObject("city");
	                    	
	                    	Cctv cctv = new Cctv();
	                    	cctv.description = session.getString("description");
	                    	cctv.name = session.getString("name");
	                    	cctv.thumbnail_url = session.getString("thumbnail_url");
	                    	cctv.mobile_image_url = session.getString("mobile_image_url");
	                    	cctv.city_name = cityName.getString("name");
	                    	cctv.video_url = session.getString("video_url");
	                    	cctv.latitude = session.getString("latitude");
	                    	cctv.longitude = session.getString("longitude");
	                    	
	                    	JSONArray sponsors = session.getJSONArray("sponsors");
	                    	// One sponsor gives its name. Two give "A | B", for example sponsors A
	                    	// and B. Any other count leaves sponsors_name unset.
	                    	if (sponsors.length() == 1) 
	                    	{
	                    		JSONObject objSponsor = sponsors.getJSONObject(0);
	                    		cctv.sponsors_name = objSponsor.getString("name");
							}
	                    	
	                    	else if (sponsors.length() == 2) 
	                    	{
	                    		JSONObject objSponsor = sponsors.getJSONObject(0);
	                    		String tempSponsor1 = objSponsor.getString("name");
	                    		JSONObject objSponsor2 = sponsors.getJSONObject(1);
	                    		String tempSponsor2 = objSponsor2.getString("name");
	                    		cctv.sponsors_name = tempSponsor1 +" | "+ tempSponsor2;
	                    	}
	                    	
	                    	cctvs.add(cctv);
	                    	// Added to both lists: cctvs feeds the new adapter in onPostExecute,
	                    	// and shownCctv backs row taps.
	                    	shownCctv.add(cctv);
	                    }
						// the API reports the missing next page as the text "null"
						if ("null".equals(next)) 
						{
							lastPage = true;
						}
                   } 
				
					else 
                   {
                  	 // Any status other than 200 adds no rows and triggers the error toast.
                  	 connectionOK = false;
                   }
				}
			}
			catch (UnknownHostException e)
			{
				// The toast must be posted to the UI thread because this runs on the background
				// thread.
				runOnUiThread(runConError);
			} 
			catch (Exception e) 
			{
				Log.e("Search_CCTV","Error: ", e);
				connectionOK = false;
			}
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) 
		{
	        progressDialog.dismiss();
	        loadingMore = false;
	        
	        if (!connectionOK) 
	        {
				Toast.makeText(Search_CCTV.this, "Unable to connect server", Toast.LENGTH_LONG).show();
			}
	        // Counts only the first page, since this runs right after MyTask filled cctvs.
	        if (cctvs.size() == 0) 
	        {
	        	txtNoResultFound.setVisibility(View.VISIBLE);
				txtNoResultFound.setText("No Result Found");
			}
	        
	        // Shows the loading footer unless the end of the list has already been reached.
	        if (!endOfList) 
            {
     		 	txtLoadingMore.setText("Loading more...");
		        pbCctv.setVisibility(View.VISIBLE);
            }
	        
	        // Built over a copy of cctvs, so the adapter's data is separate from the list that
	        // loadMoreItemList later replaces.
	        adapter = new CctvListAdapter(Search_CCTV.this, R.layout.item_list_view_cctv, new ArrayList<Cctv>(cctvs));
	        setListAdapter(adapter);
	    }
	}
	
    private Runnable loadMoreItemList = new Runnable() 
    {
		@Override
		public void run() 
		{
			loadingMore = true;
			// Starts a new list so returnRes appends only this page's cameras and does not add
			// earlier ones twice.
			cctvs = new ArrayList<Cctv>();
			try 
			{
				String userAgent = "TrafficCam for Android v" + versionName;
				// The next link is a path, so it is appended to the scheme and host to form the
				// full URL.
				String url = "https://api.trafficcam.example" + next;

				DefaultHttpClient hc = new DefaultHttpClient();
				hc.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				hc.getCredentialsProvider().setCredentials(
                        new AuthScope(targetHost.getHostName(), targetHost.getPort()),
                        new UsernamePasswordCredentials(ConstantJalvetec.username_api_jalvetec, ConstantJalvetec.password_api_jalvetec));
                localcontext.setAttribute("preemptive-auth", basicAuth);
                hc.addRequestInterceptor(new PreemptiveAuth(), 0);
                HttpGet get = new HttpGet(url);
				get.setHeader("User Agent", userAgent);
				// When no next page exists, no request is sent. Only lastPage is set, and the
				// scroll listener then ends paging.
				if ("null".equals(next)) 
				{
					lastPage = true;
				}

				else
				{
					HttpResponse rp = hc.execute(targetHost, get, localcontext);
					if (rp.getStatusLine().getStatusCode() == 200) 
	                {
						String object = EntityUtils.toString(rp.getEntity());
                        JSONObject root = new JSONObject(object);
                        JSONObject meta = root.getJSONObject("meta");
                        // Updated before parsing, so the following scroll requests the page after
                        // this one.
                        next = meta.getString("next");
                        
                        sessions = root.getJSONArray("objects");
                        for (int i = 0; i < sessions.length(); i++) 
	                    {
	                    	session = sessions.getJSONObject(i);
	                    	cityName = session.getJSONObject("city");
	                    	
	                    	Cctv cctv = new Cctv();
	                    	cctv.description = session.getString("description");
	                    	cctv.name = session.getString("name");
	                    	cctv.thumbnail_url = session.getString("thumbnail_url");
	                    	cctv.mobile_image_url = session.getString("mobile_image_url");
	                    	cctv.city_name = cityName.getString("name");
	                    	cctv.video_url = session.getString("video_url");
	                    	cctv.latitude = session.getString("latitude");
	                    	cctv.longitude = session.getString("longitude");
	                    	
	                    	JSONArray sponsors = session.getJSONArray("sponsors");
	                    	if (sponsors.length() == 1) 
	                    	{
	                    		JSONObject objSponsor = sponsors.getJSONObject(0);
	                    		cctv.sponsors_name = objSponsor.getString("name");
							}
	                    	
	                    	else if (sponsors.length() == 2) 
	                    	{
	                    		JSONObject objSponsor = sponsors.getJSONObject(0);
	                    		String tempSponsor1 = objSponsor.getString("name");
	                    		JSONObject objSponsor2 = sponsors.getJSONObject(1);
	                    		String tempSponsor2 = objSponsor2.getString("name");
	                    		cctv.sponsors_name = tempSponsor1 +" | "+ tempSponsor2;
	                    	}
	                    	
	                    	cctvs.add(cctv); 
	                    	shownCctv.add(cctv);
	                    }
                   }
				}
			} 
			
			catch (UnknownHostException e)
			{
				runOnUiThread(runConError);
			}
			
			catch (Exception e) 
			{
				// A failed page is logged without a toast. The next link stays as it was, so a
				// later scroll asks for the same page again.
				Log.e("Search_CCTV", "Error loading JSON", e);
			}
			
			// Posted on every path, including failures, so loadingMore is cleared and further
			// loads are not blocked.
			runOnUiThread(returnRes);
		}
	};
	
	private Runnable returnRes = new Runnable() 
	{
		@Override
		public void run() 
		{
			// cctvs is empty when the page request was skipped, failed or returned no objects. In
			// those cases only the refresh and the flag reset run.
			if (cctvs != null && cctvs.size() > 0) 
			{
				for (int i = 0; i < cctvs.size(); i++) 
				{
					adapter.add(cctvs.get(i));
				}
			}

			// Refreshes the list once after all of this page's rows are added, rather than once
			// per row.
			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
	};
	
	private Runnable runConError = new Runnable()
	{
		@Override
		public void run()
		{
			Toast.makeText(Search_CCTV.this, "Unable to connect server Please check your connection", Toast.LENGTH_LONG).show();
		}
	};
	
	private Runnable returnConnection = new Runnable() 
	{
		@Override
		public void run() 
		{
			// The footer row is kept and its text is reused to report the missing connection.
			txtLoadingMore.setText("No Network Connection");
			pbCctv.setVisibility(View.GONE);
		}
	};
	
	private Runnable loadBanner = new Runnable() 
	{
		@Override
		public void run() 
		{	 	
			// Runs only when onCreate found a network, and is posted to the UI thread.
			adView.loadAd(new AdRequest());
	    }
	};
}
