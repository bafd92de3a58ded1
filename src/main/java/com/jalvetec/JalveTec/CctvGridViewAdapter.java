/*
 * Fills a grid with camera tiles. Each cell shows a GridCctv's name and hands its square thumbnail
 * URL to ImageManager. The ImageManager is created once per adapter from the application context
 * and shared by every cell.
 */
package com.jalvetec.JalveTec;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CctvGridViewAdapter extends ArrayAdapter<GridCctv> {
	
	private ArrayList<GridCctv> gridCctvs;
    private Activity activity;
    public ImageManager imageManager;
    private TextView name;
    private ImageView squarethumb_url;
    
    public CctvGridViewAdapter(Activity context, int textViewResourceId, ArrayList<GridCctv> items) {
		super(context, textViewResourceId, items);
        this.gridCctvs = items;
        this.activity = context;
        this.imageManager = new ImageManager(activity.getApplicationContext());
        }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        // Cells are recycled, and a new one is inflated only when the grid has none to give back.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_grid_view_cctv, null);
        }

        GridCctv o = gridCctvs.get(position);
        name = (TextView) v.findViewById(R.id.text_item_grid_cctv);
        squarethumb_url = (ImageView) v.findViewById(R.id.img_item_grid_cctv);
        
        name.setText(o.name);
        // The URL is set as the ImageView's tag just before the same view is passed to
        // displayImage.
        squarethumb_url.setTag(o.squarethumb_url);
      
        imageManager.displayImage(o.squarethumb_url, activity, squarethumb_url);
        return v;
	}

}
