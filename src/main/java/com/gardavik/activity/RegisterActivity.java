/*
 * Registers a technician account by phone number. One button requests an SMS code for the entered
 * number; another checks the form and posts the number, the encoded password and the code. When
 * the server reports success, the typed number and password are saved into the private "login"
 * SharedPreferences, LoginActivity is started and this screen finishes. The field telphone is
 * shared state: onClick sets it before getVerification builds its URL from it, and register later
 * overwrites it with the trimmed text.
 */
package com.gardavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.gardavik.utils.MatchUtils;
import com.gardavik.utils.MyCountDownTimer;
import com.gardavik.utils.PasswordUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private SharedPreferences sp;
	private EditText telText, passText, passAgainText, verifiText;
	private Button sendVerification, register;
	/**
	 * These fields hold copies of the inputs taken at click time. getVerification reads telphone,
	 * so onClick must set it first.
	 */
	private String telphone, password, passwordAgain, verification;
	private TextView titleText;
	private RelativeLayout back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		sp =getSharedPreferences("login", Context.MODE_PRIVATE);
		initView();
		// The title is set after initView because titleText is only looked up there.
		titleText.setText(R.string.technician_register);
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		telText = (EditText) findViewById(R.id.edt_register_tel);
		passText = (EditText) findViewById(R.id.edt_register_password);
		passAgainText = (EditText) findViewById(R.id.edt_register_password_again);
		verifiText = (EditText) findViewById(R.id.edt_register_verification);
		sendVerification = (Button) findViewById(R.id.btn_register_send_verification);
		sendVerification.setOnClickListener(this);
		register = (Button) findViewById(R.id.btn_register);
		register.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.txt_title);
		back = (RelativeLayout)findViewById(R.id.img_back);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_send_verification:
			// The number is taken untrimmed here, unlike in register, so the raw text is both
			// checked and placed into the SMS URL.
			telphone = telText.getText().toString();
			if(MatchUtils.checkTelphone(telphone)){
				// The countdown and the red text start as soon as MatchUtils.checkTelphone accepts
				// the number. This happens before the server replies, so they start whether or not
				// the code is later sent.
				MyCountDownTimer mTimer =new MyCountDownTimer(60000, 1000,sendVerification);
				mTimer.start();
				sendVerification.setTextColor(Color.RED);
				getVerification();
			}else {
				showShort(this, "手机号码不正确");
			}
			break;
		case R.id.btn_register:
			register();
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * 获取输入框内容，并进行非空验证，密码长度验证，两次输入密码是否一致验证
	 */
	private void register() {
		telphone = telText.getText().toString().trim();
		password = passText.getText().toString().trim();
		passwordAgain = passAgainText.getText().toString().trim();
		verification = verifiText.getText().toString().trim();
		
		// The checks run in order: all four fields non-empty, then both passwords at least 6
		// characters after trimming, then MatchUtils.passwordMatch. The first check that fails
		// shows its own message, so "abc12" typed twice passes the first check but fails the
		// length check.
		if(telphone.equals("")||password.equals("")||passwordAgain.equals("")||verification.equals("")){
			showShort(this, "输入内容不能为空");
		}else {
			if(password.length()>=6&&passwordAgain.length()>=6){
				if(MatchUtils.passwordMatch(password, passwordAgain)){
					sendInfoToService(telphone, password,verification);
				}else {
					showShort(this, "两次密码输入不一致");
				}
			}else {
				showShort(this, "密码不能小于6位");
			}
		}

	}
	/**
	 * 发送用户密码和手机号到服务器进行注册
	 * @param telph 手机号
	 * @param pass 密码
	 * @param verifi 验证码
	 */
	private void sendInfoToService(String telph, String pass, String verifi) {
		String url = "http://www.service-host.example/tech/reg";
		RequestParams params = new RequestParams();
		params.put("username", telph);
		try {
			// An exception from PasswordUtils.encode is only printed, and the post below runs in
			// either case.
			params.put("password",PasswordUtils.encode(this, pass));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("verifyCode", verifi);
		// "TA" is the same value used as a path segment in the SMS URL built by getVerification.
		params.put("clientType", "TA");
		RequstClient.post(url, params,  new LoadResponseLoginouthandler(getParent(),new LoadDatahandler(this) {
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
					String msg = jb.getString("msg");
					boolean success = jb.getBoolean("success");
					if (success == true) {
						showShort(RegisterActivity.this, msg);
						// Both values come straight from the text fields, untrimmed. The password
						// saved is the typed text, not the encoded value that was sent. Each
						// commit writes synchronously before the next line runs.
						sp.edit().putString("username", telText.getText().toString()).commit();
						sp.edit().putString("password", passText.getText().toString()).commit();
						Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so going back from
						// LoginActivity does not return to the registration form.
						finish();
					}
					else {
						showShort(RegisterActivity.this, msg);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				Toast.makeText(RegisterActivity.this, message,
						Toast.LENGTH_LONG).show();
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
		// The URL uses the field telphone that onClick set from the untrimmed input, appended
		// without encoding.
		String url ="http://www.service-host.example/sms/reg/TA/"+telphone;
		// This overload of RequstClient.post takes no parameters, so unlike the other requests no
		// form fields are sent.
		RequstClient.post(url,  new LoadResponseLoginouthandler(getParent(),new LoadDatahandler(this) {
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
					String msg =jb.getString("msg");
					if (success == true) {
						// On success a fixed text is shown instead of the server's msg; msg is
						// shown only when success is false.
						showShort(RegisterActivity.this, "短信验证码已发送");

					}else {
						showShort(RegisterActivity.this, msg);
						
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				// The failure message from the handler is shown as a long toast.
				Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		}));
	}

}
