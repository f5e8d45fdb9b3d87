// Stand-in for the chat SDK's group manager: groups of the in-memory accounts.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** 群都在内存里；离线期间的群邀请此时交出 */
	public void loadAllGroups() {
		EMChatManager.getInstance().flush();
	}

	public List<EMGroup> getGroupsFromServer() {
		return getAllGroups();
	}

	/** 当前账号所在的群 */
	public List<EMGroup> getAllGroups() {
		String me = EMChatManager.getInstance().currentUser();
		List<EMGroup> mine = new ArrayList<EMGroup>();
		synchronized (this) {
			for (EMGroup group : groups.values()) {
				if (group.members().contains(me)) {
					mine.add(group);
				}
			}
		}
		return mine;
	}

	public void addGroupChangeListener(GroupChangeListener listener) {
		listeners.add(listener);
	}

	synchronized List<String> membersOf(String groupId) {
		EMGroup group = groups.get(groupId);
		return group == null ? null : group.members();
	}
}
