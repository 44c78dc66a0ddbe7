/*
 * Passes loopj response callbacks on to a LoadDatahandler one to one, turning the failure's error
 * into a string. Each instance is held in a static set from construction until onFinish, so it
 * stays reachable while its request runs.
 */
package com.gardavik.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 把请求的各个阶段交给LoadDatahandler处理
 */
public class LoadResponseLoginouthandler extends AsyncHttpResponseHandler {
	// loopj只弱引用回调：请求结束前在此持有，以免结果送达主线程前被回收而丢失
	private static final Set<LoadResponseLoginouthandler> pending = Collections
			.synchronizedSet(new HashSet<LoadResponseLoginouthandler>());
	private LoadDatahandler mHandler;

	public LoadResponseLoginouthandler(Context context, LoadDatahandler handler) {
		mHandler = handler;
		pending.add(this);
	}

	@Override
	public void onStart() {
		mHandler.onStart();
	}

	@Override
	public void onSuccess(String content) {
		mHandler.onSuccess(content);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// A null error becomes an empty string, so the delegate always gets a non-null first
		// argument.
		mHandler.onFailure(error == null ? "" : error.toString(), content);
	}

	@Override
	public void onFinish() {
		// Removed before delegating, so the instance is released even if the delegate's onFinish
		// throws.
		pending.remove(this);
		mHandler.onFinish();
	}
}
