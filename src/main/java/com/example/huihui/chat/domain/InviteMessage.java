package com.example.huihui.chat.domain;

/**
 * 好友邀请、同意和入群申请等通知。
 */
public class InviteMessage {
	private String from;
	private long time;
	private String reason;
	private InviteMesageStatus status;
	// 群通知时的群 id 与群名，好友通知为 null
	private String groupId;
	private String groupName;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public enum InviteMesageStatus {
		/** 被邀请加为好友 */
		BEINVITEED,
		/** 对方同意了好友请求 */
		BEAGREED,
		/** 有人申请加入群 */
		BEAPPLYED,
		/** 我已同意(NewFriendsMsgAdapter 点同意后) */
		AGREED
	}
}
