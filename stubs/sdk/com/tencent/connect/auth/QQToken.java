// Stand-in for the social SDK's token: the app id, and never a signed-in user.
package com.tencent.connect.auth;

public class QQToken {

	final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}
}
