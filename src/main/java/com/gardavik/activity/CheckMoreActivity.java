/*
 * Shows the user's performance figures. On creation it posts the stored username and token once
 * and writes the monthly completed-order count and the shopping and delivery totals into three
 * labels. It then fills the list with one row per entry of orderVegetableList. Each row is a map
 * of createDateTime, sumOrderDoneThismonth, shoppingExpenses and deliveryFee that is handed to
 * CheckMoreAdapter. Data is loaded only in onCreate, not again on resume.
 */
package com.gardavik.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.adapter.CheckMoreAdapter;
import com.gardavik.http.LoadDatahandler;
import com.gardavik.http.LoadResponseLoginouthandler;
import com.gardavik.http.RequstClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckMoreActivity extends BaseActivity{
	private TextView titleText;
	private SharedPreferences sPreferences;
	//品台发货数
	private TextView checkNumber;
	//购买费用
	private TextView checkBuy;
	//配送费用
	private TextView checkGeT; 
	private RelativeLayout back;
	/**
	 * Rows for the adapter, rebuilt from scratch on each successful response; null until then.
	 */
	private List<Map<String, String>> list;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_result);
		initView();
		// The views must exist before showData runs, because its callback writes into them.
		showData();
	}
	
	
	//加载布局
	private void initView() {
		//标题栏
		titleText=(TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.check);
		//品台发货数
		checkNumber=(TextView) findViewById(R.id.check_more_number);
		//购买费用
		checkBuy=(TextView) findViewById(R.id.check_more_buy_money);
		//配送费
		checkGeT=(TextView) findViewById(R.id.check_more_get_money);
		//列表
		listView=(ListView) findViewById(R.id.check_more_listView);		
		//返回键
		back=(RelativeLayout) findViewById(R.id.img_back);
		back.setOnClickListener(this);
	}
	//点击事件
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	//获取数据
	@SuppressWarnings("rawtypes")
	private void showData() {
		sPreferences=getSharedPreferences("login", MODE_PRIVATE);
		String url="http://www.service.example/tech/VEGETABLE/performance";
		RequestParams params=new RequestParams();
		params.put("webName", sPreferences.getString("username", null));
		params.put("token", sPreferences.getString("token", null));
		RequstClient.post(url,params,new LoadResponseLoginouthandler(getParent(),new LoadDatahandler(this){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try {
					JSONObject object=new JSONObject(data);
					boolean success=object.getBoolean("success");
					if(success){
						// The payload is a JSON string under data and is parsed again; the summary
						// is itself a string under orderVegetable and needs a third parse.
						String dataString=object.getString("data");
						JSONObject object1=new JSONObject(dataString);
						String voString=object1.getString("orderVegetable");
						JSONObject object2=new JSONObject(voString);
						checkNumber.setText(object2.getString("sumOrderDoneThismonth"));
						checkBuy.setText("\u00a5"+object2.getString("shoppingExpenses"));
						checkGeT.setText("\u00a5"+object2.getString("deliveryFee"));
						// getJSONArray throws if the list is absent, which skips the adapter; an
						// empty array gives an empty list.
						JSONArray array=object1.getJSONArray("orderVegetableList");
						list=new ArrayList<Map<String,String>>();
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> map=new HashMap<String, String>();
							JSONObject object3=array.getJSONObject(i);
							// Each field is copied as a string; a missing key throws and leaves
							// the list unattached.
							map.put("createDateTime", object3.getString("createDateTime"));
							map.put("sumOrderDoneThismonth", object3.getString("sumOrderDoneThismonth"));
							map.put("shoppingExpenses", object3.getString("shoppingExpenses"));
							map.put("deliveryFee", object3.getString("deliveryFee"));
							list.add(map);
						}
						listView.setAdapter(new CheckMoreAdapter(list,CheckMoreActivity.this));
					}else{
						// The server message is shown whenever success is false.
						String msg=object.getString("msg");
						showShort(CheckMoreActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		}));
		
	}
}
