/*
 * Lists shopping items, each showing material name, summed quantity with unit, and a check box.
 * Check states are saved in the private "purches" preferences under the item's "shoppingId", along
 * with the year, month, day and hour captured when the row was bound. On each bind,
 * TimeFormateUtils.compareTime compares the saved date with the current time. When it returns
 * true, FileUtils.deleteSp deletes the preference file and the box is cleared; otherwise the box
 * shows its stored state.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gardavik.R;
import com.gardavik.utils.FileUtils;
import com.gardavik.utils.TimeFormateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PurchaseListItemAdapter extends BaseAdapter {
	private List<Map<String, String>> lists;
	private Context context;
	private SharedPreferences sp;

	public PurchaseListItemAdapter(List<Map<String, String>> lists,
			Context context) {
		super();
		this.lists = lists;
		this.context = context;
		// One file shared by all rows, separate from the recipe list's "jardiniere" file.
		sp = context.getSharedPreferences("purches", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		// lists must be non-null.
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Captured per bind with a zero-based month; the listener saves these values, so the stamp
		// records bind time, not click time.
		final Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.purchase_list_item, null);
			holder.foodName = (TextView) convertView
					.findViewById(R.id.purchase_name);
			holder.foodQuantity = (TextView) convertView
					.findViewById(R.id.purchase_quantity);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.purchase_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.foodName.setText(lists.get(position).get("materialName"));
		// Quantity and unit are joined with no space, e.g. "3" and "kg" show as "3kg".
		holder.foodQuantity.setText(lists.get(position).get("sumQuantity")
				+ lists.get(position).get("unitName"));
		// Replacing the listener before setChecked below stops a recycled row writing to the
		// previous position's shoppingId; setChecked then fires this listener when it changes the
		// state.
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.d("rr", position + "............................");
						sp.edit()
								.putBoolean(
										lists.get(position).get(
												"shoppingId"), isChecked)
								.commit();
						Log.d("rr",
								position
										+ "保存之后............................"
										+ sp.getBoolean(
												lists.get(position)
														.get("shoppingId"),
												false));

						// Four separate commits, all using the values captured at bind time.
						sp.edit().putString("year", year + "").commit();
						sp.edit().putString("month", month + "").commit();
						sp.edit().putString("day", day + "").commit();
						sp.edit().putString("hour", hour + "").commit();
					}

				});

		Date date = new Date(year, month, day, hour, 0, 0);
		String jarstr = year + "" + month + "" + day + "" + hour + "" + 0 + ""
				+ 0;
		String monString = "";
		// Both branches put "0" before the saved month, e.g. a saved "2" gives "02".
		if (sp.getString("month", "").length() == 1) {
			monString = 0 + sp.getString("month", "");
		} else {
			monString = 0 + sp.getString("month", "");
		}

		// Once the saved day has passed, the stored check states are cleared
		Boolean boo = TimeFormateUtils.compareTime(sp.getString("year", "")
				+ "-" + monString + "-" + sp.getString("day", "") + " " + 23
				+ ":00" + ":00", year + "-"
				+ (month < 10 ? "0" + month : month) + "-" + day + " " + hour
				+ ":00" + ":00");
		// Deleting clears every row's saved state and the stamp; unchecking then re-saves false
		// for this row if it was checked.
		if (boo) {
			FileUtils.deleteSp(context.getPackageName(), "purches");
			holder.checkBox.setChecked(false);
		} else {
			Log.d("rr", position + "启动............................"
							+ sp.getBoolean(
									lists.get(position).get(
											"shoppingId"), false));
			// A shoppingId with no saved entry reads as false.
			holder.checkBox.setChecked(sp.getBoolean(
					lists.get(position).get("shoppingId"), false));
		}

		return convertView;
	}

	class ViewHolder {
		private TextView foodName;
		private TextView foodQuantity;
		private CheckBox checkBox;
	}
 
}
