// Stand-in for the social SDK's authorisation: no user ever signs in, so the session is never valid.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private QQToken token;

	private QQAuth(String appId) {
		token = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return false;
	}

	/** 丢掉旧票据，换一张没有用户的 */
	public void logout(Context context) {
		token = new QQToken(token.appId);
	}
}
