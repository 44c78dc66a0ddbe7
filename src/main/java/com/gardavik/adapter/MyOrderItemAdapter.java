/*
 * Lists the products of one order from maps holding "prodName" and "prodNum". A new row keeps its
 * two TextViews in a holder stored in its tag, and a recycled row reuses that holder instead of
 * searching its views again.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavik.R;

import java.util.List;
import java.util.Map;

/**
 * The products of one order: "prodName" and "prodNum".
 */
public class MyOrderItemAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;

	public MyOrderItemAdapter(List<Map<String, String>> list, Context context) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myorder_list_item, null);
			holder.foodName = (TextView) convertView
					.findViewById(R.id.order_foodname);
			holder.foodNumber = (TextView) convertView
					.findViewById(R.id.order_foodnumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing "prodName" gives null, which shows as empty text; a missing "prodNum" instead
		// shows "null份" because of the concatenation below.
		holder.foodName.setText(list.get(position).get("prodName"));
		holder.foodNumber.setText(list.get(position).get("prodNum") + "份");
		return convertView;
	}

	/**
	 * Holds the views found when a row is inflated; it is attached with setTag and read back with
	 * getTag.
	 */
	class ViewHolder {
		private TextView foodName;
		private TextView foodNumber;
	}
}
