/*
 * Shows the "cantons" list of one entry of a nested list as plain text rows. The constructor picks
 * the outer entry at `location` and keeps its "cantons" value as the row data, which `getCount`,
 * `getItem` and `getView` then read. `getView` builds each row as a `TextView` in code rather than
 * from a layout. It styles the row only when the row is first created, then reuses it through the
 * view tag and sets the text from "cantonName".
 */
package com.gardavik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavik.R;

import java.util.List;
import java.util.Map;

public class AdressProviceAdapter extends BaseAdapter{
	private List<Map<String, String>> list;
	private Context context;
	private int location;
	@SuppressWarnings("unchecked")
	public AdressProviceAdapter(List<Map<String, Object>> list,Context context,int location) {
		// The outer index is resolved once, here. An out-of-range `location` throws at
		// construction, and a missing "cantons" key leaves `list` null, so `getCount` throws
		// later.
		this.list =(List<Map<String, String>>) list.get(location).get("cantons");
		this.context =context;
		this.location =location;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Styling happens only for new rows; a recycled row already carries it, so only the text
		// is rebound below.
		if(convertView ==null){
			viewHolder = new ViewHolder();
			convertView = new TextView(context);
			viewHolder.provinceText = (TextView) convertView;
			// `setHeight` takes pixels, while `setTextSize` below takes scaled pixels by default.
			viewHolder.provinceText.setHeight(80);
			viewHolder.provinceText.setWidth(LayoutParams.MATCH_PARENT);
			viewHolder.provinceText.setPadding(10, 5, 0, 0);
			viewHolder.provinceText.setBackgroundResource(R.drawable.textview_bord);
			viewHolder.provinceText.setTextSize(18);
			viewHolder.provinceText.setGravity(Gravity.CENTER_VERTICAL);
			viewHolder.provinceText.setTextColor(context.getResources().getColor(R.color.band_text));
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.provinceText.setText(list.get(position).get("cantonName"));
		return convertView;
	}
	class ViewHolder{
		private TextView provinceText;
	}
}
