/*
 * Shows the dishes to prepare as an expandable list: each group is a dish and its children are the
 * materials with quantity and unit. onCreateView keeps the context and widgets, and
 * onActivityCreated reads the screen size, starts the makeDishes request and blocks group clicks.
 * A successful reply sets a date label, builds one map per dish, adds one extra group holding all
 * gifts when there are any, then hands the list and screen size to the adapter and expands every
 * group. A reply with success false shows its msg in a toast.
 */
package com.gardavik.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.adapter.MyExpandableListViewAdapter;
import com.gardavik.common.view.MyExpandableListView;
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

public class JardiniereFragment extends Fragment {

	/**
	 * One map per group, keyed orderVegetableId, prodNum, price, imgPath, recipeId and recipeName,
	 * plus makeDishesList holding the child maps.
	 */
	private List<Map<String, Object>> list;
	private MyExpandableListView expandableListView;

	private SharedPreferences sPreferences;

	private TextView timeTextView;
	/**
	 * Captured in onCreateView and later passed to the adapter.
	 */
	private Context context;
	private TextView timeView;
	private LinearLayout linear;

	/**
	 * Pixel size of the default display, handed to the adapter.
	 */
	private int screenWidth;
	private int screenHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_jardiniere_pm, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		expandableListView = (MyExpandableListView) view
				.findViewById(R.id.expandableList);
		timeTextView = (TextView) view.findViewById(R.id.txt_show_time1);
		timeView = (TextView) view.findViewById(R.id.txt_show_time2);
		linear = (LinearLayout) view.findViewById(R.id.linear);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Read before the request starts, so the callback never builds the adapter with a zero
		// width or height.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		getJardiniereInfo();

		// groups stay expanded; clicks on a group header are consumed
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});

	}

	private void getJardiniereInfo() {
		// Same login preferences and keys as the delivery list; missing keys send null.
		sPreferences = getActivity().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		String url = "http://www.service-host.example/tech/vegetable/makeDishes";
		RequestParams params = new RequestParams();
		params.put("webName", sPreferences.getString("username", null));
		params.put("token", sPreferences.getString("token", null));
		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				getActivity(), new LoadDatahandler(getActivity()) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						// 界面已离开时不再更新
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject object = new JSONObject(data);
							if (object.getBoolean("success")) {
								// data is read as text and parsed again, so it works whether the
								// server sends a nested object or a JSON-encoded string.
								String reString = object.getString("data");
								JSONObject object1 = new JSONObject(reString);
								timeTextView.setText(object1.getString("date"));
								JSONArray array = object1
										.getJSONArray("oDetailList");
								// A new list per reply, so a repeat fetch replaces the groups.
								list = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < array.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									JSONObject jsonObject = array
											.getJSONObject(i);
									// Any missing key here makes getString throw, dropping the
									// whole reply at the catch below with no adapter set.
									map.put("orderVegetableId",
											jsonObject.getString("orderVegetableId"));
									map.put("prodNum",
											jsonObject.getString("prodNum"));
									map.put("price",
											jsonObject.getString("price"));
									map.put("imgPath",
											jsonObject.getString("imgPath"));
									map.put("recipeId",
											jsonObject.getString("recipeId"));
									map.put("recipeName",
											jsonObject.getString("recipeName"));
									JSONArray jsonArray = jsonObject
											.getJSONArray("makeDishesList");
									List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
									for (int j = 0; j < jsonArray.length(); j++) {
										Map<String, String> mapList = new HashMap<String, String>();
										JSONObject json = jsonArray
												.getJSONObject(j);
										mapList.put("material",
												json.getString("material"));
										mapList.put("quantity",
												json.getString("quantity"));
										mapList.put("unitName",
												json.getString("unitName"));
										listItem.add(mapList);
									}
									// Group maps mix String values with this one List, hence
									// Object as the value type.
									map.put("makeDishesList", listItem);
									list.add(map);
								}

								JSONArray jsonA = object1
										.optJSONArray("giftInfos");

								// all gifts are grouped into one extra entry: each keeps its count, the group shows their sum
								if (jsonA != null && jsonA.length() > 0) {
									Map<String, Object> map = new HashMap<String, Object>();
									// The gift group has no orderVegetableId, imgPath or recipeId
									// entries, only a name, price, count and children.
									map.put("recipeName", "赠品");
									map.put("price", "0.0");
									List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
									int giftTotal = 0;

									for (int j = 0; j < jsonA.length(); j++) {
										Map<String, String> mapList = new HashMap<String, String>();
										JSONObject json = jsonA
												.getJSONObject(j);
										mapList.put("material",
												json.getString("giftName"));
										mapList.put("quantity",
												json.getString("giftNum"));
										// giftNum is read twice, as text for the child and as an
										// int for the sum, so gifts of 2 and 3 give prodNum "5"; a
										// non-numeric giftNum throws and aborts the reply.
										giftTotal += json.getInt("giftNum");
										mapList.put("unitName", "个");
										listItem.add(mapList);
									}
									map.put("prodNum", giftTotal + "");
									map.put("makeDishesList", listItem);
									list.add(map);
								}

								// Built only once the whole list, gifts included, is ready.
								expandableListView
										.setAdapter(new MyExpandableListViewAdapter(
												context, list, screenHeight,
												screenWidth));
								// expandGroup must come after setAdapter, since the groups exist
								// only once the adapter supplies them.
								for (int i = 0; i < list.size(); i++) {
									expandableListView.expandGroup(i);
								}
							} else {
								// A missing msg key throws here too and is caught below.
								Toast.makeText(getActivity(),
										object.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							// Parse errors are only logged.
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
