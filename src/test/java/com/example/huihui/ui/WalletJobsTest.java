package com.example.huihui.ui;

import static com.example.huihui.TestApp.follow;
import static com.example.huihui.TestApp.inner;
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.example.huihui.TestApp;
import com.example.huihui.my.MeNewActivity;
import com.example.huihui.server.HuiServer;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.walletgold.MyFansActivity;
import com.example.huihui.walletgold.MyRedhorseCarActivity;
import com.example.huihui.walletgold.TurnOutActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
	private HuiServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		TestApp.logIn(server, "10001");
	}

	@After
	public void tearDown() {
		TestApp.stop(server);
	}




	private double balance(String memberId) {
		return server.store.member(memberId).get("balance").getAsDouble();
	}

	private JsonArray list(String name) {
		return server.store.root.getAsJsonArray(name);
	}


	/** Fills the transfer screen, confirms the dialog and waits until the server has answered. */
	private static void transfer(Activity screen, String phone, String amount, String payPassword) {
		type(screen, R.id.transfer_phone, phone);
		type(screen, R.id.transfer_amount, amount);
		type(screen, R.id.transfer_password, payPassword);
		ShadowToast.reset();
		screen.findViewById(R.id.btn_transfer).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
	}

	private static Activity transferScreen() {
		Activity accounts = Robolectric.buildActivity(TransferAccountsActivity.class).setup().get();
		ListView list = accounts.findViewById(R.id.listView_record);
		View top = list.getAdapter().getView(1, null, list);
		top.findViewById(R.id.trans_account_layout).performClick();
		return follow(accounts);
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void theWalletShowsTheBalanceFromTheStore() {
		server.store.member("10001").addProperty("balance", 321.4);
		Activity me = Robolectric.buildActivity(MeNewActivity.class).setup().get();
		waitFor(() -> text(me, R.id.account).equals("钱包余额:321.40"));
		me.findViewById(R.id.account).performClick();
		Activity wallet = follow(me);
		assertEquals(MyWalletActivity.class, wallet.getClass());
		assertEquals("Valid", wallet.getIntent().getStringExtra("realAuStatus"));
		waitFor(() -> text(wallet, R.id.myBalance).equals("321.40"));
	}

	@Test
	public void aTransferToAnotherMembersAccountMovesTheMoney() {
		Activity screen = transferScreen();
		assertEquals(TransferToAccountActivity.class, screen.getClass());
		transfer(screen, "13800000002", "100", "112233");
		assertTrue(screen.isFinishing());
		assertEquals(1180.50, balance("10001"), 0.001);
		assertEquals(158.00, balance("10002"), 0.001);
		Intent done = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddSuccessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("转账成功", done.getStringExtra("tip"));
	}

	@Test
	public void aTransferAmountThatIsNoNumberIsAskedAgain() {
		Activity screen = transferScreen();
		type(screen, R.id.transfer_phone, "13800000002");
		type(screen, R.id.transfer_amount, ".");
		screen.findViewById(R.id.btn_transfer).performClick();
		toast("请输入转账金额");
		assertEquals(1280.50, balance("10001"), 0.001);
	}

	@Test
	public void aTransferToAFriendGoesToTheChosenFriend() {
		Activity friends = Robolectric.buildActivity(TransferToFriendsActivity.class).setup().get();
		ListView list = friends.findViewById(R.id.transfer_friends_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		clickRow(list, 1);
		Activity screen = follow(friends);
		assertEquals("10003", screen.getIntent().getStringExtra("friendId"));
		assertEquals("转给好友：王芳", text(screen, R.id.transfer_friend));
		assertEquals(View.GONE, screen.findViewById(R.id.transfer_phone).getVisibility());
		transfer(screen, "", "20.5", "112233");
		assertTrue(screen.isFinishing());
		assertEquals(1260.00, balance("10001"), 0.001);
		assertEquals(20.50, balance("10003"), 0.001);
	}

	@Test
	public void aWrongPayPasswordOrTooLittleMoneyMovesNothing() {
		Activity screen = transferScreen();
		transfer(screen, "13800000002", "50", "000000");
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		transfer(screen, "13800000002", "5000", "112233");
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		transfer(screen, "13900000000", "50", "112233");
		assertEquals("收款会员不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(1280.50, balance("10001"), 0.001);
		assertEquals(58.00, balance("10002"), 0.001);
		assertEquals(1, list("balanceLog").size());
	}

	/** Adds a card on AddBankActivity, choosing the first branch SelectBankStationActivity lists. */
	private Activity addCard(Activity from, String cardNo) {
		Activity add = follow(from);
		assertEquals(AddBankActivity.class, add.getClass());
		type(add, R.id.txtCardNo, cardNo);
		add.findViewById(R.id.txtBankStation).performClick();
		Activity station = follow(add);
		ListView branches = station.findViewById(R.id.listView);
		waitFor(() -> branches.getAdapter().getCount() == 2);
		clickRow(branches, 0);
		assertTrue(station.isFinishing());
		shadowOf(add).receiveResult(station.getIntent(), shadowOf(station).getResultCode(), shadowOf(station).getResultIntent());
		assertEquals("中国邮政储蓄银行无锡分行", text(add, R.id.txtBankStation));
		add.findViewById(R.id.btnSubmit).performClick();
		waitFor(add::isFinishing);
		return add;
	}

	@Test
	public void aCardAddedIsListedAndAWithdrawalGoesToIt() {
		ActivityController<MyBankListActivity> banks = Robolectric.buildActivity(MyBankListActivity.class).setup();
		Activity bankList = banks.get();
		waitFor(() -> text(bankList, R.id.labInfo).equals("已绑定的银行卡（0）"));
		bankList.findViewById(R.id.btnTopAdd).performClick();
		addCard(bankList, "6221880000001234");
		banks.pause().resume();
		waitFor(() -> text(bankList, R.id.labInfo).equals("已绑定的银行卡（1）"));
		View card = ((ViewGroup) bankList.findViewById(R.id.rootView)).getChildAt(0);
		assertEquals("6221 **** **** 1234", text(card, R.id.bankCardNo));
		assertEquals("状态：待验证", text(card, R.id.txtbankStatus));

		Activity records = Robolectric.buildActivity(GetCashRecordActivity.class).setup().get();
		waitFor(() -> text(records, R.id.total_txt).equals("累计提现金额：0.00")
				&& "0".equals(SharedPreferenceUtil.getSharedPreferenceValue(records, "typeid")));
		records.findViewById(R.id.btn_record_cash).performClick();
		Activity cash = follow(records);
		assertEquals("￥1280.50", cash.getIntent().getStringExtra("balance"));
		// 版面里卡片页本就可见：等卡片列表（BankCarList）到了再提现，提现任务取的是已载入的卡
		ViewPager cards = cash.findViewById(R.id.cashbankPage);
		waitFor(() -> cards.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, cards.getVisibility());
		type(cash, R.id.txtGetcash, "200");
		cash.findViewById(R.id.btnGetCash).performClick();
		waitFor(cash::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		assertEquals(1080.50, balance("10001"), 0.001);
		JsonObject w = list("withdrawals").get(0).getAsJsonObject();
		assertEquals("Pending", w.get("Status").getAsString());
		assertEquals(200, w.get("Amount").getAsDouble(), 0.001);

		Activity again = Robolectric.buildActivity(GetCashRecordActivity.class).setup().get();
		ListView rows = again.findViewById(R.id.listView_record);
		waitFor(() -> text(again, R.id.total_txt).equals("累计提现金额：200.00"));
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("-200.00", text(row, R.id.cash));
		assertEquals("中国邮政储蓄银行无锡分行", text(row, R.id.cash_bank));
		assertEquals("余额:1080.50", text(row, R.id.cash_date));
	}

	@Test
	public void aLonePointAsTheAmountIsAskedForAgainAndNothingIsWithdrawn() {
		Intent in = new Intent().putExtra("balance", "￥1280.50");
		Activity cash = Robolectric.buildActivity(GetCashActivity.class, in).setup().get();
		waitFor(() -> text(cash, R.id.balance).equals("¥1280.50") && cash.findViewById(R.id.cashbankPage).getVisibility() == View.GONE);
		type(cash, R.id.txtGetcash, ".");
		cash.findViewById(R.id.btnGetCash).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		assertFalse(cash.isFinishing());
		assertEquals(0, list("withdrawals").size());
	}

	@Test
	public void theSameCardTwiceIsRefusedAndTheListOpens() {
		Activity bankList = Robolectric.buildActivity(MyBankListActivity.class).setup().get();
		bankList.findViewById(R.id.btnTopAdd).performClick();
		addCard(bankList, "6221880000001234");
		bankList.findViewById(R.id.btnTopAdd).performClick();
		Activity add = addCard(bankList, "6221880000001234");
		assertEquals("此卡已存在！,请直接验证。", ShadowToast.getTextOfLatestToast());
		assertEquals(MyBankListActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, list("bankCards").size());
	}

	@Test
	public void aMemberWithoutRealNameCannotWithdraw() {
		TestApp.logIn(server, "10002");
		Activity records = Robolectric.buildActivity(GetCashRecordActivity.class).setup().get();
		waitFor(() -> text(records, R.id.total_txt).equals("累计提现金额：0.00") // 记录也载完，不留任务到下一个测试
				&& "1".equals(SharedPreferenceUtil.getSharedPreferenceValue(records, "typeid")));
		records.findViewById(R.id.btn_record_cash).performClick();
		TestApp.waitFor(() -> true);
		assertEquals("请先完成实名认证再提现", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(records).getNextStartedActivity());
		assertEquals(0, list("withdrawals").size());
	}

	@Test
	public void theBalanceRecordsListTheTransfers() {
		transfer(transferScreen(), "13800000002", "100", "112233");
		Activity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		wallet.findViewById(R.id.myBalance).performClick();
		Activity records = follow(wallet);
		assertEquals(MyBalance.class, records.getClass());
		ListView rows = records.findViewById(R.id.listView_record);
		waitFor(() -> rows.getAdapter().getCount() == 4);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("转账", text(row, R.id.txt_grade));
		assertEquals("-100.00", text(row, R.id.txt_money));
		((RadioButton) records.findViewById(R.id.radio_get)).setChecked(true);
		waitFor(() -> records.findViewById(R.id.layout_nograde).getVisibility() == View.VISIBLE);

		TestApp.logIn(server, "10002");
		Activity other = Robolectric.buildActivity(MyBalance.class).setup().get();
		ListView otherRows = other.findViewById(R.id.listView_record);
		waitFor(() -> otherRows.getAdapter().getCount() == 3);
		assertEquals("+100.00", text(otherRows.getAdapter().getView(1, null, otherRows), R.id.txt_money));
	}

	private static String field(Activity a, String name) {
		try {
			java.lang.reflect.Field f = a.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (String) f.get(a);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aTurnOutFromTheFansWalletMovesItIntoTheBalance() {
		Activity fans = Robolectric.buildActivity(MyFansActivity.class).setup().get();
		waitFor(() -> text(fans, R.id.myBalance).equals("88.60") && field(fans, "num") != null);
		fans.findViewById(R.id.turn_layout).performClick();
		Activity out = follow(fans);
		assertEquals(TurnOutActivity.class, out.getClass());
		waitFor(() -> text(out, R.id.turn_out_balance).equals("88.60"));
		assertEquals("本次最多能转出50.00元", ((EditText) out.findViewById(R.id.turn_out_num)).getHint().toString());
		type(out, R.id.turn_out_num, "30");
		out.findViewById(R.id.btn_turn_out).performClick();
		waitFor(out::isFinishing);
		assertEquals(1310.50, balance("10001"), 0.001);
		JsonObject wallet = list("walletAccounts").get(0).getAsJsonObject();
		assertEquals(58.60, wallet.get("Balance").getAsDouble(), 0.001);
		JsonObject log = list("balanceLog").get(1).getAsJsonObject();
		assertEquals("粉丝钱包转出", log.get("transactionType").getAsString());
		assertEquals("Income", log.get("tradingOperations").getAsString());
	}

	@Test
	public void aLoneDecimalPointIsNoAmountToTurnOut() {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TurnOutActivity.class).putExtra("type", "0");
		Activity out = Robolectric.buildActivity(TurnOutActivity.class, intent).setup().get();
		type(out, R.id.turn_out_num, ".");
		out.findViewById(R.id.btn_turn_out).performClick();
		toast("请输入转出金额");
		assertFalse(out.isFinishing());
	}

	@Test
	public void aTurnOutBeyondWhatIsLeftOfTheDaysLimitIsRefused() {
		Activity car = Robolectric.buildActivity(MyRedhorseCarActivity.class).setup().get();
		waitFor(() -> text(car, R.id.myBalance).equals("120.00") && field(car, "num") != null);
		car.findViewById(R.id.turn_layout).performClick();
		car.findViewById(R.id.turn_layout).performClick();
		Activity first = follow(car), second = follow(car);
		assertEquals("100.00", second.getIntent().getStringExtra("num"));
		waitFor(() -> text(second, R.id.turn_out_balance).equals("120.00"));
		type(first, R.id.turn_out_num, "80");
		first.findViewById(R.id.btn_turn_out).performClick();
		waitFor(first::isFinishing);
		type(second, R.id.turn_out_num, "30");
		second.findViewById(R.id.btn_turn_out).performClick();
		toast("超出今日可转出额度20.00元");
		assertEquals(1360.50, balance("10001"), 0.001);
		double left = 0;
		for (JsonElement e : list("walletAccounts")) {
			if (e.getAsJsonObject().get("Type").getAsString().equals("1")) {
				left = e.getAsJsonObject().get("Balance").getAsDouble();
			}
		}
		assertEquals(40.00, left, 0.001);
	}

	@Test
	public void aRechargeStaysUnpaidAndTheScreenSaysItWasCancelled() {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RechargeType.class).putExtra("realAuStatus", "Valid");
		Activity types = Robolectric.buildActivity(RechargeType.class, intent).setup().get();
		types.findViewById(R.id.btnUnionpayRecharge).performClick();
		Activity union = follow(types);
		type(union, R.id.txtRechargeValue, "50");
		union.findViewById(R.id.btnSubmit).performClick();
		Activity plugin = follow(union);
		assertTrue(plugin.isFinishing());
		shadowOf(union).receiveResult(plugin.getIntent(), shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("您取消了支付", ShadowToast.getTextOfLatestToast());

		types.findViewById(R.id.btnZFBRecharge).performClick();
		Activity ali = follow(types);
		type(ali, R.id.txtRechargeValue, "50");
		ali.findViewById(R.id.btnSubmit).performClick();
		toast("取消支付");
		assertFalse(ali.isFinishing());

		types.findViewById(R.id.btnWeixinRecharge).performClick();
		Activity wx = follow(types);
		type(wx, R.id.txtRechargeValue, "50");
		wx.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> list("rechargeOrders").size() == 3);
		waitFor(() -> true);

		JsonArray orders = list("rechargeOrders");
		assertEquals(3, orders.size());
		for (JsonElement o : orders) {
			assertEquals("Unpaid", o.getAsJsonObject().get("status").getAsString());
			assertEquals(50, o.getAsJsonObject().get("amount").getAsDouble(), 0.001);
		}
		assertEquals(1280.50, balance("10001"), 0.001);
	}

	@Test
	public void theFullBackPageOpensTheTotalIncomeAndTheQuota() {
		Intent in = new Intent().putExtra("moneytype", "0").putExtra("agree", "已同意");
		Activity pay = Robolectric.buildActivity(MyFullBackPay.class, in).setup().get();
		pay.findViewById(R.id.shouyi_layout).performClick();
		Activity profit = follow(pay);
		assertEquals(ProfitDetaicActivity.class, profit.getClass());
		ListView days = profit.findViewById(R.id.detaillist);
		waitFor(() -> text(days.getAdapter().getView(1, null, days), R.id.lastshouyi).equals("0.00"));
		pay.findViewById(R.id.edu_layout).performClick();
		Activity quota = follow(pay);
		assertEquals(QuotaDetailsActivity.class, quota.getClass());
		ListView rows = quota.findViewById(R.id.recordlist);
		JsonObject pk = list("fansPackets").get(0).getAsJsonObject(), d = pk.getAsJsonArray("details").get(0).getAsJsonObject();
		assertEquals("10001", pk.get("MemberID").getAsString());
		waitFor(() -> inner(rows).getCount() == pk.getAsJsonArray("details").size());
		assertEquals(d.get("GoodsName").getAsString() + "|+" + d.get("Account").getAsString(),
				text(inner(rows).getView(0, null, rows), R.id.shangpin) + "|" + text(inner(rows).getView(0, null, rows), R.id.jine));
	}
}
