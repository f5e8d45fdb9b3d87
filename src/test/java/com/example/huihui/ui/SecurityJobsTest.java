package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.startedForResult;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.toast;
import static com.example.huihui.TestApp.type;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.example.huihui.TestApp;
import com.example.huihui.common.Constants;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.idcard.IdCardActivity;
import com.example.huihui.server.HuiServer;
import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.util.SharedPreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
	}

	private JsonObject member(String id) {
		return server.store.member(id);
	}

	/** Clicks send on the screen and reads the code the server "sent" to phone. */
	private String smsCode(Activity a, int button, String phone) {
		server.store.root.getAsJsonObject("smsCodes").remove(phone);
		a.findViewById(button).performClick();
		waitFor(() -> server.store.root.getAsJsonObject("smsCodes").has(phone));
		return server.store.root.getAsJsonObject("smsCodes").get(phone).getAsString();
	}

	/** Clicks a question field, picks row of the list the server sent, and hands the choice back as the system would. */
	private void pickQuestion(SecuritySetting s, int field, int requestCode, int row) {
		TestApp.tap(s.findViewById(field));
		Intent i = startedForResult(s, SelectQuestionActivity.class);
		SelectQuestionActivity pick = Robolectric.buildActivity(SelectQuestionActivity.class, i).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.listView);
		list.performItemClick(null, row, row);
		assertTrue(pick.isFinishing());
		s.onActivityResult(requestCode, 100, shadowOf(pick).getResultIntent());
	}

	private int questionsOf(String id) {
		int n = 0;
		for (JsonElement e : server.store.root.getAsJsonArray("securityQuestions")) {
			n += e.getAsJsonObject().get("memberId").getAsString().equals(id) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aMemberWithoutPayPasswordSetsItWithThreeQuestionsBeforeRecharging() {
		TestApp.logIn(server, "10003");
		RechargeType recharge = Robolectric.buildActivity(RechargeType.class,
				new Intent().putExtra("realAuStatus", "NotCertified")).setup().get();
		recharge.findViewById(R.id.btnFastRecharge).performClick();
		toast("您还未设置支付密码和密保问题，请先设置");
		SecuritySetting s = (SecuritySetting) follow(recharge);
		type(s, R.id.txtPassword, "135790");
		type(s, R.id.txtConfirmPassword, "135790");
		pickQuestion(s, R.id.txtFirstQ, 101, 0);
		pickQuestion(s, R.id.txtSecondQ, 102, 2);
		pickQuestion(s, R.id.txtThirdQ, 103, 3);
		assertEquals("您父亲的生日是？", text(s, R.id.txtSecondQ));
		type(s, R.id.txtFirstA, "陈静");
		type(s, R.id.txtSecondA, "0312");
		type(s, R.id.txtThirdA, "围城");
		type(s, R.id.etAuth, smsCode(s, R.id.btnSendSms, "13800000003"));
		s.findViewById(R.id.btnSubmit).performClick();
		toast("支付密码设置成功");
		assertTrue(s.isFinishing());
		assertEquals("135790", member("10003").get("payPassword").getAsString());
		assertEquals(3, questionsOf("10003"));

		while (shadowOf(recharge).getNextStartedActivity() != null) {
			// the question pickers started above stay in Robolectric's one list of started Intents
		}
		recharge.findViewById(R.id.btnFastRecharge).performClick();
		waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		assertEquals(IdCardActivity.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
	}

	private PersonalMessage personal(String memberId) {
		TestApp.logIn(server, memberId);
		return Robolectric.buildActivity(PersonalMessage.class).setup().get();
	}

	@Test
	public void thePayPasswordChangesWithTheOldOneAndTheSmsCode() {
		PersonalMessage pm = personal("10001");
		pm.findViewById(R.id.lv_changePayPwd).performClick();
		ChangePaymentPwd c = (ChangePaymentPwd) follow(pm);
		type(c, R.id.PayPwd, "112233");
		type(c, R.id.NewPayPwd, "778899");
		type(c, R.id.ConfirmPayPwd, "778899");
		type(c, R.id.etChangeCode, smsCode(c, R.id.btnChSendSms, "13800000001"));
		c.findViewById(R.id.btnChangePayPwd).performClick();
		toast("支付密码修改成功");
		assertTrue(c.isFinishing());
		assertEquals("778899", member("10001").get("payPassword").getAsString());
	}

	@Test
	public void aForgottenPayPasswordIsResetByASecurityAnswerAndTheSmsCode() {
		TestApp.logIn(server, "10001");
		ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		waitFor(() -> text(r, R.id.tvQuestion).equals("您母亲的姓名是？"));
		r.findViewById(R.id.btnSelect).performClick();
		waitFor(() -> text(r, R.id.tvQuestion).equals("您就读的小学叫什么？"));
		type(r, R.id.etAnswer, "中山路小学");
		type(r, R.id.etNewPassword, "246810");
		type(r, R.id.etConfirmPassword, "246810");
		type(r, R.id.etResetCode, smsCode(r, R.id.btnReSendSms, "13800000001"));
		r.findViewById(R.id.btnReset).performClick();
		toast("支付密码已重置");
		assertTrue(r.isFinishing());
		assertEquals("246810", member("10001").get("payPassword").getAsString());
	}

	@Test
	public void thePhoneNumberChangesToANewOneWithASecurityAnswerAndItsCode() {
		PersonalMessage pm = personal("10001");
		pm.findViewById(R.id.lv_phone).performClick();
		ChangePhone c = (ChangePhone) follow(pm);
		waitFor(() -> text(c, R.id.tvQuestion).equals("您母亲的姓名是？"));
		type(c, R.id.etAnswer, "刘兰");
		type(c, R.id.etNewPhone, "13600000006");
		type(c, R.id.etResetCode, smsCode(c, R.id.btnReSendSms, "13600000006"));
		c.findViewById(R.id.btnSave).performClick();
		toast("手机号码修改成功");
		assertTrue(c.isFinishing());
		assertEquals("13600000006", member("10001").get("account").getAsString());
		assertEquals("13600000006", SharedPreferenceUtil.getSharedPreferenceValue(c, Constants.ACCOUNT));
	}

	@Test
	public void aMemberWithoutEmailBindsOneWithTheSmsCode() {
		member("10002").addProperty("email", "");
		PersonalMessage pm = personal("10002");
		pm.findViewById(R.id.lv_email).performClick();
		EmailActivity e = (EmailActivity) follow(pm);
		type(e, R.id.etNewEmail, "aming@example.com");
		type(e, R.id.etResetCode, smsCode(e, R.id.btnReSendSms, "13800000002"));
		e.findViewById(R.id.btnVerify).performClick();
		toast("邮箱绑定成功");
		assertTrue(e.isFinishing());
		assertEquals("aming@example.com", member("10002").get("email").getAsString());
		assertEquals("aming@example.com", SharedPreferenceUtil.getSharedPreferenceValue(e, Constants.EMAIL));
	}

	@Test
	public void payPasswordAndPhoneChangesRefuseAWrongOldPasswordCodeAnswerOrATakenPhone() {
		PersonalMessage pm = personal("10001");
		pm.findViewById(R.id.lv_changePayPwd).performClick();
		ChangePaymentPwd c = (ChangePaymentPwd) follow(pm);
		String code = smsCode(c, R.id.btnChSendSms, "13800000001");
		type(c, R.id.PayPwd, "000000");
		type(c, R.id.NewPayPwd, "778899");
		type(c, R.id.ConfirmPayPwd, "778899");
		type(c, R.id.etChangeCode, code);
		c.findViewById(R.id.btnChangePayPwd).performClick();
		toast("原支付密码错误");
		type(c, R.id.PayPwd, "112233");
		type(c, R.id.etChangeCode, code.equals("000000") ? "111111" : "000000");
		c.findViewById(R.id.btnChangePayPwd).performClick();
		toast("短信验证码错误");
		assertFalse(c.isFinishing());
		assertEquals("112233", member("10001").get("payPassword").getAsString());

		ChangePhone phone = Robolectric.buildActivity(ChangePhone.class).setup().get();
		waitFor(() -> !text(phone, R.id.tvQuestion).isEmpty());
		type(phone, R.id.etNewPhone, "13800000002");
		phone.findViewById(R.id.btnReSendSms).performClick();
		toast("该手机号已注册");
		type(phone, R.id.etNewPhone, "13600000006");
		type(phone, R.id.etAnswer, "王五");
		type(phone, R.id.etResetCode, smsCode(phone, R.id.btnReSendSms, "13600000006"));
		phone.findViewById(R.id.btnSave).performClick();
		toast("密保问题答案错误");
		assertEquals("13800000001", member("10001").get("account").getAsString());
	}

	@Test
	public void theHelpPageShowsItsTitleAndText() {
		TestApp.logIn(server, "10001");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.set_help).performClick();
		MoreInfoDetailActivity info = (MoreInfoDetailActivity) follow(set);
		waitFor(() -> text(info, R.id.txtTitle).equals("使用帮助"));
		String html = shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("设置支付密码和密保问题"));
	}

	@Test
	public void aRemarkNameIsSavedForTheFriendAndShownInTheFriendsDetails() {
		TestApp.logIn(server, "10001");
		RemarkName r = Robolectric.buildActivity(RemarkName.class,
				new Intent().putExtra("tomemberid", "10002").putExtra("remarkname", "")).setup().get();
		type(r, R.id.etNickname, "老李");
		r.findViewById(R.id.btnSave).performClick();
		waitFor(r::isFinishing);
		assertEquals("老李", member("10001").getAsJsonObject("remarks").get("10002").getAsString());
		assertEquals("老李", SharedPreferenceUtil.getSharedPreferenceValue(r, Constants.REMARK));
	}

	@Test
	public void aFriendIsInvitedByRealNameAndListedAsInvited() {
		TestApp.logIn(server, "10001");
		InviteFirendActivity inv = Robolectric.buildActivity(InviteFirendActivity.class,
				new Intent().putExtra("name", "周杰").putExtra("phone", "13500000005")).setup().get();
		type(inv, R.id.txtSex, "男");
		inv.findViewById(R.id.btnSubmit).performClick();
		InviteResultActivity result = (InviteResultActivity) follow(inv);
		JsonArray invites = server.store.root.getAsJsonArray("memberInvites");
		JsonObject added = invites.get(invites.size() - 1).getAsJsonObject();
		assertEquals("13500000005", added.get("phone").getAsString());
		assertEquals("10001", added.get("inviter").getAsString());
		assertEquals("男", added.get("sex").getAsString());
		assertTrue(text(result, R.id.labInfo).endsWith("邀请码：" + added.get("code").getAsString()));

		MyInviteFriend mine = Robolectric.buildActivity(MyInviteFriend.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("周杰", text(row, R.id.realName));
		assertEquals("邀请中", text(row, R.id.status));
	}

	@Test
	public void aMemberAppliesForAPublicInviteCodeAndTheOwnerOfOneSeesItsMembersAndAsksForMore() {
		TestApp.logIn(server, "10002");
		ApplyPubInvCode panel = Robolectric.buildActivity(ApplyPubInvCode.class).setup().get();
		WebView web = (WebView) panel.findViewById(R.id.webView);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("您的公众邀请码：未申请"));
		String date = LocalDate.now().plusMonths(3).toString();
		ApplyCodeNow apply = Robolectric.buildActivity(ApplyCodeNow.class).setup().get();
		type(apply, R.id.maxInvNum, "30");
		type(apply, R.id.vaildDate, date);
		type(apply, R.id.description, "社区团购群");
		apply.findViewById(R.id.btnSubmit).performClick();
		toast("申请成功");
		JsonObject code = server.store.find("publicInviteCodes", "memberId", "10002");
		assertEquals("PublicInviteCodePending", code.get("status").getAsString());
		assertEquals(30, code.get("maxInvitedNumber").getAsInt());
		assertEquals(date, code.get("expirationDate").getAsString());

		TestApp.logIn(server, "10001");
		MyUsers users = Robolectric.buildActivity(MyUsers.class).setup().get();
		ListView list = (ListView) users.findViewById(R.id.listView_record);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 2);
		assertEquals("芳芳", text(rows.getView(1, null, list), R.id.nickName));
		assertEquals("13800000003", text(rows.getView(1, null, list), R.id.phone));
		users.findViewById(R.id.btnApply).performClick();
		ApplyDelay delay = (ApplyDelay) follow(users);
		assertEquals("GZ10001", text(delay, R.id.public_code));
		type(delay, R.id.maxInvNum, "0");
		type(delay, R.id.vaildDate, date);
		type(delay, R.id.description, "扩容");
		delay.findViewById(R.id.btnSubmit).performClick();
		toast("邀请的最大人数须为正整数");
		type(delay, R.id.maxInvNum, "200");
		delay.findViewById(R.id.btnSubmit).performClick();
		toast("修改成功");
		code = server.store.find("publicInviteCodes", "memberId", "10001");
		assertEquals("PublicInviteCodePending", code.get("status").getAsString());
		assertEquals(200, code.get("maxInvitedNumber").getAsInt());
	}

	@Test
	public void aNewFollowerIsFollowedBackFromTheNewFriendsList() {
		member("10002").getAsJsonArray("friends").add("10003");
		TestApp.logIn(server, "10003");
		NewFriends nf = Robolectric.buildActivity(NewFriends.class, new Intent().putExtra("infokey", "1")).setup().get();
		ListView list = (ListView) nf.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("阿明", text(row, R.id.txtNickName));
		row.findViewById(R.id.btnOption).performClick();
		waitFor(() -> nf.findViewById(R.id.layout_noNewFriends).getVisibility() == View.VISIBLE);
		assertTrue(member("10003").getAsJsonArray("friends").contains(new JsonPrimitive("10002")));
	}

	@Test
	public void aWeChatAccountIsBoundToARegisteredPhoneAndLogsIn() {
		BindPhone bind = Robolectric.buildActivity(BindPhone.class, new Intent().putExtra("openId", "wx-openid-new").putExtra("type", "2")
				.putExtra("values", "{\"nickname\":\"阿明\",\"province\":\"江苏\",\"sex\":\"1\",\"headimgurl\":\"\"}")).setup().get();
		type(bind, R.id.etPhone, "13900000000");
		bind.findViewById(R.id.btnSubmit).performClick();
		toast("该手机号尚未注册，请先注册");
		type(bind, R.id.etPhone, "13800000002");
		bind.findViewById(R.id.btnSubmit).performClick();
		waitFor(bind::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		assertEquals("wx-openid-new", member("10002").get("wxOpenId").getAsString());
		assertEquals("10002", SharedPreferenceUtil.getSharedPreferenceValue(bind, Constants.MEMBER_ID));
	}

	@Test
	public void theTokenPageShowsTokensLeftAndUsed() {
		member("10001").addProperty("inviteTokens", 3);
		TestApp.logIn(server, "10001");
		GetToken g = Robolectric.buildActivity(GetToken.class).setup().get();
		waitFor(() -> text(g, R.id.my_token).equals("3"));
		assertEquals("0", text(g, R.id.has_use));
	}

	@Test
	public void thePersonalPageLoadsTheMemberCitiesOnce() {
		personal("10001");
		CategoryDBHelper db = new CategoryDBHelper(RuntimeEnvironment.getApplication());
		waitFor(() -> db.querymemberProvince().size() == 2);
		assertEquals(3, db.querymemberCity("320200").size());
		assertEquals("1", db.queryVersion().get("memberCity"));
	}

	/** Logs in on the login screen (server and chat) and opens the main screen. */
	private static MainActivity mainOf(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userName, account);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		return (MainActivity) follow(login);
	}

	/** The cashier's cmd message as the chat service broadcasts it to the member's app; answers the confirm dialog it raises. */
	private static View cashierAsks(String action) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		m.addBody(new CmdMessageBody(action));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(EMChatManager.getInstance().getCmdMessageBroadcastAction())
				.putExtra("msgid", m.getMsgId()).putExtra("message", m));
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		return ShadowAlertDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void theMemberConfirmsACashiersVipCardPaymentFromTheMainScreen() {
		mainOf("13800000003", "888888");
		View dialog = cashierAsks("10003,惠惠生活馆,中山路店,30.00,9001,8001,午餐,0,card-2");
		assertEquals("共消费30.00元", text(dialog, R.id.alert_money));
		dialog.findViewById(R.id.btn_submit).performClick();
		toast("支付成功");
		JsonObject card = server.store.find("vipCardRecords", "recordId", "6001");
		assertEquals(170.0, card.get("balance").getAsDouble(), 0.001);
		assertEquals("Paid", server.store.find("cardTransactions", "cardTranRcdsID", "9001").get("status").getAsString());

		cashierAsks("10003,惠惠生活馆,中山路店,500.00,9002,8001,聚餐,0,card-2").findViewById(R.id.btn_submit).performClick();
		toast("会员卡余额不足");
		assertEquals("Pending", server.store.find("cardTransactions", "cardTranRcdsID", "9002").get("status").getAsString());
		assertEquals(170.0, card.get("balance").getAsDouble(), 0.001);
	}

	@Test
	public void theMemberConfirmsTheCashiersMenuOrdersAndPaysThemByBalance() {
		JsonObject order = new JsonObject();
		for (String[] f : new String[][] { { "CloudMenuOrderID", "99001" }, { "OrderNumber", "CM99001" }, { "MemberID", "10001" },
				{ "MerchantShopID", "3001" }, { "Kind", "1" }, { "Status", "0" }, { "PriceAmount", "45.50" } }) {
			order.addProperty(f[0], f[1]);
		}
		server.store.root.getAsJsonArray("menuOrders").add(order);
		mainOf("13800000001", "123456");
		View dialog = cashierAsks("惠惠生活馆,中山路店,99001,宫保鸡丁 x1|米饭 x2,card-3");
		assertEquals("消费了\n宫保鸡丁 x1\n米饭 x2", text(dialog, R.id.alert_money));
		dialog.findViewById(R.id.btn_submit).performClick();
		toast("支付成功");
		assertEquals("1", order.get("Status").getAsString());
		assertEquals(1235.0, member("10001").get("balance").getAsDouble(), 0.001);
	}

	/** The friends tab under the circle tab, started as TabHost would with its host as parent. */
	private static QuanZiActivity friendTab(MainActivity main) {
		return (QuanZiActivity) tab((TabActivity) tab(main, R.id.radio_quanzi), R.id.radio_friend);
	}

	private static Activity tab(TabActivity host, int radio) {
		((RadioButton) host.findViewById(radio)).setChecked(true);
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		try {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			shadowOf(c.get()).setParent(host);
			return c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aFriendIsUnfollowedFromTheFriendsList() {
		QuanZiActivity friends = friendTab(mainOf("13800000001", "123456"));
		ListView list = friends.findViewById(R.id.listView);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 2);
		int i = "10002".equals(((SortModel) rows.getItem(0)).getMemberID()) ? 0 : 1;
		friends.onItemLongClick(list, null, i + 2, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnDelete).performClick();
		waitFor(() -> !member("10001").getAsJsonArray("friends").contains(new JsonPrimitive("10002")));
		waitFor(() -> rows.getCount() == 1);
		assertEquals("10003", ((SortModel) rows.getItem(0)).getMemberID());
	}

	/** The phone's contacts: rows the backup reads, and what a restore writes. */
	public static class Contacts extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<>();
		static final List<ContentValues> written = new ArrayList<>();

		@Override
		public boolean onCreate() {
			rows.clear();
			written.clear();
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			rows.forEach(c::addRow);
			return c;
		}

		/** As on the phone: an app whose manifest doesn't ask for WRITE_CONTACTS may not write. */
		private void mayWrite() {
			try {
				String[] asked = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
				if (asked == null || !Arrays.asList(asked).contains(Manifest.permission.WRITE_CONTACTS)) {
					throw new SecurityException("Permission Denial: writing contacts requires " + Manifest.permission.WRITE_CONTACTS);
				}
			} catch (PackageManager.NameNotFoundException e) {
				throw new AssertionError(e);
			}
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			mayWrite();
			written.add(values);
			return ContentUris.withAppendedId(uri, written.size());
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			mayWrite();
			written.add(values);
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Test
	public void thePhoneBookIsBackedUpAndRestoredOnAnEmptyPhone() {
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		Contacts.rows.add(new Object[] { "周杰", "13500000005", 0L, 1L, 1L });
		Contacts.rows.add(new Object[] { "阿明", "13800000002", 0L, 2L, 2L });
		TestApp.logIn(server, "10001");
		ActivityPhoneCopy copy = Robolectric.buildActivity(ActivityPhoneCopy.class).setup().get();
		copy.findViewById(R.id.lv_load).performClick();
		toast("您还没有备份过通讯录");
		copy.findViewById(R.id.lv_copy).performClick();
		toast("备份成功，共2位联系人");
		assertEquals(2, member("10001").getAsJsonObject("addressBook").getAsJsonArray("ABAddressARR").size());

		Contacts.rows.clear();
		ActivityPhoneCopy fresh = Robolectric.buildActivity(ActivityPhoneCopy.class).setup().get();
		fresh.findViewById(R.id.lv_load).performClick();
		waitFor(() -> Contacts.written.size() == 6);
		List<String> numbers = new ArrayList<>();
		Contacts.written.forEach(v -> numbers.add(v.getAsString("data1")));
		assertTrue(numbers.toString(), numbers.containsAll(List.of("13500000005", "13800000002")));
	}

	@Test
	public void aRestoreAddsAMissingNumberToItsContactAndKeepsATwoNumberContactOne() {
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		Contacts.rows.add(new Object[] { "周杰", "13500000005", 0L, 1L, 1L });
		Contacts.rows.add(new Object[] { "周杰", "13500000006", 0L, 1L, 1L });
		Contacts.rows.add(new Object[] { "阿明", "13800000002", 0L, 2L, 2L });
		Contacts.rows.add(new Object[] { "阿明", "13800000003", 0L, 2L, 2L });
		TestApp.logIn(server, "10001");
		Robolectric.buildActivity(ActivityPhoneCopy.class).setup().get().findViewById(R.id.lv_copy).performClick();
		toast("备份成功，共2位联系人");

		Contacts.rows.clear();
		Contacts.rows.add(new Object[] { "周杰", "13500000005", 0L, 1L, 1L }); // 周杰 kept his first number, 阿明 is gone
		Robolectric.buildActivity(ActivityPhoneCopy.class).setup().get().findViewById(R.id.lv_load).performClick();
		waitFor(() -> Contacts.written.size() >= 5);
		// A new contact's raw-contact and name rows are written from one values object, listed once per row: each is taken once.
		List<String> numbers = new ArrayList<>();
		Contacts.written.stream().distinct().filter(v -> v.containsKey("data1")).forEach(v -> numbers.add(v.getAsString("data1") + "@" + v.getAsString("raw_contact_id")));
		assertEquals("[13500000006@1, 13800000002@2, 13800000003@2]", numbers.toString());
	}

	@Test
	public void anInvitedUsersDetailShowsHimAndTextsHisNumber() {
		TestApp.logIn(server, "10001");
		MyUsers users = Robolectric.buildActivity(MyUsers.class).setup().get();
		ListView list = (ListView) users.findViewById(R.id.listView_record);
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		TestApp.tap(list, 2);
		Activity detail = follow(users);
		assertEquals("王芳|13800000003|wangfang@example.com|2024-06-18", String.join("|", text(detail, R.id.realName), text(detail, R.id.phone),
				text(detail, R.id.email), text(detail, R.id.date)));
		detail.findViewById(R.id.btnSms).performClick();
		assertEquals("smsto:13800000003", shadowOf(detail).getNextStartedActivity().getData().toString());
	}
}
