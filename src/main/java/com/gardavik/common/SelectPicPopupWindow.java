/*
 * A full-width popup with take-photo, pick-photo and cancel buttons. The caller's listener handles
 * the first two and tells them apart by view id; cancel only dismisses. The popup is focusable and
 * has a translucent dark background.
 */
package com.gardavik.common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.gardavik.R;

/**
 * 选择照片的弹出框：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		Button takePhoto = (Button) menuView.findViewById(R.id.btn_take_photo);
		Button pickPhoto = (Button) menuView.findViewById(R.id.btn_pick_photo);
		Button cancel = (Button) menuView.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		takePhoto.setOnClickListener(itemsOnClick);
		pickPhoto.setOnClickListener(itemsOnClick);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// ARGB color with alpha 0xb0 over black, so the screen behind stays partly visible.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
