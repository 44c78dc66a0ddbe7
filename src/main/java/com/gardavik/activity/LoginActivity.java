/*
 * Signs a technician in: the trimmed phone number and password are checked locally, then posted
 * together with this device's push registration id. On a successful reply, the returned token,
 * plus the password when the remember box is ticked, is written to the private "login" preferences
 * that the other screens read. The server's step value then picks which setup screen or the main
 * screen opens, and this screen finishes once a known step matches. onCreate must load the
 * preferences before initView, because initView reads the remember flag from them; onResume
 * refills the fields from the same store each time the screen returns.
 */
package com.gardavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.http.LoadDatahandler;
import com.gardavik.http.LoadResponseLoginouthandler;
import com.gardavik.http.RequstClient;
import com.gardavik.utils.MatchUtils;
import com.gardavik.utils.PasswordUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	// 布局控件
	private RelativeLayout back;
	private EditText telText;
	private EditText passwordText;
	private TextView registerAccount;
	private TextView findPassword;
	private CheckBox rememberPass;
	private CheckBox autoLogin;
	private Button login;
	private TextView titleText;
	// 界面跳转
	private Intent intent = null;
	/**
	 * Private "login" store that other screens open by the same name; it holds username, token,
	 * password and pwdischeck.
	 */
	private SharedPreferences sp;
	/**
	 * Remember-password flag, read once in initView; onResume applies this cached value, so a flag
	 * saved by a later login is only seen after the activity is recreated.
	 */
	boolean pwdischeck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must be assigned before initView, which reads pwdischeck from it.
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		initView();
		titleText.setText(R.string.technician_login);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; a missing key gives null, which leaves the field empty, and a
		// password is only present if the last successful login had the remember box ticked.
		telText.setText(sp.getString("username", null));
		passwordText.setText(sp.getString("password", null));
		rememberPass.setChecked(pwdischeck);
	}

	private void initView() {
		// 获取控件以及初始化控件
		telText = (EditText) findViewById(R.id.edt_login_tel);
		passwordText = (EditText) findViewById(R.id.edt_login_password);
		registerAccount = (TextView) findViewById(R.id.txt_register_account);
		// The click listeners registered in initView are all routed to onClick below, which
		// switches on the view id.
		registerAccount.setOnClickListener(this);
		findPassword = (TextView) findViewById(R.id.txt_find_password);
		findPassword.setOnClickListener(this);
		rememberPass = (CheckBox) findViewById(R.id.cbox_login_remenber);
		pwdischeck = sp.getBoolean("pwdischeck", false);
		rememberPass.setChecked(pwdischeck);
		autoLogin = (CheckBox) findViewById(R.id.cbox_login_auto);
		login = (Button) findViewById(R.id.btn_login);
		login.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.txt_title);
		back = (RelativeLayout) findViewById(R.id.img_back);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_register_account:
			// 跳转到注册页面
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_find_password:
			// 跳转到找回密码页面
			intent = new Intent(this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			checkNet(this);
			// 验证用户输入是否符合规格
			login();
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}

	}

	private void login() {

		// Both values are trimmed, so input made only of spaces counts as empty and is rejected
		// before any format check.
		String uesrname = telText.getText().toString().trim();
		String password = passwordText.getText().toString().trim();
		if (uesrname.equals("") || password.equals("")) {
			// 为空
			showShort(this, "输入内容不能为空");
		} else {
			// A request goes out only when both format checks pass; otherwise only a toast is
			// shown.
			if (MatchUtils.checkTelphone(uesrname)
					&& MatchUtils.checkPassword(password)) {
				loginToService(uesrname, password);

			} else {
				showShort(this, "账号或密码格式不正确");
			}
		}

	}

	private void loginToService(String uesrname, String password) {
		String url = "http://www.shop-server.example/tech/login";
		RequestParams params = new RequestParams();
		params.put("phoneno", uesrname);
		try {
			// If encoding throws, the exception is only printed and the request is still sent,
			// without a password parameter.
			params.put("password", PasswordUtils.encode(this, password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("clientType", "TA");
		Log.d("我要约", "login:" + JPushInterface.getRegistrationID(getApplicationContext()));
		// The same push registration id that is logged above is sent as sId, alongside the fixed
		// clientType value.
		params.put("sId",
				JPushInterface.getRegistrationID(getApplicationContext()));
		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				getParent(), new LoadDatahandler(this) {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Log.d("我要约", data);
						try {
							JSONObject object = new JSONObject(data);
							// success is compared as text, so only the exact string true counts;
							// any other value goes to the msg branch.
							boolean success = object.getString("success")
									.equals("true");
							if (success) {
								// 请求成功
								String dataJson = object.getString("data");
								JSONObject dataObject = new JSONObject(dataJson);
								// 记住用户名、密码--保存用户名（电话号）和密码以及登陆成功后的token到sharedpreference
								if (rememberPass.isChecked()) {
									sp.edit()
											.putString("username",
													telText.getText()
															.toString().trim())
											.putString(
													"token",
													dataObject
															.getString("token"))
											.putString(
													"password",
													passwordText.getText()
															.toString())
											.putString(
													"password",
													passwordText.getText()
															.toString())
											.putBoolean("pwdischeck", true)
											.commit();
								} else {
									// Without remembering, any earlier saved password is removed
									// and the flag is cleared, so the next onResume leaves the
									// password field empty.
									sp.edit()
											.putString("username",
													telText.getText()
															.toString().trim())
											.putString(
													"token",
													dataObject
															.getString("token"))
											.remove("password")
											.putBoolean("pwdischeck", false)
											.commit();
								}
								// 获取登陆成功后，获取从服务器返回的流程状态
								String step = dataObject.getString("step");
								// The step checks are separate ifs; a step value that matches none
								// of them leaves the user on this screen with no message.
								if (step.equals("0")) {
									// 进入身份认证页面
									Intent intent = new Intent(
											LoginActivity.this,
											IdentificActivity.class);
									intent.putExtra("IdentificActivity", "0");
									startActivity(intent);
									finish();
								}
								if (step.equals("1")) {
									// 进入健康信息页面
									Intent intent = new Intent(
											LoginActivity.this,
											HealthActivity.class);
									intent.putExtra("type", "0");
									intent.putExtra("authStatus", "F");
									startActivity(intent);
									finish();
								}
								if (step.equals("2")) {
									// 进入服务地址页面
									Intent intent = new Intent(
											LoginActivity.this,
											ServiceAddressActivity.class);
									intent.putExtra("temp", "1");
									startActivity(intent);
									finish();
								}
								if (step.equals("3")) {
									// 进入绑定银行卡页面
									Intent intent = new Intent(
											LoginActivity.this,
											BandCardActivity.class);
									intent.putExtra("bandcard", "0");
									startActivity(intent);
									finish();
								}
								// intentMethod also finishes this activity, like the branches
								// above.
								if (step.equals("OK")) {
									// 进入采购界面
									intentMethod(MainActivity.class);
								}

							} else {
								// 请求失败，获取服务器返回的错误信息
								String msg = object.getString("msg");
								showShort(LoginActivity.this, msg);
							}
						} catch (JSONException e) {
							// A missing key or a malformed body is only logged; nothing is shown
							// to the user.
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

	// 界面跳转
	private void intentMethod(Class<?> cls) {
		// Finishing after the start means Back from the new screen does not return to the login
		// form.
		Intent intent = new Intent(LoginActivity.this, cls);
		startActivity(intent);
		finish();
	}
}
