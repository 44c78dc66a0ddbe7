/*
 * Keeps one static progress dialog bound to the context that built it; start reuses it for the
 * same context and rebuilds it for another, and stop dismisses and drops it.
 */
package com.gardavik.common;

import android.content.Context;

public class WaitingView {
	private static ProgressDialog progressDialog = null;
	// 对话框所属的界面
	private static Context dialogContext = null;

	public static void startProgressDialog(Context mContext) {
		// 上一个界面留下的对话框不能在本界面显示
		if (progressDialog == null || dialogContext != mContext) {
			progressDialog = ProgressDialog.createDialog(mContext);
			dialogContext = mContext;
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("");
		}

		if (mContext != null) {
			progressDialog.show();
		}
	}

	public static void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling it forces the next start to build a new dialog.
			progressDialog = null;
		}

	}

	public static ProgressDialog getProgressDialog() {
		return progressDialog;
	}

}
