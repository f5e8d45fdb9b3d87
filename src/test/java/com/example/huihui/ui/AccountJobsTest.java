package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.text;
import static com.example.huihui.TestApp.toast;
import static com.example.huihui.TestApp.type;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;

import com.example.huihui.TestApp;
import com.example.huihui.common.Constants;
import com.example.huihui.idcard.IdCardActivity;
import com.example.huihui.server.HuiServer;
import com.example.huihui.util.SharedPreferenceUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static final String INVITED = "13900000009";
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
	}

	private LoginActivity loginScreen() {
		return (LoginActivity) follow(Robolectric.buildActivity(LogoActivity.class).setup().get());
	}




	/** Asks the screen for an SMS code and reads the one the server "sent" to phone. */
	private String smsCode(Activity a, String phone) {
		a.findViewById(R.id.btnSendSms).performClick();
		waitFor(() -> server.store.root.getAsJsonObject("smsCodes").has(phone));
		return server.store.root.getAsJsonObject("smsCodes").get(phone).getAsString();
	}

	private JsonObject account(String phone) {
		for (JsonElement e : server.store.root.getAsJsonArray("members")) {
			if (e.getAsJsonObject().get("account").getAsString().equals(phone)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private void logsIn(LoginActivity login, String account, String password, String memberId) {
		type(login, R.id.userName, account);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		Activity main = follow(login);
		assertTrue(main instanceof MainActivity);
		assertEquals(memberId, SharedPreferenceUtil.getSharedPreferenceValue(main, Constants.MEMBER_ID));
	}

	private Register invitedRegister(String code) {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.register).performClick();
		Invite invite = (Invite) follow(login);
		type(invite, R.id.etInvitePhone, INVITED);
		type(invite, R.id.etInviteCode, code);
		invite.findViewById(R.id.btnInviteNext).performClick();
		return (Register) follow(invite);
	}

	private static void fillRegister(Activity r, String password, String sms) {
		type(r, R.id.etNickname, "强子");
		type(r, R.id.etEmail, "zhaoqiang@example.com");
		type(r, R.id.etSet, password);
		type(r, R.id.etAffirmPassWord, password);
		type(r, R.id.etAuth, sms);
		r.findViewById(R.id.btnVerify).performClick();
	}

	@Test
	public void anInvitedPhoneSignsUpWithTheSmsCodeAndLogsIn() {
		Register reg = invitedRegister("HX6K2P");
		assertEquals("赵强", text(reg, R.id.etName));
		fillRegister(reg, "qiang88", smsCode(reg, INVITED));
		LoginActivity login = (LoginActivity) follow(reg);
		JsonObject m = account(INVITED);
		assertEquals("赵强", m.get("name").getAsString());
		assertEquals("强子", m.get("nick").getAsString());
		assertEquals("10001", m.get("inviter").getAsString());
		assertTrue(server.store.root.getAsJsonArray("memberInvites").get(0).getAsJsonObject().get("used").getAsBoolean());
		logsIn(login, INVITED, "qiang88", m.get("memberId").getAsString());
	}

	@Test
	public void aPublicInviteCodeSignsUpAMemberOfItsOwner() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.register).performClick();
		Invite invite = (Invite) follow(login);
		type(invite, R.id.etPubInvCode, "GZ10001");
		invite.findViewById(R.id.btnPubRegister).performClick();
		PublicRegister reg = (PublicRegister) follow(invite);
		String phone = "13700000007";
		type(reg, R.id.etName, "孙丽");
		type(reg, R.id.etSex, "女");
		type(reg, R.id.etPhone, phone);
		fillRegister(reg, "sunli66", smsCode(reg, phone));
		LoginActivity next = (LoginActivity) follow(reg);
		JsonObject m = account(phone);
		assertEquals("孙丽", m.get("name").getAsString());
		assertEquals("女", m.get("sex").getAsString());
		assertEquals("10001", m.get("inviter").getAsString());
		logsIn(next, phone, "sunli66", m.get("memberId").getAsString());
	}

	@Test
	public void signUpRefusesAWrongInviteCodeAWrongSmsCodeAndARegisteredPhone() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.register).performClick();
		Invite invite = (Invite) follow(login);
		type(invite, R.id.etInvitePhone, INVITED);
		type(invite, R.id.etInviteCode, "WRONG1");
		invite.findViewById(R.id.btnInviteNext).performClick();
		toast("邀请码错误或已失效");
		assertNull(shadowOf(invite).getNextStartedActivity());

		Register reg = invitedRegister("HX6K2P");
		String code = smsCode(reg, INVITED);
		fillRegister(reg, "qiang88", code.equals("000000") ? "111111" : "000000");
		toast("短信验证码错误");
		assertNull(account(INVITED));
		assertFalse(reg.isFinishing());

		PublicRegister pub = Robolectric.buildActivity(PublicRegister.class,
				new Intent().putExtra("pubInvCode", "GZ10001")).setup().get();
		type(pub, R.id.etPhone, "13800000002");
		pub.findViewById(R.id.btnSendSms).performClick();
		toast("该手机号已注册，请直接登录");
		assertFalse(server.store.root.getAsJsonObject("smsCodes").has("13800000002"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btnForgetPassword).performClick();
		ForgetPassword forget = (ForgetPassword) follow(login);
		type(forget, R.id.etAccount, "13900000000");
		forget.findViewById(R.id.btnSendSms).performClick();
		toast("该手机号尚未注册");
		type(forget, R.id.etAccount, "13800000002");
		String code = smsCode(forget, "13800000002");
		type(forget, R.id.etPassWord, "newpass1");
		type(forget, R.id.etConfirmPassWord, "newpass1");
		type(forget, R.id.etAuth, code);
		forget.findViewById(R.id.btnVerify).performClick();
		waitFor(forget::isFinishing);
		assertEquals("newpass1", server.store.member("10002").get("password").getAsString());
		logsIn(login, "13800000002", "newpass1", "10002");
	}

	private ChangePwdActivity changePwd(String oldPwd, String newPwd) {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.set_change_pwd).performClick();
		ChangePwdActivity c = (ChangePwdActivity) follow(set);
		type(c, R.id.txtOldPwd, oldPwd);
		type(c, R.id.txtNewPwd, newPwd);
		type(c, R.id.txtConfrimPwd, newPwd);
		c.findViewById(R.id.btnChangePwd).performClick();
		return c;
	}

	@Test
	public void theLoginPasswordChangesOnlyWithTheRightOldOne() {
		TestApp.logIn(server, "10001");
		ChangePwdActivity c = changePwd("123456", "abc12345");
		waitFor(c::isFinishing);
		assertEquals("abc12345", server.store.member("10001").get("password").getAsString());
		assertEquals("abc12345", SharedPreferenceUtil.getSharedPreferenceValue(c, Constants.PWD));
		// 在别处又改过密码：应用记着的旧密码服务器不认
		server.store.member("10001").addProperty("password", "elsewhere1");
		c = changePwd("abc12345", "zzz99999");
		toast("原密码错误，请重新输入");
		assertFalse(c.isFinishing());
		assertEquals("elsewhere1", server.store.member("10001").get("password").getAsString());
		// QQ登录不存密码：原密码只由服务器判断
		SharedPreferenceUtil.setSharedPreferenceValue(c, Constants.PWD, "");
		c = changePwd("elsewhere1", "qqq11111");
		waitFor(c::isFinishing);
		assertEquals("qqq11111", server.store.member("10001").get("password").getAsString());
	}

	@Test
	public void loggingOutOpensTheLoginScreenAndTheNextStartNoLongerLogsIn() {
		TestApp.logIn(server, "10001");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.btnLogout).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(follow(set) instanceof LoginActivity);
		LoginActivity login = loginScreen();
		assertEquals("13800000001", text(login, R.id.userName));
		assertEquals("", text(login, R.id.password));
	}

	private RealAccountStatusActivity verify(Activity from, String name, String idNumber) {
		IdCardActivity id = (IdCardActivity) follow(from);
		type(id, R.id.etIdCardName, name);
		type(id, R.id.etIdCardNumber, idNumber);
		id.findViewById(R.id.btnIdCardSubmit).performClick();
		RealAccountStatusActivity status = (RealAccountStatusActivity) follow(id);
		waitFor(() -> status.findViewById(R.id.rootView).getVisibility() == View.VISIBLE);
		return status;
	}

	@Test
	public void realNameVerificationStoresTheNameAndIdAndShowsTheStatus() {
		TestApp.logIn(server, "10002");
		PersonalMessage pm = Robolectric.buildActivity(PersonalMessage.class).setup().get();
		waitFor(() -> "NotCertified".equals(SharedPreferenceUtil.getSharedPreferenceValue(pm, "realAuStatus")));
		pm.findViewById(R.id.lv_realName).performClick();
		RealAccountStatusActivity status = verify(pm, "李明", "11010519491231002x");
		assertEquals("姓　名：李明", text(status, R.id.labName));
		assertEquals("证件号：11010519491231002X", text(status, R.id.labIdcard));
		assertEquals("友情提示：\n您的账户已通过实名认证", text(status, R.id.labInfo));
		assertEquals(View.INVISIBLE, status.findViewById(R.id.btnRedo).getVisibility());
		JsonObject m = server.store.member("10002");
		assertEquals("11010519491231002X", m.get("idCard").getAsString());
		assertEquals("Valid", m.get("realAuStatus").getAsString());
	}

	@Test
	public void anIdWithAWrongCheckDigitIsInvalidAndCanBeRedone() {
		TestApp.logIn(server, "10003");
		IdCardActivity first = Robolectric.buildActivity(IdCardActivity.class).setup().get();
		type(first, R.id.etIdCardName, "王芳");
		type(first, R.id.etIdCardNumber, "110105199502140021");
		first.findViewById(R.id.btnIdCardSubmit).performClick();
		RealAccountStatusActivity status = (RealAccountStatusActivity) follow(first);
		waitFor(() -> status.findViewById(R.id.rootView).getVisibility() == View.VISIBLE);
		assertEquals("友情提示：\n证件信息校验未通过，请重新认证", text(status, R.id.labInfo));
		assertEquals("Invalid", server.store.member("10003").get("realAuStatus").getAsString());
		status.findViewById(R.id.btnRedo).performClick();
		RealAccountStatusActivity again = verify(status, "王芳", "110105199502140024");
		assertEquals(View.INVISIBLE, again.findViewById(R.id.btnRedo).getVisibility());
		assertEquals("Valid", server.store.member("10003").get("realAuStatus").getAsString());
	}

	@Test
	public void aNewNickNameIsStoredAndShownOnThePersonalInfo() {
		TestApp.logIn(server, "10001");
		ActivityController<PersonalMessage> pc = Robolectric.buildActivity(PersonalMessage.class).setup();
		PersonalMessage pm = pc.get();
		assertEquals("小惠", text(pm, R.id.nickName));
		pm.findViewById(R.id.lv_nickName).performClick();
		ChangeNickName change = (ChangeNickName) follow(pm);
		type(change, R.id.etNickname, "惠惠酱");
		change.findViewById(R.id.btnSave).performClick();
		waitFor(change::isFinishing);
		assertEquals("惠惠酱", server.store.member("10001").get("nick").getAsString());
		pc.pause().resume();
		assertEquals("惠惠酱", text(pm, R.id.nickName));
	}

	@Test
	public void aBirthdayPickedFromTheKeptOneKeepsItsYear() {
		TestApp.logIn(server, "10001");
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), Constants.BIRTHDAY, "1990-05-01");
		PersonalMessage pm = Robolectric.buildActivity(PersonalMessage.class).setup().get();
		TestApp.tap(pm.findViewById(R.id.lv_birthday));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = picker.findViewById(R.id.timepicker_date);
		date.updateDate(date.getYear(), date.getMonth(), 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !"1990-05-01".equals(SharedPreferenceUtil.getSharedPreferenceValue(pm, Constants.BIRTHDAY)));
		assertEquals("1990-05-02", server.store.member("10001").get("birthday").getAsString());
	}

	@Test
	public void aNewEmailNeedsTheSecurityAnswerAndSmsCodeAndIsShown() {
		TestApp.logIn(server, "10001");
		SharedPreferenceUtil.setSharedPreferenceValue(RuntimeEnvironment.getApplication(), Constants.EMAIL, "zhanghui@example.com");
		ActivityController<PersonalMessage> pc = Robolectric.buildActivity(PersonalMessage.class).setup();
		PersonalMessage pm = pc.get();
		pm.findViewById(R.id.lv_email).performClick();
		ChangeEmail change = (ChangeEmail) follow(pm);
		waitFor(() -> text(change, R.id.tvQuestion).equals("您母亲的姓名是？"));
		change.findViewById(R.id.btnSelect).performClick();
		waitFor(() -> text(change, R.id.tvQuestion).equals("您就读的小学叫什么？"));
		type(change, R.id.etAnswer, "刘兰");
		type(change, R.id.etNewEmail, "hui@example.net");
		change.findViewById(R.id.btnReSendSms).performClick();
		waitFor(() -> server.store.root.getAsJsonObject("smsCodes").has("13800000001"));
		type(change, R.id.etResetCode, server.store.root.getAsJsonObject("smsCodes").get("13800000001").getAsString());
		change.findViewById(R.id.btnSave).performClick();
		toast("密保问题答案错误");
		type(change, R.id.etAnswer, "中山路小学");
		change.findViewById(R.id.btnSave).performClick();
		waitFor(change::isFinishing);
		assertEquals("hui@example.net", server.store.member("10001").get("email").getAsString());
		pc.pause().resume();
		assertEquals("hui@example.net", text(pm, R.id.email));
	}

	/** Native graphics: the QR code is really drawn, encoded and decoded again. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myQrCodeIsSavedAsAPictureInTheAppsFolder() {
		TestApp.logIn(server, "10001");
		PersonalMessage pm = Robolectric.buildActivity(PersonalMessage.class).setup().get();
		pm.findViewById(R.id.lv_mycode).performClick();
		MyCode code = (MyCode) follow(pm);
		waitFor(() -> code.findViewById(R.id.PayCode).getBackground() instanceof BitmapDrawable);
		code.findViewById(R.id.btnSave).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File folder = new File(Environment.getExternalStorageDirectory(), "cityandcity");
		toast("图片已保存到" + folder.getAbsolutePath());
		File[] saved = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		Bitmap qr = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals("300x300", qr.getWidth() + "x" + qr.getHeight());
	}

	/** Native graphics: the picture is really encoded, scaled and decoded, as on a phone. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedPhotoBecomesTheAvatar() throws Exception {
		TestApp.logIn(server, "10001");
		PersonalMessage pm = Robolectric.buildActivity(PersonalMessage.class).setup().get();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		int orange = Color.rgb(240, 120, 30);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap chosen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			chosen.eraseColor(orange);
			chosen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pm.findViewById(R.id.lv_logo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(pm).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(pm).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> !server.store.member("10001").get("photo").getAsString().equals("/img/member-10001.png"));
		String photo = server.baseUrl() + server.store.member("10001").get("photo").getAsString();
		waitFor(() -> photo.equals(SharedPreferenceUtil.getSharedPreferenceValue(pm, Constants.LOGO)));
		// The new address answers the picture chosen (scaled to 600×600 as the app uploads it), not the grey placeholder
		byte[] served = TestApp.served(server, photo);
		Bitmap avatar = BitmapFactory.decodeByteArray(served, 0, served.length);
		assertEquals("600x600", avatar.getWidth() + "x" + avatar.getHeight());
		for (int xy : new int[] { 0, 300, 599 }) {
			int c = avatar.getPixel(xy, xy);
			assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - 240) + Math.abs(Color.green(c) - 120) + Math.abs(Color.blue(c) - 30) <= 6);
		}
	}

	@Test
	public void aNewResidenceIsStoredByItsNamesAndShown() {
		TestApp.logIn(server, "10002");
		ActivityController<PersonalMessage> pc = Robolectric.buildActivity(PersonalMessage.class).setup();
		PersonalMessage pm = pc.get();
		pm.findViewById(R.id.lv_address).performClick();
		ChangeAddress change = (ChangeAddress) follow(pm);
		int[] boxes = { R.id.etProvince, R.id.etCity, R.id.etArea };
		String[][] picks = { { "江苏省", "320000" }, { "无锡市", "320200" }, { "梁溪区", "320213" } };
		for (int i = 0; i < 3; i++) {
			TestApp.tap(change.findViewById(boxes[i]));
			shadowOf(change).receiveResult(TestApp.startedForResult(change, SelectCityActivity.class), Activity.RESULT_OK,
					new Intent().putExtra("CityName", picks[i][0]).putExtra("CityId", picks[i][1]));
		}
		change.findViewById(R.id.btnSave).performClick();
		waitFor(change::isFinishing);
		assertEquals("江苏省 无锡市 梁溪区", server.store.member("10002").get("liveAddress").getAsString());
		pc.pause().resume();
		assertEquals("江苏省 无锡市 梁溪区", text(pm, R.id.address));
	}
}
