package com.gardavik.common;

import android.content.Context;

public class WaitingView {
	private static ProgressDialog progressDialog = null;

	public static void startProgressDialog(Context mContext) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.createDialog(mContext);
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
			progressDialog = null;
		}

	}

	public static ProgressDialog getProgressDialog() {
		return progressDialog;
	}

}
