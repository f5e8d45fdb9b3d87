// Stand-in for the social SDK's result listener: hears how a sign-in or share ended.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
