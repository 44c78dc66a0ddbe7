/*
 * Shows a list of time strings as rows. Each row is a centered TextView built in code and styled
 * once when it is created; recycled rows only get new text.
 */
package com.gardavik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavik.R;

import java.util.List;

/**
 * The time slots offered for a start ("1") or an end ("2") time, one text row each.
 */
public class WorkTimeAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;

	public WorkTimeAdapter(String QorZ, List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows and never asks for an item.
		return list == null ? 0 : list.size();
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
		TextView timeText;
		// A new row gets an 80 pixel height, the bordered background, and 18sp text in the
		// band_text color; a recycled row keeps all of these.
		if (convertView == null) {
			timeText = new TextView(context);
			timeText.setHeight(80);
			timeText.setGravity(Gravity.CENTER);
			timeText.setBackgroundResource(R.drawable.textview_bord);
			timeText.setTextSize(18);
			timeText.setTextColor(context.getResources().getColor(R.color.band_text));
			convertView = timeText;
		} else {
			timeText = (TextView) convertView;
		}
		timeText.setText(list.get(position));
		return convertView;
	}
}
