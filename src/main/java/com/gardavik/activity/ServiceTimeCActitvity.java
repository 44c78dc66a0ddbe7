/*
 * Lets a user set a start and end value for each of seven days and sends the week to a server.
 * onCreate looks up the views and then posts two requests. The first fills dateList with the
 * selectable values. The second fills list with one record per day and sets each day's texts,
 * toggle button and pair of lock flags. Tapping a start or end field opens a popup over dateList,
 * and tapping a day's button flips whether that day is locked unless it carries the order flag.
 * Save checks all fourteen fields, serializes every day into workTimeJson from the flags and
 * texts, posts it, and on a rejected save restores texts and flags from list.
 */
package com.gardavik.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.adapter.WorkTimeAdapter;
import com.gardavik.http.LoadDatahandler;
import com.gardavik.http.LoadResponseLoginouthandler;
import com.gardavik.http.RequstClient;
import com.gardavik.utils.TimeFormateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置服务时间
 */
public class ServiceTimeCActitvity extends BaseActivity {

	// 记录起始日期 或终止日期状态
	private static String QT = "3";
	/**
	 * ZZT is passed to showPopupWindow for the seven end fields and QST for the seven start
	 * fields; both are handed on unchanged to WorkTimeAdapter.
	 */
	private static String ZZT = "2";
	private static String QST = "1";
	/**
	 * The per-day views are numbered 1 to 7 in the same order as list and the server's data array,
	 * so array element i drives the views numbered i + 1. Q_n holds day n's start value, Z_n its
	 * end value, and W_n the element's week text.
	 */
	private TextView titleText, Q_1, Q_2, Q_3, Q_4, Q_5, Q_6, Q_7, Z_1, Z_2,
			Z_3, Z_4, Z_5, Z_6, Z_7, W_1, W_2, W_3, W_4, W_5, W_6, W_7;
	/**
	 * btn_1 to btn_7 lock or unlock the matching day's Q and Z fields; btn_Save runs the input
	 * check and then saveTime.
	 */
	private Button btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_Save;
	private RelativeLayout back;
	/**
	 * Opened in getServiceTimeData under the name login. Its username and token entries go with
	 * every later request, so it must be assigned before getServiceTimeInfo or saveTime reads it.
	 */
	private SharedPreferences sp;
	/**
	 * True when day n is locked. Its fields are then disabled and drawn with address_short11, and
	 * saveTime sends the day with empty times and status 0 or -1 instead of the field texts. The
	 * load and restore logic set it, and the day's button flips it.
	 */
	private boolean btn_1_checked = false;
	private boolean btn_2_checked = false;
	private boolean btn_3_checked = false;
	private boolean btn_4_checked = false;
	private boolean btn_5_checked = false;
	private boolean btn_6_checked = false;
	private boolean btn_7_checked = false;

	/**
	 * True when day n came back with status O or with a positive order count. Such a day also has
	 * btn_n_checked set, its button only raises showDialogO, and saveTime sends it with status -1.
	 * No shown code sets it back to false.
	 */
	private boolean btn_1o_checked = false;
	private boolean btn_2o_checked = false;
	private boolean btn_3o_checked = false;
	private boolean btn_4o_checked = false;
	private boolean btn_5o_checked = false;
	private boolean btn_6o_checked = false;
	private boolean btn_7o_checked = false;
	/**
	 * The selectable values from the first request, in server order. The popup lists them, and an
	 * item click copies dateList.get(position) into the tapped field. It is null until that
	 * request succeeds.
	 */
	private List<String> dateList;
	private String startTime = "";
	private String endTime = "";
	/**
	 * saveTime appends to this accumulator instead of assigning it. onClick resets it to empty
	 * after each save, so the next save starts from a bare opening brace.
	 */
	private String workTimeJson = "";
	/**
	 * One map per day from the second request, with beginTime, dayOfWeek, endTime, statusDay and
	 * orderCount all kept as strings. saveTime reads entries 0 to 6 for their dayOfWeek and
	 * resetBeforeTime restores from them, which is why saving needs at least seven entries.
	 */
	private List<Map<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_work_time);
		// initView must run first because both response handlers write into the views it looks up.
		// getServiceTimeData must run before getServiceTimeInfo: it assigns sp before posting, and
		// getServiceTimeInfo reads sp at once to build its parameters. Swapping the two calls
		// would dereference a null sp.
		initView();
		getServiceTimeData();
		getServiceTimeInfo();
	}

	private void getServiceTimeData() {
		// sp is assigned here rather than in onCreate, so this call is what makes sp usable for
		// the rest of the activity.
		sp = getSharedPreferences("login", MODE_PRIVATE);
		String url = "http://www.appointment.example/vegetableTechSendTime";
		// Posted without parameters. Only the success callback below does work; the other
		// callbacks just defer to the superclass.
		RequstClient.post(url,
				new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject object = new JSONObject(content);
							boolean b = object.getBoolean("success");
							if (b) {
								// The data value is read as text and parsed again as an array.
								// Each element is taken as a string, so the popup later shows the
								// server's strings in the server's order.
								String data = object.getString("data");
								JSONArray array = new JSONArray(data);
								// A fresh list replaces any earlier one, so a repeated success
								// never duplicates entries.
								dateList = new ArrayList<String>();
								for (int i = 0; i < array.length(); i++) {
									dateList.add(array.getString(i));
								}
							} else {
								// When success is false, the server's msg is toasted and dateList
								// is left as it was, which is still null on the first load.
								String msg = object.getString("msg");
								Toast.makeText(ServiceTimeCActitvity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed response only prints a trace. If parsing fails partway,
							// dateList keeps the elements added before the bad one.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error_msg, String error) {
						super.onFailure(error_msg, error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	private void getServiceTimeInfo() {
		String url = "http://www.appointment.example/tech/time/query/vegetable/week";
		// The user is identified by the username and token from the login preferences; getString
		// yields null for a missing entry.
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		RequstClient.post(url, params,
				new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject object = new JSONObject(content);
							boolean b = object.getBoolean("success");
							if (b) {
								String data = object.getString("data");
								JSONArray array = new JSONArray(data);
								// A fresh list is built on each success. Each element becomes one
								// map and is appended before the view updates for its index, so a
								// JSONException on a key of that element leaves it out of list.
								// For example, if element 3 lacks orderCount, list ends with three
								// maps and days 4 to 7 keep their current views. onClick then
								// refuses to save, because list.size() is below 7.
								list = new ArrayList<Map<String, String>>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array
											.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("beginTime",
											jsonObject.getString("beginTime"));
									map.put("dayOfWeek",
											jsonObject.getString("dayOfWeek"));
									map.put("endTime",
											jsonObject.getString("endTime"));
									map.put("statusDay",
											jsonObject.getString("statusDay"));
									// resetBeforeTime reads the order count back from the map
									map.put("orderCount",
											jsonObject.getString("orderCount"));
									list.add(map);
									// Index i drives the day-(i + 1) views. Elements past index 6
									// are stored in list but touch no view. At most one of the
									// three status tests below passes. W with count 0 leaves the
									// day unlocked, R with count 0 locks it, and O or any positive
									// count locks it and sets the order flag. For example, W with
									// orderCount 2 fails the first two tests and passes the third.
									// A status outside these three with count 0, or a negative
									// count with W or R, changes nothing.
									if (i == 0) {
										W_1.setText(jsonObject
												.getString("week"));
										Q_1.setText(jsonObject
												.getString("beginTime"));
										Z_1.setText(jsonObject
												.getString("endTime"));
										if (jsonObject.getString("statusDay")
												.equals("W")
												&& jsonObject
														.getInt("orderCount") == 0) {
											// checko is the button image for an unlocked day. The
											// flag is set to false explicitly, so the day can be
											// saved with its field texts and status 1.
											btn_1.setBackgroundResource(R.drawable.checko);
											btn_1_checked = false;
										}
										if (jsonObject.getString("statusDay")
												.equals("R")
												&& jsonObject
														.getInt("orderCount") == 0) {
											// checkoed marks a day locked by the user or by the
											// server without orders.
											btn_1.setBackgroundResource(R.drawable.checkoed);
											btn_1_checked = true;
											Q_1.setBackgroundResource(R.drawable.address_short11);
											Z_1.setBackgroundResource(R.drawable.address_short11);
											// Disabled fields no longer deliver clicks to onClick,
											// so no popup opens for a locked day.
											Q_1.setEnabled(false);
											Z_1.setEnabled(false);
										}
										if (jsonObject.getString("statusDay")
												.equals("O")
												|| jsonObject
														.getInt("orderCount") > 0) {
											// An order-bound day keeps the checko image even
											// though it is locked. btn_1_checked makes saveTime
											// drop the field texts, and btn_1o_checked selects
											// status -1 and blocks the button.
											btn_1.setBackgroundResource(R.drawable.checko);
											btn_1o_checked = true;
											Q_1.setBackgroundResource(R.drawable.address_short11);
											Z_1.setBackgroundResource(R.drawable.address_short11);
											Q_1.setEnabled(false);
											Z_1.setEnabled(false);
											btn_1_checked = true;
										}
									}
									// Same three rules as index 0, applied to the day-2 views and
									// flags.
									if (i == 1) {
										W_2.setText(jsonObject
												.getString("week"));
										Q_2.setText(jsonObject
												.getString("beginTime"));
										Z_2.setText(jsonObject
												.getString("endTime"));
										if (jsonObject.getString("statusDay")
												.equals("W")
												&& jsonObject
														.getInt("orderCount") == 0) {
											btn_2.setBackgroundResource(R.drawable.checko);
											btn_2_checked = false;
										}
										if (jsonObject.getString("statusDay")
												.equals("R")
												&& jsonObject
														.getInt("orderCount") == 0) {
											btn_2.setBackgroundResource(R.drawable.checkoed);
											btn_2_checked = true;
											Q_2.setBackgroundResource(R.drawable.address_short11);
											Z_2.setBackgroundResource(R.drawable.address_short11);
											Q_2.setEnabled(false);
											Z_2.setEnabled(false);
										}
										if (jsonObject.getString("statusDay")
												.equals("O")
												|| jsonObject
														.getInt("orderCount") > 0) {
											btn_2.setBackgroundResource(R.drawable.checko);
											btn_2o_checked = true;
											Q_2.setBackgroundResource(R.drawable.address_short11);
											Z_2.setBackgroundResource(R.drawable.address_short11);
											Q_2.setEnabled(false);
											Z_2.setEnabled(false);
											btn_2_checked = true;
										}
									}
									// Same rules for day 3.
									if (i == 2) {
										W_3.setText(jsonObject
												.getString("week"));
										Q_3.setText(jsonObject
												.getString("beginTime"));
										Z_3.setText(jsonObject
												.getString("endTime"));
										if (jsonObject.getString("statusDay")
												.equals("W")
												&& jsonObject
														.getInt("orderCount") == 0) {
											btn_3.setBackgroundResource(R.drawable.checko);
											btn_3_checked = false;
										}
										if (jsonObject.getString("statusDay")
												.equals("R")
												&& jsonObject
														.getInt("orderCount") == 0) {
											btn_3.setBackgroundResource(R.drawable.checkoed);
											btn_3_checked = true;
											Q_3.setBackgroundResource(R.drawable.address_short11);
											Z_3.setBackgroundResource(R.drawable.address_short11);
											Q_3.setEnabled(false);
											Z_3.setEnabled(false);
										}
										if (jsonObject.getString("statusDay")
												.equals("O")
												|| jsonObject
														.getInt("orderCount") > 0) {
											btn_3.setBackgroundResource(R.drawable.checko);
											btn_3o_checked = true;
											Q_3.setBackgroundResource(R.drawable.address_short11);
											Z_3.setBackgroundResource(R.drawable.address_short11);
											Q_3.setEnabled(false);
											Z_3.setEnabled(false);
											btn_3_checked = true;
										}
									}
									// Same rules for day 4.
									if (i == 3) {
										W_4.setText(jsonObject
												.getString("week"));
										Q_4.setText(jsonObject
												.getString("beginTime"));
										Z_4.setText(jsonObject
												.getString("endTime"));
										if (jsonObject.getString("statusDay")
												.equals("W")
												&& jsonObject
														.getInt("orderCount") == 0) {
											btn_4.setBackgroundResource(R.drawable.checko);
											btn_4_checked = false;
										}
										if (jsonObject.getString("statusDay")
												.equals("R")
												&& jsonObject
														.getInt("orderCount") == 0) {
											btn_4.setBackgroundResource(R.drawable.checkoed);
											btn_4_checked = true;
											Q_4.setBackgroundResource(R.drawable.address_short11);
											Z_4.setBackgroundResource(R.drawable.address_short11);
											Q_4.setEnabled(false);
											Z_4.setEnabled(false);
										}
										if (jsonObject.getString("statusDay")
												.equals("O")
												|| jsonObject
														.getInt("orderCount") > 0) {
											btn_4.setBackgroundResource(R.drawable.checko);
											btn_4o_checked = true;
											Q_4.setBackgroundResource(R.drawable.address_short11);
											Z_4.setBackgroundResource(R.drawable.address_short11);
											Q_4.setEnabled(false);
											Z_4.setEnabled(false);
											btn_4_checked = true;
										}
									}
									// Same rules for day 5.
									if (i == 4) {
										W_5.setText(jsonObject
												.getString("week"));
										Q_5.setText(jsonObject
												.getString("beginTime"));
										Z_5.setText(jsonObject
												.getString("endTime"));
										if (jsonObject.getString("statusDay")
												.equals("W")
												&& jsonObject
														.getInt("orderCount") == 0) {
											btn_5.setBackgroundResource(R.drawable.checko);
											btn_5_checked = false;
										}
										if (jsonObject.getString("statusDay")
												.equals("R")
												&& jsonObject
														.getInt("orderCount") == 0) {
											btn_5.setBackgroundResource(R.drawable.checkoed);
											btn_5_checked = true;
											Q_5.setBackgroundResource(R.drawable.address_short11);
											Z_5.setBackgroundResource(R.drawable.address_short11);
											Q_5.setEnabled(false);
											Z_5.setEnabled(false);
										}
										if (jsonObject.getString("statusDay")
												.equals("O")
												|| jsonObject
														.getInt("orderCount") > 0) {
											btn_5.setBackgroundResource(R.drawable.checko);
											btn_5o_checked = true;
											Q_5.setBackgroundResource(R.drawable.address_short11);
											Z_5.setBackgroundResource(R.drawable.address_short11);
											Q_5.setEnabled(false);
											Z_5.setEnabled(false);
											btn_5_checked = true;
										}
									}
									// Same rules for day 6.
									if (i == 5) {
										W_6.setText(jsonObject
												.getString("week"));
										Q_6.setText(jsonObject
												.getString("beginTime"));
										Z_6.setText(jsonObject
												.getString("endTime"));
										if (jsonObject.getString("statusDay")
												.equals("W")
												&& jsonObject
														.getInt("orderCount") == 0) {
											btn_6.setBackgroundResource(R.drawable.checko);
											btn_6_checked = false;
										}
										if (jsonObject.getString("statusDay")
												.equals("R")
												&& jsonObject
														.getInt("orderCount") == 0) {
											btn_6.setBackgroundResource(R.drawable.checkoed);
											btn_6_checked = true;
											Q_6.setBackgroundResource(R.drawable.address_short11);
											Z_6.setBackgroundResource(R.drawable.address_short11);
											Q_6.setEnabled(false);
											Z_6.setEnabled(false);
										}
										if (jsonObject.getString("statusDay")
												.equals("O")
												|| jsonObject
														.getInt("orderCount") > 0) {
											btn_6.setBackgroundResource(R.drawable.checko);
											btn_6o_checked = true;
											Q_6.setBackgroundResource(R.drawable.address_short11);
											Z_6.setBackgroundResource(R.drawable.address_short11);
											Q_6.setEnabled(false);
											Z_6.setEnabled(false);
											btn_6_checked = true;
										}
									}
									// Same rules for day 7, the last index that updates any view.
									if (i == 6) {
										W_7.setText(jsonObject
												.getString("week"));
										Q_7.setText(jsonObject
												.getString("beginTime"));
										Z_7.setText(jsonObject
												.getString("endTime"));
										if (jsonObject.getString("statusDay")
												.equals("W")
												&& jsonObject
														.getInt("orderCount") == 0) {
											btn_7.setBackgroundResource(R.drawable.checko);
											btn_7_checked = false;
										}
										if (jsonObject.getString("statusDay")
												.equals("R")
												&& jsonObject
														.getInt("orderCount") == 0) {
											btn_7.setBackgroundResource(R.drawable.checkoed);
											btn_7_checked = true;
											Q_7.setBackgroundResource(R.drawable.address_short11);
											Z_7.setBackgroundResource(R.drawable.address_short11);
											Q_7.setEnabled(false);
											Z_7.setEnabled(false);
										}
										if (jsonObject.getString("statusDay")
												.equals("O")
												|| jsonObject
														.getInt("orderCount") > 0) {
											btn_7.setBackgroundResource(R.drawable.checko);
											btn_7o_checked = true;
											Q_7.setBackgroundResource(R.drawable.address_short11);
											Z_7.setBackgroundResource(R.drawable.address_short11);
											Q_7.setEnabled(false);
											Z_7.setEnabled(false);
											btn_7_checked = true;
										}
									}
								}
							} else {
								// On a false success the views and flags keep their layout and
								// field defaults, and list stays null until a later success.
								String msg = object.getString("msg");
								Toast.makeText(ServiceTimeCActitvity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A parse failure only prints a trace; the maps and views already
							// written before the failure remain.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error_msg, String error) {
						super.onFailure(error_msg, error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	// 初始化布局
	private void initView() {
		titleText = (TextView) findViewById(R.id.txt_title);
		// The title comes from code rather than from the shared layout.
		titleText.setText("服务时间");
		back = (RelativeLayout) findViewById(R.id.img_back);
		// The activity, through BaseActivity, is the click listener for every control registered
		// here, and onClick tells them apart by view id.
		back.setOnClickListener(this);
		Q_1 = (TextView) findViewById(R.id.Q_1);
		Q_2 = (TextView) findViewById(R.id.Q_2);
		Q_3 = (TextView) findViewById(R.id.Q_3);
		Q_4 = (TextView) findViewById(R.id.Q_4);
		Q_5 = (TextView) findViewById(R.id.Q_5);
		Q_6 = (TextView) findViewById(R.id.Q_6);
		Q_7 = (TextView) findViewById(R.id.Q_7);
		Z_1 = (TextView) findViewById(R.id.Z_1);
		Z_2 = (TextView) findViewById(R.id.Z_2);
		Z_3 = (TextView) findViewById(R.id.Z_3);
		Z_4 = (TextView) findViewById(R.id.Z_4);
		Z_5 = (TextView) findViewById(R.id.Z_5);
		Z_6 = (TextView) findViewById(R.id.Z_6);
		Z_7 = (TextView) findViewById(R.id.Z_7);
		// The week labels use ids week1 to week7 rather than the W_n names, so the id and field
		// names differ here.
		W_1 = (TextView) findViewById(R.id.week1);
		W_2 = (TextView) findViewById(R.id.week2);
		W_3 = (TextView) findViewById(R.id.week3);
		W_4 = (TextView) findViewById(R.id.week4);
		W_5 = (TextView) findViewById(R.id.week5);
		W_6 = (TextView) findViewById(R.id.week6);
		W_7 = (TextView) findViewById(R.id.week7);

		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		btn_3 = (Button) findViewById(R.id.btn_3);
		btn_4 = (Button) findViewById(R.id.btn_4);
		btn_5 = (Button) findViewById(R.id.btn_5);
		btn_6 = (Button) findViewById(R.id.btn_6);
		btn_7 = (Button) findViewById(R.id.btn_7);
		btn_Save = (Button) findViewById(R.id.btn_save_time);

		// All seven day buttons and the save button share the single onClick dispatcher.
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_4.setOnClickListener(this);
		btn_5.setOnClickListener(this);
		btn_6.setOnClickListener(this);
		btn_7.setOnClickListener(this);
		btn_Save.setOnClickListener(this);

		// The start and end fields are clickable text views. They open a popup instead of
		// accepting typed input.
		Q_1.setOnClickListener(this);
		Q_2.setOnClickListener(this);
		Q_3.setOnClickListener(this);
		Q_4.setOnClickListener(this);
		Q_5.setOnClickListener(this);
		Q_6.setOnClickListener(this);
		Q_7.setOnClickListener(this);

		Z_1.setOnClickListener(this);
		Z_2.setOnClickListener(this);
		Z_3.setOnClickListener(this);
		Z_4.setOnClickListener(this);
		Z_5.setOnClickListener(this);
		Z_6.setOnClickListener(this);
		Z_7.setOnClickListener(this);
	}

	// 检测是否有空输入
	private boolean checkInput() {
		// All fourteen texts must be non-empty, including those of locked days, even though
		// saveTime ignores locked days' texts. The OK button in showDialog empties a field, so a
		// field cleared there blocks saving until a new value is picked. On a locked day that can
		// only happen after the day is unlocked.
		if (!Q_1.getText().toString().equals("")
				&& !Q_2.getText().toString().equals("")
				&& !Q_3.getText().toString().equals("")
				&& !Q_4.getText().toString().equals("")
				&& !Q_5.getText().toString().equals("")
				&& !Q_6.getText().toString().equals("")
				&& !Q_7.getText().toString().equals("")
				&& !Z_1.getText().toString().equals("")
				&& !Z_2.getText().toString().equals("")
				&& !Z_3.getText().toString().equals("")
				&& !Z_4.getText().toString().equals("")
				&& !Z_5.getText().toString().equals("")
				&& !Z_6.getText().toString().equals("")
				&& !Z_7.getText().toString().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. Back finishes the activity, start fields open the popup with QST,
		// end fields open it with ZZT, save checks and serializes, and day buttons toggle that
		// day's lock.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.Q_1:
			showPopupWindow(Q_1, QST);
			break;

		case R.id.Q_2:
			showPopupWindow(Q_2, QST);
			break;

		case R.id.Q_3:
			showPopupWindow(Q_3, QST);
			break;

		case R.id.Q_4:
			showPopupWindow(Q_4, QST);
			break;

		case R.id.Q_5:
			showPopupWindow(Q_5, QST);
			break;

		case R.id.Q_6:
			showPopupWindow(Q_6, QST);
			break;

		case R.id.Q_7:
			showPopupWindow(Q_7, QST);
			break;

		case R.id.Z_1:
			showPopupWindow(Z_1, ZZT);
			break;

		case R.id.Z_2:
			showPopupWindow(Z_2, ZZT);
			break;

		case R.id.Z_3:
			showPopupWindow(Z_3, ZZT);
			break;

		case R.id.Z_4:
			showPopupWindow(Z_4, ZZT);
			break;

		case R.id.Z_5:
			showPopupWindow(Z_5, ZZT);
			break;

		case R.id.Z_6:
			showPopupWindow(Z_6, ZZT);
			break;

		case R.id.Z_7:
			showPopupWindow(Z_7, ZZT);
			break;

		case R.id.btn_save_time:
			// 一周的服务时间未加载完时不能保存
			if (!checkInput() || list == null || list.size() < 7) {
				// The same empty-input toast covers both a blank field and a day list that never
				// fully loaded.
				Toast.makeText(this, "您输入的内容不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			// saveTime appends to workTimeJson, so the reset just below is what stops a second
			// save from sending the previous object glued in front of the new one. The reset does
			// not affect the request already built, because params received the finished string
			// inside saveTime.
			saveTime();
			// 清空Json数据
			workTimeJson = "";
			break;
		case R.id.btn_1:
			// An order-bound day cannot be toggled, and the return skips the rest of onClick.
			if (btn_1o_checked) {
				showDialogO();
				return;
			}
			// A locked day is unlocked, its fields re-enabled and drawn with address_short. An
			// unlocked day is locked, disabled and drawn with address_short11. Only btn_1_checked
			// changes here; the order flag is false on this path because the check above already
			// returned for order days.
			if (btn_1_checked) {
				btn_1.setBackgroundResource(R.drawable.checko);
				btn_1_checked = false;
				Q_1.setBackgroundResource(R.drawable.address_short);
				Z_1.setBackgroundResource(R.drawable.address_short);
				Q_1.setEnabled(true);
				Z_1.setEnabled(true);
			} else {
				btn_1.setBackgroundResource(R.drawable.checkoed);
				btn_1_checked = true;
				Q_1.setBackgroundResource(R.drawable.address_short11);
				Z_1.setBackgroundResource(R.drawable.address_short11);
				Q_1.setEnabled(false);
				Z_1.setEnabled(false);
			}
			break;
		// Same guard and toggle as btn_1, for day 2.
		case R.id.btn_2:
			if (btn_2o_checked) {
				showDialogO();
				return;
			}
			if (btn_2_checked) {
				btn_2.setBackgroundResource(R.drawable.checko);
				btn_2_checked = false;
				Q_2.setBackgroundResource(R.drawable.address_short);
				Z_2.setBackgroundResource(R.drawable.address_short);
				Q_2.setEnabled(true);
				Z_2.setEnabled(true);
			} else {
				btn_2.setBackgroundResource(R.drawable.checkoed);
				btn_2_checked = true;
				Q_2.setBackgroundResource(R.drawable.address_short11);
				Z_2.setBackgroundResource(R.drawable.address_short11);
				Q_2.setEnabled(false);
				Z_2.setEnabled(false);
			}
			break;
		// Same guard and toggle for day 3.
		case R.id.btn_3:
			if (btn_3o_checked) {
				showDialogO();
				return;
			}
			if (btn_3_checked) {
				btn_3.setBackgroundResource(R.drawable.checko);
				btn_3_checked = false;
				Q_3.setBackgroundResource(R.drawable.address_short);
				Z_3.setBackgroundResource(R.drawable.address_short);
				Q_3.setEnabled(true);
				Z_3.setEnabled(true);
			} else {
				btn_3.setBackgroundResource(R.drawable.checkoed);
				btn_3_checked = true;
				Q_3.setBackgroundResource(R.drawable.address_short11);
				Z_3.setBackgroundResource(R.drawable.address_short11);
				Q_3.setEnabled(false);
				Z_3.setEnabled(false);
			}
			break;
		// Same guard and toggle for day 4.
		case R.id.btn_4:
			if (btn_4o_checked) {
				showDialogO();
				return;
			}
			if (btn_4_checked) {
				btn_4.setBackgroundResource(R.drawable.checko);
				btn_4_checked = false;
				Q_4.setBackgroundResource(R.drawable.address_short);
				Z_4.setBackgroundResource(R.drawable.address_short);
				Q_4.setEnabled(true);
				Z_4.setEnabled(true);
			} else {
				btn_4.setBackgroundResource(R.drawable.checkoed);
				btn_4_checked = true;
				Q_4.setBackgroundResource(R.drawable.address_short11);
				Z_4.setBackgroundResource(R.drawable.address_short11);
				Q_4.setEnabled(false);
				Z_4.setEnabled(false);
			}
			break;
		// Same guard and toggle for day 5.
		case R.id.btn_5:
			if (btn_5o_checked) {
				showDialogO();
				return;
			}
			if (btn_5_checked) {
				btn_5.setBackgroundResource(R.drawable.checko);
				btn_5_checked = false;
				Q_5.setBackgroundResource(R.drawable.address_short);
				Z_5.setBackgroundResource(R.drawable.address_short);
				Q_5.setEnabled(true);
				Z_5.setEnabled(true);
			} else {
				btn_5.setBackgroundResource(R.drawable.checkoed);
				btn_5_checked = true;
				Q_5.setBackgroundResource(R.drawable.address_short11);
				Z_5.setBackgroundResource(R.drawable.address_short11);
				Q_5.setEnabled(false);
				Z_5.setEnabled(false);
			}
			break;
		// Same guard and toggle for day 6.
		case R.id.btn_6:
			if (btn_6o_checked) {
				showDialogO();
				return;
			}
			if (btn_6_checked) {
				btn_6.setBackgroundResource(R.drawable.checko);
				btn_6_checked = false;
				Q_6.setBackgroundResource(R.drawable.address_short);
				Z_6.setBackgroundResource(R.drawable.address_short);
				Q_6.setEnabled(true);
				Z_6.setEnabled(true);
			} else {
				btn_6.setBackgroundResource(R.drawable.checkoed);
				btn_6_checked = true;
				Q_6.setBackgroundResource(R.drawable.address_short11);
				Z_6.setBackgroundResource(R.drawable.address_short11);
				Q_6.setEnabled(false);
				Z_6.setEnabled(false);
			}
			break;
		// Same guard and toggle for day 7.
		case R.id.btn_7:
			if (btn_7o_checked) {
				showDialogO();
				return;
			}
			if (btn_7_checked) {
				btn_7.setBackgroundResource(R.drawable.checko);
				btn_7_checked = false;
				Q_7.setBackgroundResource(R.drawable.address_short);
				Z_7.setBackgroundResource(R.drawable.address_short);
				Q_7.setEnabled(true);
				Z_7.setEnabled(true);
			} else {
				btn_7.setBackgroundResource(R.drawable.checkoed);
				btn_7_checked = true;
				Q_7.setBackgroundResource(R.drawable.address_short11);
				Z_7.setBackgroundResource(R.drawable.address_short11);
				Q_7.setEnabled(false);
				Z_7.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}

	// 保存服务时间
	private void saveTime() {
		// Builds one JSON object by concatenation, with one member per day keyed by that day's
		// dayOfWeek from list. An unlocked day sends its field texts with status 1. A locked order
		// day sends empty times with status -1. Any other locked day sends empty times with status
		// 0.
		workTimeJson = workTimeJson + "{";
		// Iterations 0 to 6 map to days 1 to 7 and to list entries 0 to 6. Each iteration appends
		// exactly one member ending in a comma, and the caller must have checked that list holds
		// seven entries.
		for (int i = 0; i < 7; i++) {
			switch (i) {
			case 0:
				if (!btn_1_checked) {
					// For example, with dayOfWeek 1, Q_1 showing 09:00 and Z_1 showing 18:00, this
					// appends "1":{"beginTime":"09:00","endTime":"18:00","status":"1"}, and the
					// comma is kept.
					workTimeJson = workTimeJson + "\""
							+ list.get(0).get("dayOfWeek")
							+ "\":{\"beginTime\":\"" + Q_1.getText()
							+ "\",\"endTime\":\"" + Z_1.getText()
							+ "\",\"status\":\"1\"},";
				} else {
					// A locked day's field texts are never sent, whatever they show; only the
					// order flag decides between -1 and 0.
					if (btn_1o_checked) {
						workTimeJson = workTimeJson + "\""
								+ list.get(0).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"-1\"},";
					} else {
						workTimeJson = workTimeJson + "\""
								+ list.get(0).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"0\"},";
					}
				}
				break;
			case 1:
				// Days 2 to 7 below follow the same three-way choice, each with its own button
				// flags, field pair and list index.
				if (!btn_2_checked) {
					workTimeJson = workTimeJson + "\""
							+ list.get(1).get("dayOfWeek")
							+ "\":{\"beginTime\":\"" + Q_2.getText()
							+ "\",\"endTime\":\"" + Z_2.getText()
							+ "\",\"status\":\"1\"},";
				} else {
					if (btn_2o_checked) {
						workTimeJson = workTimeJson + "\""
								+ list.get(1).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"-1\"},";
					} else {
						workTimeJson = workTimeJson + "\""
								+ list.get(1).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"0\"},";
					}
				}
				break;
			case 2:
				if (!btn_3_checked) {
					workTimeJson = workTimeJson + "\""
							+ list.get(2).get("dayOfWeek")
							+ "\":{\"beginTime\":\"" + Q_3.getText()
							+ "\",\"endTime\":\"" + Z_3.getText()
							+ "\",\"status\":\"1\"},";
				} else {
					if (btn_3o_checked) {
						workTimeJson = workTimeJson + "\""
								+ list.get(2).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"-1\"},";
					} else {
						workTimeJson = workTimeJson + "\""
								+ list.get(2).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"0\"},";
					}
				}
				break;
			case 3:
				if (!btn_4_checked) {
					workTimeJson = workTimeJson + "\""
							+ list.get(3).get("dayOfWeek")
							+ "\":{\"beginTime\":\"" + Q_4.getText()
							+ "\",\"endTime\":\"" + Z_4.getText()
							+ "\",\"status\":\"1\"},";
				} else {
					if (btn_4o_checked) {
						workTimeJson = workTimeJson + "\""
								+ list.get(3).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"-1\"},";
					} else {
						workTimeJson = workTimeJson + "\""
								+ list.get(3).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"0\"},";
					}
				}
				break;
			case 4:
				if (!btn_5_checked) {
					workTimeJson = workTimeJson + "\""
							+ list.get(4).get("dayOfWeek")
							+ "\":{\"beginTime\":\"" + Q_5.getText()
							+ "\",\"endTime\":\"" + Z_5.getText()
							+ "\",\"status\":\"1\"},";
				} else {
					if (btn_5o_checked) {
						workTimeJson = workTimeJson + "\""
								+ list.get(4).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"-1\"},";
					} else {
						workTimeJson = workTimeJson + "\""
								+ list.get(4).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"0\"},";
					}
				}
				break;
			case 5:
				if (!btn_6_checked) {
					workTimeJson = workTimeJson + "\""
							+ list.get(5).get("dayOfWeek")
							+ "\":{\"beginTime\":\"" + Q_6.getText()
							+ "\",\"endTime\":\"" + Z_6.getText()
							+ "\",\"status\":\"1\"},";
				} else {
					if (btn_6o_checked) {
						workTimeJson = workTimeJson + "\""
								+ list.get(5).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"-1\"},";
					} else {
						workTimeJson = workTimeJson + "\""
								+ list.get(5).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"0\"},";
					}
				}
				break;
			case 6:
				if (!btn_7_checked) {
					workTimeJson = workTimeJson + "\""
							+ list.get(6).get("dayOfWeek")
							+ "\":{\"beginTime\":\"" + Q_7.getText()
							+ "\",\"endTime\":\"" + Z_7.getText()
							+ "\",\"status\":\"1\"},";
				} else {
					if (btn_7o_checked) {
						workTimeJson = workTimeJson + "\""
								+ list.get(6).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"-1\"},";
					} else {
						workTimeJson = workTimeJson + "\""
								+ list.get(6).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"0\"},";
					}
				}
				break;
			case 7:
				if (!btn_1_checked) {
					workTimeJson = workTimeJson + "\""
							+ list.get(0).get("dayOfWeek")
							+ "\":{\"beginTime\":\"" + Q_1.getText()
							+ "\",\"endTime\":\"" + Z_1.getText()
							+ "\",\"status\":\"1\"},";
				} else {
					if (btn_1o_checked) {
						workTimeJson = workTimeJson + "\""
								+ list.get(0).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"-1\"},";
					} else {
						workTimeJson = workTimeJson + "\""
								+ list.get(0).get("dayOfWeek")
								+ "\":{\"beginTime\":\""
								+ "\",\"endTime\":\""
								+ "\",\"status\":\"0\"},";
					}
				}
				break;
			default:
				break;
			}
		}
		// Seven comma-terminated members were appended, so dropping the last character removes
		// only the trailing comma. For example, {A,B,C,D,E,F,G, becomes {A,B,C,D,E,F,G and then
		// gets its closing brace.
		workTimeJson = workTimeJson.substring(0, workTimeJson.length() - 1);
		workTimeJson = workTimeJson + "}";
		Log.d("rr", workTimeJson);
		// 联网请求保存工作时间
		String url = "http://www.appointment.example/tech/time/vegetable/week/work/set";
		RequestParams params = new RequestParams();
		// The same identity parameters as the load request are sent, plus the serialized week
		// under workTimeJson.
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		params.put("workTimeJson", workTimeJson);
		RequstClient.post(url, params,
				new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.d("Appointment", content);
						try {
							JSONObject object = new JSONObject(content);
							boolean b = object.getBoolean("success");
							// msg is read before the branch, so a response without msg throws into
							// the catch and neither toast nor restore runs.
							String msg = object.getString("msg");
							if (b) {
								Toast.makeText(ServiceTimeCActitvity.this, msg,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ServiceTimeCActitvity.this, msg,
										Toast.LENGTH_SHORT).show();
								// A rejected save puts back the values last loaded by
								// getServiceTimeInfo, so the screen matches the server again. An
								// accepted save leaves the user's edits on screen and leaves list
								// unchanged.
								resetBeforeTime();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error_msg, String error) {
						super.onFailure(error_msg, error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));

	}

	// 保存成功之后 重置按钮状态
	protected void saveSuccess() {
		// A day is checked only when its start equals the first dateList value and its end equals
		// the last one. With dateList [a, b, c], Q_1 a with Z_1 c checks btn_1, and Q_1 a with Z_1
		// b unchecks it. Only the buttons and the btn_n_checked flags change. dateList must be
		// non-null and non-empty.
		if (Q_1.getText().toString().equals(dateList.get(0))
				&& Z_1.getText().toString()
						.equals(dateList.get(dateList.size() - 1))) {
			btn_1.setBackgroundResource(R.drawable.checkoed);
			btn_1_checked = true;
		} else {
			btn_1.setBackgroundResource(R.drawable.checko);
			btn_1_checked = false;
		}
		if (Q_2.getText().toString().equals(dateList.get(0))
				&& Z_2.getText().toString()
						.equals(dateList.get(dateList.size() - 1))) {
			btn_2.setBackgroundResource(R.drawable.checkoed);
			btn_2_checked = true;
		} else {
			btn_2.setBackgroundResource(R.drawable.checko);
			btn_2_checked = false;
		}
		if (Q_3.getText().toString().equals(dateList.get(0))
				&& Z_3.getText().toString()
						.equals(dateList.get(dateList.size() - 1))) {
			btn_3.setBackgroundResource(R.drawable.checkoed);
			btn_3_checked = true;
		} else {
			btn_3.setBackgroundResource(R.drawable.checko);
			btn_3_checked = false;
		}
		if (Q_4.getText().toString().equals(dateList.get(0))
				&& Z_4.getText().toString()
						.equals(dateList.get(dateList.size() - 1))) {
			btn_4.setBackgroundResource(R.drawable.checkoed);
			btn_4_checked = true;
		} else {
			btn_4.setBackgroundResource(R.drawable.checko);
			btn_4_checked = false;
		}
		if (Q_5.getText().toString().equals(dateList.get(0))
				&& Z_5.getText().toString()
						.equals(dateList.get(dateList.size() - 1))) {
			btn_5.setBackgroundResource(R.drawable.checkoed);
			btn_5_checked = true;
		} else {
			btn_5.setBackgroundResource(R.drawable.checko);
			btn_5_checked = false;
		}
		if (Q_6.getText().toString().equals(dateList.get(0))
				&& Z_6.getText().toString()
						.equals(dateList.get(dateList.size() - 1))) {
			btn_6.setBackgroundResource(R.drawable.checkoed);
			btn_6_checked = true;
		} else {
			btn_6.setBackgroundResource(R.drawable.checko);
			btn_6_checked = false;
		}
		if (Q_7.getText().toString().equals(dateList.get(0))
				&& Z_7.getText().toString()
						.equals(dateList.get(dateList.size() - 1))) {
			btn_7.setBackgroundResource(R.drawable.checkoed);
			btn_7_checked = true;
		} else {
			btn_7.setBackgroundResource(R.drawable.checko);
			btn_7_checked = false;
		}

	}

	// 保存失败之后 重置为保存之前的时间
	private void resetBeforeTime() {
		// The fourteen texts are restored from list, which still holds what getServiceTimeInfo
		// loaded. Indexes 0 to 6 are read directly, relying on the seven-entry check made before
		// the save that led here.
		Q_1.setText(list.get(0).get("beginTime"));
		Q_2.setText(list.get(1).get("beginTime"));
		Q_3.setText(list.get(2).get("beginTime"));
		Q_4.setText(list.get(3).get("beginTime"));
		Q_5.setText(list.get(4).get("beginTime"));
		Q_6.setText(list.get(5).get("beginTime"));
		Q_7.setText(list.get(6).get("beginTime"));

		Z_1.setText(list.get(0).get("endTime"));
		Z_2.setText(list.get(1).get("endTime"));
		Z_3.setText(list.get(2).get("endTime"));
		Z_4.setText(list.get(3).get("endTime"));
		Z_5.setText(list.get(4).get("endTime"));
		Z_6.setText(list.get(5).get("endTime"));
		Z_7.setText(list.get(6).get("endTime"));
		// The load's three status tests are reapplied from the stored strings. Here orderCount is
		// compared as text against "0", whereas the load used getInt. The W and R tests need the
		// exact string 0, and the order test passes for any other text, so a stored "3" locks the
		// day with the order flag just as the load did.
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				if (list.get(i).get("statusDay").equals("W")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_1.setBackgroundResource(R.drawable.checko);
					btn_1_checked = false;
				}
				if (list.get(i).get("statusDay").equals("R")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_1.setBackgroundResource(R.drawable.checkoed);
					btn_1_checked = true;
					Q_1.setBackgroundResource(R.drawable.address_short11);
					Z_1.setBackgroundResource(R.drawable.address_short11);
					Q_1.setEnabled(false);
					Z_1.setEnabled(false);
				}
				if (list.get(i).get("statusDay").equals("O")
						|| !list.get(i).get("orderCount").equals("0")) {
					btn_1.setBackgroundResource(R.drawable.checko);
					btn_1o_checked = true;
					Q_1.setBackgroundResource(R.drawable.address_short11);
					Z_1.setBackgroundResource(R.drawable.address_short11);
					Q_1.setEnabled(false);
					Z_1.setEnabled(false);
					btn_1_checked = true;
				}
			}
			if (i == 1) {
				if (list.get(i).get("statusDay").equals("W")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_2.setBackgroundResource(R.drawable.checko);
					btn_2_checked = false;
				}
				if (list.get(i).get("statusDay").equals("R")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_2.setBackgroundResource(R.drawable.checkoed);
					btn_2_checked = true;
					Q_2.setBackgroundResource(R.drawable.address_short11);
					Z_2.setBackgroundResource(R.drawable.address_short11);
					Q_2.setEnabled(false);
					Z_2.setEnabled(false);
				}
				if (list.get(i).get("statusDay").equals("O")
						|| !list.get(i).get("orderCount").equals("0")) {
					btn_2.setBackgroundResource(R.drawable.checko);
					btn_2o_checked = true;
					Q_2.setBackgroundResource(R.drawable.address_short11);
					Z_2.setBackgroundResource(R.drawable.address_short11);
					Q_2.setEnabled(false);
					Z_2.setEnabled(false);
					btn_2_checked = true;
				}
			}
			if (i == 2) {
				if (list.get(i).get("statusDay").equals("W")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_3.setBackgroundResource(R.drawable.checko);
					btn_3_checked = false;
				}
				if (list.get(i).get("statusDay").equals("R")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_3.setBackgroundResource(R.drawable.checkoed);
					btn_3_checked = true;
					Q_3.setBackgroundResource(R.drawable.address_short11);
					Z_3.setBackgroundResource(R.drawable.address_short11);
					Q_3.setEnabled(false);
					Z_3.setEnabled(false);
				}
				if (list.get(i).get("statusDay").equals("O")
						|| !list.get(i).get("orderCount").equals("0")) {
					btn_3.setBackgroundResource(R.drawable.checko);
					btn_3o_checked = true;
					Q_3.setBackgroundResource(R.drawable.address_short11);
					Z_3.setBackgroundResource(R.drawable.address_short11);
					Q_3.setEnabled(false);
					Z_3.setEnabled(false);
					btn_3_checked = true;
				}
			}
			if (i == 3) {
				if (list.get(i).get("statusDay").equals("W")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_4.setBackgroundResource(R.drawable.checko);
					btn_4_checked = false;
				}
				if (list.get(i).get("statusDay").equals("R")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_4.setBackgroundResource(R.drawable.checkoed);
					btn_4_checked = true;
					Q_4.setBackgroundResource(R.drawable.address_short11);
					Z_4.setBackgroundResource(R.drawable.address_short11);
					Q_4.setEnabled(false);
					Z_4.setEnabled(false);
				}
				if (list.get(i).get("statusDay").equals("O")
						|| !list.get(i).get("orderCount").equals("0")) {
					btn_4.setBackgroundResource(R.drawable.checko);
					btn_4o_checked = true;
					Q_4.setBackgroundResource(R.drawable.address_short11);
					Z_4.setBackgroundResource(R.drawable.address_short11);
					Q_4.setEnabled(false);
					Z_4.setEnabled(false);
					btn_4_checked = true;
				}
			}
			if (i == 4) {
				if (list.get(i).get("statusDay").equals("W")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_5.setBackgroundResource(R.drawable.checko);
					btn_5_checked = false;
				}
				if (list.get(i).get("statusDay").equals("R")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_5.setBackgroundResource(R.drawable.checkoed);
					btn_5_checked = true;
					Q_5.setBackgroundResource(R.drawable.address_short11);
					Z_5.setBackgroundResource(R.drawable.address_short11);
					Q_5.setEnabled(false);
					Z_5.setEnabled(false);
				}
				if (list.get(i).get("statusDay").equals("O")
						|| !list.get(i).get("orderCount").equals("0")) {
					btn_5.setBackgroundResource(R.drawable.checko);
					btn_5o_checked = true;
					Q_5.setBackgroundResource(R.drawable.address_short11);
					Z_5.setBackgroundResource(R.drawable.address_short11);
					Q_5.setEnabled(false);
					Z_5.setEnabled(false);
					btn_5_checked = true;
				}
			}
			if (i == 5) {
				if (list.get(i).get("statusDay").equals("W")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_6.setBackgroundResource(R.drawable.checko);
					btn_6_checked = false;
				}
				if (list.get(i).get("statusDay").equals("R")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_6.setBackgroundResource(R.drawable.checkoed);
					btn_6_checked = true;
					Q_6.setBackgroundResource(R.drawable.address_short11);
					Z_6.setBackgroundResource(R.drawable.address_short11);
					Q_6.setEnabled(false);
					Z_6.setEnabled(false);
				}
				if (list.get(i).get("statusDay").equals("O")
						|| !list.get(i).get("orderCount").equals("0")) {
					btn_6.setBackgroundResource(R.drawable.checko);
					btn_6o_checked = true;
					Q_6.setBackgroundResource(R.drawable.address_short11);
					Z_6.setBackgroundResource(R.drawable.address_short11);
					Q_6.setEnabled(false);
					Z_6.setEnabled(false);
					btn_6_checked = true;
				}
			}
			if (i == 6) {
				if (list.get(i).get("statusDay").equals("W")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_7.setBackgroundResource(R.drawable.checko);
					btn_7_checked = false;
				}
				if (list.get(i).get("statusDay").equals("R")
						&& list.get(i).get("orderCount").equals("0")) {
					btn_7.setBackgroundResource(R.drawable.checkoed);
					btn_7_checked = true;
					Q_7.setBackgroundResource(R.drawable.address_short11);
					Z_7.setBackgroundResource(R.drawable.address_short11);
					Q_7.setEnabled(false);
					Z_7.setEnabled(false);
				}
				if (list.get(i).get("statusDay").equals("O")
						|| !list.get(i).get("orderCount").equals("0")) {
					btn_7.setBackgroundResource(R.drawable.checko);
					btn_7o_checked = true;
					Q_7.setBackgroundResource(R.drawable.address_short11);
					Z_7.setBackgroundResource(R.drawable.address_short11);
					Q_7.setEnabled(false);
					Z_7.setEnabled(false);
					btn_7_checked = true;
				}
			}
		}
	}

	// 弹出一个listview
	@SuppressLint("NewApi")
	private void showPopupWindow(final View view, String QorZ) {
		// Builds a dropdown list anchored under the tapped field, as wide as that field and 400
		// pixels tall. Its rows come from WorkTimeAdapter over dateList together with the QorZ
		// marker.
		ListView listView = new ListView(getApplicationContext());
		listView.setBackgroundColor(Color.WHITE);
		listView.setFastScrollEnabled(true);
		listView.setFocusable(true);
		listView.setDivider(null);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		final PopupWindow popupWindow = new PopupWindow(listView,
				view.getWidth(), 400);
		listView.setAdapter(new WorkTimeAdapter(QorZ, dateList,
				ServiceTimeCActitvity.this));
		// 设置点击外部隐藏
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// A focusable popup takes key events, so the back key closes the popup before it reaches
		// the activity.
		popupWindow.setFocusable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAsDropDown(view);
		// view is the tapped field, captured as final. The chosen row's string is copied into it
		// by position, so the adapter's rows must line up one-to-one with dateList. The popup
		// closes first, then the tapped day's start and end are passed to
		// TimeFormateUtils.compareDate. A result of 0 is the only case that opens showDialog.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				((TextView) view).setText(dateList.get(position));
				popupWindow.dismiss();
				// The switch only selects which day's pair to compare. The start and end cases of
				// the same day run identical checks, so the result does not depend on which of the
				// two was tapped.
				switch (view.getId()) {
				case R.id.Q_1:
					if (TimeFormateUtils.compareDate(Q_1.getText().toString()
							.trim(), Z_1.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Z_1:
					if (TimeFormateUtils.compareDate(Q_1.getText().toString()
							.trim(), Z_1.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Z_2:
					if (TimeFormateUtils.compareDate(Q_2.getText().toString()
							.trim(), Z_2.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Q_2:
					if (TimeFormateUtils.compareDate(Q_2.getText().toString()
							.trim(), Z_2.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Z_3:
					if (TimeFormateUtils.compareDate(Q_3.getText().toString()
							.trim(), Z_3.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Q_3:
					if (TimeFormateUtils.compareDate(Q_3.getText().toString()
							.trim(), Z_3.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Z_4:
					if (TimeFormateUtils.compareDate(Q_4.getText().toString()
							.trim(), Z_4.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Q_4:
					if (TimeFormateUtils.compareDate(Q_4.getText().toString()
							.trim(), Z_4.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Z_5:
					if (TimeFormateUtils.compareDate(Q_5.getText().toString()
							.trim(), Z_5.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Q_5:
					if (TimeFormateUtils.compareDate(Q_5.getText().toString()
							.trim(), Z_5.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Z_6:
					if (TimeFormateUtils.compareDate(Q_6.getText().toString()
							.trim(), Z_6.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Q_6:
					if (TimeFormateUtils.compareDate(Q_6.getText().toString()
							.trim(), Z_6.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Z_7:
					if (TimeFormateUtils.compareDate(Q_7.getText().toString()
							.trim(), Z_7.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				case R.id.Q_7:
					if (TimeFormateUtils.compareDate(Q_7.getText().toString()
							.trim(), Z_7.getText().toString().trim()) == 0) {
						showDialog(view);
					}
					break;
				default:
					break;
				}

			}
		});
	}

	// 自定义AlertDialog弹窗
	protected void showDialog(final View view) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog is shown only while the activity is not finishing. The custom layout is then
		// installed on its window after show(), so it replaces the default AlertDialog content.
		if (dlg != null && !isFinishing()) {
			dlg.show();
		}

		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_showdialog);
		TextView dialog_title = (TextView) window
				.findViewById(R.id.dialog_title);
		// The message asks the user to confirm that the end value is greater than the start value.
		dialog_title.setText("请确认您选择的终止时间是否大于起始时间。");
		Button dialog_btnno = (Button) window.findViewById(R.id.dialog_btnno);
		Button dialog_btnok = (Button) window.findViewById(R.id.dialog_btnok);
		dialog_btnno.setText("取消");
		dialog_btnok.setText("确定");
		// Cancel closes the dialog and keeps the value just picked.
		dialog_btnno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// OK empties only the field that was just picked, found by the id of the view passed in,
		// and then closes. checkInput then fails until a new value is chosen for that field.
		dialog_btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (view.getId()) {
				case R.id.Q_1:
					Q_1.setText("");
					break;
				case R.id.Z_1:
					Z_1.setText("");
					break;
				case R.id.Z_2:
					Z_2.setText("");
					break;
				case R.id.Q_2:
					Q_2.setText("");
					break;
				case R.id.Z_3:
					Z_3.setText("");
					break;
				case R.id.Q_3:
					Q_3.setText("");
					break;
				case R.id.Z_4:
					Z_4.setText("");
					break;
				case R.id.Q_4:
					Q_4.setText("");
					break;
				case R.id.Z_5:
					Z_5.setText("");
					break;
				case R.id.Q_5:
					Q_5.setText("");
					break;
				case R.id.Z_6:
					Z_6.setText("");
					break;
				case R.id.Q_6:
					Q_6.setText("");
					break;
				case R.id.Z_7:
					Z_7.setText("");
					break;
				case R.id.Q_7:
					Q_7.setText("");
					break;
				default:
					break;
				}
				dlg.dismiss();
			}
		});
	}
	

	// 订单自定义AlertDialog弹窗
	private void showDialogO() {
		// A single-button notice raised when the button of an order-flagged day is tapped. It
		// changes no state, and the day stays locked after it is dismissed.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		if (dlg != null && !isFinishing()) {
			dlg.show();
		}

		Window window = dlg.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_showdialog_time);
		TextView dialog_title = (TextView) window
				.findViewById(R.id.dialog_title_o);
		// The message says the date already has orders, so its status cannot be changed.
		dialog_title.setText("该日期已被下订单，不可修改状态。");
		Button dialog_btnok = (Button) window.findViewById(R.id.dialog_btnok_o);
		dialog_btnok.setText("确定");
		dialog_btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

}
