/*
 * Acts only on the notification-opened broadcast when it carries extras: it reads the "type" field
 * from their JSON and starts MainActivity with that value in the "jpush" extra.
 */
package com.gardavik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardavik.activity.MainActivity;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送：用户点开通知时，按推送的类型打开主界面对应的页面
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()) && extras != null) {
			try {
				JSONObject extra = new JSONObject(extras);
				Intent main = new Intent(context, MainActivity.class);
				main.putExtra("jpush", extra.getString("type"));
				// A receiver's context has no activity task of its own, so starting an activity
				// from it needs FLAG_ACTIVITY_NEW_TASK.
				main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(main);
			} catch (JSONException e) {
				// Bad JSON or a missing "type" field is only logged, and no screen opens.
				e.printStackTrace();
			}
		}
	}
}
