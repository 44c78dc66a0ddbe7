/*
 * Lists summary rows, one map per row, showing a year-and-month label, a count, a shopping expense
 * and a delivery fee. `getView` inflates `change_person_list_item` once per recycled view and
 * caches its four text fields in a `ViewHolder`. It then fills them from the row's map, with the
 * time label built from "createDateTime".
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

public class CheckMoreAdapter extends BaseAdapter {
	private List<Map<String, String>> list;
	private Context context;

	public CheckMoreAdapter(List<Map<String, String>> list, Context context) {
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.change_person_list_item, null);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.chack_time);
			viewHolder.numberText = (TextView) convertView
					.findViewById(R.id.check_number);
			viewHolder.buyText = (TextView) convertView
					.findViewById(R.id.check_buy);
			viewHolder.getText = (TextView) convertView
					.findViewById(R.id.check_get);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// "createDateTime" is taken as four year characters followed by the month. For example, a
		// value of four year digits plus "07" shows as year + "年07月". A null value, or one shorter
		// than four characters, throws.
		String year =  list.get(position).get("createDateTime").substring(0, 4);
		String month =  list.get(position).get("createDateTime").substring(4);
		viewHolder.timeText.setText(year+"年"+month+"月");
		// These values are shown exactly as stored, with no number formatting.
		viewHolder.numberText.setText(list.get(position).get("sumOrderDoneThismonth"));
		viewHolder.buyText.setText(list.get(position).get("shoppingExpenses"));
		viewHolder.getText.setText(list.get(position).get("deliveryFee"));
		return convertView;
	}

	/**
	 * Caches the four text fields of an inflated row.
	 */
	class ViewHolder {
		private TextView timeText;
		private TextView numberText;
		private TextView buyText;
		private TextView getText;
	}
}
