/*
 * Counts a button down for a code resend: while the timer runs, the button is disabled and shows
 * the whole seconds left, and when it ends the button is re-enabled with the resend text.
 */
package com.gardavik.utils;

import android.os.CountDownTimer;
import android.widget.Button;

import com.gardavik.R;

/**
 * 验证码按钮倒计时
 */
public class MyCountDownTimer extends CountDownTimer {
	private Button button;

	public MyCountDownTimer(long millisInFuture, long countDownInterval,
			Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division drops the remainder, so 59999 ms left shows as 59秒.
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		button.setEnabled(true);
		button.setText(R.string.send_to_tel_again);
	}
}
