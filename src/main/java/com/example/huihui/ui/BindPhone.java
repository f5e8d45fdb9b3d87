/*
 * Binds a phone number to the account identified by the openId extra, then signs that member in.
 * The submit handler checks for an 11-character number, parses the profile JSON from the "values"
 * extra using field names chosen by the "type" extra, and runs WQDataTask with nine string
 * parameters. On success WQDataTask saves member data and settings to shared preferences, inserts
 * a local Member row if none exists, and starts AppInfoTask. AppInfoTask saves site configuration,
 * logs into the chat service with the stored member id, seeds two fixed contact entries in memory
 * and in the database, opens MainActivity and finishes this screen. The tasks must run in this
 * order because AppInfoTask reads the member id that WQDataTask writes.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.example.huihui.applib.controller.HXSDKHelper;
import com.example.huihui.application.HuihuiApplication;
import com.example.huihui.application.HuihuiHXSDKHelper;
import com.example.huihui.chat.db.UserDao;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.chat.domain.User;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.model.Member;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.DateUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhone extends BaseActivity {

	private static String TAG = "SearchNumber";

	private Activity mActivity = this;

	private EditText etPhone; // 要绑定的手机号

	/**
	 * values holds a JSON string of profile fields; type decides which field names are read from
	 * it.
	 */
	private String openId, type,values;// 接收从上一个页面传过来的 OpenId

	private UserManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bind_wq);

		setTitleColor();

		setBackButtonListener();

		setView();

		// Used by WQDataTask to look up and store the local Member record.
		manager = new UserManager(this);

		// 获取从上一页传过来的值
		openId = getIntent().getStringExtra("openId");
		type = getIntent().getStringExtra("type");
		values = getIntent().getStringExtra("values");
		etPhone = (EditText) findViewById(R.id.etPhone);

		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// Only emptiness and length are checked, so any 11-character string, digits or
					// not, is accepted.
					String number = etPhone.getText().toString().trim();
					if (TextUtils.isEmpty(number)) {
						showLongToast("请输入手机号");
					} else if (number.length() != 11) {
						showLongToast("请输入正确手机号");
					}else if(type.equals("1")){
						// For type "1" the province, gender and four figure URL fields are read; a
						// missing field throws JSONException, which is only printed, so no task
						// starts.
						JSONObject value = new JSONObject(values);
						new WQDataTask().execute(openId,type, number,
								value.getString("province"),
								value.getString("gender"),
								value.getString("figureurl_1"),
								value.getString("figureurl_2"),
								value.getString("figureurl_qq_1"),
								value.getString("figureurl_qq_2"));

					}else{
						JSONObject value = new JSONObject(values);
						// The other type supplies "sex" in the gender slot, "headimgurl" in both
						// figure slots and two empty strings, keeping exactly nine parameters
						// because doInBackground reads up to params[8].
						new WQDataTask().execute(openId,type, number,
								value.getString("province"),
								value.getString("sex"),
								value.getString("headimgurl"),
								value.getString("headimgurl"),"","");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取应用站点配置并登录聊天服务 AsyncTask
	 * */
	private class AppInfoTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject response = null;

			try {
				// This id was written by WQDataTask's onPostExecute just before this task was
				// started.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);

				// 添加参数
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);

				NameValuePair key = CommonUtil.getServerKey(mActivity);

				// 获取数据
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/AppSiteInfo.ashx", uid, key);

				response = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			dismissAlertDialog();

			if (response == null) {

				showLongToast(mActivity
						.getString(R.string.message_login_failed));

			} else {

				try {
					// Each value comes from the "BtPageConfig" object; a missing key throws and
					// skips the chat login, contact seeding and navigation below.
					if (response.getBoolean("status")) {

						setSharedPreferenceValue(
								"VipLogo",
								response.getJSONObject("BtPageConfig")
										.getString("LogoBigUrl")); // 会员卡
						setSharedPreferenceValue(
								"MerchantId",
								response.getJSONObject("BtPageConfig")
										.getString("MerchantId")); // 商家 id
						setSharedPreferenceValue(
								Constants.RGB,
								response.getJSONObject("BtPageConfig")
										.getString("Rgb"));
						setSharedPreferenceValue(
								Constants.YANG_SHENG,
								response.getJSONObject("BtPageConfig")
										.getString("YunDongYSUrl")); // 养生

						String imageUrl = response
								.getJSONObject("BtPageConfig").getString(
										"MaxBgImg");
						setSharedPreferenceValue(Constants.IMAGE_URL, imageUrl);

						// 用户登录成功，初始化数据
						// 同步登录环信数据
						String memberId = SharedPreferenceUtil
								.getSharedPreferenceValue(mActivity,
										Constants.MEMBER_ID);
						String realName = SharedPreferenceUtil
								.getSharedPreferenceValue(mActivity,
										Constants.REAL_NAME);
						// The member id doubles as the chat account name.
						final String user = memberId; // 账户名
						HuihuiApplication.currentUserNick = realName; // 真实姓名
						HuihuiApplication.getInstance().setUserName(user); // 账号
						HuihuiApplication.getInstance().setPassword("CHAT_PASSWORD_PLACEHOLDER"); // 密码

						// 调用sdk登陆方法登陆聊天服务器
						EMChatManager.getInstance().login(
								user,
								"CHAT_PASSWORD_PLACEHOLDER",
								new EMCallBack() {

									@Override
									public void onSuccess() {

										// Failures while loading groups and conversations are only
										// printed; the nickname update after the try still runs.
										try {
											// 加载所有本地群和会话
											EMGroupManager.getInstance()
													.loadAllGroups();
											EMChatManager.getInstance()
													.loadAllConversations();
											// 获取群聊列表（群聊里面只有groupid和groupname的简单信息），sdk会把群组存入到内存和db中
											EMGroupManager.getInstance()
													.getGroupsFromServer();
										} catch (Exception e) {
											e.printStackTrace();
										}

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
										// The toast is posted with runOnUiThread so it is shown on
										// the main thread whichever thread calls onError.
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(
														getApplicationContext(),
														"聊天服务登录失败: "
																+ message,
														Toast.LENGTH_SHORT)
														.show();
											}
										});

									}
								});

						// Two fixed entries, "item_new_friends" and "item_groups", keyed by
						// username, are placed in the in-memory contact list and then saved
						// through UserDao.
						Map<String, User> userlist = new HashMap<String, User>();
						// 添加user"申请与通知"
						User newFriends = new User();
						newFriends
								.setUsername("item_new_friends");
						newFriends.setNick("申请与通知");
						newFriends
								.setHeader("");
						userlist.put("item_new_friends",
								newFriends);
						// 添加"群聊"
						User groupUser = new User();
						groupUser.setUsername("item_groups");
						groupUser.setNick("群聊");
						groupUser
								.setHeader("");
						userlist.put("item_groups",
								groupUser);
						// 存入内存
						((HuihuiHXSDKHelper) HXSDKHelper.getInstance())
								.setContactList(userlist);
						// 存入db
						UserDao dao = new UserDao(
								mActivity);
						List<User> users = new ArrayList<User>(userlist
								.values());
						dao.saveContactList(users);

						// The pref key "True" is set to "False" after MainActivity is opened, and
						// this screen is then finished.
						openActivity(MainActivity.class);
						setSharedPreferenceValue("True", "False");
						finish();

					} else {
						showLongToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 微信/QQ 账号绑定手机号 AsyncTask
	 * */
	private class WQDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = null;

			try {
				// The parameter order follows the execute calls: openId, type, phone number,
				// province, gender, then the four figure URL values.
				NameValuePair wxQq = new BasicNameValuePair("wxQq", params[0]);

				NameValuePair type = new BasicNameValuePair("type", params[1]);

				NameValuePair account = new BasicNameValuePair("account",
						params[2]);

				NameValuePair province = new BasicNameValuePair("province",
						params[3]);

				NameValuePair gender = new BasicNameValuePair("gender",
						params[4]);
				NameValuePair figureurl_1 = new BasicNameValuePair("figureurl_1",
						params[5]);
				NameValuePair figureurl_2 = new BasicNameValuePair("figureurl_2",
						params[6]);
				NameValuePair figureurl_qq_1 = new BasicNameValuePair("figureurl_qq_1",
						params[7]);
				NameValuePair figureurl_qq_2 = new BasicNameValuePair("figureurl_qq_2",
						params[8]);
				// 获取数据
				String resJson = HttpUtils
						.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/WxQqBind.ashx", wxQq,
								type, account, province, gender, figureurl_1, figureurl_2, figureurl_qq_1, figureurl_qq_2);
						

				// A non-JSON or failed response leaves json null, which onPostExecute reports as a
				// response error.
				json = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (response == null) {

				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));

			} else {

				try {
					if (response.getBoolean("status")) {

						// 保存已登录用户id和用户名到sharedPref
						showLongToast(response.getString("msg"));

						// Stores the offset between the server's "sDatetime" and local time, as
						// computed by DateUtil.
						setSharedPreferenceValue(Constants.SERVER_TIME_DIFF,
								DateUtil.computerServerTimeDiff(response
										.getString("sDatetime")));
						// Every member field is read from the "member" object; a missing key
						// throws, and neither the Member record is saved nor AppInfoTask started.
						setSharedPreferenceValue(Constants.MEMBER_ID, response
								.getJSONObject("member").getString(
										"memberId"));
						setSharedPreferenceValue(Constants.MEMBER_CODE,
								response.getJSONObject("member")
										.getString("memberCode"));
						setSharedPreferenceValue(Constants.ACCOUNT, response
								.getJSONObject("member").getString(
										"account"));
						setSharedPreferenceValue(Constants.NICK, response
								.getJSONObject("member").getString(
										"nick"));
						setSharedPreferenceValue(Constants.REAL_NAME, response
								.getJSONObject("member").getString(
										"name"));
						setSharedPreferenceValue(Constants.LIVE_ADDRESS,
								response.getJSONObject("member")
										.getString("liveAddress"));
						setSharedPreferenceValue(Constants.EMAIL, response
								.getJSONObject("member").getString(
										"email"));
						setSharedPreferenceValue(Constants.BIRTHDAY, response
								.getJSONObject("member").getString(
										"birthday"));
						setSharedPreferenceValue(Constants.LOGO, response
								.getJSONObject("member").getString(
										"photoMidUrl"));
						setSharedPreferenceValue(Constants.SEX, response
								.getJSONObject("member").getString(
										"sex"));
						setSharedPreferenceValue(Constants.CONNECT_PWD, response
								.getString("ChatRoomPassword"));
						setSharedPreferenceValue(Constants.XIAOFEI_FANLI,
								response.getString("XiaoFeiFanLiBiLi"));
						setSharedPreferenceValue(Constants.ISDAILI,
								response.getString("IsDaiLiAndMct"));

						// 初始化用户信息 /先查询数据库中是否存在该用户的信息，没有则插入用户信息
						Member user = manager.queryUser(response
								.getJSONObject("member").getString(
										"memberId"));

						// A Member with a null or empty JID counts as not stored, so a new record
						// is built from the response and saved.
						if (user.getJID() == null || user.getJID().equals("")) {
							Member member = new Member();

							// 待发对象的字段信息
							member.setJID(response
									.getJSONObject("member")
									.getString("memberId"));
							member.setRealName(response.getJSONObject(
									"member").getString(
									"name"));
							member.setNickName(response.getJSONObject(
									"member").getString(
									"nick"));
							member.setImageUrl(response.getJSONObject(
									"member").getString(
									"photoMidUrl"));
							// New records start with chat type, chat status and friend flag all
							// set to "0".
							member.setChatType("0"); // 发消息
							member.setChatStatus("0");
							member.setIsFriend("0");

							// 将数据保存到数据库，为下次查询使用
							manager.saveUser(member);
						}

						// 请求 AppSiteInfo，存储会员卡 logo 等配置
						new AppInfoTask().execute("");

					} else {
						showLongToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					// On a parse failure the exception message is shown and the login chain stops
					// here.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
