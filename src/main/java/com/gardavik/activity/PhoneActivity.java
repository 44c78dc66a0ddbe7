/*
 * Lets a logged-in user change the account's phone number in two server steps: first it asks for
 * an SMS verification code for the new number, then it submits that number together with the code.
 * Both requests read "username" and "token" from the private "login" SharedPreferences, so that
 * store must hold them before either button is used. Every click goes through the shared onClick,
 * which checks the input before it picks a request. Replies are parsed as JSON with "success" and
 * "msg" keys, and the message is shown to the user.
 */
package com.gardavik.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.http.LoadDatahandler;
import com.gardavik.http.LoadResponseLoginouthandler;
import com.gardavik.http.RequstClient;
import com.gardavik.utils.MyCountDownTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActivity extends BaseActivity {
	private SharedPreferences sp;
	private EditText  phoneText, verifiText;
	private Button sendVerification, phoneRepair;
	private RelativeLayout back;
	private TextView titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone);
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		// The store is opened here, before any click can arrive, because onClick and
		// sendInfoToService read sp without opening it themselves.
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		phoneText = (EditText) findViewById(R.id.edt_phone_tel);
		verifiText = (EditText) findViewById(R.id.edt_phone_verification);
		sendVerification = (Button) findViewById(R.id.btn_phone_send_verification);
		// Passing this as the listener requires BaseActivity to implement View.OnClickListener,
		// because PhoneActivity declares no such interface itself.
		sendVerification.setOnClickListener(this);
		phoneRepair = (Button) findViewById(R.id.btn_phone_repair);
		phoneRepair.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.phone_mathed);
		back = (RelativeLayout)findViewById(R.id.img_back);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_phone_send_verification:
			// An empty field is rejected before the stored name is compared. The comparison uses
			// the untrimmed text, while getVerification trims the number before sending it.
			if(phoneText.getText().toString().equals("")){
				showShort(this, "输入内容不能为空");
			}else if(sp.getString("username", null).equals(phoneText.getText().toString())){
				showShort(this, "您输入的新号码与原号码重复");
			}else {
				getVerification();
			}
			break;
		case R.id.btn_phone_repair:
			// Both fields only have to be non-empty here; whether the code matches the number is
			// decided by the server.
			if(verifiText.getText().toString().equals("") || phoneText.getText().toString().equals("")){
				showShort(this, "输入内容不能为空");
			}else {
				sendInfoToService();
			}
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * 发送新手机号和验证码到服务器进行修改
	 */
	private void sendInfoToService() {
		String url;
		url = "http://www.service-host.example/tech/mod/phone";
		RequestParams params = new RequestParams();
		// Values are trimmed before they are sent, while webName and token are taken unchanged
		// from the login store.
		params.put("phoneNo", phoneText.getText().toString().trim());
		params.put("verifyCode", verifiText.getText().toString().trim());
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		
		RequstClient.post(url, params, new LoadResponseLoginouthandler(getParent(),new LoadDatahandler(this) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				Log.d("我要约", data);
				try {
					JSONObject jb_1 = new JSONObject(data);
					// "success" is read as a string, so only "true" or "false" leads to a message;
					// any other value shows nothing.
					String msg = jb_1.getString("msg");
					String success = jb_1.getString("success");
					Log.d("我要约", success);
					if(success.equals("true")){
						showShort(PhoneActivity.this, msg);
					}
					if(success.equals("false")){
						showShort(PhoneActivity.this, msg);
					}

				} catch (JSONException e) {

					// A malformed body or a missing "msg" or "success" key ends here with a stack
					// trace and no message to the user.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				Toast.makeText(PhoneActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		}));
	}
	/**
	 * 获取验证码
	 */
	private void getVerification() {
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		String url = "http://www.service-host.example/sms/modPhone/TA/";
		// The trimmed number becomes the last path segment, so "12345" gives
		// ".../sms/modPhone/TA/12345". It is appended without URL encoding.
		url += phoneText.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		RequstClient.post(url, params, new LoadResponseLoginouthandler(getParent(),new LoadDatahandler(this) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				Log.d("我要约", data);
				try {
					JSONObject jb = new JSONObject(data);
					boolean success = jb.getBoolean("success");
					String msg = jb.getString("msg");
					if (success == true) {
						// The countdown starts only after the server confirms the code, and it is
						// given 60000, 1000 and the send button.
						MyCountDownTimer mTimer =new MyCountDownTimer(60000, 1000,sendVerification);
						mTimer.start();
						showShort(PhoneActivity.this, msg);

					}
					else {
						showShort(PhoneActivity.this, msg);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				// No message is shown here beyond what the superclass does, unlike
				// sendInfoToService, which shows the failure message.
				super.onFailure(error, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		}));
	}

}
