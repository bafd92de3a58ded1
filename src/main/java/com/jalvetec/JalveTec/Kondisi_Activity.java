/*
 * Shows a paged list of traffic condition reports fetched as JSON from a remote API with HTTP
 * basic authentication. onCreate builds the list with a footer and starts KondisiTask, which
 * fetches the first page off the UI thread; its onPostExecute then installs a fresh adapter over
 * the parsed entries. Scrolling to the bottom runs loadMoreItemListKondisi on a new thread, using
 * the "next" path from the previous response's meta block, and returnRes appends that page to the
 * adapter on the UI thread. The flags loadingMore, lastPage and endOfList, together with next,
 * decide whether another page may load, and the refresh menu item resets them by starting a new
 * KondisiTask.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class Kondisi_Activity extends ListActivity{
	
	/**
	 * Current first-page task; the progress dialog's cancel listener reads this field to cancel
	 * the running fetch.
	 */
	KondisiTask kondisiTask;
	/**
	 * Buffer of entries parsed from the latest response. KondisiTask clears and refills it, while
	 * each load-more replaces it with a new list before returnRes copies it into the adapter.
	 */
	private ArrayList<Kondisi> kondisi = new ArrayList<Kondisi>();
	View footerViewKondisi;
	/**
	 * True while a page request is in flight; onScroll checks it so that one burst of scroll
	 * callbacks starts at most one load-more thread.
	 */
	boolean loadingMore=false;
	/**
	 * Set false by KondisiTask when the response is not 200 or parsing throws, which makes
	 * onPostExecute show an error toast.
	 */
	boolean connectionOK=true;
	private Context context;
	private AdView adView;
	private HttpHost targetHost;
	private BasicScheme basicAuth;
	private BasicHttpContext localcontext;
	public JSONArray sessions;
	/**
	 * Relative path of the next page, taken from meta.next and appended to BASE_URL; the string
	 * "null" marks that no further page exists.
	 */
	public String next;
	private String cityKondisi;
	KondisiListAdapter adapter;
	public ImageManager imageManager;
	ProgressBar pbKondisi;
	TextView txtLoadingMore;
	private String versionName;
	/**
	 * Set by onScroll once lastPage is seen; it switches the footer to its end-of-list text and
	 * blocks further loads.
	 */
	private boolean endOfList=false;
	/**
	 * Set when a response reports no next page; KondisiTask's onPreExecute clears it again on
	 * refresh.
	 */
	private boolean lastPage=false;
	
	private static final String BASE_URL = "https://api.trafficapp.example";
	/**
	 * The first page starts at offset 0 and asks for 10 entries per page.
	 */
	private static final String OFFSET = "/v1/entry/?offset=0&limit=10";
	private static final String FORMAT = "json";
	private static final String FIRST_URL = BASE_URL+OFFSET+"&format="+FORMAT;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, or the window
		// rejects the request.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list_kondisi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title_search);
		context=this;
		targetHost = new HttpHost("api.trafficapp.example", 443, "https");
		localcontext = new BasicHttpContext();
		basicAuth = new BasicScheme();
        footerViewKondisi =  getLayoutInflater().inflate(R.layout.footer_kondisi, null);
		// The adapter gets its own copy of the buffer, so later clears or replacements of kondisi
		// do not change rows already shown.
		adapter = new KondisiListAdapter(this, R.layout.item_list_view_kondisi, new ArrayList<Kondisi>(kondisi));
		// The footer is added before setListAdapter because ListView on older platform versions
		// only accepts footers before an adapter is set.
		this.getListView().addFooterView(footerViewKondisi);
		this.setListAdapter(adapter);
		adView = (AdView)this.findViewById(R.id.ad);
		pbKondisi=(ProgressBar) findViewById(R.id.progressBarKondisi);
		txtLoadingMore=(TextView) findViewById(R.id.loadingMoreFooterKondisi);
		
		// versionName feeds the User-Agent header; if the lookup fails it stays null and the agent
		// string ends in "vnull".
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName=info.versionName;
		
		} catch (NameNotFoundException e) {
		}
		
		ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title_search_home);
		img_window_title2_home.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Pressing the home icon returns to main_index, and the clear-top flag drops the
				// screens stacked above it.
				Intent i = new Intent(Kondisi_Activity.this,main_index.class);
				// make sure to flush history
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title_search_lapor);
		img_window_title2_lapor.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(Kondisi_Activity.this,Lapor_Activity.class);
				startActivity(i);
			}
		});
		
		ImageView img_window_title2_search = (ImageView) findViewById(R.id.img_window_title_search_search);
		img_window_title2_search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onSearchRequested();
			}
        });
		
		// Loads further pages as the list reaches its end, and updates the footer once the list
		// has ended or the network is gone.
		this.getListView().setOnScrollListener(new OnScrollListener() {
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	        }

	        // The footer counts in totalItemCount. With 10 rows plus the footer, total is 11, and
	        // firstVisibleItem 5 with 6 visible gives lastInScreen 11, so the next page loads if
	        // the other gates allow it.
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            int lastInScreen = firstVisibleItem + visibleItemCount;           
	            // when the last item is visible, start loading the next page
	            if(CheckConnection.isNetworkAvailable(context)){
		            if(lastInScreen == totalItemCount && loadingMore==false && endOfList==false && next!=null && lastPage==false){
		            	Thread thread = new Thread(null , loadMoreItemListKondisi);
		            	// loadingMore is set on the UI thread before the worker starts, so the
		            	// very next scroll callback cannot start a second thread.
		            	loadingMore=true;
		            	thread.start();
		            }
		            else if(endOfList){
		            	txtLoadingMore.setText("End of Traffic Update List");
		            	pbKondisi.setVisibility(View.GONE);
		            }
	            	// The flag is promoted here, after the load check, so the end-of-list text
	            	// appears on the scroll callback after the final page arrives.
	            	if(lastPage)
	            		endOfList=true;
	            }
	            else{
		            // When offline, the footer shows a no-connection message instead of the
		            // spinner.
		            Kondisi_Activity.this.runOnUiThread(returnConnection);
	            }
	       }

	    });
		
		//Halaman Utama Kondisi
		if(CheckConnection.isNetworkAvailable(context)) {
			 // Already on the UI thread, so the banner request runs immediately.
			 this.runOnUiThread(loadBanner);
			 kondisiTask = new KondisiTask();
		     kondisiTask.execute();
		}
		else
			Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
		// Reuses the handler so that the current adapter is reattached, or the activity finishes
		// if none exists.
		onNewIntent(this.getIntent());
	}
	
	public void onNewIntent(Intent intent) 
	{
        if(adapter == null) {
            finish();
        } 
        else {
            setListAdapter(adapter);
        }
    }
	
	public void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }
        // Stops image loading and clears its cache as the activity is destroyed.
        clearCacheMenu();
        super.onDestroy();
    }

	
	/**
	 * Stops the adapter's image manager thread, drops its cache, refreshes the list and finishes
	 * the activity; both the back menu item and onDestroy use it.
	 */
	public void clearCacheMenu(){
	        adapter.imageManager.stopThread();
	        adapter.imageManager.clearCache();
	        adapter.notifyDataSetChanged();
	        this.finish();
	}

	private Runnable returnConnection = new Runnable() {
		public void run() {
			txtLoadingMore.setText("No Network Connection");
			pbKondisi.setVisibility(View.GONE);
		}
	};

	
	/**
	 * Worker-thread page fetch: it requests BASE_URL plus next, parses the entries into a fresh
	 * kondisi list, and updates next and lastPage. It always posts returnRes at the end, so
	 * loadingMore is reset even when the request or the parsing fails.
	 */
	private Runnable loadMoreItemListKondisi = new Runnable() {
		public void run() {
			String usernya = null;
			String passwordnya = null;
			loadingMore=true;
			// Each page gets a new list, so returnRes appends only this page's entries.
			kondisi = new ArrayList<Kondisi>();
			try {
				usernya = ConstantJalvetec.username_api_jalvetec;
				passwordnya = ConstantJalvetec.password_api_jalvetec;
				String userAgent = "JalveTec for Android v"+versionName;
				String nextUrl=BASE_URL + next;
				HttpResponse rp = null;
				DefaultHttpClient hc = new DefaultHttpClient();
				hc.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials (usernya,passwordnya);
				hc.getCredentialsProvider ().setCredentials (new AuthScope (targetHost.getHostName (), targetHost.getPort ()),creds);
				// The basic scheme is stored in the shared context under "preemptive-auth", and
				// the PreemptiveAuth interceptor is inserted at index 0, ahead of the client's
				// other request interceptors.
				localcontext.setAttribute("preemptive-auth", basicAuth);
				hc.addRequestInterceptor(new PreemptiveAuth(), 0);
				HttpGet get = new HttpGet(nextUrl);
				get.setHeader("User Agent", userAgent);
				
				rp= hc.execute(targetHost, get, localcontext);
				// A non-200 response adds nothing and leaves next unchanged.
				if (rp.getStatusLine().getStatusCode() == 200) {
					String object = EntityUtils.toString(rp.getEntity());
					JSONObject root = new JSONObject(object);
					JSONObject meta=root.getJSONObject("meta");
					next=meta.getString("next");
					JSONArray sessions = root.getJSONArray("objects");
					for (int i = 0; i < sessions.length(); i++) {
						JSONObject session = sessions.getJSONObject(i);
						Kondisi ko = new Kondisi();	
						// Entries without a created_by object are credited to the
						// twitter_reporter's screen name and avatar URL; the others use the
						// creator's name and carry no image URL.
						if(session.optJSONObject("created_by")==null){
							JSONObject twitter_reporter=session.getJSONObject("twitter_reporter");
							ko.name=twitter_reporter.getString("screen_name");
							ko.profile_image_url=twitter_reporter.getString("profile_image_url");
						}
						else{
							JSONObject created_by=session.getJSONObject("created_by");
							ko.name=created_by.getString("name");
						}
						
						if(session.optJSONObject("city")==null){
							cityKondisi="";
						}
						else{
							JSONObject objCity=session.getJSONObject("city");
							cityKondisi=objCity.getString("name");
						}
						// When a city is present, it prefixes the content, giving "City -
						// content"; otherwise the content is used as is.
						if (cityKondisi==""){
							ko.content=session.getString("content");
						}
						else{
							String getContent=session.getString("content");
							ko.content=cityKondisi+" - "+getContent;
						}
						ko.time = session.getString("timestamp");
						kondisi.add(ko);
					}
					
					// A JSON null in meta.next reads back from getString as the string "null", so
					// this page is the last one.
					if("null".equals(next))
						lastPage=true;
				}
			} catch(UnknownHostException e){
				// An unknown host shows a toast, and control still falls through to returnRes.
				Kondisi_Activity.this.runOnUiThread(runConError);
			}
			catch (Exception e) {
				Log.e("Kondisi_Activity", "Error: ", e);
			}
			
			Kondisi_Activity.this.runOnUiThread(returnRes);
		}
	};
	
	private Runnable returnRes = new Runnable() {

		public void run() {
			// Runs on the UI thread: it appends the page to the adapter and then clears
			// loadingMore, which reopens the scroll gate.
			if(kondisi != null && kondisi.size() > 0){
				for(int i=0;i<kondisi.size();i++)
					adapter.add(kondisi.get(i));
			}
			adapter.notifyDataSetChanged();
			loadingMore=false;
		}
	};
	
	private Runnable runConError = new Runnable(){
		public void run() {
			Toast.makeText(Kondisi_Activity.this, "Unable to connect server Please check your connection", Toast.LENGTH_LONG).show();
		}	
	};
	
			private Runnable loadBanner = new Runnable() {
				public void run() {
					adView.loadAd(new AdRequest());
				}
			};
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
        
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// Refresh empties the buffer, detaches the adapter from the list view and, if online,
			// starts a new KondisiTask whose onPostExecute attaches a fresh adapter.
			case R.id.refresh : 
				kondisi.clear();
				this.getListView().setAdapter(null);
				adapter.notifyDataSetChanged();
				if(CheckConnection.isNetworkAvailable(context)) {
			           kondisiTask = new KondisiTask();
			           kondisiTask.execute();
		        }
				else
					Toast.makeText(this, "No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
				break;
			    
			case R.id.back :
			    // Back stops image loading and finishes this activity.
			    clearCacheMenu();
				break;
				
			case R.id.home :
				Intent iHome = new Intent(this,main_index.class);
		        iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(iHome);
				break;	    
			}
		    return true;
	}
                
	/**
	 * Fetches the first page: onPreExecute resets the paging flags and shows a cancelable dialog,
	 * doInBackground parses the response into kondisi, and onPostExecute builds a new adapter from
	 * it.
	 */
	private class KondisiTask extends AsyncTask<Void, Void, Void> {
		HttpResponse rp = null;
		private ProgressDialog progressDialog;
		
		protected void onPreExecute(){
			lastPage=false;
			// Keeps the scroll listener from starting a load-more before the first page is in.
			loadingMore=true;
			endOfList=false;
			txtLoadingMore.setText("Loading more...");	
			pbKondisi.setVisibility(View.VISIBLE);
			progressDialog=ProgressDialog.show(Kondisi_Activity.this, "", "Please Wait...", true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new OnCancelListener() {
				
				// Cancelling empties the list view and cancels the task with interruption;
				// doInBackground checks isCancelled only before sending the request.
				public void onCancel(DialogInterface dialog) {
					if(kondisiTask != null && kondisiTask.getStatus() != Status.FINISHED){
						kondisi.clear();
					}
					Kondisi_Activity.this.getListView().setAdapter(null);
					adapter.notifyDataSetChanged();
					kondisiTask.cancel(true);
				}
			});
		}
		protected Void doInBackground(Void... arg0) {
			String usernya = null;
			String passwordnya = null;
			try {
				usernya = ConstantJalvetec.username_api_jalvetec;
				passwordnya = ConstantJalvetec.password_api_jalvetec;
				String userAgent = "JalveTec for Android v"+versionName;
				HttpResponse rp = null;
				DefaultHttpClient hc = new DefaultHttpClient();
				hc.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials (usernya,passwordnya);
				hc.getCredentialsProvider ().setCredentials (new AuthScope (targetHost.getHostName (), targetHost.getPort ()),creds);
				localcontext.setAttribute("preemptive-auth", basicAuth);
				hc.addRequestInterceptor(new PreemptiveAuth(), 0);
				HttpGet get = new HttpGet(FIRST_URL);
				get.setHeader("User Agent", userAgent);
				// A task cancelled before this point returns without sending any request.
				if(this.isCancelled())
					return null;
				else{
				
				rp= hc.execute(targetHost, get, localcontext);
				// Reaching the server counts as connected; a non-200 status below resets this to
				// false.
				connectionOK=true;
					if (rp.getStatusLine().getStatusCode() == 200) {
						String object = EntityUtils.toString(rp.getEntity());
						JSONObject root = new JSONObject(object);
						JSONObject meta=root.getJSONObject("meta");
						next=meta.getString("next");
						sessions = root.getJSONArray("objects");
						// The buffer is emptied just before refilling, so it holds only the first
						// page.
						kondisi.clear();
						
						for (int i = 0; i < sessions.length(); i++) {
							JSONObject session = sessions.getJSONObject(i);
							Kondisi ko = new Kondisi();
	
							if (session.optJSONObject("created_by") == null) {
								JSONObject twitter_reporter = session.getJSONObject("twitter_reporter");
								ko.name = twitter_reporter.getString("screen_name");
								ko.profile_image_url = twitter_reporter.getString("profile_image_url");
							} 
							else {
								JSONObject created_by = session.getJSONObject("created_by");
								ko.name = created_by.getString("name");
							}
	
							if (session.optJSONObject("city") == null){
								cityKondisi = "";
	
							} 
							else {
								JSONObject objCity = session.getJSONObject("city");
								cityKondisi = objCity.getString("name");
							}
							
							if (cityKondisi == "") 
								ko.content = session.getString("content");
							else {
								String getContent = session.getString("content");
								ko.content = cityKondisi+ " - " + getContent;
							}
	
							ko.time = session.getString("timestamp");
							kondisi.add(ko);
						}
						// A next value of "null" means the first page is also the last.
						if("null".equals(next))
							lastPage=true;
	
					}
					
					else {
						connectionOK = false;
					}
			}
				} catch(UnknownHostException e){
					// An unknown host gets its own toast and leaves connectionOK unchanged.
					Kondisi_Activity.this.runOnUiThread(runConError);
				} 
				catch (Exception e) {
					Log.e("Kondisi_Activity", "Error: ", e);
					connectionOK=false;
				}
				
			return null;
		}

		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			loadingMore=false;
			// Shows an error toast when the request did not return 200 or the parsing threw.
			if (connectionOK == false) {
				Toast.makeText(Kondisi_Activity.this, "Unable to connect server", Toast.LENGTH_LONG).show();
			}

			// The new adapter copies kondisi, so pages later loaded by scrolling are appended to
			// this adapter through returnRes.
			adapter = new KondisiListAdapter(Kondisi_Activity.this,R.layout.item_list_view_kondisi,new ArrayList<Kondisi>(kondisi));
			setListAdapter(adapter);
		}

	}

}
