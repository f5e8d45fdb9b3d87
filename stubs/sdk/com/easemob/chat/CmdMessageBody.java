// Stand-in for the chat SDK's command body: an action string passed through to the app.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

	public final String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	@Override
	String content() {
		return action;
	}
}
