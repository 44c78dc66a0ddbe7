/*
 * Base for the app's screens. Each onCreate registers the activity with MyApplication so it can be
 * finished later with the others, and asks for a portrait window with no title. onClick does
 * nothing here and is overridden by subclasses, which also get toast and network-check helpers.
 */
package com.gardavik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.gardavik.MyApplication;

/**
 * 所有界面的父类：无标题、竖屏，并加入MyApplication的界面列表
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置Activity为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Relies on MyApplication.onCreate having set the instance, which the platform runs before
		// any activity is created.
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
	}

	// 返回View（而非泛型），使 showAtLocation(findViewById(...), ...) 只匹配 View 参数的重载
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public void showShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	// 判断网络是否连接
	public boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null and so false; a network that exists but is not yet
		// connected also gives false.
		return info != null && info.isConnected();
	}
}
