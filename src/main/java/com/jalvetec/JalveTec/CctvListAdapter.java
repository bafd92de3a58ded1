/*
 * Backs a list of cameras, where each row shows a Cctv's name and description in two asset fonts
 * and its thumbnail through ImageManager. The fonts and the image manager are built once in the
 * constructor and reused for every row. getView therefore only looks up views, sets text and
 * starts the image display.
 */
package com.jalvetec.JalveTec;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CctvListAdapter extends ArrayAdapter<Cctv> {

	private ArrayList<Cctv> cctvs;
    private Activity activity;
    public ImageManager imageManager;
    private Typeface typeFaceTitle;
    private Typeface typeFaceContent;
    
	public CctvListAdapter(Activity context, int textViewResourceId, ArrayList<Cctv> items) {
		super(context, textViewResourceId, items);
        this.cctvs = items;
        this.activity = context;
        this.imageManager = new ImageManager(activity.getApplicationContext());
        // Both fonts are read from the app's assets once here instead of in getView, which runs
        // for every row shown.
        this.typeFaceTitle = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "fonts/UnitRoundedOT-Bold.otf");
        this.typeFaceContent = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "fonts/Arial Narrow.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        // A row scrolled off screen comes back as convertView and is refilled; inflation happens
        // only when it is null.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_list_view_cctv, null);
        }
        Cctv o = cctvs.get(position);
        TextView name = (TextView) v.findViewById(R.id.text_title_item_list_view_cctv);
		TextView description = (TextView) v.findViewById(R.id.text_description_item_list_view_cctv);
		ImageView thumbnail_url = (ImageView) v.findViewById(R.id.img_item_list_view_cctv);
		name.setTypeface(typeFaceTitle);
		description.setTypeface(typeFaceContent);
		name.setText(o.name);
		description.setText(o.description);
		// Tags the thumbnail view with its URL before displayImage gets that same view.
		thumbnail_url.setTag(o.thumbnail_url);
        
        imageManager.displayImage(o.thumbnail_url, activity, thumbnail_url);
        return v;
	}

}
