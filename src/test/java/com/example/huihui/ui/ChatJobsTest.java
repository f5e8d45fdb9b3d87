package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.example.huihui.TestApp;
import com.example.huihui.applib.controller.HXSDKHelper;
import com.example.huihui.application.HuihuiHXSDKHelper;
import com.example.huihui.chat.activity.ChatActivity;
import com.example.huihui.chat.activity.ChatAllHistoryActivity;
import com.example.huihui.chat.activity.GroupsActivity;
import com.example.huihui.chat.activity.NewFriendsMsgActivity;
import com.example.huihui.chat.activity.SendGroupsActivity;
import com.example.huihui.chat.activity.ShareMessageActivity;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.common.Constants;
import com.example.huihui.server.HuiServer;
import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.util.SharedPreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private static final EMCallBack NO_CALLBACK = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
			throw new AssertionError(message);
		}

		public void onProgress(int progress, String status) {
		}
	};
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer(); // 聊天从无人登录、没有会话和事件开始
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
	}

	/** 在登录页登录（服务器和聊天），进主界面 */
	private static MainActivity logIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return (MainActivity) follow(login);
	}

	/** 换账号：像设置页那样登出聊天，再登录另一个 */
	private static MainActivity switchTo(String account, String password) {
		HXSDKHelper.getInstance().logout(true, null);
		return logIn(account, password);
	}

	/** 选中 radio 后的 tab 页，像 TabHost 那样启动，以 host 为 parent */
	private static ActivityController<? extends Activity> tab(TabActivity host, int radio) {
		((RadioButton) host.findViewById(radio)).setChecked(true);
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		try {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			shadowOf(c.get()).setParent(host);
			return c.setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static QuanZiActivity friendTab(MainActivity main) {
		return (QuanZiActivity) tab((TabActivity) tab(main, R.id.radio_quanzi).get(), R.id.radio_friend).get();
	}



	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	/** 加好友对话框：填请求消息并确认 */
	private static void confirmRequest(String say) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(say);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Map<String, ?> contacts() {
		return ((HuihuiHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
	}

	@Test
	public void aTextSentFromAFriendsDetailStaysInTheChatAndReachesTheFriendUnread() {
		QuanZiActivity friends = friendTab(logIn("13800000001", "123456"));
		ListView list = friends.findViewById(R.id.listView);
		waitFor(() -> rows(list).getCount() == 2);
		int i = "10002".equals(((SortModel) rows(list).getItem(0)).getMemberID()) ? 0 : 1;
		list.performItemClick(null, i + 2, 0);
		FriendDetail detail = (FriendDetail) follow(friends);
		assertEquals("10002", detail.getIntent().getStringExtra("friendId"));
		waitFor(() -> "阿明".equals(text(detail, R.id.nickName)));
		assertEquals("13800000002", text(detail, R.id.account));
		detail.findViewById(R.id.btnMessage).performClick();
		ChatActivity chat = (ChatActivity) follow(detail);
		assertEquals("李明", text(chat, R.id.chat_title));
		((EditText) chat.findViewById(R.id.chat_edit)).setText("晚上一起吃饭？");
		chat.findViewById(R.id.chat_send).performClick();
		waitFor(() -> true);
		ListView messages = chat.findViewById(R.id.chat_list);
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("晚上一起吃饭？", text(row(messages, 0), R.id.chat_msg_content));
		assertEquals("", text(chat, R.id.chat_edit));

		// 阿明之后登录，看到一条未读
		HXSDKHelper.getInstance().logout(true, null);
		EMChatManager.getInstance().login("10002", "888888", NO_CALLBACK);
		EMConversation c = EMChatManager.getInstance().getConversation("10001");
		assertEquals(1, c.getUnreadMsgCount());
		assertEquals("10001", c.getLastMessage().getFrom());
		assertEquals("晚上一起吃饭？", ((TextMessageBody) c.getLastMessage().getBody()).getMessage());
	}

	@Test
	public void theMessageTabListsTheConversationWithItsLastMessageAndUnreadCountUntilOpened() {
		EMChatManager chat = EMChatManager.getInstance();
		chat.login("10002", "888888", NO_CALLBACK);
		for (String text : new String[] { "在吗", "明天见" }) {
			EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
			m.addBody(new TextMessageBody(text));
			m.setReceipt("10001");
			chat.sendMessage(m, NO_CALLBACK);
		}
		chat.logout();

		ActivityController<? extends Activity> tab = tab(logIn("13800000001", "123456"), R.id.radio_message);
		ChatAllHistoryActivity history = (ChatAllHistoryActivity) tab.get();
		ListView list = history.findViewById(R.id.chat_history_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("明天见", text(row, R.id.chat_history_message));
		assertEquals("2", text(row, R.id.chat_history_unread));
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_history_unread).getVisibility());

		list.performItemClick(row, 0, 0);
		ChatActivity opened = (ChatActivity) follow(history);
		assertEquals("10002", opened.getToChatUsername());
		assertEquals(2, ((ListView) opened.findViewById(R.id.chat_list)).getAdapter().getCount());
		tab.pause().resume();
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.chat_history_unread).getVisibility());
	}

	@Test
	public void theFriendListShowsTheMembersFriendsFromTheServerSortedByPinyin() {
		JsonArray friends = server.store.member("10001").getAsJsonArray("friends");
		friends.remove(new JsonPrimitive("10002"));
		friends.add("10002");
		assertEquals("10003", friends.get(0).getAsString());

		QuanZiActivity tab = friendTab(logIn("13800000001", "123456"));
		ListView list = tab.findViewById(R.id.listView);
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals("李明", text(row(list, 0), R.id.sort_name));
		assertEquals("L", text(row(list, 0), R.id.sort_catalog));
		assertEquals("王芳", text(row(list, 1), R.id.sort_name));
		assertEquals("W", text(row(list, 1), R.id.sort_catalog));
		assertEquals(2, new UserManager(tab).queryUserList().size());

		MyFriends my = Robolectric.buildActivity(MyFriends.class).setup().get();
		ListView myList = my.findViewById(R.id.listView);
		waitFor(() -> myList.getAdapter().getCount() == 2);
		assertEquals("李明", text(row(myList, 0), R.id.sort_name));
		assertEquals("王芳", text(row(myList, 1), R.id.sort_name));
	}

	@Test
	public void aFriendRequestFoundByPhoneIsAcceptedInNewFriendsAndBothBecomeContacts() {
		QuanziMainActivity quanzi = (QuanziMainActivity) tab(logIn("13800000002", "654321"), R.id.radio_quanzi).get();
		quanzi.findViewById(R.id.btnAdd).performClick();
		SearchNumber search = (SearchNumber) follow(quanzi);
		((EditText) search.findViewById(R.id.txtNumber)).setText("13800000003");
		search.findViewById(R.id.btnSearch).performClick();
		SearchResult result = (SearchResult) follow(search);
		ListView found = result.findViewById(R.id.listView);
		View row = row(found, 0);
		assertEquals("芳芳", text(row, R.id.txtName));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnOption).getVisibility());
		row.findViewById(R.id.btnOption).performClick();
		confirmRequest("我是阿明");
		waitFor(() -> "发送请求成功,等待对方验证".equals(ShadowToast.getTextOfLatestToast()));

		// 芳芳登录，在申请与通知里同意
		QuanZiActivity friends = friendTab(switchTo("13800000003", "888888"));
		TestApp.tap(friends.findViewById(R.id.lv_newFriends));
		NewFriendsMsgActivity news = (NewFriendsMsgActivity) follow(friends);
		ListView invites = news.findViewById(R.id.list);
		waitFor(() -> invites.getAdapter() != null);
		View invite = row(invites, 0);
		assertEquals("阿明", text(invite, R.id.name));
		assertEquals("我是阿明", text(invite, R.id.message));
		assertEquals("同意", text(invite, R.id.user_state));
		invite.findViewById(R.id.user_state).performClick();
		assertEquals("已同意", text(invite, R.id.user_state));
		waitFor(() -> contacts().containsKey("10002"));
		assertEquals("1", new UserManager(news).queryUser("10002").getIsFriend());

		// 阿明再登录：芳芳已是联系人
		switchTo("13800000002", "654321");
		waitFor(() -> contacts().containsKey("10003"));
	}

	@Test
	public void phoneContactsShowAsFriendMemberToAddOrNonMemberToInvite() {
		MainActivity main = logIn("13800000002", "654321");
		SharedPreferenceUtil.setSharedPreferenceValue(main, Constants.CONTACT, "张惠,138 0000 0001,7|王芳,13800000003,8|老周,13900000000,9");
		SharedPreferenceUtil.setSharedPreferenceValue(main, Constants.CONTACT_COUNT, "1");
		QuanziMainActivity quanzi = (QuanziMainActivity) tab(main, R.id.radio_quanzi).get();
		SearchPhone phone = (SearchPhone) tab(quanzi, R.id.radio_phone).get();
		ListView list = phone.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		String[][] want = { { "张惠", null }, { "王芳", "添加" }, { "老周", "邀请" } };
		assertEquals(want.length, list.getAdapter().getCount());
		for (int i = 0; i < want.length; i++) {
			View row = row(list, i);
			assertEquals(want[i][0], text(row, R.id.txtName));
			assertEquals(want[i][1] == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.btnOption).getVisibility());
			if (want[i][1] != null) {
				assertEquals(want[i][1], text(row, R.id.btnOption));
			}
		}
		list.performItemClick(null, 0, 0);
		assertEquals("10001", follow(phone).getIntent().getStringExtra("friendId"));
	}

	@Test
	public void addingYourselfOrAContactShowsTheChatAlertAndAnUnknownNumberIsNoMember() {
		// 芳芳早先已同意阿明的请求
		EMChatManager.getInstance().login("10003", "888888", NO_CALLBACK);
		EMContactManager.getInstance().acceptInvitation("10002");
		EMChatManager.getInstance().logout();
		logIn("13800000002", "654321");
		waitFor(() -> contacts().containsKey("10003"));

		String[][] cases = { { "10003", "此用户已是你的好友" }, { "10002", "不能添加自己" } };
		for (String[] c : cases) {
			Intent intent = new Intent().putExtra("friendId", c[0]);
			FriendDetail detail = Robolectric.buildActivity(FriendDetail.class, intent).setup().get();
			waitFor(() -> !text(detail, R.id.account).isEmpty());
			assertEquals(View.VISIBLE, detail.findViewById(R.id.btnAdd).getVisibility());
			detail.findViewById(R.id.btnAdd).performClick();
			confirmRequest("你好");
			Activity alert = follow(detail);
			assertTrue(alert instanceof com.example.huihui.chat.activity.AlertDialog);
			assertEquals(c[1], text(alert, R.id.alert_message));
		}

		// 搜不到的号码：提示不是会员，不打开结果页
		SearchNumber search = Robolectric.buildActivity(SearchNumber.class).setup().get();
		((EditText) search.findViewById(R.id.txtNumber)).setText("13900000000");
		search.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> "去邀请".equals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	/** 广告页右上的分享，在弹出的菜单里选分享给惠惠好友 */
	private static ShareMessageActivity shareAnAdvert() {
		Intent intent = new Intent().putExtra("title", "周末活动").putExtra("url", "http://www.example.com/act/1");
		AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, intent).setup().get();
		advert.findViewById(R.id.btnShare).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_huihuiShare).performClick();
		return (ShareMessageActivity) follow(advert);
	}

	@Test
	public void aWebPageIsSharedIntoAFriendsChat() {
		QuanZiActivity friends = friendTab(logIn("13800000001", "123456"));
		waitFor(() -> rows(friends.findViewById(R.id.listView)).getCount() == 2);
		ShareMessageActivity share = shareAnAdvert();
		ListView pick = share.findViewById(R.id.pick_contact_list);
		assertEquals(2, pick.getAdapter().getCount());
		int i = "10002".equals(((SortModel) pick.getAdapter().getItem(0)).getMemberID()) ? 0 : 1;
		pick.performItemClick(null, i, 0);
		confirm(share, "确定要发送信息？");
		TestApp.toast("分享成功");
		assertTrue(share.isFinishing());

		HXSDKHelper.getInstance().logout(true, null);
		EMChatManager.getInstance().login("10002", "888888", NO_CALLBACK);
		EMMessage got = EMChatManager.getInstance().getConversation("10001").getLastMessage();
		assertEquals("[链接]", ((TextMessageBody) got.getBody()).getMessage());
		assertEquals("周末活动|WEB|http://www.example.com/act/1", got.getStringAttribute("title", "") + "|" + got.getStringAttribute("type", "") + "|"
				+ got.getStringAttribute("shareString", ""));
	}

	private static final String GROUP = "1420000001"; // seed.json 的 chatGroups：中山路邻里群，群主张惠（10001），成员阿明（10002）

	/** member 之后以聊天登录，它在 conversation 里最后收到的消息 */
	private static EMMessage lastMessageOf(String member, String conversation) {
		HXSDKHelper.getInstance().logout(true, null);
		EMChatManager.getInstance().login(member, "888888", NO_CALLBACK);
		return EMChatManager.getInstance().getConversation(conversation).getLastMessage();
	}

	/** from asks with the app's confirm screen: it says question, and OK hands the answer back to from */
	private static void confirm(Activity from, String question) {
		Intent asked = TestApp.startedForResult(from, com.example.huihui.chat.activity.AlertDialog.class);
		Activity confirm = Robolectric.buildActivity(com.example.huihui.chat.activity.AlertDialog.class, asked).setup().get();
		assertEquals(question, text(confirm, R.id.alert_message));
		confirm.findViewById(R.id.alert_ok).performClick();
		shadowOf(from).receiveResult(asked, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
	}

	@Test
	public void aGroupMemberOpensTheGroupFromTheCircleAndItsMessageReachesAnotherMember() {
		QuanZiActivity friends = friendTab(logIn("13800000001", "123456"));
		TestApp.tap(friends.findViewById(R.id.lv_groups));
		GroupsActivity groups = (GroupsActivity) follow(friends.getParent());
		ListView list = groups.findViewById(R.id.chat_groups_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("中山路邻里群", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		ChatActivity chat = (ChatActivity) follow(groups);
		assertEquals("中山路邻里群", text(chat, R.id.chat_title));
		((EditText) chat.findViewById(R.id.chat_edit)).setText("周六早上一起跑步？");
		chat.findViewById(R.id.chat_send).performClick();
		waitFor(() -> true);
		assertEquals("周六早上一起跑步？", text(row(chat.findViewById(R.id.chat_list), 0), R.id.chat_msg_content));

		EMMessage got = lastMessageOf("10002", GROUP);
		assertEquals("10001|周六早上一起跑步？", got.getFrom() + "|" + ((TextMessageBody) got.getBody()).getMessage());
	}

	@Test
	public void aWebPageIsSharedIntoAGroupFromTheShareScreensGroupList() {
		logIn("13800000001", "123456");
		ShareMessageActivity share = shareAnAdvert();
		share.findViewById(R.id.btnSend).performClick();
		SendGroupsActivity send = (SendGroupsActivity) follow(share);
		assertEquals("选择群聊", text(send, R.id.chat_groups_title));
		ListView list = send.findViewById(R.id.chat_groups_list);
		assertEquals("中山路邻里群", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		confirm(send, "确定发送到中山路邻里群？");
		TestApp.toast("分享成功");
		assertTrue(send.isFinishing());

		EMMessage got = lastMessageOf("10002", GROUP);
		assertEquals("[链接]|周末活动|http://www.example.com/act/1", ((TextMessageBody) got.getBody()).getMessage() + "|"
				+ got.getStringAttribute("title", "") + "|" + got.getStringAttribute("shareString", ""));
	}

	@Test
	public void aMemberAddedToAGroupSeesWhoInvitedHimInTheGroupsConversation() {
		// 聊天服务器把芳芳加进两个群（群主张惠邀请），她登录后两个邀请接连到来，各自记在自己的群里
		EMGroupManager.getInstance().seedGroup("1420000002", "二号群", "10001", Collections.singletonList("10001"));
		EMGroupManager.getInstance().seedGroup(GROUP, "中山路邻里群", "10001", Collections.singletonList("10003"));
		EMGroupManager.getInstance().seedGroup("1420000002", "二号群", "10001", Collections.singletonList("10003"));
		MainActivity main = logIn("13800000003", "888888");
		waitFor(() -> "2".equals(text(main, R.id.unread_msg_number)));
		ChatAllHistoryActivity history = (ChatAllHistoryActivity) tab(main, R.id.radio_message).get();
		ListView list = history.findViewById(R.id.chat_history_list);
		Set<String> shown = new TreeSet<>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			View row = row(list, i);
			shown.add(text(row, R.id.chat_history_name) + "|" + text(row, R.id.chat_history_message));
		}
		assertEquals("[中山路邻里群|张惠邀请你加入了群聊, 二号群|张惠邀请你加入了群聊]", shown.toString());
	}
}
