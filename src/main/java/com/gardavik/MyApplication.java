/*
 * Keeps a static reference to itself and a list of every activity passed to addActivity, so
 * finishAllActivity can close them all at once; onCreate sets that reference and starts the push
 * library.
 */
package com.gardavik;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口，记录打开的界面，以便一次关闭全部
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 启动推送
		JPushInterface.init(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有Activity
	public void finishAllActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is only emptied here, so every registered activity stays referenced until this
		// runs.
		activityList.clear();
	}
}
