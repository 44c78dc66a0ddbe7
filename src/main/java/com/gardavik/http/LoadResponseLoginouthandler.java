package com.gardavik.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 把请求的各个阶段交给LoadDatahandler处理
 */
public class LoadResponseLoginouthandler extends AsyncHttpResponseHandler {
	private LoadDatahandler mHandler;

	public LoadResponseLoginouthandler(Context context, LoadDatahandler handler) {
		mHandler = handler;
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
		mHandler.onFailure(error == null ? "" : error.toString(), content);
	}

	@Override
	public void onFinish() {
		mHandler.onFinish();
	}
}
