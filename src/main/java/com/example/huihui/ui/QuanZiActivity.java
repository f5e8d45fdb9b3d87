package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.applib.controller.HXSDKHelper;
import com.example.huihui.application.HuihuiHXSDKHelper;
import com.example.huihui.chat.activity.GroupsActivity;
import com.example.huihui.chat.activity.NewFriendsMsgActivity;
import com.example.huihui.chat.db.UserDao;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.chat.domain.User;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.model.Member;
import com.example.huihui.sortlistview.CharacterParser;
import com.example.huihui.sortlistview.PinyinComparator;
import com.example.huihui.sortlistview.SideBar;
import com.example.huihui.sortlistview.SideBar.OnTouchingLetterChangedListener;
import com.example.huihui.sortlistview.SortAdapter;
import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.LoadingDialog;
import com.example.huihui.widget.XListView;
import com.example.huihui.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanZiActivity extends BaseActivity implements
		IXListViewListener, OnItemClickListener, OnItemLongClickListener {
	private Activity mActivity = this;
	private XListView listView;
	private SortAdapter mAdapter;
	private CharacterParser characterParser;
	private UserManager manager;
	private List<SortModel> item = new ArrayList<SortModel>();
	private LoadingDialog dialogs;
	private TextView txt_unread;
	private View convertView;
	private LinearLayout lv_newFriends;
	private LinearLayout lv_groups; // 群聊
	private LinearLayout lv_yangsheng;
	private LinearLayout lv_myArea, lv_inviteFriends, lv_shops,lv_morefriends;
	private SelectPicPopupWindow menuWindow;
	private SideBar sideBar;
	private TextView dialog;
	private PinyinComparator pinyinComparator;
	private View footerView;
	private String memId,infokey;
	private String memFansCount, mctFansCount, invitingCount,invitedCount;
	private String mctFansJson = "",invitingJson ="",invitedJson="";
	private FrameLayout layout_all;
	private LinearLayout layout_nowifi;
	private Button btn_retry;
	public static final String SD_CARD_TEMP_DIR = Environment
			.getExternalStorageDirectory() + "/cityandcity/CacheDir/";

	private Button btnAdd, addshop;

	private static final int ELAPSE_TIME = 10000; // 两次读取联系人信息的时间间隔
	private ArrayList<String> mContactsId = new ArrayList<String>();
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();

	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	private String contacts;

	private static String TAG = "QuanZiActivity";

	private static QuanZiActivity quanzi = null;

	private Handler mHandler = null;

	public void updataContact() {
		mContactsId.clear();
		mContactsName.clear();
		mContactsNumber.clear();
		getPhoneContacts();
		getSIMContacts();
		contacts = "";
		for (int i = 0; i < mContactsName.size(); i++) {
			if (i + 1 < mContactsName.size()) {
				contacts = contacts + mContactsName.get(i) + ","
						+ mContactsNumber.get(i) + "," + mContactsId.get(i) + "|";
			} else {
				contacts = contacts + mContactsName.get(i) + ","
						+ mContactsNumber.get(i) +","+mContactsId.get(i);
			}

		}
		setSharedPreferenceValue(Constants.CONTACT, contacts);
		setSharedPreferenceValue(Constants.CONTACT_COUNT, "1");

	}

	public ContentObserver mObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			Log.i(TAG,"Catact");
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, ELAPSE_TIME);
		};
	};

	private ContentObserver mCallLogObserver = new ContentObserver(
			new Handler()) {
		public void onChange(boolean selfChange) {
			Log.i(TAG,"CallLog");
			mHandler.removeMessages(0);
		};
	};

	public static QuanZiActivity getInstance() {
		if (quanzi != null) {
			return quanzi;
		} else {
			return null;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quanzi);
		quanzi = this;

		setSharedPreferenceValue(Constants.CONTACT_COUNT, "2");

		convertView = LayoutInflater.from(QuanZiActivity.this).inflate(
				R.layout.quanzi_item, null);
		manager = new UserManager(QuanZiActivity.this);
		characterParser = CharacterParser.getInstance();

		lv_newFriends = (LinearLayout) convertView
				.findViewById(R.id.lv_newFriends);
		lv_newFriends.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = ((HuihuiHXSDKHelper) HXSDKHelper
						.getInstance()).getContactList().get(
						"item_new_friends");
				if (user != null) {
					user.setUnreadMsgCount(0);
				}
				startActivity(new Intent(mActivity,
						NewFriendsMsgActivity.class));
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_remain);
			}
		});
		/**
		 * 群聊
		 */
		lv_groups = (LinearLayout) convertView
				.findViewById(R.id.lv_groups);
		lv_groups.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity.getParent(),
						GroupsActivity.class);
			}
		});
		lv_yangsheng = (LinearLayout) convertView
				.findViewById(R.id.lv_yangsheng);
		lv_yangsheng.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String yangsheng = getSharedPreferenceValue(Constants.YANG_SHENG);
				String memId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair servicekey = CommonUtil
						.getServerKey(QuanZiActivity.this);

				NameValuePair title = new BasicNameValuePair("title", "运动养生");
				NameValuePair Url = new BasicNameValuePair("url", yangsheng
						+ "?key=" + servicekey.getValue() + "&memid=" + memId);
				IntentUtil.pushActivityAndValues(mActivity.getParent(),
						WebActivity.class, title, Url);

			}
		});
		pinyinComparator = new PinyinComparator();
		layout_all = (FrameLayout) findViewById(R.id.layout_all);
		layout_nowifi = (LinearLayout) findViewById(R.id.layout_nowifi);
		btn_retry = (Button) findViewById(R.id.sure_btn);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		listView = (XListView) findViewById(R.id.listView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		mAdapter = new SortAdapter(QuanZiActivity.this);
		listView.addHeaderView(convertView);
		listView.setAdapter(mAdapter);

		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position + 2);
				}

			}
		});

		listView.setOnItemLongClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		
	}

	@Override
	public void onRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
		new LoadUserDataTask().execute("");

	}

	@Override
	public void onLoadMore() {
		listView.stopLoadMore();

	}

	/**
	 * 联系人
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {

		SortModel friend = (SortModel) mAdapter.getItem(arg2 - 2);
		String bossid = friend.getMemberID();
		NameValuePair friendId = new BasicNameValuePair("friendId", bossid);
		IntentUtil.pushActivityAndValues(mActivity.getParent(),
				FriendDetail.class, friendId);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
			long id) {
		SortModel friend = (SortModel) mAdapter.getItem(position - 2);
		String bossid = friend.getMemberID();
		menuWindow = new SelectPicPopupWindow(mActivity.getParent(), bossid);

		// 显示窗口
		menuWindow.showAtLocation((View) QuanZiActivity.this.findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		return true;
	}

	protected void dialog(final String actId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		final String[] arrayPlanning = { "删除好友", "取消" };

		builder.setItems(arrayPlanning, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					NameValuePair activityId = new BasicNameValuePair("actId",
							actId);
					IntentUtil.pushActivityAndValues(mActivity.getParent(),
							JuhuiBaseInfo.class, activityId);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}

			}
		});

		builder.create().show();

	}

	public void deleteContact(final String id) {
		final android.app.ProgressDialog pd = new android.app.ProgressDialog(
				mActivity.getParent());
		pd.setMessage("正在删除...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {

				try {

					// 删除此联系人
					com.easemob.chat.EMContactManager.getInstance()
							.deleteContact(id);
					// 更新本地数据
					UserDao dao = new UserDao(mActivity);
					dao.deleteContact(id);
					manager.deleteUser(id);
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							manager.deleteUser(id);
							new DeleteAttentionTask().execute(id);
							
						}
					});
				} catch (final Exception e) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(mActivity, "删除失败: " + e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					});

				}

			}
		}).start();
	}

	public void refresh() {
		try {
			User user = ((HuihuiHXSDKHelper) HXSDKHelper.getInstance())
					.getContactList().get("item_new_friends");
			txt_unread = (TextView) convertView.findViewById(R.id.txt_unread);
			if (user != null) {
				if (user.getUnreadMsgCount() > 0) {
					txt_unread.setVisibility(View.VISIBLE);
					txt_unread.setText("" + user.getUnreadMsgCount());
				} else {
					txt_unread.setVisibility(View.INVISIBLE);
				}
			}
			new LoadDataTask().execute("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private class DeleteAttentionTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;

			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(QuanZiActivity.this);
				NameValuePair otherId = new BasicNameValuePair("otherId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/AttentionDelete.ashx", uid,key,otherId);
				response = new JSONObject(resJson);

			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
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
						getContactList();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	public class SelectPicPopupWindow extends PopupWindow {

		private View mMenuView;

		public SelectPicPopupWindow(Activity context, final String id) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.item_quanzi_popupwindows,
					null);

			Button btnDelete = (Button) mMenuView
					.findViewById(R.id.btnDelete);
			Button btnCancel = (Button) mMenuView
					.findViewById(R.id.btnCancel);
			btnDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					manager.deleteUser(id);
					deleteContact(id);
					dismiss();

				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// 设置SelectPicPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPicPopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.FILL_PARENT);
			// 设置SelectPicPopupWindow弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
			this.setFocusable(true);
			// 设置SelectPicPopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// 设置SelectPicPopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					int height = mMenuView.findViewById(R.id.ll_popup)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});

		}

	}

	private class LoadUserDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;

			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(QuanZiActivity.this);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MemberJoinedList.ashx", uid,key);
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
				layout_all.setVisibility(View.GONE);
				layout_nowifi.setVisibility(View.VISIBLE);
				new CountDownTimer(5000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						btn_retry.setText(millisUntilFinished / 1000 + "秒后重试");
					}

					@Override
					public void onFinish() {
						btn_retry.setText("点击重试");
						btn_retry.setEnabled(true);
						btn_retry
								.setBackgroundResource(R.drawable.bg_btn3);
						btn_retry
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										new LoadUserDataTask().execute("");
										btn_retry.setEnabled(false);
										btn_retry
												.setBackgroundResource(R.drawable.bg_btn_gray_all);
									}
								});
					}
				}.start();
			} else {
				try {
					if (response.getBoolean("status")) {
						item.clear();
						JSONArray joinedInvite = response
								.getJSONArray("memberJoinedInvite");
						manager.deleteUsers();
						if (joinedInvite != null && joinedInvite.length() != 0) {
							for (int i = 0; i < joinedInvite.length(); i++) {
								JSONObject friend = joinedInvite
										.getJSONObject(i);
								Member member = manager
										.queryUser(friend.getString("MemberID"));
								if (member.getJID() == null
										|| member.getJID().equals("")) {
									Member user = new Member();
									user.setJID(friend.getString("MemberID"));
									user.setNickName(friend
											.getString("NickName"));
									user.setRealName(friend
											.getString("RealName"));
									user.setImageUrl(friend
											.getString("PhotoUrl"));
									user.setChatType("0");
									user.setChatStatus("0");
									user.setIsFriend("1");
									manager.saveUser(user);
								} else {
									manager.updateToUser(friend
											.getString("MemberID"));
								}
								SortModel sort = new SortModel();
								sort.setMemberID(friend.getString("MemberID"));
								sort.setNickName(friend.getString("NickName"));
								sort.setRealName(friend.getString("RealName"));
								sort.setPhotoUrl(friend
										.getString("PhotoMidUrl"));
								String pinyin = characterParser
										.getSelling(friend
												.getString("RealName"));
								String sortString = pinyin.substring(0, 1)
										.toUpperCase();
								// 正则表达式，判断首字母是否是英文字母
								if (sortString.matches("[A-Z]")) {
									sort.setSortLetters(sortString
											.toUpperCase());
								} else {
									sort.setSortLetters("#");
								}
								item.add(sort);
							}

						}
						if (joinedInvite != null && joinedInvite.length() != 0) {
							// 根据a-z进行排序源数据
							Collections.sort(item, pinyinComparator);
							mAdapter.setDatas(item);
						}
						
						getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
						getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mObserver);
				        new Thread(new Runnable(){

							@Override
							public void run() {
								Looper.prepare();
								mHandler = new Handler() {
						            @Override
						            public void handleMessage(android.os.Message msg) {
						                switch (msg.what) {
						                    case 0:
						                    	
						                       updataContact();
						            			
						            		
						                        break;
						                    default:
						                        break;
						                }
						            }
						        };
						        Looper.loop();
							}
				        	
				        }).start();
				        if ((contacts==null)||(contacts.equals(""))) {
							updataContact();
						}

					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	private class LoadDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			getContactList();

		}
	}
	/**
	 * 好友列表
	 */
	public void getContactList() {
		item.clear();
		List<Member> users = manager.queryUserList();
		if (users == null || users.size() == 0) {

			new LoadUserDataTask().execute("");
		} else {

			for (int i = 0; i < users.size(); i++) {
				Member friend = users.get(i);
				SortModel sort = new SortModel();
				sort.setMemberID(friend.getJID());
				sort.setNickName(friend.getNickName());
				sort.setRealName(friend.getRealName());
				sort.setPhotoUrl(friend.getImageUrl());
				String pinyin = characterParser.getSelling(friend
						.getRealName());
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sort.setSortLetters(sortString.toUpperCase());
				} else {
					sort.setSortLetters("#");
				}
				item.add(sort);
			}
			if (users != null && users.size() != 0) {
				// 根据a-z进行排序源数据
				Collections.sort(item, pinyinComparator);
				mAdapter.setDatas(item);
			}
			getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
			getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mObserver);
	        new Thread(new Runnable(){

				@Override
				public void run() {
					Looper.prepare();
					mHandler = new Handler() {
			            @Override
			            public void handleMessage(android.os.Message msg) {
			                switch (msg.what) {
			                    case 0:
			                    	
			                       updataContact();
			            			
			            		
			                        break;
			                    default:
			                        break;
			                }
			            }
			        };
			        Looper.loop();
				}
	        	
	        }).start();
	        if ((contacts==null)||(contacts.equals(""))) {
				updataContact();
			}
		}
	}

	private void getPhoneContacts() {
		ContentResolver resolver = mActivity.getContentResolver();

		try {
			// 获取手机联系人
			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
					PHONES_PROJECTION, null, null, null);

			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {

					// 得到手机号码
					String phoneNumber = phoneCursor
							.getString(PHONES_NUMBER_INDEX);
					// 当手机号码为空的或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber))
						continue;

					// 得到联系人名称
					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);

					// 得到联系人ID
					Long contactid = phoneCursor
							.getLong(PHONES_CONTACT_ID_INDEX);

					// 得到联系人头像ID
					Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

					mContactsId.add("" + contactid);
					mContactsName.add(contactName);
					mContactsNumber.add(phoneNumber);
				}

				phoneCursor.close();
			}
		} catch (Exception e) {
			ToastUtil.showShortToast(mActivity, "未获取到手机联系人权限请开启权限");
		}

	}

	/**
	 * 得到手机SIM卡联系人人信息
	 **/

	private void getSIMContacts() {
		try {
			ContentResolver resolver = mActivity.getContentResolver();
			
			// 获取Sims卡联系人
			Uri uri = Uri.parse("content://icc/adn");
			Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null,
					null, null);

			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {

					// 得到手机号码
					String phoneNumber = phoneCursor
							.getString(PHONES_NUMBER_INDEX);
					// 当手机号码为空的或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber))
						continue;

					// 得到联系人名称
					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);

					// Sim卡中没有联系人头像

					Long contactid = phoneCursor
							.getLong(PHONES_CONTACT_ID_INDEX);
					mContactsId.add("" + contactid);
					mContactsName.add(contactName);
					mContactsNumber.add(phoneNumber);
				}

				phoneCursor.close();
			}
		} catch (Exception e) {
			ToastUtil.showShortToast(mActivity, "未获取到手机联系人权限请开启权限");
		}
	}

}
