// Stand-in for the chat SDK's message body: what a message carries.
package com.easemob.chat;

public abstract class MessageBody {

	/** 正文（文本或透传的 action），打包消息时用 */
	abstract String content();
}
