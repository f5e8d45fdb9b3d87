/*
 * Runs the bottom-tab home screen and, while it lives, acts as the main listener for chat SDK
 * events. onCreate builds four tabs, each an embedded activity, and wires four radio buttons that
 * switch between them by tag. It also starts a background sync of the city and category tables,
 * keyed on locally stored version numbers. It then registers ordered-broadcast receivers for new
 * messages, read acks and command messages, plus contact, connection and group listeners; the
 * command receiver turns comma-separated actions into payment prompts or order notifications. The
 * callbacks keep the contact map, local databases and unread badges in step, refresh the
 * chat-history or quanzi tab only when currentTabIndex says it is showing, and onDestroy undoes
 * the registrations.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.easemob.util.NetUtils;
import com.example.huihui.R;
import com.example.huihui.applib.controller.HXSDKHelper;
import com.example.huihui.application.HuihuiApplication;
import com.example.huihui.application.HuihuiHXSDKHelper;
import com.example.huihui.chat.activity.ChatActivity;
import com.example.huihui.chat.activity.ChatAllHistoryActivity;
import com.example.huihui.chat.activity.GroupsActivity;
import com.example.huihui.chat.db.InviteMessgeDao;
import com.example.huihui.chat.db.UserDao;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.chat.domain.InviteMessage;
import com.example.huihui.chat.domain.User;
import com.example.huihui.chat.utils.CommonUtils;
import com.example.huihui.common.Constants;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.entity.Category;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.model.Member;
import com.example.huihui.my.MeNewActivity;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ExitMainApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab host activity; other screens reach it through getInstance() and the static tab host and
 * radio buttons, so those statics point at the most recently created instance.
 */
public class MainActivity extends TabActivity {
	private static String TAG = MainActivity.class.getSimpleName();
	private static final String TAB_MESSAGE = "tab_message";
	private static final String TAB_QUANZI = "tab_quanzi";
	public static final String TAB_NATIVE = "tab_native";
	private static final String TAB_FRESH = "tab_fresh";
	private static final String TAB_ME = "tab_me";
	/**
	 * Both aliases refer to this activity; the inner tasks use context for dialogs, toasts and
	 * preference reads.
	 */
	private Activity mActivity = this;
	private Context context = this;
	/**
	 * Set in onCreate and never cleared here, so getInstance() returns the last created instance
	 * even after it has been destroyed.
	 */
	private static MainActivity activity = null;
	private Intent mMessageIntent;
	private Intent mQuanziIntent;
	private Intent mNativeIntent;
	private Intent mFreshIntent;
	private Intent mMeIntent;
	private Intent mIntent;
	/**
	 * Static so the radio listeners in init() can call MainActivity.mTabHost; it stays null until
	 * setupIntent() runs.
	 */
	public static TabHost mTabHost;
	private LinearLayout main_radio;
	/**
	 * Bar colour channels parsed once from Constants.RGB and reused whenever a tab button's
	 * background is reset.
	 */
	private int red;
	private int green;
	private int blue;
	public static RadioButton radioMessage;
	public static RadioButton radioQuanzi;
	public static RadioButton radioNative;
	public static RadioButton radioFresh;
	public static RadioButton radioMe;
	private ImageView unread_fresh;
	private ImageView unread_me;
	private Button[] mTabs;
	// 账号在别处登录
	private boolean isConflict = false;
	/** 显示群聊回话页面的fragment */
	private ChatAllHistoryActivity chatHistoryFragment;
	private QuanZiActivity quanziActivity;
	private TextView unreadLabel;
	private TextView unreadAddressLable;
	protected SharedPreferences preferences;
	/** 用来保存当前选择的tab */
	private int currentTabIndex;
	/**
	 * key, from and groupID hand group-event data to the next LoadFriendInfoTask, which copies
	 * them when it is constructed; key "1" means an invitation and "2" an accepted application.
	 */
	private String key;
	private String from;
	private String groupID;
	private UserManager manager;
	private UserDao userDao;

	protected NotificationManager notificationManager;
	private InviteMessgeDao inviteMessgeDao;
	protected ProgressDialog pg = null;

	/**
	 * Returns the static instance set in onCreate, or null before the first onCreate.
	 */
	public static MainActivity getInstance() {
		if (activity != null) {
			return activity;
		} else {
			return null;
		}
	}

	/**
	 * These receivers and listeners are kept in fields so onDestroy can unregister exactly the
	 * objects that were registered.
	 */
	private NewMessageBroadcastReceiver msgReceiver = null;
	private CMDBroadcastReceiver cmdMessageReceiver = null;
	/**
	 * Set by showConflictDialog so a later "conflict" intent in onNewIntent does not open a second
	 * conflict dialog.
	 */
	private boolean isConflictDialogShow;
	private Dialog conflictBuilder;
	private MyConnectionListener connectionListener;
	private MyGroupChangeListener groupChangeListener;

	/**
	 * Setup order matters: init() installs the radio listeners and starts the city sync,
	 * setupIntent() adds the tabs, and only then does checking the native radio fire a listener
	 * that switches tabs by tag. The receivers use priority 3 on ordered broadcasts, so they run
	 * ahead of lower-priority receivers and can call abortBroadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ExitMainApplication.getInstance().addActivity(this);
		activity = this;
		manager = new UserManager(this);
		Utils.logStringCache =  Utils.getLogText(getApplicationContext());
		memberId = SharedPreferenceUtil.getSharedPreferenceValue(this,
				Constants.MEMBER_ID);
		main_radio = (LinearLayout) findViewById(R.id.main_radio);
		// Constants.RGB is read as three comma-separated integers with optional spaces; for
		// example "12, 34, 56" gives red 12, green 34, blue 56. Fewer than three parts or a
		// non-number throws during onCreate.
		String RGB = Constants.RGB;
		String rgb[] = RGB.trim().split(",");
		red = Integer.parseInt(rgb[0].trim());
		green = Integer.parseInt(rgb[1].trim());
		blue = Integer.parseInt(rgb[2].trim());
		main_radio.setBackgroundColor(Color.rgb(red, green, blue));
		init();
		prepareIntent();
		setupIntent();
		// Checking the native radio fires its listener, which unchecks the others and shows
		// TAB_NATIVE with currentTabIndex 2; this works only because setupIntent() has already
		// created the tabs.
		radioNative.setChecked(true);

		inviteMessgeDao = new InviteMessgeDao(this);
		userDao = new UserDao(this);
		quanziActivity = QuanZiActivity.getInstance();
		chatHistoryFragment = ChatAllHistoryActivity.getInstance();
		// 订单语音提示
		yuyue = MediaPlayer.create(MainActivity.this, R.raw.yuyue);
		waimai = MediaPlayer.create(MainActivity.this, R.raw.waimai);
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// The chat SDK sends these as ordered broadcasts; priority 3 lets this activity see them
		// early and decide, through abortBroadcast, whether lower receivers such as an open chat
		// page also get them.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		IntentFilter ackMessageIntentFilter = new IntentFilter(
				EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		// 注册一个cmd消息的BroadcastReceiver
		cmdMessageReceiver = new CMDBroadcastReceiver();
		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getCmdMessageBroadcastAction());
		cmdMessageIntentFilter.setPriority(3);
		registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);

		// setContactListener监听联系人的变化等
		EMContactManager.getInstance().setContactListener(
				new MyContactListener());
		// 注册一个监听连接状态的listener
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance()
				.addConnectionListener(connectionListener);
		// 注册群聊相关的listener
		groupChangeListener = new MyGroupChangeListener();
		EMGroupManager.getInstance().addGroupChangeListener(
				groupChangeListener);

		// 通知sdk，UI 已经初始化完毕，注册了相应的receiver和listener, 可以接受broadcast了
		EMChat.getInstance().setAppInited();
	}

	/**
	 * One intent per tab; the activity each starts is embedded as that tab's content.
	 */
	private void prepareIntent() {
		mMessageIntent = new Intent(this, ChatAllHistoryActivity.class);
		mQuanziIntent = new Intent(this, QuanziMainActivity.class);
		mNativeIntent = new Intent(this, NativeActivity.class);
		mMeIntent = new Intent(this, MeNewActivity.class);
	}

	/**
	 * Adds the tabs in the order message, quanzi, native, me. Switching always goes through
	 * setCurrentTabByTag, so the tags, not the positions, must match the constants used by the
	 * radio listeners.
	 */
	private void setupIntent() {
		this.mTabHost = getTabHost();
		final TabHost localTabHost = this.mTabHost;
		localTabHost.addTab(buildTabSpec(TAB_MESSAGE, R.string.main_tab_message,
				this.mMessageIntent));
		localTabHost.addTab(buildTabSpec(TAB_QUANZI, R.string.main_tab_quanzi,
				this.mQuanziIntent));
		localTabHost.addTab(buildTabSpec(TAB_NATIVE, R.string.main_tab_native,
				this.mNativeIntent));
		localTabHost.addTab(buildTabSpec(TAB_ME, R.string.main_tab_me,
				this.mMeIntent));
	}

	/**
	 * The label comes from a string resource, and the tab's content is the activity the intent
	 * starts.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel))
				.setContent(content);
	}

	/**
	 * 底部导航切换点击事件
	 * */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked radio id to a tab tag; an unknown id leaves the current tab alone but
		// still repaints the buttons.
		switch (checkedId) {
		case R.id.radio_message:
			this.mTabHost.setCurrentTabByTag(TAB_MESSAGE);
			break;
		case R.id.radio_quanzi:
			this.mTabHost.setCurrentTabByTag(TAB_QUANZI);
			break;
		case R.id.radio_native:
			this.mTabHost.setCurrentTabByTag(TAB_NATIVE);
			break;
		case R.id.radio_me:
			this.mTabHost.setCurrentTabByTag(TAB_ME);
			break;
		default:
			break;
		}
		// All four buttons are reset to the bar colour before the checked one gets the highlight
		// drawable; the checked button has to be painted last or the reset would cover it.
		RadioButton radio = (RadioButton) group.findViewById(R.id.radio_message);
		radio.setBackgroundColor(Color.rgb(red, green, blue));
		radio = (RadioButton) group.findViewById(R.id.radio_quanzi);
		radio.setBackgroundColor(Color.rgb(red, green, blue));
		radio = (RadioButton) group.findViewById(R.id.radio_native);
		radio.setBackgroundColor(Color.rgb(red, green, blue));
		radio = (RadioButton) group.findViewById(R.id.radio_me);
		radio.setBackgroundColor(Color.rgb(red, green, blue));
		radio = (RadioButton) group.findViewById(checkedId);
		radio.setBackgroundDrawable(getResources().getDrawable(R.mipmap.b22));
	}

	/**
	 * Each radio listener unchecks the other three by hand because the buttons are not kept
	 * exclusive by a shared RadioGroup. Unchecking fires those buttons' listeners with isChecked
	 * false, which do nothing, so there is no recursion. currentTabIndex records the visible tab;
	 * the event handlers below only test for 0 (chat history) and 1 (quanzi).
	 */
	private void init() {
		radioMessage = (RadioButton) findViewById(R.id.radio_message);
		radioNative = (RadioButton) findViewById(R.id.radio_native);
		radioQuanzi = (RadioButton) findViewById(R.id.radio_quanzi);
		radioMe = (RadioButton) findViewById(R.id.radio_me);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		unreadAddressLable = (TextView) findViewById(R.id.unread_address_number);
		unread_me = (ImageView) findViewById(R.id.unread_me);
		radioMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					currentTabIndex = 0;
					radioNative.setChecked(false);
					radioQuanzi.setChecked(false);
					radioMe.setChecked(false);
					MainActivity.mTabHost.setCurrentTabByTag(TAB_MESSAGE);
				}
			}
		});

		radioNative.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					currentTabIndex = 2;
					radioMessage.setChecked(false);
					radioQuanzi.setChecked(false);
					radioMe.setChecked(false);
					MainActivity.mTabHost.setCurrentTabByTag(TAB_NATIVE);
				}
			}
		});

		radioQuanzi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					currentTabIndex = 1;
					radioNative.setChecked(false);
					radioMessage.setChecked(false);
					radioMe.setChecked(false);
					MainActivity.mTabHost.setCurrentTabByTag(TAB_QUANZI);
				}
			}
		});
		radioMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					currentTabIndex = 4;
					radioNative.setChecked(false);
					radioQuanzi.setChecked(false);
					radioMessage.setChecked(false);
					MainActivity.mTabHost.setCurrentTabByTag(TAB_ME);
				}
			}
		});
		// dbHelper has to exist before loadCity(), which reads the stored versions from it right
		// away.
		dbHelper = new CategoryDBHelper(this);
		loadCity();
	}
	
	/**
	 * Sends the locally stored city and category versions so the server can decide what to return;
	 * "-1" stands for a table that has never been filled.
	 */
	public void loadCity(){
		Map<String,String>verMap = dbHelper.queryVersion();
		String cityVersion = verMap.get("city");
		String classVersion = verMap.get("category");
		// A missing version becomes "-1"; with an empty version table both parameters go out as
		// "-1".
		if(cityVersion == null)cityVersion = "-1";
		if(classVersion == null)classVersion = "-1";
		LoadCityandClassTask task = new LoadCityandClassTask();
		task.execute(cityVersion,classVersion);
	}

	// 判断两次按退出键时间之间的间隔
	private long exitTime = 0;

	/**
	 * 监听返回键，按两次退出程序
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of BACK (repeat count 0) counts as a press; the key-up and
		// auto-repeats are also consumed, so BACK never reaches the default handler.
		boolean isDealed = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				exitApp();
			}
			isDealed = true;
		} else {
			isDealed = super.dispatchKeyEvent(event);
		}
		return isDealed;
	}

	/**
	 * Double-press exit with a 2000 ms window. exitTime starts at 0, so the first press always
	 * shows the toast; with exitTime 10000, a press at 11500 is 1500 ms later and finishes the
	 * activity, while one at 13000 shows the toast again and resets exitTime.
	 */
	private void exitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Undoes what onCreate registered and frees the two sound players and the conflict dialog so
	 * nothing keeps this destroyed activity alive.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws for a receiver that is not registered; any exception here is
		// swallowed.
		try {
			unregisterReceiver(msgReceiver);
			unregisterReceiver(ackMessageReceiver);
			unregisterReceiver(cmdMessageReceiver);
		} catch (Exception e) {
		}
		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(connectionListener);
		}
		if (groupChangeListener != null) {
			EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
		}
		if (yuyue != null) {
			yuyue.release();
			yuyue = null;
		}
		if (waimai != null) {
			waimai.release();
			waimai = null;
		}
		if (conflictBuilder != null) {
			conflictBuilder.dismiss();
			conflictBuilder = null;
		}
	}

	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		// Touches the label directly, so it must run on the UI thread; the broadcast receivers
		// call it there, and listener callbacks wrap it in runOnUiThread. A count of 0 hides the
		// label but keeps its space (INVISIBLE, not GONE).
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 刷新申请与通知消息数
	 */
	public void updateUnreadAddressLable() {
		// Posts itself to the UI thread, so contact-listener callbacks on SDK threads can call it
		// directly.
		runOnUiThread(new Runnable() {
			public void run() {
				int count = getUnreadAddressCountTotal();
				if (count > 0) {
					unreadAddressLable.setText(String.valueOf(count));
					unreadAddressLable.setVisibility(View.VISIBLE);
				} else {
					unreadAddressLable.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	/**
	 * 获取未读申请与通知消息
	 * 
	 * @return
	 */
	public int getUnreadAddressCountTotal() {
		// The "item_new_friends" entry in the contact map is a pseudo-contact whose unread count
		// serves as the badge for requests and notifications; if that entry is missing, the badge
		// count is 0.
		int unreadAddressCountTotal = 0;
		if (((HuihuiHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
				.get("item_new_friends") != null)
			unreadAddressCountTotal =((HuihuiHXSDKHelper) HXSDKHelper
					.getInstance()).getContactList().get("item_new_friends")
					.getUnreadMsgCount();
		return unreadAddressCountTotal;
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		// Total unread messages across all conversations, as counted by the chat SDK.
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		return unreadMsgCountTotal;
	}

	/**
	 * 显示会员卡充值、消费提醒
	 */
	private void showTranscationDialog(String action) {
		// Builds a non-cancelable prompt from a comma-separated action whose last field picks the
		// layout. The card-1, card-2, card-7 and card-8 layouts read shop fields 1 and 2 and
		// amount field 3; card-3 reads fields 0, 1 and 3 instead. The submit button then either
		// just closes or starts a confirmation request built from the same fields. Skipped once
		// the activity is finishing, because showing a dialog then would fail.
		if (!isFinishing()) {
			LayoutInflater inflater = LayoutInflater.from(this);
			final LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.context_card_transcation_dialog, null);
			final Dialog conflictBuilder = new AlertDialog.Builder(this)
					.create();
			conflictBuilder.setCancelable(false);
			conflictBuilder.show();
			// The custom layout is set on the window after show(), once the dialog's window has
			// been set up.
			conflictBuilder.getWindow().setContentView(layout);

			TextView title = (TextView) layout.findViewById(R.id.title);
			TextView mct = (TextView) layout.findViewById(R.id.alert_mct);
			TextView shop = (TextView) layout.findViewById(R.id.alert_shop);
			TextView money = (TextView) layout.findViewById(R.id.alert_money);
			View view = layout.findViewById(R.id.view);
			Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);

			final String str[] = action.split(",");

			// 充值
			if (str[str.length - 1].equals("card-1")) {
				// Example: "x,ShopA,Branch1,50,...,card-1" shows "您在ShopA", "(Branch1)" and
				// "充值50元" with only the confirm button, which simply closes the dialog.
				mct.setText("您在" + str[1]);
				shop.setText("(" + str[2] + ")");
				btnCancel.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
				btnSubmit.setText("确认");
				title.setText("会员卡充值提醒");
				money.setText("充值" + str[3] + "元");
			}
			// 支付
			else if (str[str.length - 1].equals("card-2")) {
				// card-2, card-7 and card-8 show the same pay/cancel layout and differ only in
				// title, unit and the type value sent on submit.
				mct.setText("您在" + str[1]);
				shop.setText("(" + str[2] + ")");
				btnCancel.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
				btnSubmit.setText("支付");
				btnCancel.setText("取消");

				title.setText("会员卡余额消费提醒");
				money.setText("共消费" + str[3] + "元");
			}
			// 服务订单
			else if (str[str.length - 1].equals("card-3")) {
				// card-3 reads its fields one position earlier than the other card types: shop
				// name at 0, branch at 1, goods at 3; field 2 is sent as the order list on submit.
				mct.setText("您在" + str[0]);
				shop.setText("(" + str[1] + ")");
				btnCancel.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);

				// Goods are separated by '|', and each goes on its own line; "A*1|B*2" gives
				// "\nA*1\nB*2", so the amount text starts with a line break.
				String goods[] = str[3].split("\\|");
				String info = "";
				for (int i = 0; i < goods.length; i++) {
					info += ("\n" + goods[i]);
					Log.d(TAG, "goods:" + goods[i]);
				}
				Log.d(TAG, "info:" + info);

				btnCancel.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
				btnSubmit.setText("支付");
				btnCancel.setText("取消");

				title.setText("云菜单消费提醒");
				money.setText("消费了" + info);
			}
			// 积分
			else if (str[str.length - 1].equals("card-7")) {
				mct.setText("您在" + str[1]);
				shop.setText("(" + str[2] + ")");
				btnCancel.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
				btnSubmit.setText("支付");
				btnCancel.setText("取消");

				title.setText("会员卡积分消费提醒");
				money.setText("共消费" + str[3] + "积分");
			}
			// 粉丝宝
			else if (str[str.length - 1].equals("card-8")) {
				mct.setText("您在" + str[1]);
				shop.setText("(" + str[2] + ")");
				btnCancel.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
				btnSubmit.setText("支付");
				btnCancel.setText("取消");

				title.setText("粉丝宝红包消费提醒");
				money.setText("共消费" + str[3] + "元");
			}
			// str is final and captured, so the click handler reads the same fields that filled
			// the dialog. Every branch closes the dialog before starting its request, which shows
			// its own progress dialog.
			btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 会员卡充值
					if (str[str.length - 1].equals("card-1")) {
						conflictBuilder.dismiss();
					}
					// 会员卡支付
					else if (str[str.length - 1].equals("card-2")) {
						conflictBuilder.dismiss();
						// Fields 4 to 7 become cardTranRcdsID, cashierAccountID, desc and add_id,
						// with type "1" here, "2" for card-7 and "3" for card-8; for example
						// "…,R9,C3,note,A1,card-2" posts R9, C3, note, "1", A1.
						ConfirmVIPCardPayTask vipCardTask = new ConfirmVIPCardPayTask();
						vipCardTask
								.execute(str[4], str[5], str[6], "1", str[7]);
					}
					// 服务订单
					else if (str[str.length - 1].equals("card-3")) {
						conflictBuilder.dismiss();
						ConfirmMenuPayTask menuPayTask = new ConfirmMenuPayTask();
						menuPayTask.execute(str[2]);
					}
					// 积分
					else if (str[str.length - 1].equals("card-7")) {
						conflictBuilder.dismiss();
						ConfirmVIPCardPayTask vipCardTask = new ConfirmVIPCardPayTask();
						vipCardTask
								.execute(str[4], str[5], str[6], "2", str[7]);
					}
					// 粉丝宝
					else if (str[str.length - 1].equals("card-8")) {
						conflictBuilder.dismiss();
						ConfirmVIPCardPayTask vipCardTask = new ConfirmVIPCardPayTask();
						vipCardTask
								.execute(str[4], str[5], str[6], "3", str[7]);
					}
				}

			});
			// Cancel only closes the dialog; no request is sent.
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					conflictBuilder.dismiss();
				}
			});
		}
	}

	private MediaPlayer yuyue;
	private MediaPlayer waimai;

	/**
	 * Confirms a card-3 order: posts the member id, the server key pair and the order field, then
	 * shows the server's msg as a toast.
	 */
	private class ConfirmMenuPayTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A blocking wait dialog is shown on the UI thread before the request; onPostExecute
			// closes it through the same utility.
			AlertDialogUtil.showAlertDialog(context,
					context.getString(R.string.message_title_tip),
					context.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						context, Constants.MEMBER_ID);
				NameValuePair nameValuePair1 = new BasicNameValuePair(
						"memberid", memberId);
				NameValuePair nameValuePair2 = new BasicNameValuePair("orders",
						params[0]);
				NameValuePair nameValuePair3 = CommonUtil.getServerKey(context);
				String resJson = HttpUtils.postByHttpClient(context,
						"http://203.0.113.10:8010/HuiHuiApple/ConfirmUseOrder.ashx", nameValuePair1,
						nameValuePair3, nameValuePair2);
				// Any failure, whether network, a null body or JSON that does not parse, is logged
				// and leaves json null, which onPostExecute reports with the generic error toast.
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Whatever the status flag says, the server's msg is shown; a response without status
			// or msg falls into the JSONException toast.
			AlertDialogUtil.dismissAlertDialog(context);
			if (response == null) {
				ToastUtil.showLongToast(context,
						context.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						String msg = response.getString("msg");
						ToastUtil.showLongToast(context, msg);
					} else {
						String msg = response.getString("msg");
						ToastUtil.showLongToast(context, msg);
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(context, e.getMessage());
				}
			}
		}
	}

	/**
	 * Confirms a card payment for types 1, 2 and 3 (see the submit handler); it follows the same
	 * show-dialog, post, toast flow as ConfirmMenuPayTask.
	 */
	private class ConfirmVIPCardPayTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(context,
					context.getString(R.string.message_title_tip),
					context.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						context, Constants.MEMBER_ID);
				NameValuePair nameValuePair1 = new BasicNameValuePair(
						"memberid", memberId);
				// The params order is fixed by the caller: [0] record id, [1] cashier account, [2]
				// description, [3] type, [4] add_id. Passing fewer than five values throws, the
				// exception is logged, and the user sees the error toast.
				NameValuePair nameValuePair2 = new BasicNameValuePair(
						"cardTranRcdsID", params[0]);
				NameValuePair nameValuePair3 = new BasicNameValuePair(
						"cashierAccountID", params[1]);
				NameValuePair nameValuePair4 = new BasicNameValuePair("desc",
						params[2]);
				NameValuePair nameValuePair5 = new BasicNameValuePair("type",
						params[3]);
				NameValuePair nameValuePair6 = new BasicNameValuePair("add_id",
						params[4]);
				NameValuePair nameValuePair7 = CommonUtil.getServerKey(context);
				String resJson = HttpUtils.postByHttpClient(context,
						"http://203.0.113.10:8010/HuiHuiApple/ConfirmVIPCardPay_1.ashx", nameValuePair1,
						nameValuePair7, nameValuePair3, nameValuePair4,
						nameValuePair5, nameValuePair6, nameValuePair2);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(context);
			if (response == null) {
				ToastUtil.showLongToast(context,
						context.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						String msg = response.getString("msg");
						ToastUtil.showLongToast(context, msg);
					} else {
						String msg = response.getString("msg");
						ToastUtil.showLongToast(context, msg);
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(context, e.getMessage());
				}
			}
		}
	}

	private String memberId;

	private class LoadUnreadInfoTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						context, Constants.MEMBER_ID);
				NameValuePair nameValuePair = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair keyPair = CommonUtil.getServerKey(context);
				String resJson = HttpUtils.postByHttpClient(context,
						"http://203.0.113.10:8010/HuiHuiApple/RedTip.ashx", nameValuePair, keyPair);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(context);
			if (response == null) {
				ToastUtil.showLongToast(context,
						context.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						long dynamicList = response.getJSONObject(
								"RedTipCnt").getInt("DynamicList");
						long publicInviteList = response.getJSONObject(
								"RedTipCnt").getInt("MemberPublicInviteList");
						long memberToken = response.getJSONObject("RedTipCnt")
								.getInt("MemberToken");
						long integralRecordList = response
								.getJSONObject("RedTipCnt").getInt(
										"IntegralRecordList");
						long transactionRecords = response
								.getJSONObject("RedTipCnt").getInt(
										"TransactionRecords");
						long keyList = response.getJSONObject("RedTipCnt")
								.getInt("KeyList");
						long memberOrder = response.getJSONObject("RedTipCnt")
								.getInt("MemberOrder");
						long OldDynamicCnt = SharedPreferenceUtil
								.getSharedPreferenceLongValue(
										MainActivity.this, "OldDynamicList");
					} else {
						ToastUtil.showLongToast(context,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(context, e.getMessage());
				}
			}
		}
	}

	/**
	 * Created in init() and used by both loadCity() and the sync task's onPostExecute, which runs
	 * on the UI thread.
	 */
	private CategoryDBHelper dbHelper;

	/**
	 * Syncs the city and category tables. The server replies with a version list and, for each
	 * table that changed, a replacement array. A table is rewritten only when its reported version
	 * is above 0, and the new version is stored with it.
	 */
	private class LoadCityandClassTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						MainActivity.this, Constants.MEMBER_ID);
				NameValuePair nameValuePair1 = new BasicNameValuePair(
						"memberid", memberId);
				NameValuePair nameValuePair2 = CommonUtil
						.getServerKey(MainActivity.this);
				// params[0] and params[1] are the local city and category versions from
				// loadCity(), "-1" when a table is empty.
				NameValuePair nameValuePair3 = new BasicNameValuePair("cityVer",
						params[0]);
				NameValuePair nameValuePair4 = new BasicNameValuePair(
						"categoryVer", params[1]);
				String resJson = HttpUtils.postByHttpClient(MainActivity.this,
						"http://203.0.113.10:8010/HuiHuiApple/MerchantCityandClass.ashx", nameValuePair1,
						nameValuePair2, nameValuePair3, nameValuePair4);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// A null response (network or parse failure) is ignored without a toast, so a failed
			// sync at startup does not bother the user.
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						JSONArray versionList = response
								.getJSONArray("version");
						if (versionList != null && versionList.length() != 0) {
							// Types other than VersionCity and VersionClass are ignored; if a type
							// appears twice, the last one wins. Example:
							// [{VersionType:"VersionCity",VersionNum:5}] rewrites the city table
							// under version "5" and leaves the category table alone, since its
							// version stays 0.
							int cityVersion = 0, categoryVersion = 0;
							for (int i = 0; i < versionList.length(); i++) {
								JSONObject version = versionList.getJSONObject(i);
								String type = version.getString("VersionType");
								if ("VersionCity".equals(type)) {
									cityVersion = version.getInt("VersionNum");
								}
								if ("VersionClass".equals(type)) {
									categoryVersion = version.getInt("VersionNum");
								}
							}
							// A positive version requires the matching "city" or "category" array;
							// if it is missing, getJSONArray throws and the exception text is
							// shown as a toast.
							if (cityVersion > 0) {
								JSONArray cityList = response
										.getJSONArray("city");
								dbHelper.updateData(cityList, "city",
										String.valueOf(cityVersion));
							}
							if (categoryVersion > 0) {
								JSONArray cityList = response
										.getJSONArray("category");
								dbHelper.updateData(cityList,
										"category",
										String.valueOf(categoryVersion));
							}
						}
					} else {
						ToastUtil.showLongToast(MainActivity.this,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(MainActivity.this, e.getMessage());
				}
			}
		}
	}

	private List<Category> categorys;

	/**
	 * 接收透传消息
	 * 
	 * <br>    action 以逗号分割，最后一段为消息类型：
	 * <br>    card-1/card-2/card-3/card-7/card-8 弹出交易提醒对话框；
	 * <br>    card-5 为订单消息，第1段为0时播放预约提示音，否则播放外卖提示音，
	 * <br>    然后保存并发送订单消息。
	 */
	private class CMDBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Handles command (non-display) messages. The action is a comma-separated string whose
		 * last field is its kind, and each kind checks its minimum length before any field is
		 * indexed.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 记得把广播给终结掉
			abortBroadcast();
			// The broadcast is already aborted at this point, so lower-priority receivers never
			// see command messages, even ones this method ignores.
			EMLog.d(TAG, "收到透传消息22");
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = intent.getParcelableExtra("message");
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			String action = cmdMsgBody.action;
			EMLog.d(TAG, "收到透传消息l没有：" + action);
			if (action == null) {
				return;
			}
			// split never returns an empty array for a non-null string ("" gives one empty
			// element), so the length check passes and the unknown last field is ignored below.
			final String str[] = action.split(",");
			if (str.length == 0) {
				return;
			}

			if (str[str.length - 1].equals("card-1")
					|| str[str.length - 1].equals("card-2")
					|| str[str.length - 1].equals("card-3")
					|| str[str.length - 1].equals("card-7")
					|| str[str.length - 1].equals("card-8")) {
				// card-1 and card-3 need at least 4 fields; the others need 8 because their submit
				// reads up to index 7. Example: "a,b,c,d,card-1" has 5 fields and shows the
				// dialog, while "a,b,card-2" has 3 and is dropped.
				int minLength = (str[str.length - 1].equals("card-1")
						|| str[str.length - 1].equals("card-3")) ? 4 : 8;
				if (str.length >= minLength) {
					showTranscationDialog(action);
				}
			} else if (str[str.length - 1].equals("card-5")
					&& str.length > 9) {
				// Field 0 of a card-5 action picks the sound: "0" plays yuyue, anything else plays
				// waimai. A player that has been stopped must be prepared again before start.
				if (str[0].equals("0")) {
					try {
						if (yuyue != null) {
							yuyue.stop();
						}
						yuyue.prepare();
						yuyue.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (waimai != null) {
							waimai.stop();
						}
						waimai.prepare();
						waimai.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// After the sound, the action is turned into a local order chat message and sent;
				// sendText re-checks that field 9 exists.
				sendText(action);
			}
		}
	}

	/**
	 * 保存并发送订单消息
	 */
	private void sendText(String action) {
		// Builds an "[订单]" text message for the peer in field 9 and adds it to that conversation
		// before sending, so it appears in local history however the send turns out. Field map: 0
		// isWaimai, 1 OrderNO, 2 menuTime, 3 LinkName, 4 menuPhone, 5 shopName, 6 shopPhone, 7
		// goods; field 8 is not read.
		Log.d(TAG, "aaaaaaaaaaaaaaaa");
		// The length check repeats the caller's, so direct callers with 9 fields or fewer are
		// ignored as well.
		String[] str = action.split(",");
		if (str.length <= 9) {
			return;
		}
		// 获取到与聊天人的会话对象。参数username为聊天人的userid或者groupid
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(str[9]);
		// 创建一条文本消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setAttribute("type", "MENU");
		message.setAttribute("isWaimai", str[0]);
		message.setAttribute("OrderNO", str[1]);
		message.setAttribute("isMact", "0");
		message.setAttribute("LinkName", str[3]);
		message.setAttribute("shopPhone", str[6]);
		message.setAttribute("menuTime", str[2]);
		message.setAttribute("menuPhone", str[4]);
		message.setAttribute("shopName", str[5]);
		// Goods are "name*amount" entries joined by '|'. "Rice*2|Soup*1" becomes "Rice  2份\nSoup
		// 1份"; an entry without '*' gets an empty amount, so "Tea" becomes "Tea  份".
		String goods[] = str[7].split("\\|");
		String info = "";
		for (int i = 0; i < goods.length; i++) {
			String gd[] = goods[i].split("\\*");
			String name = gd.length > 0 ? gd[0] : "";
			String amount = gd.length > 1 ? gd[1] : "";
			if (i < goods.length - 1)
				info += (name + "  " + amount + "份\n");
			else
				info += (name + "  " + amount + "份");
		}
		message.setAttribute("menuTitle", info);
		Log.d(TAG, "bbbbbbbbbbbbbbbbbbbb");
		// 创建一个txt消息body
		TextMessageBody txtBody = new TextMessageBody("[订单]");
		// 设置消息body
		message.addBody(txtBody);
		// 设置要发给谁,用户username或者群聊groupid
		message.setReceipt(str[9]);
		// 把消息加入到此会话对象中
		conversation.addMessage(message);
		// The send result is not acted on; all three callbacks are empty.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Decides whether a new message stays with this activity or goes on to an open chat page.
		 * Messages for the peer or group on the open chat page are passed through without an
		 * abort; all others are aborted here and only update the badge and, on tab 0, the history
		 * list.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 主页面收到消息后，主要为了提示未读，实际消息内容需要到chat页面查看

			String from = intent.getStringExtra("from");
			// A missing, empty or "admin" sender is treated as "30" for the comparison with the
			// open chat's peer.
			if(from==null||from.equals("admin")||from.equals("")){
				from="30";
			}
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			if (ChatActivity.activityInstance == null) {
				abortBroadcast();
			} else {
				// For group messages the target group (getTo) is compared with the open chat; for
				// single chats the sender is. A match returns before abortBroadcast, so the chat
				// page receives the broadcast, and the badge here is not updated.
				if ((message.getChatType() == EMMessage.ChatType.GroupChat ? message
						.getTo().equals(
								ChatActivity.activityInstance
										.getToChatUsername()) : from
						.equals(ChatActivity.activityInstance
								.getToChatUsername()))) {
					// 正在与该用户或该群聊天，交给聊天页面处理
					return;
				} else {
					abortBroadcast();
				}
			}
			updateUnreadLabel();
			// Only the chat-history tab (index 0) is refreshed in place; other tabs pick the
			// change up when they are shown.
			if (currentTabIndex == 0) {
				// 当前页面如果为聊天历史页面，刷新此页面
				if (chatHistoryFragment != null) {
					chatHistoryFragment.refresh();
				}
			}
		}
	}

	/**
	 * 消息回执BroadcastReceiver
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		// Marks a sent message as read-acked. The broadcast is always aborted first, so no lower
		// receiver sees acks.
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();

			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				// 把message设为已回执
				EMMessage msg = conversation.getMessage(msgid);

				if (msg != null) {

					// When the open chat page is a single chat with this sender, the message is
					// left unmarked here.
					if (ChatActivity.activityInstance == null) {
					} else {
						if (msg.getChatType() == EMMessage.ChatType.Chat
								&& from.equals(ChatActivity.activityInstance
										.getToChatUsername()))
							return;
					}

					// Only the in-memory message object is flagged.
					msg.isAcked = true;

				}
			}
		}
	};

	/**
	 * 离线消息BroadcastReceiver
	 */
	private BroadcastReceiver offlineMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String[] users = intent.getStringArrayExtra("fromuser");
			String[] groups = intent.getStringArrayExtra("fromgroup");
			if (users != null) {
				for (String user : users) {
					System.out.println("收到user离线消息：" + user);
				}
			}
			if (groups != null) {
				for (String group : groups) {
					System.out.println("收到group离线消息：" + group);
				}
			}
		}
	};

	/**
	 * Keeps the in-memory contact map, the contact and invite tables and the UserManager store in
	 * step with roster changes, refreshing the quanzi tab when it is index 1.
	 */
	private class MyContactListener implements EMContactListener {

		@Override
		public void onContactAdded(List<String> usernameList) {
			// The quanzi instance is fetched again on each event because the one captured in
			// onCreate may have been null or replaced since.
			quanziActivity = QuanZiActivity.getInstance();
			Map<String, User> localUsers = ((HuihuiHXSDKHelper) HXSDKHelper
					.getInstance()).getContactList();
			Map<String, User> toAddUsers = new HashMap<String, User>();
			for (String username : usernameList) {
				// A new contact is written to the database only when it is not already in the
				// in-memory map. The UserManager update and the map merge happen for every name,
				// duplicates included.
				User user = setUserHead(username);
				// 存入db
				if (!localUsers.containsKey(username)) {
					userDao.saveContact(user);
				}
				manager.updateToUser(username);
				toAddUsers.put(username, user);
			}
			localUsers.putAll(toAddUsers);
			if (currentTabIndex == 1) {
				quanziActivity.refresh();
			}
		}

		@Override
		public void onContactDeleted(final List<String> usernameList) {
			// Each removed name is dropped from the map, the contact table, its invite messages
			// and the UserManager store before the UI work is posted.
			quanziActivity = QuanZiActivity.getInstance();
			// 被删除
			Map<String, User> localUsers = ((HuihuiHXSDKHelper) HXSDKHelper
					.getInstance()).getContactList();
			for (String username : usernameList) {
				localUsers.remove(username);
				userDao.deleteContact(username);
				inviteMessgeDao.deleteMessage(username);
				manager.deleteUser(username);
			}
			// UI work is posted to the main thread. If the open chat page is with a removed user,
			// it is closed with a toast, and the unread badge is recounted.
			runOnUiThread(new Runnable() {
				public void run() {
					// 如果正在与此用户的聊天页面
					if (ChatActivity.activityInstance != null
							&& usernameList.contains(ChatActivity.activityInstance
									.getToChatUsername())) {
						Toast.makeText(
								MainActivity.this,
								ChatActivity.activityInstance
										.getToChatUsername()
										+ "已把你从他好友列表里移除", Toast.LENGTH_SHORT)
								.show();
						ChatActivity.activityInstance.finish();
					}
					updateUnreadLabel();
				}
			});
			if (currentTabIndex == 1) {
				quanziActivity.refresh();
			}
		}

		@Override
		public void onContactInvited(String username, String reason) {
			// 删除此人之前的好友邀请消息
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();

			// Earlier friend invitations from the same user (those with no group id) are deleted
			// first, so only the newest invite for a user remains.
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getGroupId() == null
						&& inviteMessage.getFrom().equals(username)) {
					inviteMessgeDao.deleteMessage(username);
				}
			}
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			msg.setTime(System.currentTimeMillis());
			msg.setReason(reason);
			Log.d(TAG, username + "请求加你为好友,reason: " + reason);
			// 设置相应status
			msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
			notifyNewIviteMessage(msg);
		}

		@Override
		public void onContactAgreed(String username) {
			// If any stored invite message, group or not, comes from this user, the agreement is
			// dropped and no new entry is made.
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getFrom().equals(username)) {
					return;
				}
			}
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			msg.setTime(System.currentTimeMillis());
			Log.d(TAG, username + "同意了你的好友请求");
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
			notifyNewIviteMessage(msg);

		}

		@Override
		public void onContactRefused(String username) {
			Log.d(username, username + "拒绝了你的好友请求");
		}

	}

	/**
	 * 保存提示新消息
	 * 
	 * @param msg
	 */
	private void notifyNewIviteMessage(InviteMessage msg) {
		// Shared path for friend invites, friend agreements and group applications: save the
		// message, raise the SDK notification, recount the request badge, and refresh quanzi when
		// it is showing.
		quanziActivity = QuanZiActivity.getInstance();
		saveInviteMsg(msg);
		// 提示有新消息
		EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();

		// 刷新bottom bar消息未读数
		updateUnreadAddressLable();
		if (currentTabIndex == 1) {
			quanziActivity.refresh();
		}
	}

	/**
	 * 保存邀请等msg
	 * 
	 * @param msg
	 */
	private void saveInviteMsg(InviteMessage msg) {
		// 保存msg
		inviteMessgeDao.saveMessage(msg);
		// 未读数为0时置为1

		User user = ((HuihuiHXSDKHelper) HXSDKHelper.getInstance())
				.getContactList().get("item_new_friends");
		// The pseudo-contact's unread count only goes from 0 to 1; a count of 3 stays 3, so the
		// badge marks that something is pending rather than how many items are.
		if (user.getUnreadMsgCount() == 0)
			user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);

	}

	/**
	 * Builds a contact with a section header letter for the list index. "item_new_friends" gets
	 * "", a name starting with a digit gets "#", and any other name gets the uppercase first
	 * letter of the pinyin of its first character; "zhang" gives "Z", while a first character with
	 * no a–z romanisation gives "#". The username is used whenever the nick is empty.
	 */
	User setUserHead(String username) {
		User user = new User();
		user.setUsername(username);
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		return user;
	}

	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {

		/**
		 * Both callbacks touch the chat-history page's error bar, so they post to the UI thread
		 * and need that page to exist by then.
		 */
		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				public void run() {
					chatHistoryFragment.errorItem.setVisibility(View.GONE);
				}

			});
		}

		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// -1014: 帐号在其他设备登录
					if (error == -1014) {
						// 显示帐号在其他设备登陆dialog
						showConflictDialog();
					} else {
						// Other disconnect codes show the error bar, and its text depends on
						// whether the device has a network at all.
						chatHistoryFragment.errorItem
								.setVisibility(View.VISIBLE);
						if (NetUtils.hasNetwork(MainActivity.this))
							chatHistoryFragment.errorText
									.setText("连接不到聊天服务器");
						else
							chatHistoryFragment.errorText
									.setText("当前网络不可用，请检查网络设置");

					}
				}
			});
		}
	}

	/**
	 * The badge refresh is skipped while isConflict is true; otherwise both counts are redrawn and
	 * the SDK is told the app is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!isConflict) {
			updateUnreadLabel();
			updateUnreadAddressLable();
			EMChatManager.getInstance().activityResumed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(false);
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}

	/**
	 * 账号在别处登录
	 */
	private void showConflictDialog() {
		// The flag is set before any other step so a concurrent onNewIntent will not open a second
		// dialog. The SDK logout happens whether or not the dialog can be shown.
		isConflictDialogShow = true;
		((HuihuiHXSDKHelper) HXSDKHelper.getInstance()).logout(true, null);

		if (!isFinishing()) {
			LayoutInflater inflater = LayoutInflater.from(this);
			final LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.context_dialog, null);
			conflictBuilder = new AlertDialog.Builder(this).create();
			conflictBuilder.setCancelable(false);
			conflictBuilder.show();
			conflictBuilder.getWindow().setContentView(layout);

			TextView title = (TextView) layout.findViewById(R.id.title);
			TextView message = (TextView) layout
					.findViewById(R.id.alert_message);
			Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);

			title.setText("下线通知");
			message.setText("您的账号在另一台设备上登录，如非本人操作，则密码可能已泄露，建议修改密码");
			btnSubmit.setText("重新登录");
			btnCancel.setText("退出");

			btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Re-login uses the stored member id as the chat user name, and it is also
					// saved as the app's current user and nick.
					conflictBuilder.dismiss();

					// 重新登录
					String memberId = SharedPreferenceUtil
							.getSharedPreferenceValue(MainActivity.this,
									Constants.MEMBER_ID);
					final String user = memberId;
					HuihuiApplication.currentUserNick = user;
					HuihuiApplication.getInstance().setUserName(user);
					HuihuiApplication.getInstance().setPassword("CHAT_PASSWORD_PLACEHOLDER");
					EMChatManager.getInstance().login(user, "CHAT_PASSWORD_PLACEHOLDER",
							new EMCallBack() {// 回调
								@Override
								public void onSuccess() {
									try {
										// After a successful login, groups and conversations are
										// reloaded from local storage and then from the server;
										// any failure is only printed, and the nickname update
										// still runs.
										EMGroupManager.getInstance()
												.loadAllGroups();
										EMChatManager.getInstance()
												.loadAllConversations();
										EMGroupManager.getInstance()
                                                .getGroupsFromServer();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// 更新当前用户的nickname
									EMChatManager.getInstance()
											.updateCurrentUserNick(
													HuihuiApplication.currentUserNick);
								}

								@Override
								public void onProgress(int progress,
										String status) {
								}

								@Override
								public void onError(
										final int code,
										final String message) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													"聊天服务登录失败: " + message,
													Toast.LENGTH_SHORT).show();
										}

									});
								}
							});
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Exit closes every activity tracked by ExitMainApplication, then opens the
					// login screen with a slide-out animation.
					conflictBuilder.dismiss();

					// 退出
					ExitMainApplication.getInstance().exit();
					IntentUtil.pushActivity(MainActivity.this,
							LoginActivity.class);
					overridePendingTransition(0, R.anim.base_slide_right_out);
				}
			});
		}

	}

	/**
	 * Another component can bring this activity forward with the "conflict" extra to show the
	 * logged-elsewhere dialog; isConflictDialogShow makes sure it shows once.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			showConflictDialog();
		}
	}

	/**
	 * Turns group events into local text messages in the group's conversation and refreshes the
	 * history tab and, if it is on top, the groups screen. Invitations and accepted applications
	 * need the other user's real name; when the UserManager has no record with a JID, the name is
	 * fetched first by LoadFriendInfoTask.
	 */
	private class MyGroupChangeListener implements GroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName,
				String inviter, String reason) {
			// Invitations to groups missing from the local group list are ignored entirely.
			boolean hasGroup = false;
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(groupId)) {
					hasGroup = true;
					break;
				}
			}
			if (hasGroup) {
				// A missing, empty or "admin" inviter becomes "30" before lookup, as in the
				// new-message receiver.
				if (inviter==null||inviter.equals("admin")||inviter.equals("")) {
					inviter = "30";
				}
				Member user = manager.queryUser(inviter);
				if(user.getJID() != null && !user.getJID().equals("")) {
					// The message is built as received, from the inviter to the group, with a
					// random id, and saved locally rather than sent, so it appears in the group
					// chat as an ordinary incoming line.
					EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
					msg.setChatType(EMMessage.ChatType.GroupChat);
					msg.setFrom(inviter);
					msg.setTo(groupId);
					msg.setMsgId(UUID.randomUUID().toString());
					msg.addBody(new TextMessageBody(user.getRealName()+"邀请你加入了群聊"));
					// 保存邀请消息
					EMChatManager.getInstance().saveMessage(msg);
					
					// 提醒新消息
					EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateUnreadLabel();
							// 刷新ui
							if (currentTabIndex == 0)
								chatHistoryFragment.refresh();
							if (CommonUtils.getTopActivity(MainActivity.this)
									.equals(GroupsActivity.class.getName())) {
								GroupsActivity.instance.onResume();
							}

						}
					});
				} else {
					// Unknown inviter: the event data goes through the shared fields, and key "1"
					// tells the task to write the invitation text once the user's details arrive.
					from = inviter;
					groupID = groupId;
					key = "1";
					LoadFriendInfoTask task = new LoadFriendInfoTask();
					task.execute(inviter);
				}
			}
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter,
				String reason) {

		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee,
				String reason) {

		}

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						updateUnreadLabel();
						if (currentTabIndex == 0)
							chatHistoryFragment.refresh();
						if (CommonUtils.getTopActivity(MainActivity.this)
								.equals(GroupsActivity.class.getName())) {
							GroupsActivity.instance.onResume();
						}
					} catch (Exception e) {
						Log.e("###",
								"refresh exception " + e.getMessage());
					}

				}
			});
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			// 群被解散
			runOnUiThread(new Runnable() {
				public void run() {
					updateUnreadLabel();
					if (currentTabIndex == 0)
						chatHistoryFragment.refresh();
					if (CommonUtils.getTopActivity(MainActivity.this).equals(
							GroupsActivity.class.getName())) {
						GroupsActivity.instance.onResume();
					}

				}
			});
		}

		@Override
		public void onApplicationReceived(String groupId, String groupName,
				String applyer, String reason) {
			// 保存群申请消息，和普通的邀请群消息进行区分，方便在"群通知" 中查看
			InviteMessage msg = new InviteMessage();
			// Group applications are stored as invite messages that carry the group id and name,
			// which sets them apart from friend invites (whose group id stays null) in the checks
			// above.
			msg.setFrom(applyer);
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setReason(reason);
			Log.d(TAG, applyer + " 申请加入群聊：" + groupName);
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
			notifyNewIviteMessage(msg);
		}

		@Override
		public void onApplicationAccept(String groupId, String groupName,
				String accepter) {
			// 同意加群
			if (accepter==null||accepter.equals("admin")||accepter.equals("")) {
				accepter = "30";
			}
			// Same flow as an invitation, but for an accepted application; unknown accepters go
			// through LoadFriendInfoTask with key "2".
			Member user = manager.queryUser(accepter);
			if(user.getJID() != null && !user.getJID().equals("")) {
				EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
				msg.setChatType(EMMessage.ChatType.GroupChat);
				msg.setFrom(accepter);
				msg.setTo(groupId);
				msg.setMsgId(UUID.randomUUID().toString());
				msg.addBody(new TextMessageBody(user.getRealName()+"同意了你的群聊申请"));
				// 保存邀请消息
				EMChatManager.getInstance().saveMessage(msg);
				// 提醒新消息
				EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUnreadLabel();
						// 刷新ui
						if (currentTabIndex == 0)
							chatHistoryFragment.refresh();
						if (CommonUtils.getTopActivity(MainActivity.this)
								.equals(GroupsActivity.class.getName())) {
							GroupsActivity.instance.onResume();
						}

					}
				});
			} else {
				from = accepter;
				groupID = groupId;
				key = "2";
				LoadFriendInfoTask task = new LoadFriendInfoTask();
				task.execute(accepter);
			}
		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName,
				String decliner, String reason) {
		}

	}

	/**
	 * Fetches an unknown user's details, saves them as a non-friend Member, then writes the
	 * pending group message named by key. from, groupID and key are copied from the activity's
	 * fields when the task object is created on the calling thread, so a second group event that
	 * overwrites those fields before this task finishes does not change what this task writes.
	 */
	private class LoadFriendInfoTask extends
			AsyncTask<String, Integer, JSONObject> {
		private final String from = MainActivity.this.from, groupID = MainActivity.this.groupID, key = MainActivity.this.key; // 接连的邀请各记各的

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						context, Constants.MEMBER_ID);
				NameValuePair pair = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair pair2 = CommonUtil.getServerKey(context);
				NameValuePair pair3 = new BasicNameValuePair("getMemberId",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(context,
						"http://203.0.113.10:8010/HuiHuiApple/ChatUserDetail.ashx", pair, pair2, pair3);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Uses the shared alert utility's dismiss even though this task opens no dialog; a
			// failed lookup shows the generic error toast, and no group message is written.
			AlertDialogUtil.dismissAlertDialog(context);
			if (response == null) {
				ToastUtil.showLongToast(context,
						context.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// The saved Member uses the queried id as its JID, so the next event from
						// this user takes the direct path in the group listener.
						Member user = new Member();
						user.setJID(from);
						user.setRealName(response.getString("RealName"));
						user.setNickName(response.getString("NickName"));
						user.setImageUrl(response.getString("PhotoMid"));
						user.setChatType("0");
						user.setChatStatus("0");
						user.setIsFriend("0");
						manager.saveUser(user);
						// Key "1" writes an invitation line and key "2" an accepted-application
						// line; any other key only saves the user.
						if(key.equals("1")) {
							EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
							msg.setChatType(EMMessage.ChatType.GroupChat);
							msg.setFrom(from);
							msg.setTo(groupID);
							msg.setMsgId(UUID.randomUUID().toString());
							msg.addBody(new TextMessageBody(response.getString("RealName")+"邀请你加入了群聊"));
							// 保存邀请消息
							EMChatManager.getInstance().saveMessage(msg);
							// 提醒新消息
							EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateUnreadLabel();
									// 刷新ui
									if (currentTabIndex == 0)
										chatHistoryFragment.refresh();
									if (CommonUtils.getTopActivity(MainActivity.this)
											.equals(GroupsActivity.class.getName())) {
										GroupsActivity.instance.onResume();
									}

								}
							});
						} else if(key.equals("2")) {
							EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
							msg.setChatType(EMMessage.ChatType.GroupChat);
							msg.setFrom(from);
							msg.setTo(groupID);
							msg.setMsgId(UUID.randomUUID().toString());
							msg.addBody(new TextMessageBody(response.getString("RealName")+"同意了你的群聊申请"));
							// 保存邀请消息
							EMChatManager.getInstance().saveMessage(msg);
							// 提醒新消息
							EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateUnreadLabel();
									// 刷新ui
									if (currentTabIndex == 0)
										chatHistoryFragment.refresh();
									if (CommonUtils.getTopActivity(MainActivity.this)
											.equals(GroupsActivity.class.getName())) {
										GroupsActivity.instance.onResume();
									}

								}
							});
						}
					} else {
						ToastUtil.showLongToast(context,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(context, e.getMessage());
				}
			}
		}
	}
}
