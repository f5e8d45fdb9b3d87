// Stand-in for the chat SDK's entry point: the app's context and readiness for the in-memory chat.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();
	volatile Context context;
	volatile boolean appInited;

	public static EMChat getInstance() {
		return instance;
	}

	/** app 启动时调用；有了 context 才能发出新消息、回执和透传广播 */
	public void init(Context context) {
		this.context = context.getApplicationContext();
		EMChatManager.getInstance().flush();
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().currentUser() != null;
	}

	/** 界面已注册好 receiver 和 listener，积下的事件可以交出了 */
	public void setAppInited() {
		appInited = true;
		EMChatManager.getInstance().flush();
	}
}
