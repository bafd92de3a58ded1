/*
 * Shows a scrollable list of camera entries filtered by a city chosen from a spinner, with both
 * the cities and the cameras fetched as JSON over authenticated HTTPS. onCreate builds the UI and
 * starts a background thread, getByCityName, that loads the city list; its UI-thread follow-up,
 * runGetByCityName, fills the spinner, and each selection runs MyTask to fetch the first page of
 * cameras for that city's slug. When scrolling reaches the footer, loadMoreItemList runs on a
 * plain thread, follows the "next" path from the previous page's meta, and hands its page to
 * returnRes on the UI thread. The fields next, loadingMore, endOfList, lastPage and connectionOK
 * are shared across these threads and decide when another page is requested and which toasts
 * appear. Tapping a row opens a quick-action popup that starts image, video or map screens for
 * that camera.
 */
package com.jalvetec.JalveTec;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.net.UnknownHostException;
import java.util.ArrayList;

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

public class Cctv_City extends ListActivity {

	/**
	 * City entries backing the spinner; index 0 is always the "None" placeholder, so a spinner
	 * position is used directly as an index here.
	 */
	private ArrayList<CctvByCityName> cctvByName = new ArrayList<CctvByCityName>();
	/**
	 * The batch from the most recent fetch only: loadMoreItemList swaps in a fresh list per page
	 * so that returnRes appends just that page to the adapter.
	 */
	private ArrayList<Cctv> cctvs = new ArrayList<Cctv>();
	/**
	 * Every camera loaded for the current city across all pages, in list order; the quick-action
	 * handler indexes it with mSelectedRow, so its order must match the list rows.
	 */
	public ArrayList<Cctv> shownCctv = new ArrayList<Cctv>();
	private int mSelectedRow = 0;

	private String versionName;
	private Context context;
	public ImageManager imageManager;
	public Cctv cctv;
	private ProgressBar pbCctv;
	private TextView txtLoadingMore;
	/**
	 * Prevents a second page fetch while one is running; set in onScroll and MyTask.onPreExecute,
	 * cleared in returnRes and onPostExecute.
	 */
	boolean loadingMore = false;
	/**
	 * Set false after a non-200 status or a failed parse; the UI runnables check it to show an
	 * "Unable to connect server" toast.
	 */
	boolean connectionOK = true;
	private AdView adView;

	String valueByCity;
	View footerViewCctv;
	CctvListAdapter adapter;
	CctvByCityNameAdapter adapterSpinner;
	Spinner spinByCity;
	private ProgressDialog progressDialog;
	public JSONObject session;
	public JSONArray sessions;
	/**
	 * Path of the next page taken from the response meta and appended to the host; the code treats
	 * the literal text "null" as meaning there is no further page.
	 */
	public String next;
	JSONObject cityName;
	/**
	 * Set only in onScroll, one scroll event after lastPage becomes true, so the last page is
	 * appended before the footer progress is hidden.
	 */
	private boolean endOfList = false;
	private boolean lastPage = false;
	/**
	 * The first-page task currently in flight; the progress dialog's cancel listener reads it to
	 * cancel the request.
	 */
	MyTask myTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list_cctv_city);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title_search);
		context = this;
		
		// Assigned before any network runnable is started, because every request reads the host
		// and port for its credential scope and reuses this context to pass basicAuth to the
		// interceptor.
		targetHost = new HttpHost("api.jalvetec.com", 443, "https");
		localcontext = new BasicHttpContext();
		basicAuth = new BasicScheme();

		// ------------------------------- Footer ------------------------------
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added before setListAdapter because older ListView versions only accept
		// footers added before an adapter is set.
		footerViewCctv = inflater.inflate(R.layout.footer_cctv, null, false);
		footerViewCctv.setClickable(false);
		getListView().addFooterView(footerViewCctv);

		adView = (AdView) findViewById(R.id.ad);// ADS

		// Starts empty; MyTask.onPostExecute replaces it with an adapter holding the first page of
		// the chosen city.
		adapter = new CctvListAdapter(this, R.layout.item_list_view_cctv,
				new ArrayList<Cctv>(cctvs));
		setListAdapter(adapter);

		pbCctv = (ProgressBar) findViewById(R.id.progressBarCctv);
		txtLoadingMore = (TextView) findViewById(R.id.loadingMoreFooterCCTV);

		PackageManager manager = getPackageManager();
		try {
			// versionName is only used to build the User-Agent string; if the package lookup fails
			// it stays null.
			versionName = manager.getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		}

		spinByCity = (Spinner) findViewById(R.id.spinnerSortBy);
		// Placeholder shown until runGetByCityName swaps in the real city adapter.
		String[] tempSpinByCity = new String[] { "Loading City, Please Wait..." };
		ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tempSpinByCity);
		adapterSpinner
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinByCity.setAdapter(adapterSpinner);

		// ------------- Window Title -------------
		ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title_search_home);
		img_window_title2_home.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent i = new Intent(Cctv_City.this, main_index.class);
				// CLEAR_TOP brings an existing main_index to the front and closes the activities
				// stacked above it instead of adding another copy.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title_search_lapor);
		img_window_title2_lapor.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent i = new Intent(Cctv_City.this, Lapor_Activity.class);
				startActivity(i);
			}
		});
		ImageView img_window_title2_search = (ImageView) findViewById(R.id.img_window_title_search_search);
		img_window_title2_search.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				onSearchRequested();
			}
		});

		// ------------- End of Window Title -------------

		// Create some ActionItems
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

		// Declared final so the row click listener below can show this same popup.
		final QuickAction mQuickAction = new QuickAction(this);

		// Add action items into QuickAction
		mQuickAction.addActionItem(imageAction);
		mQuickAction.addActionItem(videoAction);
		mQuickAction.addActionItem(mapAction);
		mQuickAction.addActionItem(favouriteAction);
		mQuickAction.addActionItem(statsAction);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					// pos follows the order the items were added: 0 image, 1 video, 2 map, 3
					// favourite, 4 stats.
					public void onItemClick(int pos) {
						if (pos == 0) {

							Intent i = new Intent(Cctv_City.this,
									Mobile_Image.class);
							try {
								// Reads the camera for the last tapped row; an out-of-range index
								// or any other exception is caught, and for this action it is also
								// shown as a toast.
								Cctv Items = shownCctv.get(mSelectedRow);

								i.putExtra("mTitle", Items.name);
								i.putExtra("mCityName", Items.city_name);
								i.putExtra("mDescription", Items.description);
								i.putExtra("mImage", Items.mobile_image_url);
								i.putExtra("mVideo", Items.video_url);
								i.putExtra("mSponsors", Items.sponsors_name);
								i.putExtra("mCitySlug", Items.cctv_slug);
								i.putExtra("mAbsoluteUrl", Items.absolute_url);

								startActivity(i);
							} catch (Exception e) {
								Log.e("Cctv_Activity", "Error: ", e);
								Toast.makeText(Cctv_City.this,
										"Error:" + e, Toast.LENGTH_SHORT).show();
							}

						} else if (pos == 1) {

							Intent i = new Intent(Cctv_City.this,
									Mobile_Video.class);
							try {
								Cctv Items = shownCctv.get(mSelectedRow);

								i.putExtra("mTitle", Items.name);
								i.putExtra("mCityName", Items.city_name);
								i.putExtra("mDescription", Items.description);
								i.putExtra("mVideo", Items.video_url);
								i.putExtra("mImage", Items.mobile_image_url);
								i.putExtra("mSponsors", Items.sponsors_name);
								i.putExtra("mCitySlug", Items.cctv_slug);
								i.putExtra("mAbsoluteUrl", Items.absolute_url);

								startActivity(i);
							} catch (Exception e) {
								Log.e("Cctv_City", "Error: ", e);
							}

						} else if (pos == 2) {

							Intent i = new Intent(Cctv_City.this,
									Map_Cctv.class);
							try {
								Cctv Items = shownCctv.get(mSelectedRow);

								// Coordinates are passed on as the strings parsed from JSON, not
								// as numbers.
								i.putExtra("mLat", Items.latitude);
								i.putExtra("mLong", Items.longitude);

								startActivity(i);
							} catch (Exception e) {
								Log.e("Cctv_Activity", "Error: ", e);
							}

						} else if (pos == 3) {
							// Favourite and stats only show a toast and start no activity.
							Toast.makeText(Cctv_City.this,
									"This feature is available in full version", Toast.LENGTH_LONG)
									.show();
						} else if (pos == 4) {
							Toast.makeText(Cctv_City.this,
									"This feature is available in full version", Toast.LENGTH_LONG)
									.show();
						}
					}
				});

		getListView().setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				parent.getAdapter();

				// The footer occupies the row just after the last camera, so the size check keeps
				// it from opening the popup: with 10 cameras, rows 0 to 9 are cameras and a tap on
				// row 10 fails 10 > 10.
				mSelectedRow = position;
				if (shownCctv.size() > mSelectedRow) {
					mQuickAction.show(view);							
				}
				   
				

			}
		});

		getListView().setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so with 10 cameras and rows 5 to 10 visible,
				// lastInScreen is 5 + 6 = 11, equal to the total, and a page load starts once the
				// footer comes into view.
				int lastInScreen = firstVisibleItem + visibleItemCount;

				if (CheckConnection.isNetworkAvailable(context)) {

					if ((lastInScreen == totalItemCount) && !(loadingMore)
							&& !(endOfList) && next != null) {
						Thread thread = new Thread(null, loadMoreItemList);
						// Set before the thread starts so later scroll callbacks on the UI thread
						// see it at once and do not start a second fetch.
						loadingMore = true;
						thread.start();
					} else if (endOfList) {
						txtLoadingMore.setText("");
						pbCctv.setVisibility(View.GONE);
					}

					// Copies lastPage into endOfList here, so the footer is only hidden on a
					// scroll event after the final page has arrived.
					if (lastPage) {
						endOfList = true;
					}

				} else {
					// Already on the UI thread, so runOnUiThread runs the footer update
					// immediately.
					runOnUiThread(returnConnection);
				}
			}
		});

		// Without a network the city list is never fetched, so the spinner keeps its placeholder
		// entry.
		if (CheckConnection.isNetworkAvailable(context)) {

			runOnUiThread(loadBanner);
			Thread thread = new Thread(null, getByCityName);
			thread.start();

		} else {

			Toast.makeText(Cctv_City.this,
					"No Network Connection, Please Check your Connection!", Toast.LENGTH_LONG).show();
		}

	}

	private HttpHost targetHost;
	private BasicHttpContext localcontext;
	private BasicScheme basicAuth;
	/**
	 * Runs on a background thread: builds a new HTTP client with a User-Agent and credentials
	 * scoped to the API host and port, fetches the city list and rebuilds cctvByName from its
	 * "objects" array. It always ends by posting runGetByCityName, so the spinner gets an adapter
	 * even after a failure, holding whatever cctvByName contains at that point.
	 */
	private Runnable getByCityName = new Runnable() {
		public void run() {

			try {

				String userAgent = "JalveTec for Android v" + versionName;
				String endPoint = "https://api.jalvetec.com/v1/city_with_cam/?format=json";
				DefaultHttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
						userAgent);
				client.getCredentialsProvider().setCredentials(
						new AuthScope(targetHost.getHostName(), targetHost
								.getPort()),
						new UsernamePasswordCredentials(
								ConstantJalvetec.username_api_jalvetec,
								ConstantJalvetec.password_api_jalvetec));
				localcontext.setAttribute("preemptive-auth", basicAuth);
				// Inserted at index 0 so this interceptor runs before the client's other request
				// interceptors.
				client.addRequestInterceptor(new PreemptiveAuth(), 0);

				HttpGet request = new HttpGet(endPoint);
				request.setHeader("User Agent", userAgent);
				HttpResponse response = client.execute(targetHost, request,
						localcontext);
				// Reset on every response so an earlier failure does not still trigger the error
				// toast.
				connectionOK = true;

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String response_object = EntityUtils.toString(response
							.getEntity());

					JSONObject json = new JSONObject(response_object);
					sessions = json.getJSONArray("objects");
					// Cleared before rebuilding so a repeated call does not duplicate cities.
					cctvByName.clear();

					CctvByCityName tempCctvByCityName = new CctvByCityName();

					// Selecting this placeholder sets valueByCity to the "none" literal, which
					// MyTask checks to skip its progress dialog.
					tempCctvByCityName.byCityName = "None";
					tempCctvByCityName.byCitySlug = "none";
					cctvByName.add(tempCctvByCityName);

					for (int i = 0; i < sessions.length(); i++) {

						session = sessions.getJSONObject(i);

						tempCctvByCityName = new CctvByCityName();

						tempCctvByCityName.byCityName = session
								.getString("name");
						tempCctvByCityName.byCityCameraListUri = session
								.getString("list_camera_uri");
						tempCctvByCityName.byCitySlug = session
								.getString("slug");
						

						cctvByName.add(tempCctvByCityName);
					}

				} else {

					connectionOK = false;
				}

			} catch (UnknownHostException e) {

				// A host lookup failure gets its own toast and leaves connectionOK unchanged.
				runOnUiThread(runConError);

			} catch (final Exception e) {
				Log.e("Cctv_City", "Error: ", e);
				connectionOK = false;
			}
			// Posted after both catch blocks so the spinner is always wired up, whether or not the
			// fetch succeeded.
			runOnUiThread(runGetByCityName);
		}
	};

	@Override
	protected void onDestroy() {

		if (adView != null) {
			// Releases the ad view first; clearCacheMenu then stops image loading and calls
			// finish.
			adView.destroy();
		}

		clearCacheMenu();
		super.onDestroy();
	}

	private Runnable runGetByCityName = new Runnable() {
		public void run() {
			// Built on the UI thread from cctvByName, which the background thread has finished
			// filling by the time this is posted.
			adapterSpinner = new CctvByCityNameAdapter(Cctv_City.this,
					R.layout.item_list_cctv_by_city_spinner, cctvByName);
			adapterSpinner
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinByCity

			.setAdapter(adapterSpinner);
			// Android spinners also report their initial selection, so this listener also fires
			// for position 0, the "None" entry, once the adapter is shown.
			spinByCity
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// The adapter was built on cctvByName itself, so the spinner position
							// is a valid index here.
							CctvByCityName o = cctvByName
									.get(position);
							valueByCity  = o.byCitySlug;
														
							cctvs.clear();
							shownCctv.clear();
							// Detaching the adapter blanks the list while the new city's first
							// page loads; MyTask.onPostExecute attaches a fresh adapter.
							getListView().setAdapter(null);
							adapter.notifyDataSetChanged();
							
							if (CheckConnection.isNetworkAvailable(context)) {
								myTask = new MyTask();
								myTask.execute();								

							} else {

								Toast.makeText(Cctv_City.this,
										"No Network Connection, Please Check your Connection!",Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

			// Shown after the spinner is wired so the user can still choose a city and retry.
			if (!connectionOK) {
				Toast.makeText(Cctv_City.this,
						"Unable to connect server",Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Runs on a background thread for each scroll-triggered page. It replaces cctvs with an empty
	 * list, requests the host plus the stored next path, updates next from the response meta, and
	 * adds each parsed camera to both cctvs and shownCctv. If next is the text "null", no request
	 * is sent and lastPage is set instead.
	 */
	private Runnable loadMoreItemList = new Runnable() {
		public void run() {
			loadingMore = true;
			cctvs = new ArrayList<Cctv>();

			try {

				String userAgent = "JalveTec for Android v" + versionName;
				String endPoint = "https://api.jalvetec.com" + next;
				DefaultHttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
						userAgent);
				client.getCredentialsProvider().setCredentials(
						new AuthScope(targetHost.getHostName(), targetHost
								.getPort()),
						new UsernamePasswordCredentials(
								ConstantJalvetec.username_api_jalvetec,
								ConstantJalvetec.password_api_jalvetec));
				localcontext.setAttribute("preemptive-auth", basicAuth);
				client.addRequestInterceptor(new PreemptiveAuth(), 0);

				HttpGet request = new HttpGet(endPoint);
				request.setHeader("User Agent", userAgent);

				// The request is built before this check, but it is only sent when a real next
				// path exists.
				if ("null".equals(next)) {
					lastPage = true;
				} else {

					HttpResponse response = client.execute(targetHost, request,
							localcontext);
					connectionOK = true;

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String response_object = EntityUtils.toString(response
								.getEntity());

						JSONObject json = new JSONObject(response_object);

						JSONObject jsonMeta = json.getJSONObject("meta");
						next = jsonMeta.getString("next");

						sessions = json.getJSONArray("objects");

						for (int i = 0; i < sessions.length(); i++) {

							session = sessions.getJSONObject(i);
							cityName = session.getJSONObject("city");

							Cctv tempCctv = new Cctv();
							tempCctv.description = session
									.getString("description");
							tempCctv.name = session.getString("name");
							tempCctv.thumbnail_url = session
									.getString("thumbnail_url");
							tempCctv.mobile_image_url = session
									.getString("mobile_image_url");
							tempCctv.city_name = cityName.getString("name");
							tempCctv.cctv_slug = cityName.getString("slug");
							tempCctv.video_url = session.getString("video_url");
							tempCctv.latitude = session.getString("latitude");
							tempCctv.longitude = session.getString("longitude");
							tempCctv.absolute_url = session
									.getString("absolute_url");

							JSONArray sponsors = session
									.getJSONArray("sponsors");

							// One sponsor gives its name; two give "first | second"; zero or more
							// than two leave sponsors_name unset.
							if (sponsors.length() == 1) {
								JSONObject objSponsor = sponsors.getJSONObject(0);
								tempCctv.sponsors_name = objSponsor
										.getString("name");
							} else if (sponsors.length() == 2) {
								JSONObject objSponsor = sponsors.getJSONObject(0);
								String tempSponsor1 = objSponsor
										.getString("name");
								objSponsor = sponsors.getJSONObject(1);
								String tempSponsor2 = objSponsor
										.getString("name");

								tempCctv.sponsors_name = tempSponsor1 + " | "
										+ tempSponsor2;

							}

							cctvs.add(tempCctv);
							shownCctv.add(tempCctv);
						}
					}
				}

			} catch (UnknownHostException e) {

				runOnUiThread(runConError);

			} catch (Exception e) {
			}

			runOnUiThread(returnRes);
		}
	};

	/**
	 * Runs on the UI thread after each page load: appends the page in cctvs to the current
	 * adapter, then clears loadingMore so the next scroll can request another page.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			if (cctvs != null && cctvs.size() > 0) {
				for (int i = 0; i < cctvs.size(); i++)
					adapter.add(cctvs.get(i));
			}

			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
	};

	/**
	 * Stops the adapter's image loader thread and empties its cache, then finishes the activity;
	 * used by the back menu item and by onDestroy.
	 */
	public void clearCacheMenu() {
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

		// Refresh repeats the reset done on spinner selection and reloads the first page for the
		// current valueByCity.
		case R.id.refresh:
			cctvs.clear();
			shownCctv.clear();
			getListView().setAdapter(null);
			adapter.notifyDataSetChanged();

			if (CheckConnection.isNetworkAvailable(context)) {
				myTask = new MyTask();
				myTask.execute();

			} else {

				Toast.makeText(Cctv_City.this,
						"No Network Connection, Please Check your Connection!",Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.back:
			clearCacheMenu();
			break;

		case R.id.home:
			Intent i = new Intent(this, main_index.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}
		// Returns true for every item, including unmatched ids, so each selection counts as
		// handled.
		return true;
	}

	private Runnable returnConnection = new Runnable() {
		public void run() {
			// Shown in the list footer whenever a scroll happens without a network.
			txtLoadingMore.setText("No Network Connection");
			pbCctv.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Loads the first ten cameras for valueByCity. onPreExecute resets the paging flags and may
	 * show a cancelable dialog, doInBackground fetches and parses the page into cctvs and
	 * shownCctv, and onPostExecute installs a new adapter built from a copy of cctvs.
	 */
	private class MyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

			lastPage = false;
			endOfList = false;
			loadingMore = true;

			// The identity comparison matches the "none" literal assigned to the placeholder entry
			// in getByCityName, so no dialog is shown for that entry.
			if (valueByCity != "none") {

				progressDialog = ProgressDialog.show(Cctv_City.this, "",
						"Please Wait...", true);
				progressDialog.setCancelable(true);

				progressDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

						if (myTask != null) {

							if (myTask.getStatus() != Status.FINISHED) {

								cctvs.clear();

							}
						}

						shownCctv.clear();
						getListView().setAdapter(null);
						adapter.notifyDataSetChanged();

						// After cancel, AsyncTask does not call onPostExecute, so the adapter is
						// not replaced.
						myTask.cancel(true);

					}
				});
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				String userAgent = "JalveTec for Android v" + versionName;
				// Always requests offset 0 with a limit of 10; later pages come only through the
				// next path from the meta.
				String endPoint = "https://api.jalvetec.com/v1/camera/?format=json&offset=0&limit=10&city__slug="
						+ valueByCity;
				DefaultHttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
						userAgent);
				client.getCredentialsProvider().setCredentials(
						new AuthScope(targetHost.getHostName(), targetHost
								.getPort()),
						new UsernamePasswordCredentials(
								ConstantJalvetec.username_api_jalvetec,
								ConstantJalvetec.password_api_jalvetec));
				localcontext.setAttribute("preemptive-auth", basicAuth);
				client.addRequestInterceptor(new PreemptiveAuth(), 0);

				HttpGet request = new HttpGet(endPoint);
				request.setHeader("User Agent", userAgent);

				// Skips sending the request if the task was cancelled while its client was being
				// set up.
				if (!isCancelled()) {
					HttpResponse response = client.execute(targetHost, request,
							localcontext);
					connectionOK = true;

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String response_object = EntityUtils.toString(response
								.getEntity());

						JSONObject json = new JSONObject(response_object);

						JSONObject jsonMeta = json.getJSONObject("meta");
						next = jsonMeta.getString("next");

						sessions = json.getJSONArray("objects");
						// Cleared right before filling so both lists hold only this first page.
						cctvs.clear();
						shownCctv.clear();

						for (int i = 0; i < sessions.length(); i++) {

							session = sessions.getJSONObject(i);
							cityName = session.getJSONObject("city");

							Cctv tempCctv = new Cctv();
							tempCctv.description = session
									.getString("description");
							tempCctv.name = session.getString("name");
							tempCctv.thumbnail_url = session
									.getString("thumbnail_url");
							tempCctv.mobile_image_url = session
									.getString("mobile_image_url");
							tempCctv.city_name = cityName.getString("name");
							tempCctv.cctv_slug = cityName.getString("slug");
							tempCctv.video_url = session.getString("video_url");
							tempCctv.latitude = session.getString("latitude");
							tempCctv.longitude = session.getString("longitude");
							tempCctv.absolute_url = session
									.getString("absolute_url");

							JSONArray sponsors = session
									.getJSONArray("sponsors");

							if (sponsors.length() == 1) {
								JSONObject objSponsor = sponsors.getJSONObject(0);
								tempCctv.sponsors_name = objSponsor
										.getString("name");
							} else if (sponsors.length() == 2) {
								JSONObject objSponsor = sponsors.getJSONObject(0);
								String tempSponsor1 = objSponsor
										.getString("name");
								objSponsor = sponsors.getJSONObject(1);
								String tempSponsor2 = objSponsor
										.getString("name");

								tempCctv.sponsors_name = tempSponsor1 + " | "
										+ tempSponsor2;

							}

							cctvs.add(tempCctv);
							shownCctv.add(tempCctv);

						}

						// A first page that is also the last sets lastPage here, so the next
						// scroll event sets endOfList and hides the footer progress.
						if ("null".equals(next)) {
							lastPage = true;
						}

					} else {

						connectionOK = false;
					}
				}

			} catch (UnknownHostException e) {

				runOnUiThread(runConError);

			} catch (Exception e) {
				// Any failure other than an unknown host sets connectionOK false, which
				// onPostExecute turns into a toast.
				connectionOK = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			loadingMore = false;

			// Matches the condition in onPreExecute, so the dialog is dismissed only when it was
			// shown.
			if (valueByCity != "none") {
				progressDialog.dismiss();
			}

			if (!connectionOK) {
				Toast.makeText(Cctv_City.this,
						"Unable to connect server",Toast.LENGTH_LONG).show();
			}

			// Shows the footer's loading state unless a scroll event has already marked the end of
			// the list.
			if (!endOfList) {
				txtLoadingMore.setText("Loading more...");
				pbCctv.setVisibility(View.VISIBLE);
			}

			// The adapter gets its own copy of cctvs, so later changes to cctvs reach the list
			// only through returnRes's adapter.add calls.
			adapter = new CctvListAdapter(Cctv_City.this,
					R.layout.item_list_view_cctv, new ArrayList<Cctv>(cctvs));
			setListAdapter(adapter);

		}
	}

	private Runnable runConError = new Runnable() {
		public void run() {
			// Posted to the UI thread by each fetch when the host name cannot be resolved.
			Toast.makeText(Cctv_City.this,
					"Unable to connect server Please check your connection",Toast.LENGTH_LONG)
					.show();
		}
	};

	private Runnable loadBanner = new Runnable() {

		public void run() {

			// Requested once from onCreate, and only when a network is available.
			adView.loadAd(new AdRequest());
		}
	};

}
