/*
 * A loading dialog that is built through createDialog, which applies the custom style and the
 * progressdialog layout and centers the window. The spinner starts each time the window focus
 * changes. setMessage updates the text and returns the dialog so calls can be chained.
 */
package com.gardavik.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavik.R;

/**
 * 加载中的等待对话框
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressDialog createDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.progressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs whether focus is gained or lost and starts the animation again each time; the
		// layout must contain loadingImageView.
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		imageView.startAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.progress_round));
	}

	public ProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// Before setContentView, as createDialog calls it, the view is not found and the message
		// is skipped without error.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
