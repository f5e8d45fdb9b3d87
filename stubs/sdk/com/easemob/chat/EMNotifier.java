// Stand-in for the chat SDK's notifier: one status-bar notice of new chat messages.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class EMNotifier {

	private static final String CHANNEL = "chat";
	private static final int ID = 1;
	private static EMNotifier instance;
	private final Context context;

	private EMNotifier(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized EMNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new EMNotifier(context);
		}
		return instance;
	}

	private NotificationManager manager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notifyOnNewMsg() {
		NotificationManager nm = manager();
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
		int unread = EMChatManager.getInstance().getUnreadMsgsCount();
		nm.notify(ID, new Notification.Builder(context, CHANNEL).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(unread > 0 ? unread + "条未读消息" : "你有新的通知").setAutoCancel(true).build());
	}

	/** 收起通知（界面回到前台时） */
	static synchronized void cancel() {
		if (instance != null) {
			instance.manager().cancel(ID);
		}
	}
}
