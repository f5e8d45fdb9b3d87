// Stand-in for the chat SDK's group: a name, its owner and the member accounts, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	private final String groupId;
	private final String groupName;
	final String owner;
	private final List<String> members = new ArrayList<String>();

	EMGroup(String groupId, String groupName, String owner) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.owner = owner;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	synchronized List<String> members() {
		return new ArrayList<String>(members);
	}

	/** 把 user 加进群；已在群里时为 false */
	synchronized boolean add(String user) {
		return !members.contains(user) && members.add(user);
	}
}
