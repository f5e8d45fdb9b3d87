// Stand-in for the chat SDK's contact manager: friend requests between the in-memory accounts.
package com.easemob.chat;

import java.util.Collections;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();
	private final EMChatManager chat = EMChatManager.getInstance();
	private volatile EMContactListener listener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	/** 向 username 发好友请求：它登录后其 listener 收到 onContactInvited */
	public void addContact(String username, final String reason) {
		final String me = chat.loggedInUser();
		chat.post(username, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onContactInvited(me, reason);
				}
			}
		});
	}

	/** 同意 username 的好友请求：双方各自的 listener 得知已成为好友 */
	public void acceptInvitation(final String username) {
		final String me = chat.loggedInUser();
		chat.post(username, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onContactAgreed(me);
					listener.onContactAdded(Collections.singletonList(me));
				}
			}
		});
		chat.post(me, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onContactAdded(Collections.singletonList(username));
				}
			}
		});
	}

	/** 删除好友：对方的 listener 收到 onContactDeleted */
	public void deleteContact(String username) {
		final String me = chat.loggedInUser();
		chat.post(username, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onContactDeleted(Collections.singletonList(me));
				}
			}
		});
	}
}
