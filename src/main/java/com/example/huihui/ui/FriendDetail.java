/*
 * Shows another member's profile loaded from the server and offers calling, texting, chatting,
 * viewing their posts, editing a remark name and sending a friend request. onResume runs
 * LoadDataTask with the friendId intent extra, and its result fills the views and stores the phone
 * number that the call and SMS buttons later use. A friend request starts in dialog2. If
 * UserManager has no JID for the id, LoadFriendInfoTask first fetches and caches the member, then
 * addContact sends the request on a worker thread. The typed message is carried between these
 * steps in the say field.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.example.huihui.applib.controller.HXSDKHelper;
import com.example.huihui.application.HuihuiApplication;
import com.example.huihui.application.HuihuiHXSDKHelper;
import com.example.huihui.chat.activity.ChatActivity;
import com.example.huihui.chat.db.UserManager;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.model.Member;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendDetail extends BaseActivity{
	private TextView account,nickName,level,address,email,birthday,fans,payAttention,remarkname;
	private ImageView iv_logo,iv_sex;
	private ImageButton btnPhone,btnSms;
	private Button btnMessage,btnAdd;
	private LinearLayout lvFriendCircle,lvRemarkName;
	private String imageUrl;
	/**
	 * Set by LoadDataTask after each successful load and read later by the phone and SMS buttons,
	 * so they use whatever number the last load stored.
	 */
	private String phone;
	private Activity mActivity = this;
	private static String TAG = "FriendDetail";
	private UserManager manager;
	/**
	 * Request message typed in dialog2, kept in a field so LoadFriendInfoTask can pass it to
	 * addContact after its network round trip.
	 */
	private String say;
	private String name;
	private String friendId;
	private ProgressDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_detail);
		setTitleColor();
		setBackButtonListener();
		setView();
		manager = new UserManager(FriendDetail.this);
		// Read once here, so every click handler and both tasks work on the same id for the life
		// of this activity.
		friendId = getIntent().getStringExtra("friendId");
		// Views must be bound before the listeners below are attached, because the fields are
		// still null until init assigns them.
		init();
		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callPhone(phone);
			}
		});
		btnSms.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				sendSMS();
			}
		});
		btnMessage.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				BasicNameValuePair uid = new BasicNameValuePair("userId",friendId);
				// ChatActivity receives the friend id under the key userId, while OtherDynamic
				// below receives it as memberId.
				IntentUtil.pushActivityAndValues(mActivity, ChatActivity.class,uid);	
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog2(friendId);
			}
		});
		lvFriendCircle.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				BasicNameValuePair uid = new BasicNameValuePair("memberId",friendId);
				IntentUtil.pushActivityAndValues(mActivity,OtherDynamic.class, uid);
			}
		});
		lvRemarkName.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// The current remark text is passed on so RemarkName starts from it; the local
				// name declared next hides the field, hence FriendDetail.this.name.
				name = remarkname.getText().toString();
				BasicNameValuePair name = new BasicNameValuePair("remarkname",FriendDetail.this.name);
				BasicNameValuePair uid = new BasicNameValuePair("tomemberid",friendId);
				IntentUtil.pushActivityAndValues(mActivity, RemarkName.class, uid,name);
			}	
		});
	}
	
	public void loadData(){
		LoadDataTask task = new LoadDataTask();
		// A new task is created on each call because an AsyncTask instance can only be executed
		// once.
		task.execute(new String[]{friendId});
	}
	
	//初始化控件
	private void init() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		nickName= (TextView) findViewById(R.id.nickName);
		level = (TextView) findViewById(R.id.level);
		account= (TextView) findViewById(R.id.account);
		email = (TextView) findViewById(R.id.email);
		address = (TextView) findViewById(R.id.address);
		birthday = (TextView) findViewById(R.id.birthday);
		fans= (TextView) findViewById(R.id.fans);
		payAttention= (TextView) findViewById(R.id.payAttention);
		btnPhone = (ImageButton) findViewById(R.id.btnPhone);
		btnSms = (ImageButton) findViewById(R.id.btnSms);
		btnMessage = (Button) findViewById(R.id.btnMessage);
		btnAdd = (Button)findViewById(R.id.btnAdd);
		lvFriendCircle = (LinearLayout) findViewById(R.id.lvFriendCircle);
		remarkname = (TextView) findViewById(R.id.remarkname);
		lvRemarkName = (LinearLayout) findViewById(R.id.lvRemark);
	}
	
	//刷新数据
	@SuppressWarnings("deprecation")
	protected void onResume(){
		super.onResume();
		// Reloading on every resume performs the first load after onCreate and refreshes the
		// profile, including the remark name, when returning from another screen.
		loadData();
	}
	
	public void callPhone(String phone){
	     dialog(phone);
	}
	
	//发短信
	private void sendSMS() {
		// The smsto scheme opens a messaging app already addressed to the loaded number, then the
		// slide animation is applied to the switch.
		Uri smsUri = Uri.parse("smsto:"+phone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri); 
		startActivity(intent);
		//实现滑动切换
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}
	
	/**
	 * 确认是否呼叫联系人
	 * @param phone 联系人电话
	 */
	protected  void dialog(final String phone) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity
        				);
        builder.setMessage(phone);
        builder.setTitle("提示");
        builder.setPositiveButton("呼叫", new android.content.DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        		Uri uri = Uri.parse("tel:"+phone);
        		// ACTION_CALL places the call directly instead of opening the dialer, which is why
        		// the number is confirmed in this dialog first.
        		Intent intent = new Intent(Intent.ACTION_CALL,uri);
        		mActivity.startActivity(intent);
        	}
        });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        builder.create().show();
	}
	
	public void dialog2(final String id){
    	AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);  
    	final EditText saySome=new EditText(mActivity);
    	builder.setTitle("请输入请求消息");
    	builder.setView(saySome);
    	builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Stored in the field rather than passed along, because on the fetch branch
				// addContact is only reached later from LoadFriendInfoTask.onPostExecute.
				say = saySome.getText().toString().trim();
				Member m = manager.queryUser(id);
				// A null or empty JID means the member is not cached locally, so their details are
				// fetched and saved before the request; otherwise the request is sent at once.
				if(m.getJID()==null || m.getJID().equals("")){
					LoadFriendInfoTask task = new LoadFriendInfoTask();
					task.execute(new String[]{id});
				}else{
					addContact(id,say);
				}
				
			}
		});
    	builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		builder.create().show();
    }
	
	/**
	 * 添加contact
	 */
	public void addContact(final String id,final String said) {
		// Two early exits show a message screen instead of sending: the id equals the logged-in
		// user name, or it is already a key in the chat helper's contact list.
		if(HuihuiApplication.getInstance().getUserName().equals(id)){
			startActivity(new Intent(FriendDetail.this, com.example.huihui.chat.activity.AlertDialog.class).putExtra("msg", "不能添加自己"));
			return;
		}
		
		if(((HuihuiHXSDKHelper)HXSDKHelper.getInstance()).getContactList().containsKey(id)){
			//提示已在好友列表中，无需添加
			startActivity(new Intent(FriendDetail.this, com.example.huihui.chat.activity.AlertDialog.class).putExtra("msg", "此用户已是你的好友"));
			return;
		}
		// Kept in a field so the worker thread's UI callbacks can dismiss it;
		// setCanceledOnTouchOutside(false) keeps it up until one of them does.
		progressDialog = new ProgressDialog(FriendDetail.this);
		progressDialog.setMessage("正在发送请求...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The blocking call runs on this background thread; success and any exception
					// both return to the main thread with runOnUiThread, since the dialog and
					// toasts must be touched there.
					EMContactManager.getInstance().addContact(id, said);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证", Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Fetches the target member's basic chat details and, when the server reports success, caches
	 * them in UserManager before sending the friend request.
	 */
	private class LoadFriendInfoTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try{
				// The post carries the logged-in member id from shared preferences, a server key
				// from CommonUtil and the target id under getMemberId.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair otherId = new BasicNameValuePair("getMemberId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/ChatUserDetail.ashx", uid,key,otherId);
				response = new JSONObject(resJson);
			}catch(Exception e){
				Log.e(TAG, "网络请求失败", e);
			}
			// Null means the post or the JSON parsing failed; onPostExecute turns it into a
			// generic error toast.
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Closes any dialog shown through AlertDialogUtil before the result is handled.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response == null){
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}else{
				try{
					boolean status = response.getBoolean("status");
					if(status){
						// The cache is checked again so an existing record is not overwritten; a
						// new Member is built only when no JID is stored.
						Member m = manager.queryUser(friendId);
						if(m.getJID()==null || m.getJID().equals("")){
							Member user = new Member();
							user.setJID(friendId);
							user.setRealName(response.getString("RealName"));
							user.setNickName(response.getString("NickName"));
				    		user.setImageUrl(response.getString("PhotoMid"));
				    		// New entries get friendId as JID, names and photo from the response,
				    		// and the value "0" for chat type, chat status and friend flag.
				    		user.setChatType("0");
				    		user.setChatStatus("0");
				    		user.setIsFriend("0");
				    		manager.saveUser(user);
						}
						// Uses friendId rather than the task argument; the add button always calls
						// dialog2 with friendId, so both are the same id.
						addContact(friendId, say);
					}else{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				}catch(JSONException e){
						ToastUtil.showLongToast(mActivity, e.getMessage());
					}
			}
		}
		
	}
	
	/**
	 * Loads the profile shown on screen; loadData starts it on every resume.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try{
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair otherId = new BasicNameValuePair("otherId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/FriendsDetail.ashx", uid,key,otherId);
				response = new JSONObject(resJson);
			}catch(Exception e){
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response == null){
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}else{
				try{
					boolean status = response.getBoolean("status");
					if(status){
						JSONObject friendInfo = response.getJSONObject("friendsInfo");
						// The add button is hidden only when IsFrends is exactly "1"; any other
						// value shows it.
						if(friendInfo.getString("IsFrends").equals("1")){
							btnAdd.setVisibility(View.GONE);
						}else{
							btnAdd.setVisibility(View.VISIBLE);
						}
						nickName.setText(friendInfo.getString("NickName"));
						// Any Sex value other than "Male" gets the second icon.
						if(friendInfo.getString("Sex").equals("Male")){
							iv_sex.setBackgroundDrawable(getResources().getDrawable(R.mipmap.gr_xingbie2));
						}else{
							iv_sex.setBackgroundDrawable(getResources().getDrawable(R.mipmap.gr_xingbie));
						}
						// The level is prefixed with "PR.", so a PR of 5 displays as "PR.5".
						level.setText("PR."+friendInfo.getString("PR"));
						// Kept for callPhone and sendSMS as well as shown in the account field.
						phone = friendInfo.getString("PhoneNumber");
						account.setText(phone);
						address.setText(friendInfo.getString("LiveAddress"));
						email.setText(friendInfo.getString("Email"));
						birthday.setText(friendInfo.getString("Birthday"));
						fans.setText(friendInfo.getString("Fans"));
						payAttention.setText(friendInfo.getString("Attention"));
						remarkname.setText(friendInfo.getString("RemarkName"));
						// The big photo URL is kept in imageUrl while the medium one is displayed,
						// with a placeholder image until it loads.
						imageUrl = friendInfo.getString("PhotoBigUrl");
						iv_logo.setScaleType(ImageView.ScaleType.FIT_XY);
						ImageManager2.from(mActivity).displayImage(iv_logo, friendInfo.getString("PhotoMidUrl"), R.mipmap.invite_reg_no_photo);
					}else{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				}catch(JSONException e){
					// A missing key or wrong type stops the update part way, leaving the views set
					// before it unchanged, and the parser message is shown.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
		
	}


	
}
