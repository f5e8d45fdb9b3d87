// Stand-in for the chat SDK's group manager: the chat server's groups (seeded by the server stand-in), each member's
// groups at login, and an added member told through the group listeners.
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

	public void removeGroupChangeListener(GroupChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 聊天服务器一侧，应用不调用：服务端替身照 seed.json 的 chatGroups 建群，测试以同样的调用往已有的群加人。
	 * 群 groupId 没有时以 groupName、owner 建立，members 直接在群里；已有时，新加入的每个成员等它登录且界面就绪，
	 * 经注册的群 listener 收到群主的邀请：onInvitationReceived(群 id, 群名, 群主, null)。
	 */
	public void seedGroup(String groupId, String groupName, String owner, List<String> members) {
		final EMGroup group;
		List<String> added = new ArrayList<String>();
		synchronized (this) {
			EMGroup known = groups.get(groupId);
			group = known == null ? new EMGroup(groupId, groupName, owner) : known;
			groups.put(groupId, group);
			for (String user : members) {
				if (group.add(user) && known != null) {
					added.add(user);
				}
			}
		}
		for (String user : added) {
			EMChatManager.getInstance().post(user, new Runnable() {
				public void run() {
					for (GroupChangeListener listener : listeners) {
						listener.onInvitationReceived(group.getGroupId(), group.getGroupName(), group.owner, null);
					}
				}
			});
		}
	}

	synchronized List<String> membersOf(String groupId) {
		EMGroup group = groups.get(groupId);
		return group == null ? null : group.members();
	}
}
