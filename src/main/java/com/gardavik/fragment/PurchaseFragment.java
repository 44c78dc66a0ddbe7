/*
 * Loads the technician's shopping list into a ListView and tells the host activity whether the
 * list has any items. After the activity is created, it posts the stored username and token with
 * an empty showType. It writes the reply's date into the first time label and turns each
 * shoppingList entry into a string map for PurchaseListItemAdapter. The host must implement
 * TitlesListFragmentCallBack; onAttach enforces this and onDetach clears the reference.
 */
package com.gardavik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.adapter.PurchaseListItemAdapter;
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

public class PurchaseFragment extends Fragment{
	private ListView listView;
	private TextView timeText,timeTextView;
	private List<Map<String, String>> list;
	private Map<String, String> map;
	private SharedPreferences sPreferences;
	/**
	 * Host activity captured at view creation and handed to the adapter.
	 */
	private Context context;	
    private TitlesListFragmentCallBack mTitlesListFragmentCallBack;
    private LinearLayout linear;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = this.getActivity();
		View view = inflater.inflate(R.layout.fragment_purchase_pm, null);
		initView(view);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	private void initView(View view) {
		listView= (ListView) view.findViewById(R.id.listview);
		timeText = (TextView) view.findViewById(R.id.txt_show_time1);
		timeTextView = (TextView) view.findViewById(R.id.txt_show_time2);
		linear = (LinearLayout)view.findViewById(R.id.linear);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list loads once per activity creation.
		getPurchaseInfo();
	}
	private void getPurchaseInfo(){
		sPreferences = getActivity().getSharedPreferences("login",Context.MODE_PRIVATE);
		String url = "http://www.server.example/tech/vegetable/shoppingList";
		RequestParams params = new RequestParams();
		// getString falls back to null when the username or token key is absent.
		params.put("webName", sPreferences.getString("username", null));
		params.put("token", sPreferences.getString("token", null));
		params.put("showType", "");
		RequstClient.post(url,params,new LoadResponseLoginouthandler(getActivity(), new LoadDatahandler(getActivity()){
			public void onStart() {
				super.onStart();
			}
			public void onSuccess(String data) {
				super.onSuccess(data);
				// 界面已离开时不再更新
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject object = new JSONObject(data);
					boolean success = object.getBoolean("success");
					if (success){
						String reString = object.getString("data");
						JSONObject  object1 = new JSONObject(reString);
						object1.getString("modPurchaseType");
						timeText.setText(object1.getString("date"));
						JSONArray array = object1.getJSONArray("shoppingList");
						// A fresh list is built on every response. Each entry copies six string
						// fields, and any missing field throws JSONException before the adapter is
						// set.
						list = new ArrayList<Map<String, String>>();
						for (int i = 0;i < array.length() ; i++){
							map = new HashMap<String, String>();
							JSONObject jsonObject = array.getJSONObject(i);
							map.put("materialName", jsonObject.getString("materialName"));
							map.put("purchaseType", jsonObject.getString("purchaseType"));
							map.put("shoppingId", jsonObject.getString("shoppingId"));
							map.put("showType", jsonObject.getString("showType"));
							map.put("sumQuantity", jsonObject.getString("sumQuantity"));
							map.put("unitName", jsonObject.getString("unitName"));						
							list.add(map);
						}
						listView.setAdapter(new PurchaseListItemAdapter(list, context));
						// An empty list reports false to the host and anything else reports true,
						// so three items report true.
						if (list.size() == 0){
							mTitlesListFragmentCallBack.onItemSelected(false);
						}else{
							mTitlesListFragmentCallBack.onItemSelected(true);
						}
						Log.d("ee",list.size()+"99999999");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
			}
			public void onFinish() {
				super.onFinish();
			}
		}));		
	}
	   @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // A host lacking the interface fails at attach time with IllegalStateException.
	        if (!(activity instanceof TitlesListFragmentCallBack)) {
	            throw new IllegalStateException("TitlesListFragment所在的Activity必须实现TitlesListFragmentCallBack接口");
	        }
	        mTitlesListFragmentCallBack = (TitlesListFragmentCallBack) activity;
	    }
	    @Override
	    public void onDetach() {
	        super.onDetach();
	        // Cleared so the fragment keeps no reference to a detached activity.
	        mTitlesListFragmentCallBack = null;
	    }

	    /**
	     * 接口，实现自己所在Activity需要实现此接口
	     */
	    public interface TitlesListFragmentCallBack {
	        /**
	         * 采购清单加载完成后调用
	         * @param isShow 采购清单是否有内容
	         */
	        void onItemSelected(boolean isShow);
	    }
}
