/*
 * Binds each order map to a card showing confirmation time, order number, status, recipient,
 * phone, address, delivery time, dish total, coupon deduction, delivery fee and paid amount. Each
 * card holds a nested ListViewRun. On every bind, that nested list is given the outer ListView and
 * a fresh MyOrderItemAdapter over the order's "prodInOrders" list. All displayed fields are cast
 * to String from the order map, so each must hold a string.
 */
package com.gardavik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavik.R;
import com.gardavik.common.view.ListViewRun;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Outer list view, handed to each card's nested list on every bind.
	 */
	private ListView listView;

	public MyOrderAdapter(List<Map<String, Object>> list, Context context,
			ListView listView) {
		super();
		this.list = list;
		this.context = context;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still need a non-null list.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate the layout and cache all views in a holder; recycled rows take it back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myorder_list, null);
			holder.order_date = (TextView) convertView
					.findViewById(R.id.order_date);
			holder.order_sure = (TextView) convertView
					.findViewById(R.id.order_isorder);
			holder.order_name = (TextView) convertView
					.findViewById(R.id.order_name);
			holder.order_phone = (TextView) convertView
					.findViewById(R.id.order_phone);
			holder.order_address = (TextView) convertView
					.findViewById(R.id.order_adress);
			holder.order_time = (TextView) convertView
					.findViewById(R.id.order_time);
			holder.order_price = (TextView) convertView
					.findViewById(R.id.order_shoppingVgetableCharge);
			holder.order_youhuiquan = (TextView) convertView
					.findViewById(R.id.order_youhuiquan);
			holder.order_pesongfei = (TextView) convertView
					.findViewById(R.id.order_peisongfei);

			holder.order_shifujine = (TextView) convertView
					.findViewById(R.id.order_shifujine);
			holder.orde1 = (TextView) convertView.findViewById(R.id.text1);
			holder.orde2 = (TextView) convertView.findViewById(R.id.text2);
			holder.listView = (ListViewRun) convertView
					.findViewById(R.id.order_list_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both calls are repeated on every bind, recycled cards included.
		holder.listView.setParentListView(listView);
		holder.listView.setMaxHeight(100000);
		
		holder.orde1.setText("确认时间：" + (String) list.get(position).get("finishDateTime"));
		holder.orde2.setText("订单号：" + (String) list.get(position).get("branchId"));
		// branchStatusName must be non-null or equals throws; "已确认" colours date and status orange
		// (255,103,0), any other status teal (51,204,204). Both branches set colour because a
		// recycled card keeps its last one.
		if (((String) list.get(position).get("branchStatusName")).equals("已确认")) {
			holder.order_date.setTextColor(Color.rgb(255, 103, 0));
			holder.order_sure.setTextColor(Color.rgb(255, 103, 0));
		} else {
			holder.order_date.setTextColor(Color.rgb(51, 204, 204));
			holder.order_sure.setTextColor(Color.rgb(51, 204, 204));
		}
		holder.order_date.setText((String) list.get(position).get("serverDate"));
		holder.order_sure.setText((String) list.get(position).get(
				"branchStatusName"));
		holder.order_name.setText("收货人：" + (String) list.get(position).get("userName"));
		holder.order_phone.setText("联系电话："
				+ (String) list.get(position).get("telPhone"));
		holder.order_address.setText("地址："
				+ (String) list.get(position).get("userAddress")
				+ (String) list.get(position).get("userAddressDetail"));
		holder.order_time.setText("送货时间："
				+ (String) list.get(position).get("serverTime"));
		holder.order_price.setText("菜总价：¥"
				+ (String) list.get(position).get("prodAmount"));
		// Amounts arrive as strings and are parsed only for the subtraction below; the paid amount
		// is shown exactly as received.
		String yingfu = (String) list.get(position).get("orderAmount");
		String shifu = (String) list.get(position).get("payAmount");
		holder.order_shifujine.setText("实付金额：¥" + shifu);
		// The coupon amount is derived, not stored: orderAmount − payAmount as exact decimals, e.g.
		// "30.5" − "25.0" shows 5.5. A null or non-numeric amount throws.
		BigDecimal youhui = new BigDecimal(yingfu).subtract(new BigDecimal(shifu));
		holder.order_youhuiquan.setText("已抵扣优惠券：¥" + youhui);
		holder.order_pesongfei.setText("配送费：¥" + (String) list.get(position).get("serviceCharge"));
		// A new adapter is built on each bind over the order's dish list, which must be a list of
		// string maps under "prodInOrders".
		holder.listView.setAdapter(new MyOrderItemAdapter((List<Map<String, String>>) list.get(position).get(
				"prodInOrders"), context));
		return convertView;
	}

	/**
	 * Caches a card's views so recycled rows skip the lookups; orde1 shows the confirmation time
	 * and orde2 the order number.
	 */
	class ViewHolder {

		private TextView order_date;// 创建日期
		private TextView order_sure;// 是否确定
		private TextView order_shifujine;// 实付金额
		private TextView order_youhuiquan;// 已抵扣优惠券
		private TextView order_pesongfei;// 配送费用
		private TextView order_name;// 姓名
		private TextView order_phone;// 电话
		private TextView order_address;// 地址
		private TextView order_time;// 送货时间
		private TextView order_price;// 总价
		private TextView orde1;
		private TextView orde2;
		private ListViewRun listView;// 订单菜品列表

	}

}
