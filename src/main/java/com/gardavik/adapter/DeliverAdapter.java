/*
 * Builds one row per order entity: send time, a numbered heading, consignee, phone, address, fee
 * lines and a nested list of the order's child entities shown through `DeliverItemAdapter`. A
 * button dials the customer. A checkbox stores its state in the "deliver" preferences, keyed by
 * the order's `getOrdervegetableId`, together with the year, month, day and hour captured when the
 * row was bound. On each bind, the stored date at 23:00 is compared with the current hour through
 * `TimeFormateUtils.compareTime`. If that returns true, `FileUtils.deleteSp` is called for the
 * preferences and the box is cleared; otherwise the box is restored from the stored flag.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavik.R;
import com.gardavik.common.view.ListViewRun;
import com.gardavik.entity.Fatherentity;
import com.gardavik.utils.FileUtils;
import com.gardavik.utils.TimeFormateUtils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 配送的Adapter
 */
public class DeliverAdapter extends BaseAdapter {
	private List<Fatherentity> lists;
	private Context context;
	/**
	 * Opened once in the constructor and shared by every row's checkbox listener.
	 */
	private SharedPreferences sp;

	/**
	 * The outer list, handed to each row's nested list.
	 */
	private ListView listView;

	public DeliverAdapter(ListView listView, List<Fatherentity> lists,
			Context context) {
		this.lists = lists;
		this.context = context;
		this.listView = listView;
		sp = context.getSharedPreferences("deliver", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The clock is read on every bind, so the time written on a toggle is the bind time, not
		// the click time. `Calendar.MONTH` is zero-based, so January is stored as 0.
		Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DATE);
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.deliver_list, null);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.deliver_time);
			viewHolder.shsj = (TextView) convertView.findViewById(R.id.shsj);
			viewHolder.consigneeText = (TextView) convertView
					.findViewById(R.id.txt_consignee);
			viewHolder.phoneText = (TextView) convertView
					.findViewById(R.id.txt_phone);
			viewHolder.addressText = (TextView) convertView
					.findViewById(R.id.txt_adress);
			viewHolder.peisongfei = (TextView) convertView
					.findViewById(R.id.peisongfei);
			viewHolder.shifujine = (TextView) convertView
					.findViewById(R.id.shifujine);
			viewHolder.youhuiquan = (TextView) convertView
					.findViewById(R.id.youhuiquan);
			viewHolder.shoppingVgetableCharge = (TextView) convertView
					.findViewById(R.id.shoppingVgetableCharge);

			viewHolder.listView = (ListViewRun) convertView
					.findViewById(R.id.deliver_list_item);
			viewHolder.phone = (Button) convertView.findViewById(R.id.phone);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.deliver_item_checked);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each bind points the nested list at the outer list and sets its max height.
		viewHolder.listView.setParentListView(listView);
		viewHolder.listView.setMaxHeight(100000);
		viewHolder.timeText.setText(lists.get(position)
				.getSendTime());
		// Positions are shown one-based, so the first row reads "1.送货时间:".
		viewHolder.shsj.setText((position + 1) + ".送货时间:");
		viewHolder.consigneeText.setText("收货人："
				+ lists.get(position).getUserName());
		viewHolder.phoneText.setText("联系电话："
				+ lists.get(position).getUserPhone());
		viewHolder.addressText.setText("地址："
				+ lists.get(position).getUserAddressDeatil());
		viewHolder.peisongfei.setText("配送费：¥"
				+ lists.get(position).getServiceCharge());
		viewHolder.shoppingVgetableCharge.setText("菜总价：¥"
				+ lists.get(position).getShoppingVgetableCharge());
		// The amount due is the service charge plus the vegetable charge, both parsed as exact
		// decimals, so a null or non-numeric value throws. The coupon shown is due minus paid. For
		// example, 5.0 + 30.0 = 35.0 due with 32.0 paid shows 3.0.
		BigDecimal yingfu = new BigDecimal(lists.get(position)
				.getServiceCharge())
				.add(new BigDecimal(lists.get(position)
						.getShoppingVgetableCharge()));
		String shifu = lists.get(position)
				.getPayAmount();
		viewHolder.shifujine.setText("实付金额：¥" + shifu);
		BigDecimal youhui = yingfu.subtract(new BigDecimal(shifu));
		viewHolder.youhuiquan.setText("已抵扣优惠券：¥" + youhui);
		viewHolder.shifujine.setText("实付金额：¥" + shifu);
		Log.d("我要约",
				lists.get(position).getSonentities()
						.size() + "    oooooooooooooo");
		// A fresh nested adapter per bind makes a recycled row show this position's items.
		viewHolder.listView.setAdapter(new DeliverItemAdapter(context, lists
				.get(position).getSonentities()));
		// Listeners are replaced on every bind so that the captured `position` matches the row now
		// shown.
		viewHolder.phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// `ACTION_CALL` places the call directly and needs the `CALL_PHONE` permission.
				// `FLAG_ACTIVITY_NEW_TASK` allows starting it from a non-Activity context.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ lists.get(position).getUserPhone()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		// This listener is attached before the `setChecked` calls below. A state change made there
		// also fires it, writing the flag and the bind-time date back to preferences.
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.d("rr", position + "............................");
						// `commit` writes synchronously, so the read just below sees the new
						// value.
						sp.edit().putBoolean(
								lists.get(position).getOrdervegetableId(),
								isChecked).commit();
						Log.d("rr",
								position
										+ "保存之后............................"
										+ sp.getBoolean(
												lists.get(position)
														.getOrdervegetableId(),
												false));
						// Each date part goes into its own key, overwritten by any row's toggle,
						// so only the last toggle's time is kept.
						sp.edit().putString("year", year + "").commit();
						sp.edit().putString("month", month + "").commit();
						sp.edit().putString("day", day + "").commit();
						sp.edit().putString("hour", hour + "").commit();
					}
				});
		Date date = new Date(year, month, day, hour, 0, 0);
		String stringDate = year + "" + month + "" + day + "" + hour + 0 + 0;
		// pad the stored month to two digits
		String monString = "";
		// A one-character stored month is zero-padded, for example "3" becomes "03", to match the
		// padded current month below.
		if (sp.getString("month", "").length() == 1) {
			monString = 0 + sp.getString("month", "");
		} else {
			monString = sp.getString("month", "");
		}
		// The stored side uses the fixed time 23:00:00, while the current side uses the current
		// hour. Only months are padded; day and hour are not.
		boolean boo = TimeFormateUtils
				.compareTime(
						sp.getString("year", "") + "-" + monString + "-"
								+ sp.getString("day", "") + " 23" + ":00"
								+ ":00",
						year
								+ "-"
								+ (month < 10 ? "0" + month : month)
								+ "-"
								+ day
								+ " "
								+ hour + ":00" + ":00");
		if (boo) {
			// After the delete, clearing the box fires the listener, which writes false for this
			// order and the current date again.
			FileUtils.deleteSp(context.getPackageName(),
					"deliver");
			viewHolder.checkBox.setChecked(false);
		} else {
			Log.d("rr", position
					+ "启动............................"
					+ sp.getBoolean(lists.get(position).getOrdervegetableId(),
							false));
			// A missing key reads as false, so orders never toggled start unchecked.
			viewHolder.checkBox.setChecked(sp.getBoolean(lists.get(position)
					.getOrdervegetableId(), false));
		}
		return convertView;
	}

	/**
	 * Caches the row's child views, including the nested list, call button and checkbox.
	 */
	class ViewHolder {
		private TextView timeText;
		private TextView consigneeText;
		private TextView phoneText;
		private TextView addressText;
		private TextView peisongfei;
		private TextView shsj;
		private TextView shifujine;
		private TextView youhuiquan;
		private TextView shoppingVgetableCharge;
		private ListViewRun listView;
		private Button phone;
		private CheckBox checkBox;
	}
}
