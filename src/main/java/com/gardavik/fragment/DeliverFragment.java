/*
 * Shows a list of delivery orders fetched from the server. onCreateView inflates the layout and
 * keeps the ListView; onActivityCreated then posts the stored username and token to the sendList
 * endpoint. On a successful reply each order becomes a Fatherentity with its items and any gifts,
 * and the whole list goes to a DeliverAdapter. A reply with success false, or any parse error,
 * leaves the shown list as it was.
 */
package com.gardavik.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.adapter.DeliverAdapter;
import com.gardavik.entity.Fatherentity;
import com.gardavik.entity.Sonentity;
import com.gardavik.http.LoadDatahandler;
import com.gardavik.http.LoadResponseLoginouthandler;
import com.gardavik.http.RequstClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliverFragment extends Fragment {

	private ListView listView;
	private List<Fatherentity> list;
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_deliver, null);
		listView = (ListView) view.findViewById(R.id.deliver_list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called here, after onCreateView, so listView is already set and getActivity() is
		// attached when the request starts.
		getDeliverInfo();

	}

	private void getDeliverInfo() {
		// Reads the "login" preferences; a missing key gives null, which is put into the params
		// unchanged.
		sp = getActivity().getSharedPreferences("login",Context.MODE_PRIVATE);
		String url = "http://www.service-host.example/tech/vegetable/sendList";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("username",null));
		params.put("token", sp.getString("token", 	null));
		// The post returns at once; the callbacks below run later, when the reply arrives.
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
							boolean success = object.getBoolean("success");
							if (success) {
								// A new list per reply, so a repeat fetch replaces the orders
								// instead of appending to them.
								list = new ArrayList<Fatherentity>();
								JSONArray array = object.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									Fatherentity fatherentity = new Fatherentity();
									JSONObject json = array.getJSONObject(i);
									// getString throws when a key is absent, which abandons the
									// whole reply at the catch below, with no adapter set.
									fatherentity.setOrdervegetableId(json.getString("ordervegetableId"));
									fatherentity.setSendTime(json.getString("sendTime"));
									fatherentity.setServaddrId(json.getString("servaddrId"));
									fatherentity.setUserAddressDeatil(json.getString("userAddressDeatil"));	
									fatherentity.setUserName(json.getString("userName"));
									fatherentity.setUserPhone(json.getString("userPhone"));
									fatherentity.setServiceCharge(json.getString("serviceCharge"));
									fatherentity.setShoppingVgetableCharge(json.getString("shoppingVgetableCharge"));
									fatherentity.setPayAmount(json.getString("payAmount"));
									
									// Items are required here, while gifts below are optional via
									// optJSONArray.
									JSONArray jsonArray = json.getJSONArray("orderVegetableDetailList");									
									List<Sonentity> sonentities = new ArrayList<Sonentity>();
									for (int j = 0; j < jsonArray.length(); j++) {
										Sonentity sonentity = new Sonentity();
										JSONObject jsonObject = jsonArray.getJSONObject(j);
										sonentity.setProdNum(jsonObject.getString("prodNum"));
										sonentity.setRecipeId(jsonObject.getString("recipeId"));
										sonentity.setRecipeName(jsonObject.getString("recipeName"));
										sonentities.add(sonentity);
									}
									// gifts are appended as extra entries with a fixed recipe id
									JSONArray jsonAr = json.optJSONArray("giftInfos");
									if (jsonAr!=null) {
										for (int j = 0; j < jsonAr.length(); j++) {
											Sonentity sonentity = new Sonentity();
											JSONObject jsonObject = jsonAr.getJSONObject(j);
											sonentity.setProdNum(jsonObject.getString("giftNum"));
											sonentity.setRecipeId("111");
											// For example, giftName X with giftNum 2 becomes an
											// item named X with the gift suffix and quantity 2.
											sonentity.setRecipeName(jsonObject.getString("giftName")+"(赠)");
											sonentities.add(sonentity);
										}	
									}
									fatherentity.setSonentities(sonentities);
									
									
									list.add(fatherentity);
								}

								// Set only after every order has parsed, so the adapter never sees
								// a partial list.
								listView.setAdapter(new DeliverAdapter(listView,list,getActivity()));
							}
						} catch (JSONException e) {
							// Parse failures are only logged; the screen shows nothing new.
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
