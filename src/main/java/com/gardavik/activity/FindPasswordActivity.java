/*
 * Lets a user reset a forgotten password by phone number in two steps. The send button checks the
 * number, starts a 60-second countdown on the button and calls getVerification, which POSTs with
 * the number in the URL path so an SMS code is sent. The confirm button runs FindPassword, which
 * requires all four fields, both passwords of at least 6 characters and a pair MatchUtils accepts,
 * then calls sureAlter to POST the phone, encoded password and code. A "true" success shows the
 * server message and closes the screen.
 */
package com.gardavik.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.http.LoadDatahandler;
import com.gardavik.http.LoadResponseLoginouthandler;
import com.gardavik.http.RequstClient;
import com.gardavik.utils.MatchUtils;
import com.gardavik.utils.MyCountDownTimer;
import com.gardavik.utils.PasswordUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class FindPasswordActivity extends BaseActivity {

	private TextView titleText;
	private RelativeLayout back;

	private EditText telText;
	private EditText verifiText;
	private Button sendVerifi;
	private EditText newPassword;
	private EditText passwordAgain;
	private Button sureAlter;

	/**
	 * Latest inputs read from the fields; telphone is set on the send click and again on confirm,
	 * and getVerification uses whatever value it holds.
	 */
	private String telphone;
	private String password;
	private String verification;
	private String newPasswordAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initView();
		titleText.setText(R.string.find_password);
	}

	private void initView() {

		titleText = (TextView) findViewById(R.id.txt_title);

		telText = (EditText) findViewById(R.id.edt_find_tel);
		verifiText = (EditText) findViewById(R.id.edt_find_verification);
		sendVerifi = (Button) findViewById(R.id.btn_find_send_verification);
		sendVerifi.setOnClickListener(this);
		newPassword = (EditText) findViewById(R.id.edt_find_password);
		passwordAgain = (EditText) findViewById(R.id.edt_find_password_again);
		sureAlter = (Button) findViewById(R.id.btn_find_alter);
		sureAlter.setOnClickListener(this);
		back = (RelativeLayout) findViewById(R.id.img_back);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_find_alter:
			FindPassword();
			break;
		case R.id.btn_find_send_verification:
			telphone = telText.getText().toString();
			if (!MatchUtils.checkTelphone(telphone)) {
				showShort(this, "手机号码不正确");
			} else {
				if (telphone.equals("")) {
					showShort(this, "手机号码不能为空");
				} else {
					// Countdown of 60000 ms in 1000 ms ticks, handed the send button; the button
					// text turns red as the code request goes out.
					MyCountDownTimer timer = new MyCountDownTimer(60000, 1000,
							sendVerifi);
					timer.start();
					sendVerifi.setTextColor(Color.RED);
					getVerification();
				}
			}

			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast; the reset request is sent
	 * only when all of them pass.
	 */
	private void FindPassword() {

		// The phone number is not trimmed, unlike the other three inputs.
		telphone = telText.getText().toString();
		password = newPassword.getText().toString().trim();
		newPasswordAgain = passwordAgain.getText().toString().trim();
		verification = verifiText.getText().toString().trim();

		if (telphone.equals("") || password.equals("")
				|| newPasswordAgain.equals("") || verification.equals("")) {
			showShort(this, "输入内容不能为空");
		} else {
			// Length is measured on the untrimmed field text, so two spaces followed by four
			// letters pass the 6-character check although the trimmed password has 4.
			if (newPassword.getText().toString().length() < 6
					|| passwordAgain.getText().toString().length() < 6) {

				showShort(this, "密码不能小于6位");
			} else {
				if (MatchUtils.passwordMatch(password, newPasswordAgain)) {
					sureAlter(telphone, password, verification);
				} else {
					// On a mismatch both password fields are cleared so the user retypes them.
					showShort(this, "请输入有效密码");
					newPassword.setText("");
					passwordAgain.setText("");
				}
			}
		}
	}

	/**
	 * Posts the reset with clientType "TA"; the data handler is wrapped in
	 * LoadResponseLoginouthandler together with the parent activity.
	 */
	private void sureAlter(String telphone, String password,
			String verification) {
		String url = "http://www.service-backend.example/tech/findPwd";
		RequestParams params = new RequestParams();
		params.put("userName", telphone);
		// If encoding throws, the exception is only logged and the request is still sent, without
		// a password parameter.
		try {
			params.put("password", PasswordUtils.encode(this, password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("verifyCode", verification);
		params.put("clientType", "TA");
		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				getParent(), new LoadDatahandler(this) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);

						try {
							JSONObject res1 = new JSONObject(res);
							String msg = res1.optString("msg");
							// success is compared as text: "true" shows msg and closes this
							// screen, "false" shows msg and keeps the form, and any other value
							// shows nothing.
							String success = res1.getString("success");
							Log.d("ServiceApp", success);
							if (success.equals("true")) {
								showShort(FindPasswordActivity.this, msg);
								FindPasswordActivity.this.finish();
							}
							if (success.equals("false")) {
								showShort(FindPasswordActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errorMsg, String errorLevel) {
						super.onFailure(errorMsg, errorLevel);

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				}));

	}

	/**
	 * Requests an SMS code for the number held in telphone, which goes into the URL path rather
	 * than the form body.
	 */
	private void getVerification() {
		String url = "http://www.service-backend.example/sms/upPwd/TA/" + telphone;
		RequstClient.post(url, new LoadResponseLoginouthandler(getParent(),
				new LoadDatahandler(this) {
					@Override
					public void onStart() {
						super.onStart();
						if (!MatchUtils.checkTelphone(telphone)) {
							showShort(FindPasswordActivity.this, "手机号码不正确");
						}
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						Log.d("ServiceApp", res);
						try {
							JSONObject jo = new JSONObject(res);
							String success = jo.getString("success");
							// msg is read with getString before success is checked, so a response
							// lacking it throws and no toast appears, even on success.
							String msg = jo.getString("msg");
							if (success.equals("true")) {
								// On success a fixed confirmation is shown instead of the server's
								// msg.
								showShort(FindPasswordActivity.this, "短信验证码已发送");
							} else {
								showShort(FindPasswordActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errorMsg, String errorLevel) {
						super.onFailure(errorMsg, errorLevel);

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				}));
	}

}
