/*
 * Shows one inner list of a list of lists as text rows, choosing the inner list by the `location`
 * given at construction. Every count, item and text lookup goes through `lists.get(location)`
 * again rather than caching the inner list. Rows are `TextView`s built and styled in code on first
 * use and recycled through the view tag. Each row's text comes from "provinceName".
 */
package com.gardavik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavik.R;

import java.util.List;
import java.util.Map;

public class BandProvinceAdapter extends BaseAdapter{
	private List<List<Map<String, String>>>lists;
	private Context context;
	private int location;
	

	public BandProvinceAdapter(List<List<Map<String, String>>> lists,Context context,int location) {
		this.lists =lists;
		this.context =context;
		this.location =location;
	}


	@Override
	public int getCount() {
		// `location` must be a valid outer index, or every adapter call throws.
		return lists.get(location).size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(location).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is created and styled only when there is nothing to recycle; otherwise the
		// cached holder is reused.
		if(convertView ==null){
			viewHolder = new ViewHolder();
			convertView = new TextView(context);
			viewHolder.provinceText = (TextView) convertView;
			viewHolder.provinceText.setHeight(110);
			viewHolder.provinceText.setWidth(LayoutParams.MATCH_PARENT);
			viewHolder.provinceText.setPadding(10, 5, 0, 0);
			viewHolder.provinceText.setBackgroundResource(R.drawable.textview_bord);
			viewHolder.provinceText.setTextSize(22);
			viewHolder.provinceText.setTextColor(context.getResources().getColor(R.color.band_text));
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.provinceText.setText(lists.get(location).get(position).get("provinceName"));
		return convertView;
	}
	
	class ViewHolder{
		private TextView provinceText;
	}
}
