// Stand-in for the social SDK's sign-in and feed share: the app is not installed, so every request fails.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** 登录：没有客户端可拉起，listener 在主线程收到 onError */
	public void loginWithOEM(Activity activity, String scope, IUiListener listener, String registerChannel,
			String installChannel, String businessId) {
		fail(listener);
	}

	/** 分享到动态：同样没有客户端，listener 收到 onError */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		fail(listener);
	}

	private void fail(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onError(new UiError(-1, "未安装客户端", "appId " + appId));
			}
		});
	}
}
