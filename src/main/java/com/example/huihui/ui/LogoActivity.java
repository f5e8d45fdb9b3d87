/*
 * Runs the splash screen and startup flow: it shows a cached or built-in logo, clears the cache
 * folder on first launch, then asks the server for the latest app version. InitTask compares that
 * version with the installed one and either shows an update dialog or moves on. Moving on means
 * loginTask (with the stored account and password, when an earlier login is recorded) or opening
 * LoginActivity. A successful loginTask stores the profile and chains AppInfoTask, which stores
 * site settings and picks MainActivity or LoginActivity. The tasks share state through this
 * activity's fields and the shared preferences.
 */
package com.example.huihui.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.example.huihui.application.HuihuiApplication;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.model.Member;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.DateUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.io.File;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends BaseActivity {
	/**
	 * Minimum splash time in milliseconds for the auto-login thread; time spent loading chat data
	 * is subtracted from it, so loading that takes 500 ms leaves a 1500 ms sleep.
	 */
	private final int sleepTime = 2000;
	private ImageView ivLogo;
	/**
	 * Number of InitTask attempts that returned no response; only InitTask's failure branch
	 * increases it, and it is never reset.
	 */
	private int count = 0;
	private static String TAG = "LogoActivity";

	private String currentVersion;
	private String newVersion;
	

	private String appPkgUrl;//新版本安装包的下载链接
	private String coreIntro;//新版本添加的特性和修复的bug
	private String isUpdate;//是否强制更新 0 否，其它 是
	/**
	 * Value stored under the preference key "True"; a non-empty value other than "True" makes the
	 * startup flow log in again with the stored user and pwd.
	 */
	private String firstLogin;
	private String user;
	private String pwd;
	
	/**
	 * Cache folder on external storage; onCreate deletes it on first launch only.
	 */
	public static final String SD_CARD_TEMP_DIR = Environment
	.getExternalStorageDirectory() + "/cityandcity/CacheDir";
	/**
	 * Preference flag that becomes "First" once the first-launch cleanup has run.
	 */
	private String first;
	
	/**
	 * Local user store that LoadDataTask rewrites with the friend list and the member's own entry.
	 */
	private UserManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen flags are set before setContentView so the splash layout fills the whole
		// screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_logo);
		
		// 创建用户信息
		manager=new UserManager(LogoActivity.this);

		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		
		//加载动态的登陆首页
		String imageUrl= getSharedPreferenceValue(Constants.IMAGE_URL);
		// IMAGE_URL is written by AppInfoTask, so a custom splash image can only appear on a
		// launch after AppInfoTask has succeeded at least once; until then the bundled drawable is
		// used.
		if (imageUrl!=null&&!imageUrl.equals("")) {
			ivLogo.setTag(0);
			ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageManager2.from(LogoActivity.this).displayImage(ivLogo, imageUrl, 0, 0);
		}else {
			ivLogo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.huihui));
		}
		
		//是否是未登录
		firstLogin=getSharedPreferenceValue("True");

		//是否首次启动，首次启动时删除缓存目录
		first = getSharedPreferenceValue("First");
		// The stored flag is checked before the folder is deleted, so the cache is wiped only on
		// the first launch, or again if the preference is cleared.
		if (first != null && !first.equals("") && first.equals("First")) {
			// 缓存中有值为第二次启动，什么都不做
		} else {
			// 将缓存目录全部删除
			File file = new File(SD_CARD_TEMP_DIR);
			deleteFile(file);
			setSharedPreferenceValue("First", "First");
		}
		
		// The stored account and password are read here because loginTask reads these fields, not
		// its execute arguments.
		user=getSharedPreferenceValue(Constants.ACCOUNT);
		pwd=getSharedPreferenceValue(Constants.PWD);
		
		//判断版本信息
		new InitTask().execute("");
	}

	/**
	 * Deletes depth-first: every child is deleted before its parent directory, because File.delete
	 * fails on a directory that is not empty. A path that does not exist is ignored.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件
													// files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			// Runs for both files and directories; for a file it repeats the earlier delete, which
			// then simply returns false.
			file.delete(); // 删除文件夹
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ending the splash on every pause means that opening the browser download or the system
		// settings closes this screen, and returning does not resume the startup flow.
		finish();
	}
	
	/**
	 * 返回当前程序版本号
	 */
	private String getAppVersionName(Context context) {
		// Starts as "" so that both a failed package lookup and an empty versionName give "".
		// InitTask then fails to parse that value and falls through to LoginActivity.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * split takes a regex, so the dot must be escaped. "2.10.3" gives ["2","10","3"], and an empty
	 * string gives [""].
	 */
	private String[] getVersionNumber(String version){
		String [] list = version.split("\\.");//spilt有特殊字符，需要段前加\\转义
		return list;
	}
	
	
	/**
	 * Builds the non-cancelable upgrade prompt. isUpdate "0" means optional: its text shows
	 * coreIntro and Cancel continues startup. Any other value shows the forced-update message, and
	 * Cancel only closes the dialog.
	 */
	protected void dialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.upgrade_dialog, null);
		
		final Dialog upgradeDialog = new AlertDialog.Builder(this).create();
		upgradeDialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		upgradeDialog.setCancelable(false);
		upgradeDialog.show();
		// Clearing these flags after show() lets the dialog window take focus and input-method
		// events; the layout is set after show() because the window content is only then replaced.
		upgradeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		upgradeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		upgradeDialog.getWindow().setContentView(layout);

		TextView tip = (TextView) layout.findViewById(R.id.tip);
		Button down = (Button) layout.findViewById(R.id.download);
		Button btnCancel = (Button) layout.findViewById(R.id.cancel);
		
		if (isUpdate.equals("0")) {
			//非强制更新，显示更新内容
			tip.setText(coreIntro);
		}else {
			tip.setText("已有新版本，您当前版本必须更新才能使用，给您带来的不便深感抱歉");
		}
	
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				//非强制更新时可继续使用当前版本
				if (isUpdate.equals("0")) {
					if (firstLogin != null
							&& !firstLogin.equals("True")
							&& !firstLogin
									.equals("")) {
						// Uses the same check as InitTask: an earlier login is recorded, so log in
						// again in the background instead of showing LoginActivity.
						new loginTask()
								.execute(user, pwd);
					} else {
						openActivity(LoginActivity.class);
						finish();
					}
				}
				
			}
		});
		
		down.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				upgradeDialog.dismiss();
				// appPkgUrl comes from the same InitTask response that opened this dialog;
				// ACTION_VIEW passes the package link to whatever app handles it.
				Uri uri = Uri.parse(appPkgUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}
	
	//判断手机网络是否可用
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network; otherwise the
		// result is whether the active network reports itself available.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Downloads the joined-member list for the stored member id and replaces the local user store
	 * with those friends plus the member's own entry.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// The member id and the server key are read from stored state, so the request
				// carries whatever the last login saved.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						LogoActivity.this, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);

				NameValuePair key = CommonUtil.getServerKey(LogoActivity.this);
				String resJson = HttpUtils.postByHttpClient(
						LogoActivity.this, "http://203.0.113.77:8010/HuiHuiApple/MemberJoinedList.ashx", uid, key);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				// Http请求失败的下，返回为null
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(LogoActivity.this);

			// A null response covers both a network error and a body that is not valid JSON,
			// because doInBackground catches every exception and returns null.
			if (response == null) {
				ToastUtil.showLongToast(LogoActivity.this,
						getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONArray joinedInvite = response.getJSONArray("memberJoinedInvite");
						// All users are removed before saving, so the store holds only this
						// response's friends and the self entry, with no duplicates from earlier
						// runs.
						manager.deleteAllUsers();
						// 保存好友信息
						if (joinedInvite != null && joinedInvite.length() != 0) {
							for (int i = 0; i < joinedInvite.length(); i++) {
								JSONObject friend = joinedInvite.getJSONObject(i);
								Member friendMember = new Member();
								friendMember.setJID(friend.getString("MemberID"));
								friendMember.setNickName(friend.getString("NickName"));
								friendMember.setRealName(friend.getString("RealName"));
								friendMember.setImageUrl(friend.getString("PhotoUrl"));
								friendMember.setChatType("0");
								friendMember.setChatStatus("0");
								friendMember.setIsFriend("1");
								manager.saveUser(friendMember);
							}
						}
						// 保存自己的信息
						String memberId = getSharedPreferenceValue(Constants.MEMBER_ID);
						String nickName = getSharedPreferenceValue(Constants.NICK);
						String realName = getSharedPreferenceValue(Constants.REAL_NAME);
						String imageUrl = getSharedPreferenceValue(Constants.LOGO);
						Member self = new Member();
						self.setJID(memberId);
						self.setNickName(nickName);
						self.setRealName(realName);
						self.setImageUrl(imageUrl);
						self.setChatType("0");
						self.setChatStatus("0");
						self.setIsFriend("0");
						manager.saveUser(self);
					} else {
						ToastUtil.showLongToast(LogoActivity.this, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(LogoActivity.this, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Fetches site configuration for the stored member, saves it to preferences, then decides
	 * between MainActivity and LoginActivity.
	 */
	private class AppInfoTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				// 你的Http请求
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						LogoActivity.this, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);

				NameValuePair key = CommonUtil.getServerKey(LogoActivity.this);
				String resJson = HttpUtils.postByHttpClient(
						LogoActivity.this, "http://203.0.113.77:8010/HuiHuiApple/AppSiteInfo.ashx", uid, key);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				// Http请求失败的下，返回为null
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			dismissAlertDialog();

			if (response == null) {
				showLongToast(getString(R.string.message_login_failed));
				return;
			} else {
				try {
					boolean status = response.getBoolean("status");

					if (status) {
						
						// Each value comes from the BtPageConfig object; if that object or any key
						// is missing, a JSONException skips the rest and opens LoginActivity.
						setSharedPreferenceValue("VipLogo", response
								.getJSONObject("BtPageConfig").getString("LogoBigUrl"));
						
						setSharedPreferenceValue(
								"MerchantId",
								response.getJSONObject("BtPageConfig").getString(
										"MerchantId"));
						
						setSharedPreferenceValue(
								Constants.RGB,
								response.getJSONObject("BtPageConfig").getString(
										"Rgb"));
						
						setSharedPreferenceValue(
								Constants.YANG_SHENG,
								response.getJSONObject("BtPageConfig").getString(
										"YunDongYSUrl"));
						
						//获取登陆页面动态广告
						String imageUrl = response
								.getJSONObject("BtPageConfig").getString(
										"MaxBgImg");
						// Saved for the next launch, where onCreate loads this image in place of
						// the bundled logo.
						setSharedPreferenceValue(Constants.IMAGE_URL,
								imageUrl);
						
						// 判断自动登陆
						if (HuihuiApplication.getInstance().getUserName() != null
								&& HuihuiApplication.getInstance().getPassword() != null) {
							// Runs on a worker thread because loading groups and conversations and
							// the sleep would block the UI thread.
							new Thread(new Runnable() {
								public void run() {
									if (EMChat.getInstance().isLoggedIn()) {
										// ** 免登陆情况 加载所有本地群和会话
										//不是必须的，不加sdk也会自动异步去加载(不会重复加载)；
										//加上的话保证进了主页面会话和群组都已经load完毕
										long start = System.currentTimeMillis();
										EMGroupManager.getInstance().loadAllGroups();
										EMChatManager.getInstance()
												.loadAllConversations();
										// Loading time counts toward the splash delay, so total
										// wait is about sleepTime. If loading takes longer than
										// 2000 ms, there is no extra wait.
										long costTime = System.currentTimeMillis() - start;
										//等待sleeptime时长
										if (sleepTime - costTime > 0) {
											try {
												Thread.sleep(sleepTime - costTime);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										// 进入主页面
										startActivity(new Intent(LogoActivity.this,
												MainActivity.class));
										finish();

									} else {
										// Not logged in to the chat service: wait the full splash
										// time, then go to LoginActivity.
										try {
											Thread.sleep(sleepTime);
										} catch (InterruptedException e) {
										}
										startActivity(new Intent(LogoActivity.this,
												LoginActivity.class));
										finish();
									}
								}
							}).start();
						} else {
							// 无用户名的情况下，直接去登陆
							openActivity(LoginActivity.class);
							finish();
						}
					} else {
						// 显示服务器返回的错误信息
						showLongToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					// Any malformed site-config response still leaves the splash screen by opening
					// LoginActivity.
					e.printStackTrace();
					openActivity(LoginActivity.class);
					finish();
				}
			}
		}
	}
	

	/**
	 * Logs in with the user and pwd fields read in onCreate; the strings passed to execute are not
	 * used.
	 */
	private class loginTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				// 你的Http请求
				NameValuePair uid = new BasicNameValuePair("account", user);
				NameValuePair pw = new BasicNameValuePair("password", pwd);
				NameValuePair pa = new BasicNameValuePair("versionType",
						"HuiHuiAndroid");
				String resJson = HttpUtils.postByHttpClient(
						LogoActivity.this, "http://203.0.113.77:8010/HuiHuiApple/Login.ashx", uid, pw, pa);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				// Http请求失败的下，返回为null
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			dismissAlertDialog();

			if (response == null) {
				showLongToast(getString(R.string.message_login_failed));
				return;
			} else {
				try {
					boolean status = response.getBoolean("status");

					if (status) {
						// SERVER_TIME_DIFF is derived by DateUtil from the server's sDatetime
						// field and stored with the rest of the profile.
						setSharedPreferenceValue(Constants.SERVER_TIME_DIFF,
								DateUtil.computerServerTimeDiff(response
										.getString("sDatetime")));

						setSharedPreferenceValue(
								Constants.MEMBER_ID,
								response.getJSONObject("member").getString(
										"memberId"));
						setSharedPreferenceValue(Constants.MEMBER_CODE,
								response.getJSONObject("member").getString(
										"memberCode"));
						setSharedPreferenceValue(Constants.ACCOUNT,
								response.getJSONObject("member").getString(
										"account"));
						setSharedPreferenceValue(Constants.NICK, response
								.getJSONObject("member").getString("nick"));
						setSharedPreferenceValue(Constants.REAL_NAME, response
								.getJSONObject("member").getString("name"));
						setSharedPreferenceValue(
								Constants.LIVE_ADDRESS,
								response.getJSONObject("member").getString(
										"liveAddress"));
						setSharedPreferenceValue(Constants.EMAIL, response
								.getJSONObject("member").getString("email"));
						setSharedPreferenceValue(Constants.BIRTHDAY, response
								.getJSONObject("member").getString("birthday"));
						setSharedPreferenceValue(Constants.LOGO, response
								.getJSONObject("member").getString(
										"photoMidUrl"));
						setSharedPreferenceValue(Constants.SEX, response
								.getJSONObject("member").getString("sex"));
						setSharedPreferenceValue(Constants.CONNECT_PWD,
								response.getString("ChatRoomPassword"));
						setSharedPreferenceValue(Constants.XIAOFEI_FANLI,
								response
										.getString("XiaoFeiFanLiBiLi"));
						
						setSharedPreferenceValue(Constants.FANLI_RATE,
								response
										.getString("DPRebates"));
						
						// All profile fields must be present, or a JSONException stops this
						// sequence partway through; only when every value is stored does the
						// chained site-config request start.
						setSharedPreferenceValue(Constants.ISDAILI,
						      response
								.getString("IsDaiLiAndMct"));

						// 获取站点配置信息
						new AppInfoTask().execute("");
					} else {
						showLongToast(response.getString("msg"));
						// 登录失败时进入主页面
						openActivity(MainActivity.class);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Fetches the latest version record and compares it, part by part, with the installed version
	 * to choose between the upgrade dialog and continuing startup.
	 */
	private class InitTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				// 你的Http请求
				NameValuePair pa = new BasicNameValuePair("versionType",
						"HuiHuiAndroid");
				String resJson = HttpUtils.postByHttpClient(
						LogoActivity.this, "http://203.0.113.77:8010/HuiHuiApple/AppsVersion.ashx", pa);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				// Http请求失败的下，返回为null
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			dismissAlertDialog();

			// A null result is retried by starting a new InitTask, because an AsyncTask instance
			// cannot be executed twice.
			if (response == null) {
				
				count = count + 1;
				// The check comes after the increment, so four requests in total are made:
				// failures 1 to 3 retry, and failure 4 (count 4) checks the network.
				if (count > 3) {
					
					//多次重试失败后检查网络
					Boolean status = isNetworkConnected(LogoActivity.this);
					Log.d(TAG, "status55555:" + status);
					if (status) {
						showLongToast("网络信号较弱，请多试几次或换个网络环境");
						openActivity(LoginActivity.class);
						finish();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(LogoActivity.this);
						builder.setMessage(R.string.message_logo_failed);
						builder.setTitle("提示");
						builder.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Above API level 10, the general settings screen opens; older
								// devices open the wireless settings screen.
								if (Build.VERSION.SDK_INT > 10) {
									startActivity(new Intent(
											android.provider.Settings.ACTION_SETTINGS));
									overridePendingTransition(R.anim.base_slide_right_in,
											R.anim.base_slide_remain);
								} else {
									startActivity(new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS));
									overridePendingTransition(R.anim.base_slide_right_in,
											R.anim.base_slide_remain);
								}
							}
						});

						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				} else {
					new InitTask().execute("");
				}
				
			} else {
				try {
					boolean status = response.getBoolean("status");

					if (status) {

						// Version, package link and feature notes are saved to preferences as well
						// as to the fields that dialog() reads.
						setSharedPreferenceValue(Constants.NEWVERSION, response.getJSONObject("appsVersion").getString("versionNumber"));
						setSharedPreferenceValue(Constants.APP_PKG_URL, response.getJSONObject("appsVersion").getString("appPkgUrl"));
						setSharedPreferenceValue(Constants.CORE_INTRO, response.getJSONObject("appsVersion").getString("coreIntro"));
						
						currentVersion=getAppVersionName(LogoActivity.this);
						newVersion=response.getJSONObject("appsVersion").getString("versionNumber");
						appPkgUrl=response.getJSONObject("appsVersion").getString("appPkgUrl");
						coreIntro=response.getJSONObject("appsVersion").getString("coreIntro");
						isUpdate=response.getJSONObject("appsVersion").getString("IsUpdate");
						

						// Each part is compared as a number, so "1.10" is newer than "1.9", which
						// a plain string comparison would not show.
						String [] list1=getVersionNumber(currentVersion);
		        	    String [] list2=getVersionNumber(newVersion);
		        	    
		        	  //两个版本号段数相同的情况
						if (list1.length==list2.length) {
							for (int m = 0; m < list1.length; m++) {
								int point1=Integer.parseInt(list1[m]);
		        	    		int point2=Integer.parseInt(list2[m]);
		        	    		if (point1<point2) {
									dialog();
									return;
								}else if (point1>point2) {
									if (firstLogin != null
													&& !firstLogin.equals("True")
													&& !firstLogin
															.equals("")) {
										new loginTask()
												.execute(user, pwd);
									} else {
										openActivity(LoginActivity.class);
										finish();
									}
									return;
								}else if (m==(list1.length-1)) {
									if (firstLogin != null
											&& !firstLogin.equals("True")
											&& !firstLogin
													.equals("")) {
										new loginTask()
												.execute(user, pwd);
									} else {
										openActivity(LoginActivity.class);
										finish();
									}
									return;
								}
							}
						}else if (list1.length>list2.length) {
							//按list2长度比较
							for (int m = 0; m < list2.length; m++) {
								// Installed version has more parts: only the server's part count
								// is compared. Installed 1.2.1 against server 1.2 matches on both
								// parts, so startup continues without an update.
								int point1=Integer.parseInt(list1[m]);
		        	    		int point2=Integer.parseInt(list2[m]);
		        	    		if (point1<point2) {
									dialog();
									return;
								}else if (point1>point2) {
									if (firstLogin != null
													&& !firstLogin.equals("True")
													&& !firstLogin
															.equals("")) {
										new loginTask()
												.execute(user, pwd);
									} else {
										openActivity(LoginActivity.class);
										finish();
									}
									return;
								}else if (m==(list2.length-1)) {
									if (firstLogin != null
											&& !firstLogin.equals("True")
											&& !firstLogin
													.equals("")) {
										new loginTask()
												.execute(user, pwd);
									} else {
										openActivity(LoginActivity.class);
										finish();
									}
									return;
								}
							}
						}else {
							//循环list1数组
							for (int m = 0; m < list1.length; m++) {
								// Installed version has fewer parts: a matching prefix counts as
								// outdated. Installed 1.2 against server 1.2.1 reaches the last
								// installed part with all equal, so dialog() is shown.
								int point1=Integer.parseInt(list1[m]);
		        	    		int point2=Integer.parseInt(list2[m]);
		        	    		if (point1<point2) {
									dialog();
									return;
								}else if (point1>point2) {
									if (firstLogin != null
													&& !firstLogin.equals("True")
													&& !firstLogin
															.equals("")) {
										new loginTask()
												.execute(user, pwd);
									} else {
										openActivity(LoginActivity.class);
										finish();
									}
									return;
								}else if (m==(list1.length-1)) {
									//提示更新
									dialog();
									return;
								}
							}
						}
					} else {
						showLongToast(response.getString("msg"));
						openActivity(LoginActivity.class);
						finish();
					}
				} catch (JSONException e) {
					// Covers a missing appsVersion object or missing version fields; startup falls
					// back to LoginActivity.
					e.printStackTrace();
					openActivity(LoginActivity.class);
					finish();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					openActivity(LoginActivity.class);
					finish();
				}
			}
		}

	}

}
