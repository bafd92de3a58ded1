/*
 * Feeds a Spinner with city names. getView draws the closed spinner from the app's own row layout,
 * while getDropDownView draws each open-list row from the platform dropdown layout. Both read
 * byCityName from the same list handed to ArrayAdapter, so their positions match the adapter's
 * count.
 */
package com.jalvetec.JalveTec;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CctvByCityNameAdapter extends ArrayAdapter<CctvByCityName> {

	private ArrayList<CctvByCityName> cctvByName;
    private Activity activity;
    public ImageManager imageManager;
    
	public CctvByCityNameAdapter(Activity context, int textViewResourceId, ArrayList<CctvByCityName> items) {
		super(context, textViewResourceId, items);
        this.cctvByName = items;
        this.activity = context;
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        // A recycled view is reused as it is; only a null convertView causes inflation, with no
        // parent passed.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_list_cctv_by_city_spinner, null);
        }
        
        CctvByCityName o = cctvByName.get(position);
        TextView nameSpinner = (TextView) v.findViewById(R.id.textViewSpinnerByCity);
        nameSpinner.setText(o.byCityName);
        return v;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        }
        
        CctvByCityName o = cctvByName.get(position);
        // text1 is the TextView id inside the platform's simple_spinner_dropdown_item layout, so a
        // different id is used here than in getView.
        TextView nameSpinner = (TextView) v.findViewById(android.R.id.text1);
        nameSpinner.setText(o.byCityName);
        return v;
	}
}
