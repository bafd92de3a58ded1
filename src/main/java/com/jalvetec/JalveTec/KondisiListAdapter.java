/*
 * Binds Kondisi entries to rows of the item_list_view_kondisi layout, filling the name, content
 * and time in one asset font, and the profile image through ImageManager or a built-in drawable.
 * getView reads entries by position from the list passed to the constructor.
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

public class KondisiListAdapter extends ArrayAdapter<Kondisi> {
	private ArrayList<Kondisi> kondisi;
	private Activity activity;
	private Typeface typeFaceContent;
	
	public ImageManager imageManager;

	public KondisiListAdapter(Activity activity, int textViewResourceId,
			ArrayList<Kondisi> objects) {
		super(activity, textViewResourceId, objects);
		this.kondisi = objects;
		this.activity = activity;
		// Built from the application context, so it does not hold the activity.
		this.imageManager = new ImageManager(activity.getApplicationContext());

		// Loaded once for the adapter, so every row reuses this Typeface instead of reading the
		// asset each time.
		typeFaceContent = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "fonts/Arial Narrow.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Inflates only when no recycled row is passed in; reused rows keep their views and are
		// simply rebound.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.item_list_view_kondisi, null);
		}

		Kondisi o = kondisi.get(position);

		TextView name = (TextView) v.findViewById(R.id.text_item_list_view_kondisi_createdBy);
		TextView content = (TextView) v.findViewById(R.id.text_item_list_view_kondisi_content);
		TextView time = (TextView) v.findViewById(R.id.text_item_list_view_kondisi_time);
		ImageView profile_image = (ImageView) v.findViewById(R.id.img_item_list_view_kondisi);
		
		content.setTypeface(typeFaceContent);
		name.setTypeface(typeFaceContent);
		time.setTypeface(typeFaceContent);

		name.setText(o.name + " ");
		content.setText(o.content);
		time.setText(o.time + " ");		
		
		// Set on every bind, null included, so a recycled row never keeps the previous entry's URL
		// as its tag.
		profile_image.setTag(o.profile_image_url);
		// A null URL shows the built-in drawable, which also replaces any image left from the
		// row's earlier entry.
		if (o.profile_image_url == null)
			profile_image.setImageResource(R.drawable.lm_soft_icon);
		else
			imageManager.displayImage(o.profile_image_url, activity, profile_image);

		return v;
	}
}
