package com.example.huihui.widget;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * 获取验证码按钮的倒计时：每秒把剩余秒数、结束时把重发提示发给界面的Handler
 */
public class RegisterCodeTimer extends CountDownTimer {

	public static final int IN_RUNNING = 1001;
	public static final int END_RUNNING = 1002;

	private Handler mHandler;

	public RegisterCodeTimer(long millisInFuture, long countDownInterval, Handler handler) {
		super(millisInFuture, countDownInterval);
		mHandler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mHandler.obtainMessage(IN_RUNNING, millisUntilFinished / 1000 + "秒后重发").sendToTarget();
	}

	@Override
	public void onFinish() {
		mHandler.obtainMessage(END_RUNNING, "重发校验码").sendToTarget();
	}
}
