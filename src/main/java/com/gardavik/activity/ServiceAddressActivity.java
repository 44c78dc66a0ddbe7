/*
 * Lets a logged-in user pick a service city and district and type a street address, then checks
 * the address with the map SDK's GeoCoder before posting it to the server. On start it fetches the
 * served areas and any saved address. The city and district popups read that list, and the shared
 * index location ties a chosen city to its districts. Saving starts a progress dialog and a
 * ten-second countdown Timer, then geocodes the typed address and reverse-geocodes the resulting
 * point. The address is sent with its coordinates and canton id only when the returned city and
 * district match the user's choices; a mismatch instead offers to adopt the geocoded district, and
 * a countdown that reaches zero with the dialog still up reports that the address cannot be
 * located.
 */
package com.gardavik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.adapter.AdressCityAdapter;
import com.gardavik.adapter.AdressProviceAdapter;
import com.gardavik.common.WaitingView;
import com.gardavik.http.LoadDatahandler;
import com.gardavik.http.LoadResponseLoginouthandler;
import com.gardavik.http.RequstClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAddressActivity extends BaseActivity implements OnGetGeoCoderResultListener{
	private TextView titleText;
	private SharedPreferences sp;
	/**
	 * Canton id sent as cantonID on save; it is set from the saved address, from a district popup
	 * pick, or from the geocoded district accepted in showDialog.
	 */
	private String contentId;
	private Button addressCity,addressProvice,saveAddress;
	private EditText details;
	private RelativeLayout back;
	/**
	 * Index into list of the currently chosen city; the district popup and its item clicks read
	 * the cantons at this index.
	 */
	private int location;
	private Map<String,Object> map;
	/**
	 * One map per area with keys areaId, areaCode, areaName and cantons, the last holding a
	 * List<Map<String,String>> with cantonId, cantonCode and cantonName; null until the query
	 * succeeds.
	 */
	private List<Map<String,Object>> list;
	/**
	 * After loading it refers to the last area's cantons; showDialog repoints it to the cantons of
	 * the geocoded city.
	 */
	private List<Map<String,String>> list1;
	//地图信息
    private GeoCoder mSearch = null;
    /**
     * lat and lng are the geocoded coordinates as text for the save request; city and district
     * come from the reverse geocode and are compared with the button texts.
     */
    private String lat=null,lng=null,city=null,district=null,addStr=null; 
    /**
     * Countdown for the current save; it is replaced on each save and cancelled when the reverse
     * geocode succeeds or when OK is pressed in showDialogA.
     */
    private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_address);
		initView();
		getServiceAdressInfo();
		// This activity receives both forward and reverse geocode results through the listener set
		// here.
		mSearch = GeoCoder.newInstance();
	    mSearch.setOnGetGeoCodeResultListener(this);	
	}
	/**
	 * Created during field initialisation on the main thread, so messages sent from the Timer
	 * thread are handled on the UI thread. Only the final tick (what == 0) acts: when
	 * getProgressDialog returns null the timer is just cancelled; otherwise the dialog is stopped
	 * and showDialogA reports that the lookup did not finish.
	 */
	Handler handler = new Handler() {
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("ff", msg.what+"");
		if (msg.what ==0) {
			 if (null == WaitingView.getProgressDialog()) {
				 timer.cancel();				 
				}
			 if (WaitingView.getProgressDialog()!=null) {
				 WaitingView.stopProgressDialog();
				 showDialogA();
			 }
			
			 }
		}
	};
	/**
	 * Shown when the countdown ends with the progress dialog still open. Cancel only dismisses it,
	 * while OK also cancels the timer.
	 */
	protected void showDialogA() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		if (dlg != null && !this.isFinishing()) {
			dlg.show();
		}
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_showdialog);
		TextView dialog_title = (TextView) window.findViewById(R.id.dialog_title);
		dialog_title.setText("您所输入的地址我们无法定位，请确定地址的正确性或更换其他网络");
		Button dialog_btnno = (Button) window.findViewById(R.id.dialog_btnno);
		Button dialog_btnok = (Button) window.findViewById(R.id.dialog_btnok);
		dialog_btnno.setText("取消");
		dialog_btnok.setText("确定");
		dialog_btnno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		dialog_btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				timer.cancel();				
				dlg.dismiss();
			}
		});
	}
	private void initView() {
		  sp = getSharedPreferences("login", MODE_PRIVATE);
		details=(EditText)findViewById(R.id.address_detials);
		saveAddress=(Button)findViewById(R.id.address_save);
		saveAddress.setOnClickListener(this);
		addressCity=(Button)findViewById(R.id.address_city);
		addressCity.setOnClickListener(this);
		addressProvice=(Button)findViewById(R.id.address_provice);
		addressProvice.setOnClickListener(this);
		titleText=(TextView)findViewById(R.id.txt_title);
		titleText.setText(R.string.service);
		back=(RelativeLayout)findViewById(R.id.img_back);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.address_save://保存信息
			// All three fields must be non-empty; a failed check only shows a toast and nothing is
			// geocoded.
			if (!addressCity.getText().toString().equals("")&&!addressProvice.getText().toString().equals("")&&!details.getText().toString().equals("")) {
				saveAdressInfo();	
			}else {
				showShort(this, "输入内容不能为空");
			}			
			break;
		case R.id.address_city://查询城市列表
			// list stays null until the area query succeeds, so both popups open only after that
			// and only when at least one area exists.
			if (null!=list) {
				if (list.size()>0) {
					getCityInfo();
				}
			}
			break;
		case R.id.address_provice://查询区县列表
			if (null!=list) {
				if (list.size()>0) {
					getProviceInfo();
				}
			}
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
		
	}
		//先对地址进行定位，定位成功后再保存
	private void saveAdressInfo() {
		WaitingView.startProgressDialog(this);
		// 再次保存时停止上一次的计时
		if (timer != null) {
			timer.cancel();
		}
		timer=new Timer();
		// Runs immediately and then once per second, sending 10, 9, … 0, so the last message
		// arrives about ten seconds after save; the task cancels itself after sending 0.
		timer.schedule(new TimerTask() {
			int i = 10;
			@Override
			public void run() {
				Log.i("yao", Thread.currentThread().getName());
				Message msg=new Message();
				// Post-decrement: the first run sends 10 and the eleventh run sends 0.
				msg.what = i--;
				handler.sendMessage(msg);
				// 计时到0后不再继续
				if (msg.what == 0) {
					cancel();
				}
			}
		}, 0, 1000);	
		Log.d("ff", "city:"+addressCity.getText().toString()+"   address:"+details.getText().toString());
		// The detail text is geocoded within the chosen city's name; the result arrives in
		// onGetGeoCodeResult.
		mSearch.geocode(new GeoCodeOption()
		.city(addressCity.getText().toString())
		.address(details.getText().toString()));
	}
	/**
	 * Offered when the reverse-geocoded city or district differs from the chosen ones. OK looks up
	 * the geocoded city in list, then the geocoded district among that city's cantons; on a match
	 * it adopts both names and the canton id, otherwise it shows a toast. It never saves, so the
	 * user must press save again, which geocodes once more.
	 */
	public void showDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_showdialog);
		TextView dialog_title = (TextView) window.findViewById(R.id.dialog_title);
		dialog_title.setText("您所输入的行政区域有误，我们将根据您的地址进行调整");
		Button dialog_btnno = (Button) window.findViewById(R.id.dialog_btnno);
		Button dialog_btnok = (Button) window.findViewById(R.id.dialog_btnok);
		dialog_btnno.setText("取消");
		dialog_btnok.setText("确定");
		dialog_btnno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		dialog_btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onClick(View arg0) {
				boolean boo=true;					
				// 在定位到的城市的区县中查找
				for (int i = 0; i < list.size(); i++) {
					// There is no break, so with duplicate area names the last match wins; if no
					// area matches, location and list1 keep their previous values.
					if (list.get(i).get("areaName").equals(city)) {
						location=i;
						list1=(List<Map<String,String>>) list.get(i).get("cantons");
					}
				}
				for (int i = 0; i < list1.size(); i++) {
					Log.d("ff", list1.get(i).get("cantonName")+"=====?"+district);
					// For example, if district equals one entry's cantonName, contentId becomes
					// that entry's cantonId and both buttons show the geocoded names.
					if (list1.get(i).get("cantonName").equals(district)) {
						contentId=list1.get(i).get("cantonId");
						addressCity.setText(city);
						addressProvice.setText(district);
						boo=false;
						break;
					}					
				}
				if (boo) {
					showShort(ServiceAddressActivity.this, "抱歉，系统没有您所在的区");
				}
				dlg.dismiss();
			}
		});
	}
	//保存服务地址信息
	private void saveAdress() {
		Log.d("ff", "222222222222222");
		String url="http://service.example/tech/service/scope/save";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("username", null));
		params.put("token",   sp.getString("token", null));
		params.put("addr", details.getText().toString().trim());		
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("cantonID", contentId);	
		Log.d("ff", contentId+"        send");
		RequstClient.post(url,params, new LoadResponseLoginouthandler(
				getParent(), new LoadDatahandler(this) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						Log.d("svcapp", response);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							boolean success=jsonObject.getBoolean("success");
							if (success==true) {
								showShort(ServiceAddressActivity.this, "保存成功");
								// The launching intent must carry a temp extra: "0" returns to the
								// caller, "1" goes on to BandCardActivity with bandcard "0", and
								// any other value leaves this screen open.
								if (getIntent().getStringExtra("temp").equals("0")) {
									finish();
								}
								if (getIntent().getStringExtra("temp").equals("1")) {
									Intent intent=new Intent(ServiceAddressActivity.this,BandCardActivity.class);
									intent.putExtra("bandcard", "0");
									startActivity(intent);
									finish();								
								}
							}else {
								showShort(ServiceAddressActivity.this, "保存失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}								
					}

					@Override
					public void onFailure(String error, String content) {
						super.onFailure(error, content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}
	//根据用户名和Token查询服务地址信息
	private void getServiceAdressInfo() {
		String url="http://service.example/tech/service/scope/query";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		RequstClient.post(url,params, new LoadResponseLoginouthandler(
				getParent(), new LoadDatahandler(this) {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						Log.d("svcapp", response);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							boolean success=jsonObject.getBoolean("success");
							if (success==true) {
								String data=jsonObject.getString("data");
								JSONObject jsonObjectDate=new  JSONObject(data);
								map=new HashMap<String ,Object>();
								JSONArray dataJSONArray=jsonObjectDate.getJSONArray("area");
								list=new ArrayList<Map<String,Object>>();
								for (int i = 0; i < dataJSONArray.length(); i++) {
									Map<String,Object> semap = new HashMap<String, Object>();
									JSONObject jsonObject2=dataJSONArray.getJSONObject(i);
									semap.put("areaId",jsonObject2.getString("areaId"));
									semap.put("areaCode",jsonObject2.getString("areaCode"));
									semap.put("areaName", jsonObject2.getString("areaName"));
									// list1 is reassigned for each area, so after the loop it
									// refers to the last area's cantons.
									list1=new ArrayList<Map<String,String>>();
									JSONArray dataJSONArray1=jsonObject2.getJSONArray("cantons");
									for (int j = 0; j < dataJSONArray1.length(); j++) {
										Map<String,String> semap1 = new HashMap<String, String>();
										JSONObject jsonObject3=dataJSONArray1.getJSONObject(j);
										semap1.put("cantonId", jsonObject3.getString("cantonId"));
										semap1.put("cantonCode", jsonObject3.getString("cantonCode"));
										semap1.put("cantonName", jsonObject3.getString("cantonName"));
										list1.add(semap1);
									}
									semap.put("cantons", list1);
									list.add(semap);
								}
								map.put("area", list);
								// optString returns "" rather than null for a missing key; new
								// JSONObject("") then throws, the catch logs it, and list stays
								// loaded while the fields stay empty.
								String addr=jsonObjectDate.optString("addr");
								if (null!=addr) {
									JSONObject addrJSONObject=new JSONObject(addr);
									map.put("addr", addrJSONObject.getString("addr"));
									addressCity.setText(addrJSONObject.optString("areaName"));
									// 区县列表取已保存地址所在城市的
									for (int i = 0; i < list.size(); i++) {
										// location ends at the last area whose name matches; if
										// none matches it keeps its earlier value, which is 0 on a
										// fresh activity.
										if (list.get(i).get("areaName").equals(addrJSONObject.optString("areaName"))) {
											location = i;
										}
									}
									addressProvice.setText(addrJSONObject.optString("cantonName"));
									details.setText(addrJSONObject.getString("addr"));
									map.put("addrID", addrJSONObject.getString("addrID"));
									map.put("areaID", addrJSONObject.getString("areaID"));
									map.put("cantonID", addrJSONObject.getString("cantonID"));
									// Taking the saved canton id means a save without picking a
									// district again sends the same canton.
									contentId=addrJSONObject.optString("cantonID");									
									Log.d("ff", contentId+"        get");
									map.put("createDateTime",addrJSONObject.getString("createDateTime"));
									map.put("lat", addrJSONObject.getString("lat"));
									map.put("lng", addrJSONObject.getString("lng"));
									map.put("serverRadius", addrJSONObject.getString("serverRadius"));
									map.put("status", addrJSONObject.getString("status"));
									map.put("techID", addrJSONObject.getString("techID"));
									
								}															
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}								
					}

					@Override
					public void onFailure(String error, String content) {
						super.onFailure(error, content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}
	@SuppressWarnings("unchecked")
	private void getProviceInfo() {
		ListView listView = new ListView(getApplicationContext());
		listView.setBackgroundColor(Color.WHITE);
		listView.setFastScrollEnabled(true);
		listView.setFocusable(true);
		listView.setDivider(null);
		final PopupWindow popupWindow = new PopupWindow(listView,addressProvice.getWidth(), 240);
		AdressProviceAdapter adapter=new AdressProviceAdapter(list, this,location);
		listView.setAdapter(adapter);
		// The background drawable together with outside touch and focus lets a touch outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(addressProvice);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				addressProvice.setText(((List<Map<String,String>>) list.get(location).get("cantons")).get(position).get("cantonName"));
				contentId=((List<Map<String,String>>) list.get(location).get("cantons")).get(position).get("cantonId");
				Log.d("ff", contentId+"        item");
				popupWindow.dismiss();
			}
		});
	}
	/**
	 * Same popup for areas. A pick sets location and the city text; the district text and
	 * contentId keep their old values until a district is picked.
	 */
	private void getCityInfo() {
		ListView listView = new ListView(getApplicationContext());
		listView.setBackgroundColor(Color.WHITE);
		listView.setFastScrollEnabled(true);
		listView.setFocusable(true);
		listView.setDivider(null);
		final PopupWindow popupWindow = new PopupWindow(listView,addressCity.getWidth(), 240);
		AdressCityAdapter adapter=new AdressCityAdapter(list, this);
		listView.setAdapter(adapter);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAsDropDown(addressCity);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				location=position;
				addressCity.setText((String)list.get(position).get("areaName"));
				popupWindow.dismiss();
			}
		});
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		Log.d("ff", "3333333333333333333");
    	if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		    //详细地址有错			
    		Log.d("rr", (result == null ? null : result.error)+"    "+SearchResult.ERRORNO.NO_ERROR);
			Toast.makeText(this, "抱歉，定位失败请查看网络", Toast.LENGTH_LONG).show();
		}else {
			lat=result.getLocation().latitude+"";
			lng=result.getLocation().longitude+"";
			String strInfo = String.format("纬度：%f 经度：%f",result.getLocation().latitude, result.getLocation().longitude);
			Log.d("ff", strInfo);
			// The point is rebuilt from the stored strings through Float, so it carries float
			// precision while lat and lng keep the full double text.
			LatLng ptCenter = new LatLng(Float.valueOf(lat),Float.valueOf(lng));            
            //反Geo搜索
             mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                     .location(ptCenter));						
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //详细地址有错
			Toast.makeText(this, "抱歉，定位失败请查看网络", Toast.LENGTH_LONG).show();
		}else {
			Log.d("ff", result.getAddress()+"");
			ReverseGeoCodeResult.AddressComponent addressComponent=result.getAddressDetail();			
			city=addressComponent.city;
			district=addressComponent.district;
			timer.cancel();
			WaitingView.stopProgressDialog();
			Log.d("ff", "城市名称:"+addressComponent.city+"  区县名称:"+addressComponent.district
					+"  省份名称:"+addressComponent.province+""+"   街道名称:"+addressComponent.street+"   门牌号码:"+addressComponent.streetNumber);
			Log.d("ff", "lat:"+lat+"   lng:"+lng);
			Log.d("ff", "city:"+city+"   addressCity:"+addressCity.getText().toString());
			Log.d("ff", "provice:"+district+"   addressProvice:"+addressProvice.getText().toString());
			// The names must equal the button texts exactly; for example, a matching city with a
			// different district goes to showDialog instead of saving.
			if (city.equals(addressCity.getText().toString())&&district.equals(addressProvice.getText().toString())) {
				saveAdress();
			}else{
				showDialog();
			}
		}
	}
	@Override
	protected void onDestroy() {
        // Releases the GeoCoder created in onCreate before the activity is torn down.
        mSearch.destroy();
	    super.onDestroy();
	}
}
