/*
 * Changes the logged-in user's password. The three fields are first checked locally for emptiness,
 * a minimum length of 6, and a match between the two new entries. The old and new passwords,
 * encoded by PasswordUtils, are then posted with the stored username and token. On success the
 * server message is shown, the login screen opens and this one closes; on failure all three fields
 * are cleared.
 */
package com.gardavik.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.gardavik.utils.PasswordUtils;

import org.json.JSONException;
import org.json.JSONObject;

//修改密码
public class ChangePasswordActivity extends BaseActivity{
	private TextView titleText;
	//输入旧密码
	private EditText oldPassword;
	//输入新密码
	private EditText newPassword;
	//再次输入密码
	private EditText newPasswordAgain;
	//返回
	private RelativeLayout back;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initView();
	}
	/**
	 * Login preferences, read in initView and used by repairPassword for the username and token.
	 */
	private SharedPreferences sp;
	//重置
	private Button sureRepair;
	//初始化布局。监听器
	private void initView() {
		sp=getSharedPreferences("login", MODE_PRIVATE);
		//标题栏
		titleText=(TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.change_pass);
		//输入旧密码
		oldPassword=(EditText) findViewById(R.id.old_password);
		//输入新密码
		newPassword=(EditText) findViewById(R.id.new_password);
		//再次输入新密码
		newPasswordAgain=(EditText) findViewById(R.id.new_password_again);
		//确定重置
		sureRepair=(Button) findViewById(R.id.sure_repair);
		back=(RelativeLayout) findViewById(R.id.img_back);
		back.setOnClickListener(this);
		sureRepair.setOnClickListener(this);
	}
	//点击事件
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sure_repair:
			//重置密码
			repair();
			break;
		case R.id.img_back:
			finish();
		default:
			break;
		}
	}
	
	//重置
	private void repair() {
		// Checks run in order and stop at the first one that fails: any empty field, then either
		// new entry under 6 characters, then a mismatch.
		if(newPassword.getText().toString().equals("")||
				newPasswordAgain.getText().toString().equals("")||
				oldPassword.getText().toString().equals("")){
			showShort(this, "输入内容不能为空");
		}else if (newPassword.getText().toString().length()<6
				||newPasswordAgain.getText().toString().length()<6) {
			showShort(this, "密码不能小于6位");
		}else if(MatchUtils.passwordMatch(newPassword.getText().toString().trim(), 
				newPasswordAgain.getText().toString().trim())){
			// Lengths are counted on the raw text, while the match and the request use the trimmed
			// text.
			repairPassword();
				}else{
					showShort(this, "两次密码不一致");
					// On a mismatch only the two new fields are cleared; the old password stays.
					newPassword.setText("");
					newPasswordAgain.setText("");
				}
			
					
	}
	
	//更改密码
	@SuppressWarnings("rawtypes")
	private void repairPassword() {
		String url="http://www.service.example/tech/upPwd";
		RequestParams params=new RequestParams();
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		try {
			// If encoding throws, the exception is only printed and the request is still sent,
			// without the password fields.
			params.put("oldPassword", PasswordUtils.encode(this, oldPassword.getText().toString().trim()));
			params.put("newPassword", PasswordUtils.encode(this, newPassword.getText().toString().trim()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("clientType", "TA");
		RequstClient.post(url,params,new LoadResponseLoginouthandler(getParent(),new LoadDatahandler(this){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try {
					JSONObject object;
					object = new JSONObject(data);
					String msg=object.getString("msg");
					boolean success=object.getBoolean("success");
					if(success){
						showShort(ChangePasswordActivity.this, msg);
						// After a successful change the user is sent back to login.
						Intent intent=new Intent(ChangePasswordActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}else{
						// On a server rejection every field is cleared before the message is
						// shown.
						oldPassword.setText("");
						newPassword.setText("");
						newPasswordAgain.setText("");
						showShort(ChangePasswordActivity.this, msg);
					}
				} catch (JSONException e) {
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
