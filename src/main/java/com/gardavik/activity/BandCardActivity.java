/*
 * Lets the user bind a bank card. onCreate loads the bank list and any saved card from the server
 * into three parallel structures: bankNames and bankIds share indexes, and provinces holds each
 * bank's province list at that same index. The bank button opens a drop-down of banks and the
 * province button opens a drop-down of the chosen bank's provinces, with location tracking the
 * choice. Save posts both ids and the three trimmed text fields. Every request sends the username
 * and token stored in the "login" preferences.
 */
package com.gardavik.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.adapter.BandProvinceAdapter;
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

/**
 * 绑定银行卡：选择银行和开户省份，填写支行、卡号和户名
 */
public class BandCardActivity extends BaseActivity {
	private TextView titleText;
	private SharedPreferences sp;
	private Button chooseBank, bankProvince, save;
	private EditText branch, cardNumber, cardName;
	private RelativeLayout back;
	/**
	 * Index of the chosen bank in bankNames, bankIds and provinces; -1 means no bank is chosen,
	 * which keeps the province button inert.
	 */
	private int location = -1;
	private String bankId, provinceId;
	private List<String> bankNames;
	private List<String> bankIds;
	/**
	 * One entry per bank, in the same order as bankIds; each entry is a list of maps with the keys
	 * "provinceId" and "provinceName".
	 */
	private List<List<Map<String, String>>> provinces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_band_card);
		initView();
		getBandCardInfo();
	}

	private void initView() {
		sp = getSharedPreferences("login", MODE_PRIVATE);
		chooseBank = (Button) findViewById(R.id.choose_bandcard);
		chooseBank.setOnClickListener(this);
		bankProvince = (Button) findViewById(R.id.band_province);
		bankProvince.setOnClickListener(this);
		branch = (EditText) findViewById(R.id.bandcard_hang);
		cardNumber = (EditText) findViewById(R.id.bandcard_number);
		cardName = (EditText) findViewById(R.id.bandcard_name);
		save = (Button) findViewById(R.id.card_save);
		save.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.bandcard);
		back = (RelativeLayout) findViewById(R.id.img_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.choose_bandcard:// 查询银行列表
			// The bank drop-down opens only after getBandCardInfo has filled bankNames, so a tap
			// before the response arrives, or when the server lists no banks, does nothing.
			if (null != bankNames && bankNames.size() > 0) {
				getBankInfo();
			}
			break;
		case R.id.band_province:// 查询所选银行的省份列表
			// Provinces belong to a bank, so this stays inert until location is set, either by
			// picking a bank or by a saved card whose bankId is in the list.
			if (location >= 0) {
				getProvinceInfo();
			}
			break;
		case R.id.card_save:// 保存信息
			// Both ids must be set and no text may be blank; a field holding only spaces counts as
			// empty because each is trimmed before the comparison.
			if (null != bankId && null != provinceId
					&& !branch.getText().toString().trim().equals("")
					&& !cardNumber.getText().toString().trim().equals("")
					&& !cardName.getText().toString().trim().equals("")) {
				saveBandCard();
			} else {
				showShort(this, "输入内容不能为空");
			}
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 根据用户名和Token查询银行列表和已绑定的银行卡
	private void getBandCardInfo() {
		String url = "http://www.service.example/tech/bankcard/query";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				getParent(), new LoadDatahandler(this) {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						Log.d("svcapp", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// When "success" is false the server's "msg" is shown and the lists
							// stay null, so the bank button stays inert.
							if (jsonObject.getBoolean("success")) {
								JSONObject data = jsonObject.getJSONObject("data");
								JSONArray banks = data.getJSONArray("banks");
								// Fresh lists replace any earlier ones, and each bank adds one
								// entry to all three, which keeps index i pointing at the same
								// bank everywhere.
								bankNames = new ArrayList<String>();
								bankIds = new ArrayList<String>();
								provinces = new ArrayList<List<Map<String, String>>>();
								for (int i = 0; i < banks.length(); i++) {
									JSONObject bank = banks.getJSONObject(i);
									bankIds.add(bank.getString("bankId"));
									bankNames.add(bank.getString("bankName"));
									List<Map<String, String>> list = new ArrayList<Map<String, String>>();
									JSONArray array = bank.getJSONArray("provinces");
									for (int j = 0; j < array.length(); j++) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("provinceId", array.getJSONObject(j).getString("provinceId"));
										map.put("provinceName", array.getJSONObject(j).getString("provinceName"));
										list.add(map);
									}
									provinces.add(list);
								}
								// optJSONObject gives null when no card is bound, which leaves the
								// form empty; a field missing inside card throws and is caught
								// below, after the earlier fields may already be filled.
								JSONObject card = data.optJSONObject("card");
								if (null != card) {
									bankId = card.getString("bankId");
									// Maps the saved bank to its list index, for example bankIds
									// ["3","7"] with bankId "7" gives 1; a bank absent from the
									// list gives -1, which disables the province drop-down until a
									// bank is picked.
									location = bankIds.indexOf(bankId);
									chooseBank.setText(card.getString("bankName"));
									provinceId = card.getString("provinceId");
									bankProvince.setText(card.getString("provinceName"));
									branch.setText(card.getString("branch"));
									cardNumber.setText(card.getString("cardNo"));
									cardName.setText(card.getString("cardName"));
								}
							} else {
								showShort(BandCardActivity.this, jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	}

	// 保存银行卡信息
	private void saveBandCard() {
		String url = "http://www.service.example/tech/bankcard/save";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		params.put("bankId", bankId);
		params.put("provinceId", provinceId);
		params.put("branch", branch.getText().toString().trim());
		params.put("cardNo", cardNumber.getText().toString().trim());
		params.put("cardName", cardName.getText().toString().trim());
		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				getParent(), new LoadDatahandler(this) {

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						Log.d("svcapp", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getBoolean("success")) {
								showShort(BandCardActivity.this, "保存成功");
								// When the launching intent's "bandcard" extra equals "0",
								// MainActivity is started before this screen finishes; otherwise
								// the screen just finishes.
								if (getIntent().getStringExtra("bandcard").equals("0")) {
									startActivity(new Intent(BandCardActivity.this, MainActivity.class));
								}
								finish();
							} else {
								showShort(BandCardActivity.this, jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}));
	}

	/**
	 * Shows listView as a drop-down under anchor, as wide as the anchor and 240 pixels tall. The
	 * background drawable and the outside-touchable setting let a tap outside close it, and
	 * focusable lets it take key events.
	 */
	private PopupWindow showList(Button anchor, ListView listView) {
		listView.setBackgroundColor(Color.WHITE);
		listView.setDivider(null);
		PopupWindow popupWindow = new PopupWindow(listView, anchor.getWidth(), 240);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(anchor);
		return popupWindow;
	}

	private void getBankInfo() {
		ListView listView = new ListView(getApplicationContext());
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.band_text_item, R.id.band, bankNames));
		final PopupWindow popupWindow = showList(chooseBank, listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a different bank clears the province, because province ids belong to one
				// bank. For example, with location 0, tapping row 2 clears provinceId and the
				// province text and sets location to 2. Picking the same bank again keeps the
				// province.
				if (location != position) {
					provinceId = null;
					bankProvince.setText("");
				}
				location = position;
				bankId = bankIds.get(position);
				chooseBank.setText(bankNames.get(position));
				popupWindow.dismiss();
			}
		});
	}

	private void getProvinceInfo() {
		ListView listView = new ListView(getApplicationContext());
		listView.setAdapter(new BandProvinceAdapter(provinces, this, location));
		final PopupWindow popupWindow = showList(bankProvince, listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is looked up in provinces.get(location), the province list of
				// the current bank.
				provinceId = provinces.get(location).get(position).get("provinceId");
				bankProvince.setText(provinces.get(location).get(position).get("provinceName"));
				popupWindow.dismiss();
			}
		});
	}
}
