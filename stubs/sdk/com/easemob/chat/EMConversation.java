// Stand-in for the chat SDK's conversation: one peer's or one group's messages, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	/** 对方用户名或群 id */
	public String getUserName() {
		return username;
	}

	/** 加入一条消息；同一 msgId 只留一条 */
	public synchronized void addMessage(EMMessage message) {
		if (getMessage(message.msgId) == null) {
			messages.add(message);
		}
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage m : messages) {
			if (m.msgId.equals(msgId)) {
				return m;
			}
		}
		return null;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage m : messages) {
			if (m.unread) {
				count++;
			}
		}
		return count;
	}

	/** 全部标为已读；单聊消息给发送方回执 */
	public void resetUnreadMsgCount() {
		List<EMMessage> read = new ArrayList<EMMessage>();
		synchronized (this) {
			for (EMMessage m : messages) {
				if (m.unread) {
					m.unread = false;
					read.add(m);
				}
			}
		}
		for (EMMessage m : read) {
			if (m.chatType == EMMessage.ChatType.Chat) {
				EMChatManager.getInstance().ack(m);
			}
		}
	}
}
