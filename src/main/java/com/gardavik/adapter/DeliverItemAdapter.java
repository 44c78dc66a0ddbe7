/*
 * Lists the dishes of one delivery from Sonentity objects. Each row shows getRecipeName, and
 * getProdNum followed by "份". Rows use a holder: a newly inflated row stores its two TextViews in
 * its tag, so a recycled row skips the findViewById lookups.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavik.R;
import com.gardavik.entity.Sonentity;

import java.util.List;

/**
 * The dishes of one delivery: name and number of portions.
 */
public class DeliverItemAdapter extends BaseAdapter {
	private Context context;
	private List<Sonentity> list;

	public DeliverItemAdapter(Context context, List<Sonentity> list) {
		this.context = context;
		this.list = list;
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
					R.layout.deliver_list_item, null);
			holder.foodName = (TextView) convertView
					.findViewById(R.id.deliver_foodname);
			holder.foodNumber = (TextView) convertView
					.findViewById(R.id.deliver_foodnumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.foodName.setText(list.get(position).getRecipeName());
		// The count is joined to "份" by string concatenation, so a null prodNum shows as "null份".
		holder.foodNumber.setText(list.get(position).getProdNum() + "份");
		return convertView;
	}

	/**
	 * Kept in a row's tag; getView reads it back only from rows it inflated itself, so every
	 * recycled row has one.
	 */
	class ViewHolder {
		private TextView foodName;
		private TextView foodNumber;
	}
}
