/*
 * Shows one CCTV location on a Google map, using coordinates passed in the launching intent's
 * extras. onCreate sets up a custom title bar with home, report and share buttons. It then
 * configures the map, clears any existing overlays and centres on the point. Last, it adds a
 * single marker drawn with the CCTV icon. The launching intent must carry "mLat" and "mLong" as
 * numeric strings, because both are read and parsed with no fallback.
 */
package com.jalvetec.JalveTec;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.Iterator;
import java.util.List;

public class Map_Cctv extends MapActivity
{
	private String latitude;
	private float lat;
	private String longitude;
	private float lng;
	private MapView mapView;
	private MapController mapController;
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.map_cctv);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title2);
        
        Bundle b = getIntent().getExtras();
		 
		ImageView img_window_title2_home = (ImageView) findViewById(R.id.img_window_title2_home);
		img_window_title2_home.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent i = new Intent(Map_Cctv.this, main_index.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing main_index in the task is brought
                // forward and the activities above it are closed, rather than a second copy being
                // stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
			}
		});
		
		ImageView img_window_title2_lapor = (ImageView) findViewById(R.id.img_window_title2_lapor);
		img_window_title2_lapor.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				Intent i = new Intent(Map_Cctv.this, Lapor_Activity.class);
				startActivity(i);
			}					
		});
		
		// Although the view id is the search icon, the listener opens the system share chooser
		// with fixed subject and text from ConstantJalvetec.
		ImageView img_window_title2_share = (ImageView) findViewById(R.id.img_window_title2_search);
		img_window_title2_share.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				Intent iShare = new Intent(Intent.ACTION_SEND);
				iShare.setType("text/plain");
				iShare.putExtra(android.content.Intent.EXTRA_SUBJECT, ConstantJalvetec.title_share);
				iShare.putExtra(android.content.Intent.EXTRA_TEXT, ConstantJalvetec.content_share);
				startActivity(Intent.createChooser(iShare, ConstantJalvetec.title_share));
			}					
		});
        
        mapView = (MapView)findViewById(R.id.mapView_cctv);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mapView.setTraffic(true);
		mapView.postInvalidate();
		
		mapController = mapView.getController();
		mapController.setZoom(18);

        List<Overlay> mapOverlays = mapView.getOverlays();
		// The loop removes every overlay through the iterator, so the map ends up holding only the
		// one marker added below.
		if(mapOverlays.size() > 0) 
		{
            Iterator<Overlay> itr = mapOverlays.iterator();
            while(itr.hasNext()) 
            {
                itr.next();
                itr.remove();
            }
        }
		
		latitude = b.getString("mLat");
		longitude = b.getString("mLong");
				
		// A string that is not a number makes Float.parseFloat throw NumberFormatException, and
		// nothing here catches it, so the extras must hold plain decimal degrees.
		lat = Float.parseFloat(latitude);
		lng = Float.parseFloat(longitude);

		// GeoPoint takes integer microdegrees, so each value is scaled by one million and
		// truncated. For example, lat -6.2 becomes -6200000 and lng 106.8 becomes 106800000.
		GeoPoint point = new GeoPoint((int) (lat*1E6), (int) (lng*1E6));
		mapController.animateTo(point);
	        
		Drawable drawable = this.getResources().getDrawable(R.drawable.cctv_icon);
		// The marker needs bounds before it can be drawn; using the full intrinsic size puts its
		// top-left corner at the point.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		MyItemizedOverlay itemizedOverlay = new MyItemizedOverlay(drawable);
		OverlayItem overlayitem = new OverlayItem(point, "Location CCTV", null);

		itemizedOverlay.addItem(overlayitem);
		mapOverlays.add(itemizedOverlay);
		mapView.postInvalidate();
		
        
    }

	/**
	 * MapActivity requires this method; returning false declares that no route is shown on the
	 * map.
	 */
	@Override
	protected boolean isRouteDisplayed() 
	{
		return false;
	}
}
