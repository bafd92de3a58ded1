/*
 * Searches the traffic-report service for the phrase passed in a search intent and shows the
 * matching reports in a paged list, with a footer that signals loading. onCreate builds the views
 * and listeners, then starts KondisiTask. That task fetches the first page of ten results over
 * HTTPS with Basic credentials, fills kondisi and shownKondisi, and installs a fresh adapter.
 * Scrolling onto the footer runs loadMoreItemListKondisi on a plain thread, which follows the
 * server's next path and posts returnRes to append that page. The fields loadingMore, endOfList,
 * lastPage and next are shared by these threads and decide whether another request may start.
 */
package com.jalvetec.JalveTec;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Search_Kondisi extends ListActivity {	

	/**
	 * Replaced by a new instance once the first page arrives; pages loaded later are appended to
	 * whichever instance is current.
	 */
	KondisiListAdapter adapter;
	KondisiTask kondisiTask;
	public ImageManager imageManager;
	private Context context;
	private AdView adView;
	private BasicScheme basicAuth;	
	private HttpHost targetHost;
	private BasicHttpContext localcontext;
	/**
	 * Holds the first page after KondisiTask, but each load-more run swaps in a new list holding
	 * only that run's page, which returnRes then appends to the adapter.
	 */
	private ArrayList<Kondisi> kondisi = new ArrayList<Kondisi>();
	/**
	 * Accumulates every report parsed across all pages, unlike kondisi.
	 */
	private ArrayList<Kondisi> shownKondisi = new ArrayList<Kondisi>();
	public JSONArray sessions;
	/**
	 * Relative path of the next result page, read from the response's meta block and appended to
	 * the host by the load-more runnable. It is null until the first page arrives, which keeps
	 * scrolling from requesting more, and becomes the text "null" when the server has no further
	 * page.
	 */
	public String next;
	private String query;
	private TextView txtSearchingForValue;
	private TextView txtNoResultFound;
	private String cityKondisi;
	private String versionName;
	View footerViewKondisi;
	ProgressBar pbKondisi;
	TextView txtLoadingMore;
	/**
	 * True while a request is in flight, so repeated scroll callbacks do not start a second load.
	 */
	boolean loadingMore = false;
    boolean connectionOK = true;
    /**
     * lastPage is set when the server reports no next page; the next scroll callback copies it
     * into endOfList, which hides the footer spinner and blocks further loads.
     */
    private boolean endOfList = false;
    private boolean lastPage = false;
	
	@Override 
    public void onCreate(Bundle savedInstanceState)
    { 
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.list_kondisi_search);
	    this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);
	    
	    context = this;
		// Used both as the credentials scope and as the execute target, so it has to match the
		// host in the request URLs for the Basic credentials to apply.
		targetHost = new HttpHost("api.traffic.example",443,"https");
	    localcontext = new BasicHttpContext();
	    basicAuth = new BasicScheme();
		
		adView = (AdView) findViewById(R.id.ad);
	        
        Intent intent = getIntent();
        // Only a search action supplies the query. Otherwise query stays null, URLEncoder.encode
        // in KondisiTask throws, and the user sees the "Unable to connect server" toast.
        if ("android.intent.action.SEARCH".equals(intent.getAction())) 
        {
	        query = intent.getStringExtra("query");
        }
		
		// The footer is inflated and added before setListAdapter, because older ListView versions
		// reject a footer added after an adapter is set.
		footerViewKondisi = getLayoutInflater().inflate(R.layout.footer_kondisi, null);
	    
        // kondisi is still empty here, so the list starts with only the footer until onPostExecute
        // installs a filled adapter.
        adapter = new KondisiListAdapter(this, R.layout.item_list_view_kondisi, new ArrayList<Kondisi>(kondisi));
        
        getListView().addFooterView(footerViewKondisi);
	    setListAdapter(adapter);
	    
	    pbKondisi = ((ProgressBar) findViewById(R.id.progressBarKondisi));
	    txtLoadingMore = ((TextView) findViewById(R.id.loadingMoreFooterKondisi));
		txtSearchingForValue = ((TextView) findViewById(R.id.textSearchingForKondisiValue));
		txtNoResultFound = ((TextView) findViewById(R.id.textNoResultFoundKondisi));
		
		PackageManager manager = this.getPackageManager();
	     
	     // The version name goes into the User-Agent. If the lookup fails it stays null, and the
	     // agent string ends in "vnull".
	     try {
	     PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
	     versionName = info.versionName;
	      
	     } catch (NameNotFoundException e){
	     
	     }	
			
    	ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title2_home);
		
		img_window_title2_home.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent i = new Intent(Search_Kondisi.this, main_index.class); 
				// If the home screen is already in the task, the screens above it, this one
				// included, are closed instead of stacking a new copy.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);								  			
			}
		});
		
		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title2_lapor);
		
		img_window_title2_lapor.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent i = new Intent(Search_Kondisi.this, Lapor_Activity.class);
				startActivity(i);							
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
		
		getListView().setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// totalItemCount counts the footer too. For example, ten results plus the footer
				// give 11, so with firstVisibleItem 5 and visibleItemCount 6 the sum 11 means the
				// footer is on screen.
				final int lastItemInScreen = firstVisibleItem + visibleItemCount;
				if(CheckConnection.isNetworkAvailable(context)){
					
					// A load starts only when the footer is visible, no load is running, the list
					// is not exhausted, and a next path exists.
					if (lastItemInScreen == totalItemCount && !loadingMore && !endOfList && next != null) {
						Thread thread = new Thread(null, loadMoreItemListKondisi);
						// Set on the UI thread before the thread starts, so a scroll event
						// arriving before the worker runs cannot launch a second thread.
						loadingMore = true;
	                    thread.start();
					}else if (endOfList){
						txtLoadingMore.setText("");
						pbKondisi.setVisibility(View.GONE);
					}
					
					if (lastPage){
						endOfList = true;
					}
				}else{
					// Without a network the footer shows a message instead of a spinner, and no
					// page is requested.
					runOnUiThread(returnConnection);
				}
			}
				
		});		
		
		
		if(CheckConnection.isNetworkAvailable(context)){ 
				runOnUiThread(loadBanner);
		}
		
		txtSearchingForValue.setText(query);
		
		// Network availability is checked again at this point, so the first page is requested only
		// when a connection exists.
		if(CheckConnection.isNetworkAvailable(context)){ 			
			kondisiTask = new KondisiTask();
			kondisiTask.execute();
		}else{
			Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
		} 
		
    }     
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Stops the adapter's image-loading thread before the list is detached and its cache is
		// cleared.
		adapter.imageManager.stopThread();
		getListView().setAdapter(null);
		clearCacheMenu();
		super.onDestroy();
	}
	
	public void clearCacheMenu() {
		adapter.imageManager.clearCache();
		adapter.notifyDataSetChanged();
		finish();
	}
	
	private class KondisiTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        
        
        @Override
        protected void onPreExecute() {
        	
        	// Resets the paging flags for a fresh search. loadingMore stays true until
        	// onPostExecute, so scrolling cannot start a parallel load during the first request.
        	lastPage = false;
            endOfList = false;
            loadingMore = true;
        	
            progressDialog = ProgressDialog.show(Search_Kondisi.this, "", "Please Wait...", true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog interrupts the task. A cancelled AsyncTask skips
					// onPostExecute, so the adapter is not rebuilt.
					if (kondisiTask != null
							&& kondisiTask.getStatus() != AsyncTask.Status.FINISHED) {
						kondisiTask.cancel(true);
					}
				}
			});                
        }

        @Override
        protected Void doInBackground(Void... arg0) {
        	try{                           
	            String userAgent = "JalveTec for Android v"+versionName;
				// The query is form-encoded and wrapped in encoded double quotes, so "jalan macet"
				// becomes %22jalan+macet%22 and the server searches for the exact phrase.
				String splitQuery = URLEncoder.encode(query, "UTF-8");
				String url = "https://api.traffic.example/v1/search/entry/?q=%22"+splitQuery+"%22&format=json&limit=10";
																
				DefaultHttpClient hc = new DefaultHttpClient();
				hc.getParams().setParameter("http.useragent", userAgent);
				hc.getCredentialsProvider().setCredentials(new AuthScope(targetHost.getHostName(), targetHost.getPort()), 
				                   new UsernamePasswordCredentials(ConstantJalvetec.username_api_jalvetec, ConstantJalvetec.password_api_jalvetec));
				// Stores the Basic scheme in the shared context under "preemptive-auth" and puts
				// the PreemptiveAuth interceptor first in the chain, for use when the request is
				// executed.
				localcontext.setAttribute("preemptive-auth", basicAuth);
				hc.addRequestInterceptor(new PreemptiveAuth(), 0);		
				HttpGet get = new HttpGet(url);
				get.setHeader("User Agent", userAgent);
				// A task cancelled before this point sends no request and leaves all lists
				// unchanged.
				if (!isCancelled()) {
					HttpResponse rp = hc.execute(targetHost, get, localcontext);
					connectionOK = true;
					if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String object = (EntityUtils.toString(rp.getEntity()));
						JSONObject root = new JSONObject(object);
						JSONObject meta = root.getJSONObject("meta");
						next = meta.getString("next");
						sessions = root.getJSONArray("objects");
	    				for (int i=0; i<sessions.length(); i++) {
	    					JSONObject session = sessions.getJSONObject(i);
	    					Kondisi ko = new Kondisi();
	    					// An entry without created_by is treated as a report from
	    					// twitter_reporter, which also supplies the avatar URL. An entry with
	    					// created_by gets only a name.
	    					if (session.optJSONObject("created_by") == null){
	    						JSONObject tw = session.getJSONObject("twitter_reporter");
	    						ko.name = tw.getString("screen_name");
	    						ko.profile_image_url = tw.getString("profile_image_url");
	    					}else{
	    						JSONObject cb = session.getJSONObject("created_by");
	    						ko.name = cb.getString("name");
	    					}
	    					if (session.optJSONObject("city") == null){
	    						cityKondisi = "";
	    					}else{
	    						JSONObject objCity = session.getJSONObject("city");
	    						cityKondisi = objCity.getString("name");
	    					}
							// A report with a city gets that city in front of its text, so city
							// "Bandung" and content "Macet" become "Bandung - Macet".
							if(cityKondisi == ""){
								ko.content = session.getString("content");
							}else{
								String getContent = session.getString("content");
								ko.content = cityKondisi + " - " + getContent;
							}
	    					ko.time = session.getString("timestamp");
	    					kondisi.add(ko);
	    					shownKondisi.add(ko);
	    				}
	    				// The text "null" in next marks the last page, and the next scroll
	    				// callback turns that into endOfList.
	    				if ("null".equals(next)){
	    					lastPage = true;
	    				}
					}else{
		            	// A non-200 reply adds no rows, and onPostExecute reports the failure with
		            	// a toast.
		            	connectionOK = false;
		            }		    			
		        }
        	}catch (UnknownHostException e) {
        		// An unresolvable host shows its own toast from the worker thread. connectionOK is
        		// left as it was.
        		runOnUiThread(runConError);	             
        	}catch (Exception e) {
        		Log.e("Search_Kondisi", "Error: ", e);
        		connectionOK = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the request, successful or not, and ends the first load
            // by clearing loadingMore.
            progressDialog.dismiss();
            loadingMore = false;
            if(!connectionOK){        		
        		Toast.makeText(Search_Kondisi.this, "Unable to connect server", Toast.LENGTH_LONG).show();
        	}
            
            // The footer reads "Loading more..." whenever the list is not marked exhausted. After
            // a single-page result it stays until the next scroll sets endOfList.
            if (!endOfList){
            	txtLoadingMore.setText("Loading more...");
            	pbKondisi.setVisibility(View.VISIBLE);
        	}
            
            if (kondisi.size() == 0){
            	txtNoResultFound.setVisibility(View.VISIBLE);
            	txtNoResultFound.setText("No Result Found");
            }
            
            // The new adapter gets a copy of kondisi, so later reassignments of kondisi by the
            // load-more thread do not change the rows it already holds.
            adapter = new KondisiListAdapter(Search_Kondisi.this, R.layout.item_list_view_kondisi, new ArrayList<Kondisi>(kondisi));              
            setListAdapter(adapter);
        }
	}	
	
	// Loads the next page of results and appends it to the list
	private Runnable loadMoreItemListKondisi = new Runnable() {
        public void run() {
        	
        	loadingMore = true;
        	
        	// Starting with an empty list means returnRes appends only the rows parsed in this
        	// run.
        	kondisi = new ArrayList<Kondisi>();
        	
            try {                    	
            	String userAgent = "JalveTec for Android v"+versionName;
            	// next is a path relative to the API host, so it is joined to the host here. The
            	// authority has to match targetHost.
            	String url = "https://api.traffic.example" + next;
				DefaultHttpClient hc = new DefaultHttpClient();
				hc.getParams().setParameter("http.useragent", userAgent);
				hc.getCredentialsProvider().setCredentials(new AuthScope(targetHost.getHostName(), targetHost.getPort()), 
				                   new UsernamePasswordCredentials(ConstantJalvetec.username_api_jalvetec, ConstantJalvetec.password_api_jalvetec));
				localcontext.setAttribute("preemptive-auth", basicAuth);
				hc.addRequestInterceptor(new PreemptiveAuth(), 0);		
				HttpGet get = new HttpGet(url);
				get.setHeader("User Agent", userAgent);
				// When next is "null" no request is sent. Only lastPage is set, and returnRes
				// still runs with an empty list, clearing loadingMore.
				if (("null".equals(next))){
					lastPage = true;
				}else{
					HttpResponse rp = hc.execute(targetHost, get, localcontext);
					connectionOK = true;
					if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String object = (EntityUtils.toString(rp.getEntity()));
						JSONObject root = new JSONObject(object);
						JSONObject meta = root.getJSONObject("meta");
						next = meta.getString("next");
						JSONArray sessions = root.getJSONArray("objects");
	    				for (int i=0; i<sessions.length(); i++) {
	    					JSONObject session = sessions.getJSONObject(i);
	    					Kondisi ko = new Kondisi();
	    					if (session.optJSONObject("created_by") == null){
	    						JSONObject tw = session.getJSONObject("twitter_reporter");
	    						ko.name = tw.getString("screen_name");
	    						ko.profile_image_url = tw.getString("profile_image_url");
	    					}else{
	    						JSONObject cb = session.getJSONObject("created_by");
	    						ko.name = cb.getString("name");
	    					}
	    					if (session.optJSONObject("city") == null){
	    						cityKondisi = "";
	    					}else{
	    						JSONObject objCity = session.getJSONObject("city");
	    						cityKondisi = objCity.getString("name");
	    					}
	    					if(cityKondisi == ""){
								ko.content = session.getString("content");
							}else{
								String getContent = session.getString("content");
								ko.content = cityKondisi + " - " + getContent;
							}
							ko.time = session.getString("timestamp");	
	    					kondisi.add(ko);
	    					shownKondisi.add(ko);
		    			}
					}
		        }
            }catch (UnknownHostException e) {
            	runOnUiThread(runConError);	               
            }catch (Exception e) {
        		Log.e("Search_Kondisi", "Error: ", e);
            	
            }
            // Posted after both success and failure. Otherwise loadingMore would stay true and no
            // further page could load.
            runOnUiThread(returnRes);
        }
	};
	
	private Runnable returnRes = new Runnable() {
        public void run() {			
			// Appends this run's page to the current adapter on the UI thread, because adapter
			// changes have to happen there.
			if(kondisi != null && kondisi.size() >0){
				for(int i=0; i<kondisi.size(); i++)
				adapter.add(kondisi.get(i));
			}
			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
    };
    
    private Runnable runConError = new Runnable() {
        public void run() {
        	// Shown when the host name cannot be resolved, during the first load or a later page.
        	Toast.makeText(Search_Kondisi.this, "Unable to connect server Please check your connection", Toast.LENGTH_LONG).show();
		}
    };
    
    private Runnable returnConnection = new Runnable() {
        public void run() {
        	// Replaces the footer spinner with a notice when a scroll happens without a network.
        	txtLoadingMore.setText("No Network Connection");
            pbKondisi.setVisibility(View.GONE);
		}
    };
    
private Runnable loadBanner = new Runnable() {
        
		public void run() {
			// Requests a banner for the ad view declared in the layout. It is called only when a
			// network is available.
			adView.loadAd(new AdRequest());
		}
	};	
}
