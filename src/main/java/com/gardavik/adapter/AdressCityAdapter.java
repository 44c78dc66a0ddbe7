/*
 * Backs a list of areas. Each row is a TextView built in code that shows the "areaName" value of
 * its row map; a recycled row is reused with only its text replaced.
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

/**
 * Shows the cities (service areas) as plain text rows, labelled by "areaName".
 */
public class AdressCityAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;

	public AdressCityAdapter(List<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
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
		TextView cityText;
		// A new row is styled once here: 80 pixels tall, the bordered background, and 18sp text in
		// the band_text color. A recycled convertView already carries that styling, so only
		// setText runs for it.
		if (convertView == null) {
			cityText = new TextView(context);
			cityText.setHeight(80);
			cityText.setWidth(LayoutParams.MATCH_PARENT);
			cityText.setPadding(10, 5, 0, 0);
			cityText.setBackgroundResource(R.drawable.textview_bord);
			cityText.setTextSize(18);
			cityText.setGravity(Gravity.CENTER_VERTICAL);
			cityText.setTextColor(context.getResources().getColor(R.color.band_text));
			convertView = cityText;
		} else {
			cityText = (TextView) convertView;
		}
		// The cast requires "areaName" to hold a String, and any other type throws
		// ClassCastException. A missing key gives null, which the TextView shows as empty text.
		cityText.setText((String) list.get(position).get("areaName"));
		return convertView;
	}
}
