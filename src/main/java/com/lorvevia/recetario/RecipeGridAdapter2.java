/*
 * Binds parallel lists of titles and drawable resource ids to grid cells built from gridview_row.
 * Recycled cells are reused through a ViewHolder kept in each view's tag.
 */
package com.lorvevia.recetario;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvevia.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Adapter for a grid of items with a title and an image
 */

public class RecipeGridAdapter2 extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> titles;
	private ArrayList<Integer> images;
	
	/**
	 * titles and images are parallel lists, indexed by adapter position.
	 */
	public RecipeGridAdapter2(Activity activity, ArrayList<String> titles, ArrayList<Integer> images) {
		this.activity = activity;
		this.titles = titles;
		this.images = images;
	}
	
	public static class ViewHolder {
		public TextView titleView;
		public ImageView imageView;
	}
	
	@Override
	public String getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {		
		LayoutInflater inflater = activity.getLayoutInflater();
		
		ViewHolder holder;
		
		if (view==null) {
			holder=new ViewHolder();
			view = inflater.inflate(R.layout.gridview_row, null);
			holder.titleView = (TextView) view.findViewById(R.id.textView1);
			holder.imageView = (ImageView) view.findViewById(R.id.imageView1);
			// The holder is stored in the tag so that a recycled view can skip findViewById on
			// later binds.
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder)view.getTag();
		}
		// Styling is applied on every bind, to recycled views as well as new ones.
		ViewUtils.applyStyle(activity, view);
		holder.titleView.setText(titles.get(position));
		holder.imageView.setImageResource(images.get(position));
				
		return view;
	}

	@Override
	public int getCount() {
		// The count comes from titles alone, so images needs at least as many entries or getView
		// fails on the missing index.
		return titles.size();
	}

	public void refresh() {

	}
	
}
