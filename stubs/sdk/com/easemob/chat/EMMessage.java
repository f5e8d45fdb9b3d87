// Stand-in for the chat SDK's message: kept in memory (and parcelled for the cmd broadcast), no server.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import android.os.Parcel;
import android.os.Parcelable;

public class EMMessage implements Parcelable {

	public enum Type {
		TXT, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	Type type;
	ChatType chatType = ChatType.Chat;
	String from;
	String to;
	String msgId = UUID.randomUUID().toString();
	long msgTime = System.currentTimeMillis();
	MessageBody body;
	final Map<String, String> attributes = new HashMap<String, String>();
	/** 收到的消息（否则是自己发的） */
	boolean received;
	boolean unread;
	public boolean isAcked;

	private EMMessage(Type type, boolean received) {
		this.type = type;
		this.received = received;
		this.unread = received;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, false);
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, true);
	}

	/** 投递给收件人的一份：同一 msgId，未读 */
	EMMessage receivedCopy() {
		EMMessage m = new EMMessage(type, true);
		m.chatType = chatType;
		m.from = from;
		m.to = to;
		m.msgId = msgId;
		m.msgTime = msgTime;
		m.body = body;
		m.attributes.putAll(attributes);
		return m;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/** 设置接收方：用户名或群 id */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null ? defaultValue : value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(type.name());
		out.writeString(chatType.name());
		out.writeString(from);
		out.writeString(to);
		out.writeString(msgId);
		out.writeLong(msgTime);
		out.writeInt(body == null ? 0 : body instanceof CmdMessageBody ? 2 : 1);
		out.writeString(body == null ? null : body.content());
		out.writeMap(attributes);
		out.writeBooleanArray(new boolean[] { received, unread, isAcked });
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {

		@Override
		public EMMessage createFromParcel(Parcel in) {
			EMMessage m = new EMMessage(Type.valueOf(in.readString()), false);
			m.chatType = ChatType.valueOf(in.readString());
			m.from = in.readString();
			m.to = in.readString();
			m.msgId = in.readString();
			m.msgTime = in.readLong();
			int kind = in.readInt();
			String content = in.readString();
			m.body = kind == 2 ? new CmdMessageBody(content) : kind == 1 ? new TextMessageBody(content) : null;
			in.readMap(m.attributes, EMMessage.class.getClassLoader());
			boolean[] flags = new boolean[3];
			in.readBooleanArray(flags);
			m.received = flags[0];
			m.unread = flags[1];
			m.isAcked = flags[2];
			return m;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
