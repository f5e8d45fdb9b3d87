package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.huihui.TestApp;
import com.example.huihui.chat.activity.ChatAllHistoryActivity;
import com.example.huihui.common.Constants;
import com.example.huihui.my.MeNewActivity;
import com.example.huihui.server.HuiServer;
import com.example.huihui.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
	}

	private LoginActivity loginScreen() throws Exception {
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Activity next = follow(logo);
		assertTrue(next.getClass().getName(), next instanceof LoginActivity);
		return (LoginActivity) next;
	}

	private void typeAndLogin(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.userName)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	@Test
	public void withNoSavedAccountTheLoginScreenShows() throws Exception {
		LoginActivity login = loginScreen();
		assertEquals("", ((EditText) login.findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void loggingInOpensTheHomeTabAndEachTabOpens() throws Exception {
		LoginActivity login = loginScreen();
		typeAndLogin(login, "13800000001", "123456");
		MainActivity main = (MainActivity) follow(login);
		assertEquals("10001", SharedPreferenceUtil.getSharedPreferenceValue(main, Constants.MEMBER_ID));
		assertEquals("229,57,53", SharedPreferenceUtil.getSharedPreferenceValue(main, Constants.RGB));
		assertEquals(NativeActivity.class, TestApp.currentTab(main).getClass());
		int[] radios = { R.id.radio_message, R.id.radio_quanzi, R.id.radio_me };
		Class<?>[] tabs = { ChatAllHistoryActivity.class, QuanziMainActivity.class, MeNewActivity.class };
		for (int i = 0; i < radios.length; i++) {
			((RadioButton) main.findViewById(radios[i])).setChecked(true);
			Activity tab = TestApp.currentTab(main);
			waitFor(() -> true);
			assertEquals(tabs[i], tab.getClass());
			assertFalse(tab.isFinishing());
		}
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
		LoginActivity login = loginScreen();
		typeAndLogin(login, "13800000001", "000000");
		waitFor(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void anEmptyAccountOrPasswordShowsTheCodesOwnCheck() throws Exception {
		LoginActivity login = loginScreen();
		typeAndLogin(login, "", "123456");
		assertEquals(login.getString(R.string.check_account_not_null), ShadowToast.getTextOfLatestToast());
		typeAndLogin(login, "13800000001", "");
		assertEquals(login.getString(R.string.check_password_not_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aSavedAccountLogsInByItself() throws Exception {
		LoginActivity login = loginScreen();
		typeAndLogin(login, "13800000002", "654321");
		follow(login);
		Activity next = follow(Robolectric.buildActivity(LogoActivity.class).setup().get());
		assertTrue(next.getClass().getName(), next instanceof MainActivity);
	}

	@Test
	public void aNewerVersionShowsTheUpgradeDialog() throws Exception {
		server.store.version("HuiHuiAndroid").addProperty("versionNumber", "1.1");
		Robolectric.buildActivity(LogoActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		TextView tip = ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.tip);
		assertNotNull(tip);
		assertEquals(server.store.version("HuiHuiAndroid").get("coreIntro").getAsString(), tip.getText().toString());
	}
}
