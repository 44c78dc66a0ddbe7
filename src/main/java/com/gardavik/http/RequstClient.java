/*
 * Static access to one shared AsyncHttpClient; both post overloads, with and without parameters,
 * pass the call straight through, and results arrive through the handler.
 */
package com.gardavik.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 所有请求共用的一个AsyncHttpClient
 */
public class RequstClient {
	private static AsyncHttpClient mClient = new AsyncHttpClient();

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		mClient.post(url, params, handler);
	}

	public static void post(String url, AsyncHttpResponseHandler handler) {
		mClient.post(url, handler);
	}
}
