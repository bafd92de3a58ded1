/*
 * Lists thirteen place categories and opens a separate screen for the one tapped, mapping the list
 * position to an activity class in a switch. The title bar is set up as in the other screens, with
 * home, report and share images. The ad banner is requested only when CheckConnection reports a
 * network, and the ad view is destroyed in onDestroy.
 */
package com.jalvetec.JalveTec;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class Important_Location extends ListActivity {
	/**
	 * The order here must match the switch in onItemClick: position 0 is "Auto Repair" and opens
	 * AuthorizedAutoWorkshop, 12 is "Taxi" and opens Taxi, so inserting or reordering an entry
	 * needs the cases changed too.
	 */
	private String[] important_location = { "Auto Repair", "Bus Stop", "Gas Station", "Hotel", "Bank", "ATM", "Hospital", "Drug Store", "Clinic", "Laboratorium", "Puskesmas", "Recreational Area", "Taxi" };
	private AdView adView;
	private Context context;
	/**
	 * Requests an ad with no size adjustment, unlike the web screens, which set a minimum banner
	 * size first.
	 */
	private Runnable loadBanner = new Runnable() {
		public void run() {
			adView.loadAd(new AdRequest());
		}
	};
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title is requested before setContentView and its layout is set after it; the
		// other order does not apply it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.important_location);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);

		// Each row uses the item_list_important_location layout, and the string is shown in its
		// textViewIndexImportantLocation view.
		setListAdapter(new ArrayAdapter<String>(this,
				R.layout.item_list_important_location,
				R.id.textViewIndexImportantLocation, important_location));

		context = this;
		adView = (AdView) findViewById(R.id.ad);

		ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent i = new Intent(Important_Location.this, main_index.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new OnClickListener() {
			
			// Unlike the web screens, this list is not finished here, so Back from the report
			// screen returns to it.
			public void onClick(View v) {
				Intent i = new Intent(Important_Location.this, Lapor_Activity.class);
				startActivity(i);
			}
		});

		// The image with the search id acts as the share button, sending the shared subject and
		// text through a chooser.
		ImageView img_window_title2_share = (ImageView) findViewById(R.id.img_window_title2_search);
		img_window_title2_share.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent iShare = new Intent(android.content.Intent.ACTION_SEND);
				iShare.setType("text/plain");
				iShare.putExtra(Intent.EXTRA_SUBJECT,
						ConstantJalvetec.title_share);
				iShare.putExtra(Intent.EXTRA_TEXT,
						ConstantJalvetec.content_share);

				startActivity(Intent.createChooser(iShare, ConstantJalvetec.title_share));
			}
		});

		ListView lv = getListView();
		lv.setOnItemClickListener(new OnItemClickListener() {
			// position is the row index in important_location, so case 3 is "Hotel" and opens
			// Hotel.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent iAuthorizedAutoWorkshop = new Intent(Important_Location.this, AuthorizedAutoWorkshop.class);
					startActivity(iAuthorizedAutoWorkshop);
					break;

				case 1:
					Intent iBus = new Intent(Important_Location.this, BusStop.class);
					startActivity(iBus);
					break;
					
				case 2:
					Intent iGasPatrolStation = new Intent(Important_Location.this, GasPatrolStation.class);
					startActivity(iGasPatrolStation);
					break;
					
				case 3:
					Intent iHotel = new Intent(Important_Location.this, Hotel.class);
					startActivity(iHotel);
					break;
					
				case 4:
					Intent iBank = new Intent(Important_Location.this, Bank.class);
					startActivity(iBank);
					break;
					
				case 5:
					Intent iAtm = new Intent(Important_Location.this, Atm.class);
					startActivity(iAtm);
					break;
					
				case 6:
					Intent iHospital = new Intent(Important_Location.this, Hospital.class);
					startActivity(iHospital);
					break;
					
				case 7:
					Intent iDrugStore = new Intent(Important_Location.this, DrugStore.class);
					startActivity(iDrugStore);
					break;
					
				case 8:
					Intent iClinic = new Intent(Important_Location.this, Clinic.class);
					startActivity(iClinic);
					break;
					
				case 9:
					Intent iLaboratorium = new Intent(Important_Location.this, Laboratorium.class);
					startActivity(iLaboratorium);
					break;
					
				case 10:
					Intent iPuskesmas = new Intent(Important_Location.this, Puskesmas.class);
					startActivity(iPuskesmas);
					break;
					
				case 11:
					Intent iRecreationalArea = new Intent(Important_Location.this, RecreationalArea.class);
					startActivity(iRecreationalArea);
					break;
					
				case 12:
					Intent iTaxi = new Intent(Important_Location.this, Taxi.class);
					startActivity(iTaxi);
					break;

				// Positions outside 0 to 12 do nothing; the thirteen-entry array never produces
				// one.
				default:
					break;
				}
			}
		});
		
		// Without a network the list still works, but no ad is requested.
		if(CheckConnection.isNetworkAvailable(context)) {
			runOnUiThread(loadBanner);
		}
	}

	@Override
	protected void onDestroy() {
		// adView stays null if the layout lacks the ad view, so destroy is guarded, and it runs
		// before super.onDestroy.
		if(adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
