/*
 * Spinner adapter for routes: the closed spinner shows the selected route's name in a custom row,
 * and the open list shows every name in the platform's drop-down row. Both views index the same
 * list handed to ArrayAdapter, reuse a recycled row when given one and inflate a new one only
 * otherwise.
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

public class FavouriteRouteAdapter extends ArrayAdapter<FavouriteClass> {

	/**
	 * Same list as the one passed to super, so getItem and getCount agree with the rows drawn
	 * here.
	 */
	private ArrayList<FavouriteClass> favouriteRoute;
    private Activity activity;
    
	/**
	 * The spinner adapter of Favourite_Route: shows each route's name.
	 */
	public FavouriteRouteAdapter(Activity context, int textViewResourceId, ArrayList<FavouriteClass> items) {
		super(context, textViewResourceId, items);
        this.favouriteRoute = items;
        this.activity = context;
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_list_fav_route_spinner, null);
        }
        
        FavouriteClass o = favouriteRoute.get(position);
        TextView nameSpinner = (TextView) v.findViewById(R.id.textViewSpinnerFavouriteRoute);
        nameSpinner.setText(o.favourite_route_name);
        return v;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        }
        
        FavouriteClass o = favouriteRoute.get(position);
        // text1 is the text view id inside the platform drop-down layout inflated above.
        TextView nameSpinner = (TextView) v.findViewById(android.R.id.text1);
        nameSpinner.setText(o.favourite_route_name);
        return v;
	}
}
