/*
 * Shows the technician's orders in a pull-to-refresh list, a page at a time, filtered by three
 * tabs. getOrderInfo posts the stored username and token with the current page and status filter.
 * It turns each order in the reply into a map, with products and gifts merged into one list, and
 * puts it in the shared list that the adapter displays. REFRESH replaces the list and LOAD appends
 * to it. The tab clicks, onRefresh and onLoadMore update page and status before calling
 * getOrderInfo, and onLoad stops the list's loading indicators and records the update time.
 */
package com.gardavik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.adapter.MyOrderAdapter;
import com.gardavik.common.view.MyListView;
import com.gardavik.utils.SharedPreferenceUtil;
import com.gardavik.utils.TimeFormateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MyOrderActivity extends BaseActivity implements MyListView.IXListViewListener {
	private RelativeLayout back;
	private TextView titleText;
	private TextView order_WQR;
	private TextView order_YQR;
	private TextView order_QB;
	private MyListView order_list;
	private SharedPreferences sp;
	/**
	 * Single backing list passed to every adapter created here; only the success callback changes
	 * it.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private MyOrderAdapter adapter;
	/**
	 * Page number, starting at 1, sent as pageNum; tab clicks and refresh reset it to 1.
	 */
	private int page = 1;
	// loopj只弱引用回调，请求返回前由界面持有，以免被回收而丢失结果
	private AsyncHttpResponseHandler responseHandler;
	/**
	 * Filter sent as status: empty for all orders, true or false for the other two tabs.
	 */
	private String status = "";
	/**
	 * Stays 0 until the first successful reply, so an earlier load-more sees page 1 >= 0 and
	 * reports the last page.
	 */
	private int totalPage;
	private Handler handler;
	private String mLastUpdateTime;
	/**
	 * Passed as what, so the callback knows whether to replace the list or append to it.
	 */
	public static final int REFRESH = 109;
	public static final int LOAD = 110;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request is asynchronous, so the adapter created just below exists before the success
		// callback calls notifyDataSetChanged on it.
		getOrderInfo(REFRESH);
		adapter = new MyOrderAdapter(list, this, order_list);
		order_list.setAdapter(adapter);
	}

	private void initView() {
		handler = new Handler();
		// 获取控件
		back = (RelativeLayout) findViewById(R.id.img_back);
		back.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText("我的订单");
		order_WQR = (TextView) findViewById(R.id.order_WQR);
		order_YQR = (TextView) findViewById(R.id.order_YQR);
		order_QB = (TextView) findViewById(R.id.order_QB);
		order_QB.setOnClickListener(this);
		order_WQR.setOnClickListener(this);
		order_YQR.setOnClickListener(this);
		order_list = (MyListView) findViewById(R.id.xListView);
		order_list.setPullLoadEnable(true);
		order_list.setXListViewListener(this);
	}

	private void onLoad() {
		order_list.stopRefresh();
		order_list.stopLoadMore();
		// The label shows the time saved by the previous load, and then the current time is saved
		// for the next one, so the label always lags one load behind.
		mLastUpdateTime = SharedPreferenceUtil.getLastUpdateTime2(this);
		order_list.setRefreshTime(mLastUpdateTime);
		mLastUpdateTime = TimeFormateUtils.formateTime(System
				.currentTimeMillis());
		SharedPreferenceUtil.saveLastUpdateTime2(this, mLastUpdateTime);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.order_QB:
			// Each tab resets to page 1 with its own filter and highlights its own label. It then
			// reloads with REFRESH, which clears the shared list once the reply succeeds.
			adapter = new MyOrderAdapter(list, this, order_list);
			order_list.setAdapter(adapter);
			status = "";
			page = 1;
			order_QB.setTextColor(getResources().getColor(R.color.band_color));
			order_WQR.setTextColor(getResources().getColor(R.color.band_text));
			order_YQR.setTextColor(getResources().getColor(R.color.band_text));
			getOrderInfo(REFRESH);
			break;
		case R.id.order_YQR:
			adapter = new MyOrderAdapter(list, this, order_list);
			order_list.setAdapter(adapter);
			status = "true";
			page = 1;
			order_QB.setTextColor(getResources().getColor(R.color.band_text));
			order_WQR.setTextColor(getResources().getColor(R.color.band_text));
			order_YQR.setTextColor(getResources().getColor(R.color.band_color));
			getOrderInfo(REFRESH);
			break;
		case R.id.order_WQR:
			adapter = new MyOrderAdapter(list, this, order_list);
			order_list.setAdapter(adapter);
			status = "false";
			page = 1;
			order_QB.setTextColor(getResources().getColor(R.color.band_text));
			order_WQR.setTextColor(getResources().getColor(R.color.band_color));
			order_YQR.setTextColor(getResources().getColor(R.color.band_text));
			getOrderInfo(REFRESH);
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}

	}

	private void getOrderInfo(final int what) {
		// Re-read on every request, so the latest token saved by login is used.
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		String url = "http://www.shop-server.example/tech/order/mine";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		params.put("industryCode", "VEGETABLE");
		params.put("pageNum", page + "");
		params.put("status", status);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@SuppressWarnings({ "static-access" })
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try {
					JSONObject object = new JSONObject(data);
					boolean success = object.getBoolean("success");
					if (success) {
						// Because the list is cleared only after success, the old rows stay on
						// screen if the request fails.
						if (what == REFRESH) {
							list.clear();
						}
						String pager = object.getString("pager");
						JSONObject pagerObject = new JSONObject(pager);
						// These values are discarded, but getString still throws if a key is
						// absent, and the catch below then abandons the whole reply.
						pagerObject.getString("limit");
						pagerObject.getString("offset");
						// Kept for the last-page check in onLoadMore.
						totalPage = Integer.parseInt(pagerObject
								.getString("totalPage"));
						pagerObject.getString("totalRows");
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject orderObject = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("branchId",
									orderObject.getString("branchId"));
							// optString fields become empty strings when absent; getString fields
							// are required, and a missing one abandons the reply.
							map.put("finishDateTime",
									orderObject.optString("finishDateTime"));
							map.put("branchStatusName",
									orderObject.getString("branchStatusName"));
							map.put("serverDate",
									orderObject.getString("serverDate"));
							map.put("serverTime",
									orderObject.getString("serverTime"));
							String serviceAddress = orderObject
									.getString("serviceAddress");
							// serviceAddress arrives as a string holding a nested JSON object, so
							// it is parsed a second time.
							JSONObject addressObject = new JSONObject(
									serviceAddress);
							map.put("userName",
									addressObject.getString("userName"));
							map.put("telPhone",
									addressObject.getString("telPhone"));
							map.put("userAddress",
									addressObject.getString("userAddress"));
							map.put("userAddressDetail",
									addressObject.getString("userAddressDetail"));
							map.put("serviceCharge",
									orderObject.optString("serviceCharge"));
							map.put("prodAmount",
									orderObject.optString("prodAmount"));
							map.put("orderAmount",
									orderObject.optString("orderAmount"));
							map.put("payAmount",
									orderObject.optString("payAmount"));
							List<Map<String, String>> prodList = new ArrayList<Map<String, String>>();
							JSONArray prodArray = orderObject
									.getJSONArray("prodInOrders");
							for (int j = 0; j < prodArray.length(); j++) {
								JSONObject itemObject = prodArray
										.getJSONObject(j);
								Map<String, String> prodMap = new HashMap<String, String>();
								prodMap.put("prodName",
										itemObject.getString("prodName"));
								prodMap.put("prodNum",
										itemObject.getString("prodNum"));
								prodList.add(prodMap);
							}
							// Gifts go into the same list as products with a marker appended to
							// the name, so the adapter shows them as extra rows.
							JSONArray giftArray = orderObject
									.getJSONArray("gifts");
							for (int j = 0; j < giftArray.length(); j++) {
								JSONObject itemObject = giftArray
										.getJSONObject(j);
								Map<String, String> prodMap = new HashMap<String, String>();
								prodMap.put("prodName",
										itemObject.getString("giftName") + "(赠)");
								prodMap.put("prodNum",
										itemObject.getString("giftNum"));
								prodList.add(prodMap);
							}
							map.put("prodInOrders", prodList);
							list.add(map);
						}
						adapter.notifyDataSetChanged();
						// Stops the indicators again once data arrives; onRefresh and onLoadMore
						// already called onLoad right after sending.
						onLoad();
					} else {
						// 请求失败，获取服务器返回的错误信息
						String msg = object.getString("msg");
						showShort(MyOrderActivity.this, msg);
						// 加载更多失败时，下次仍加载这一页
						if (what == LOAD) {
							page--;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();

			}

		});
	}

	@Override
	public void onRefresh() {
		// Runs after a 1000 ms delay on the handler created in initView; onLoad is called right
		// after the request is sent, without waiting for the reply.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!checkNet(MyOrderActivity.this)) {
					showShort(MyOrderActivity.this, "网络连接中断...");
					onLoad();
				} else {
					page = 1;
					getOrderInfo(REFRESH);
					onLoad();
				}
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!checkNet(MyOrderActivity.this)) {
					showShort(MyOrderActivity.this, "网络连接中断...");
					onLoad();
				} else {
					// Example: with totalPage 3, page 2 becomes 3 and is loaded; the next pull
					// sees 3 >= 3 and marks the footer as loaded instead of sending a request.
					if (page >= totalPage) {
						showShort(MyOrderActivity.this, "已经是最后一页");
						onLoad();
						order_list.setmIsFooterLoaded(true);
					} else {
						page++;
						getOrderInfo(LOAD);
						// This runs before the asynchronous reply arrives, so it redraws the
						// current list; the appended rows appear through the callback's own
						// notifyDataSetChanged.
						adapter.notifyDataSetChanged();
						onLoad();
					}

				}
			}
		}, 1000);
	}

}
