// Stand-in for the chat SDK's chat manager: accounts, conversations and messages kept in memory, no server.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

public class EMChatManager {

	/** 一个账号在内存里的全部：会话，以及等它登录且界面就绪才交出的事件 */
	static class Account {
		final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
		final List<Runnable> pending = new ArrayList<Runnable>();
		String nick;
	}

	private static final EMChatManager instance = new EMChatManager();
	private static final String ACTION_PREFIX = "com.easemob.chat.";
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	// 内存里的聊天不会断线，这些 listener 只是留着
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	synchronized Account account(String user) {
		Account a = accounts.get(user);
		if (a == null) {
			a = new Account();
			accounts.put(user, a);
		}
		return a;
	}

	synchronized String currentUser() {
		return currentUser;
	}

	synchronized String loggedInUser() {
		if (currentUser == null) {
			throw new IllegalStateException("未登录聊天服务器");
		}
		return currentUser;
	}

	/** 当前账号；未登录时是空名账号 */
	private synchronized Account current() {
		return account(currentUser == null ? "" : currentUser);
	}

	private synchronized EMConversation conversation(Account a, String username) {
		EMConversation c = a.conversations.get(username);
		if (c == null) {
			c = new EMConversation(username);
			a.conversations.put(username, c);
		}
		return c;
	}

	/** 任何非空用户名都可登录，账号在内存里首次登录时建立 */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username)) {
			callback.onError(-1, "用户名为空");
			return;
		}
		synchronized (this) {
			currentUser = username;
			account(username);
		}
		callback.onSuccess();
		flush();
	}

	/** 登出；登录的下一个账号的事件要等它的界面重新 setAppInited 才交出 */
	public synchronized void logout() {
		currentUser = null;
		EMChat.getInstance().appInited = false;
	}

	/** 会话都在内存里；离线期间收到的消息和通知此时交出 */
	public void loadAllConversations() {
		flush();
	}

	public synchronized void updateCurrentUserNick(String nick) {
		current().nick = nick;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public String getNewMessageBroadcastAction() {
		return ACTION_PREFIX + "NEW_MESSAGE";
	}

	public String getAckMessageBroadcastAction() {
		return ACTION_PREFIX + "ACK_MESSAGE";
	}

	public String getCmdMessageBroadcastAction() {
		return ACTION_PREFIX + "CMD_MESSAGE";
	}

	/** 与某用户或某群的会话，没有则新建 */
	public EMConversation getConversation(String username) {
		return conversation(current(), username);
	}

	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(current().conversations);
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation c : getAllConversations().values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : getAllConversations().values()) {
			count += c.getUnreadMsgCount();
		}
		return count;
	}

	/** 存入当前账号的会话：群消息按群 id，单聊按对方 */
	public void saveMessage(EMMessage message) {
		boolean byTo = message.chatType == EMMessage.ChatType.GroupChat || !message.received;
		getConversation(byTo ? message.to : message.from).addMessage(message);
	}

	/** 以当前账号发出：留在自己的会话里，投递到收件人（或群成员）的会话，收件人在线时广播给它 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String from = currentUser();
		boolean group = message.chatType == EMMessage.ChatType.GroupChat;
		List<String> receivers = group ? EMGroupManager.getInstance().membersOf(message.to)
				: Collections.singletonList(message.to);
		if (from == null || receivers == null) {
			callback.onError(-1, from == null ? "未登录聊天服务器" : "群不存在");
			return;
		}
		message.from = from;
		getConversation(message.to).addMessage(message);
		for (String user : receivers) {
			if (user == null || user.equals(from)) {
				continue;
			}
			final EMMessage copy = message.receivedCopy();
			conversation(account(user), group ? message.to : from).addMessage(copy);
			final Intent intent = new Intent(copy.type == EMMessage.Type.CMD ? getCmdMessageBroadcastAction()
					: getNewMessageBroadcastAction()).putExtra("msgid", copy.msgId).putExtra("from", from);
			if (copy.type == EMMessage.Type.CMD) {
				intent.putExtra("message", copy);
			} else {
				intent.putExtra("type", copy.type.ordinal());
			}
			post(user, new Runnable() {
				public void run() {
					broadcast(intent);
				}
			});
		}
		callback.onSuccess();
	}

	/** 当前账号读了 read：回执广播给发送方 */
	void ack(EMMessage read) {
		final Intent intent = new Intent(getAckMessageBroadcastAction()).putExtra("msgid", read.msgId)
				.putExtra("from", currentUser());
		post(read.from, new Runnable() {
			public void run() {
				broadcast(intent);
			}
		});
	}

	/** 界面回到前台：收起新消息通知，交出积下的事件 */
	public void activityResumed() {
		EMNotifier.cancel();
		flush();
	}

	/** 发给本 app 的普通广播（receiver 各自判断是否归它处理） */
	private void broadcast(Intent intent) {
		Context context = EMChat.getInstance().context;
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}

	/** 给 user 的事件：它登录且界面就绪时在主线程交出 */
	void post(String user, Runnable event) {
		synchronized (this) {
			account(user).pending.add(event);
		}
		flush();
	}

	void flush() {
		List<Runnable> due;
		synchronized (this) {
			EMChat chat = EMChat.getInstance();
			if (currentUser == null || chat.context == null || !chat.appInited) {
				return;
			}
			Account a = current();
			due = new ArrayList<Runnable>(a.pending);
			a.pending.clear();
		}
		for (Runnable event : due) {
			handler.post(event);
		}
	}
}
