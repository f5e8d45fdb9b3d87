/*
 * Shows the signed-in member's users reached through a public invite code, and lets them pick some
 * to message by SMS or email or to apply for a code. Each resume first asks the server for the
 * code's status, and the reply decides which layout is shown. Only a "passed" status starts the
 * paged user list, which LoadDataTask fetches page by page as the XListView asks for a refresh or
 * more rows. The code-status fields kept by the first request feed the apply button. Two parallel
 * adapter lists (selection flags and member IDs) must stay index-aligned with the rows, and the
 * select-all box, the per-row callback and the send buttons all read or write them.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.adapter.MyUserAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUsers extends BaseActivity implements AdapterView.OnItemClickListener ,XListView.IXListViewListener{
	
	private LinearLayout lv_noPubCode,layout_nouser,lv_select;
	private Button btnSMS,btnEmail,btnApply;
	private TextView huiyuantxt,hasSelect;
	/**
	 * Filled from the status reply in pubInvCodeConfirmTask; status stays null until a reply with
	 * a true "status" arrives, and reason is set only for the stopped and returned code states.
	 */
	private String pubCode,pubCodeId,invMember,status,reason;
	private CheckBox selectAll;
	private static final String TAG = "MyUsers";
	private TextView txt;
	private Activity mActivity = this;
	private XListView listview;
	private MyUserAdapter mAdapter;
	/**
	 * One-based page number sent to the list request; it is moved before each request and moved
	 * back when a later page fails or comes back empty.
	 */
	private int pageIndex = 1;
	/**
	 * Comma-joined IDs of the checked rows, rebuilt from scratch on each SMS or email tap.
	 */
	private String memberIds = "";
	/**
	 * Holds only the most recently fetched page, not the whole list.
	 */
	private JSONArray users;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_users);
		setTitleColor();
		setBackButtonListener();
		
		setView();
		selectAll = (CheckBox)findViewById(R.id.selectAll);
		hasSelect = (TextView) findViewById(R.id.hasSelect);
		txt = (TextView) findViewById(R.id.txt);
		btnSMS = (Button) findViewById(R.id.btnSMS);
		btnEmail = (Button) findViewById(R.id.btnEmail);
		btnApply = (Button)findViewById(R.id.btnApply);
		lv_noPubCode = (LinearLayout) findViewById(R.id.lv_noPubCode);
		lv_select = (LinearLayout) findViewById(R.id.lv_select);
		layout_nouser = (LinearLayout) findViewById(R.id.layout_nouser);
		listview = (XListView) findViewById(R.id.listView_record);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        mAdapter = new MyUserAdapter(this);
        // The adapter reports its selected count here, so the label follows single-row taps as
        // well as select-all.
        mAdapter.setTextCallback(new MyUserAdapter.TextCallback() {
			@Override
			public void onListen(int count) {
				hasSelect.setText("已选中" + count + "人");
			}
		});
        listview.setXListViewListener(this);
        listview.setAdapter(mAdapter);
        // The list stays disabled until a page loads successfully, where LoadDataTask enables it.
        listview.setEnabled(false);
        
        listview.setOnItemClickListener(this);
        // Select-all writes every entry of the adapter's isSelect list and sets selectTotal to
        // match, so the count the adapter reports later starts from the right total.
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					selectAll.setButtonDrawable(getResources().getDrawable(R.mipmap.comm_check_box_selected));
					for(int i=0;i<mAdapter.isSelect.size();i++){
						mAdapter.isSelect.set(i , true);
					}
					//刷新
					mAdapter.notifyDataSetChanged();
					//已选定数=列表长度
					mAdapter.selectTotal = mAdapter.isSelect.size();
					hasSelect.setText("已选中"+mAdapter.isSelect.size()+"人");
				}else{
					selectAll.setButtonDrawable(getResources().getDrawable(R.mipmap.comm_check_box_def));
					for(int i=0;i<mAdapter.isSelect.size();i++){
						mAdapter.isSelect.set(i , false);
					}
					mAdapter.selectTotal = 0;
					//刷新
					mAdapter.notifyDataSetChanged();
					hasSelect.setText("已选中0人");
				}
				
			}
		});
        btnSMS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds the ID string by walking memberIds and isSelect with the same index,
				// skipping empty IDs. For example, with IDs "a" and "b" both checked it yields
				// "a,b," with a trailing comma.
				memberIds = "";
				for(int i=0;i<mAdapter.memberIds.size();i++){
					if(!mAdapter.memberIds.get(i).equals("")){
						if(mAdapter.isSelect.get(i)==true){
							memberIds += mAdapter.memberIds.get(i)+",";
						}
					}
				}
				// An empty result means no usable row is checked, so nothing is opened.
				if(memberIds.equals("")){
					showLongToast("请选择用户");
					return;
				}
				NameValuePair MemberIds = new BasicNameValuePair("memberIds", memberIds);
				IntentUtil.pushActivityAndValues(mActivity, SendAllSms.class, MemberIds);
			}
		});
        btnEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				memberIds = "";
				for(int i=0;i<mAdapter.memberIds.size();i++){
					if(!mAdapter.memberIds.get(i).equals("")){
						if(mAdapter.isSelect.get(i)==true){
							memberIds += mAdapter.memberIds.get(i)+",";
						}
					}
				}
				if(memberIds.equals("")){
					showLongToast("请选择用户");
					return;
				}
				NameValuePair MemberIds = new BasicNameValuePair("memberIds", memberIds);
				IntentUtil.pushActivityAndValues(mActivity, SendAllEmail.class, MemberIds);
			}
		});
        btnApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-null status means a code record exists, so its details go to the delay
				// screen; with no record the user is sent to apply for a new code.
				if(status!=null){
					NameValuePair codeStatus = new BasicNameValuePair("codeStatus", status);
					NameValuePair PubCode = new BasicNameValuePair("pubCode", pubCode);
					NameValuePair PubCodeId = new BasicNameValuePair("pubCodeId", pubCodeId);
					NameValuePair InvMember = new BasicNameValuePair("invMember", invMember);
					if(reason!=null){
						NameValuePair Reason = new BasicNameValuePair("reason", reason);
						IntentUtil.pushActivityAndValues(mActivity, ApplyDelay.class, codeStatus,PubCode,PubCodeId,InvMember,Reason);
					}else{
						IntentUtil.pushActivityAndValues(mActivity, ApplyDelay.class, codeStatus,PubCode,PubCodeId,InvMember);
					}
				}else{
					IntentUtil.pushActivity(mActivity, ApplyPubInvCode.class);
				}
			}
		});
		huiyuantxt = (TextView) findViewById(R.id.huiyuantxt);
		huiyuantxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				Intent intent=new Intent();
				intent.setClass(mActivity , MyCardMember.class);
				startActivity(intent);
			}
		});
		
	}
	private void loadData() {
		// The page number is read when the task is created, so callers set pageIndex before
		// calling this.
		new LoadDataTask().execute(String.valueOf(pageIndex));		
	}
	public void select(){
		selectAll.setButtonDrawable(getResources().getDrawable(R.mipmap.comm_check_box_def));
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is not loaded here directly; the status task starts it only when the code has
		// passed review.
		new pubInvCodeConfirmTask().execute("");
		hasSelect.setText("已选中0人");
	}
	@Override
	public void onRefresh() {
		// The pull animations are stopped at once, not when the data arrives; the loading dialog
		// from LoadDataTask covers the wait.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// A refresh always restarts from page 1, and a page-1 result replaces the adapter data and
		// the selection lists.
		pageIndex = 1;
		loadData();
	}
	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// The page is advanced before the request; LoadDataTask lowers it again on failure or an
		// empty page, so the next pull asks for the same page.
		pageIndex++;
		loadData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked position is reduced by one before the adapter lookup, so list positions are
		// taken as one past adapter indices.
		JSONObject json = (JSONObject) mAdapter.getItem(position-1);
		NameValuePair user = new BasicNameValuePair("user", json.toString());
		IntentUtil.pushActivityAndValues(mActivity, MyUserDetail.class, user);
		
	}
	
	/**
	 * Asks the server whether a public invite code exists for the stored member ID and what state
	 * it is in.
	 */
	private class pubInvCodeConfirmTask extends AsyncTask<String, Integer, JSONObject> {
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String requestUrl = "http://203.0.113.77:8010/HuiHuiApple/PublicInviteIsExist_1.ashx";
				String resJson = HttpUtils.postByHttpClient(mActivity, requestUrl, uid, key);
				// A network or parse failure leaves json null, which onPostExecute reports as a
				// response error.
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			// This task shows no dialog of its own; the call dismisses any dialog still shown for
			// mActivity.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (null == jsonObj) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (jsonObj.getBoolean("status")) {
						pubCodeId = jsonObj.getJSONObject("inviteCode").getString("PublicInviteCodeId");
						// The invite string is cut at "&memberId" and its first 46 characters are
						// dropped; the rest becomes the code passed to the apply screen.
						pubCode  = jsonObj.getJSONObject("inviteCode").getString("MemberInviteCode").split("&memberId")[0].substring(46);
						invMember = jsonObj.getJSONObject("inviteCode").getString("MemberTotal");
						status = jsonObj.getJSONObject("inviteCode").getString("InviteCodeStatus");
						// Each code state shows its own layout; only the passed state shows the
						// selection bar and loads page 1 of users.
						if(status.equals("PublicInviteCodePending")){
							lv_noPubCode.setVisibility(View.GONE);
							lv_select.setVisibility(View.GONE);
							layout_nouser.setVisibility(View.VISIBLE);
							btnApply.setVisibility(View.GONE);
							txt.setText("您申请的公众邀请码正在审核中");
						}else if(status.equals("PublicInviteCodePassed")){
							lv_select.setVisibility(View.VISIBLE);
							pageIndex = 1;
							loadData();
						}else if(status.equals("PublicInviteCodeStopped")){
							lv_noPubCode.setVisibility(View.GONE);
							lv_select.setVisibility(View.GONE);
							layout_nouser.setVisibility(View.VISIBLE);
							btnApply.setVisibility(View.VISIBLE);
							txt.setText("您申请的公众邀请码已被禁用,可重新申请");
							btnApply.setText("已禁用");
							// The returned description is kept so the apply button can pass it on
							// as "reason".
							reason = jsonObj.getJSONObject("inviteCode").getString("ReturnDescript");
						}else if(status.equals("PublicInviteCodeReturened")){
							lv_noPubCode.setVisibility(View.GONE);
							lv_select.setVisibility(View.GONE);
							layout_nouser.setVisibility(View.VISIBLE);
							btnApply.setVisibility(View.VISIBLE);
							txt.setText("您申请的公众邀请码已被退回,可重新申请");
							btnApply.setText("已退回");
							reason = jsonObj.getJSONObject("inviteCode").getString("ReturnDescript");
						}
					} else {
						String msg = jsonObj.getString("msg");
						// "1" means the session is no longer valid
						if (msg.equals("1")) {
							ToastUtil.showLongToast(mActivity, "用户信息丢失，请重新登录");
						} else {
							// Any other failure message is treated as "no code applied for yet",
							// so the apply button stays visible.
							lv_noPubCode.setVisibility(View.GONE);
							lv_select.setVisibility(View.GONE);
							layout_nouser.setVisibility(View.VISIBLE);
							btnApply.setVisibility(View.VISIBLE);
							txt.setText("您还未申请过公众邀请码");
						}
					}
				}catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}


	/**
	 * Fetches one page of invited users for the stored member ID and merges it into the adapter.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair page = new BasicNameValuePair("pageIndex", params[0]);
				
				String requestUrl = "http://203.0.113.77:8010/HuiHuiApple/MemberPublicInviteList.ashx";
				String resJson = HttpUtils.postByHttpClient(mActivity, requestUrl, uid, key, page);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (null == jsonObj) {
				// A failed request undoes the page advance from onLoadMore; page 1 is never
				// lowered.
				if (MyUsers.this.pageIndex > 1) MyUsers.this.pageIndex--;
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = jsonObj.getBoolean("status");
					if (status) {
						users = jsonObj.getJSONArray("MemPublicInviteList");
						// Page 1 replaces the data. If it is empty the adapter is cleared, a
						// no-users message is shown, and the return skips enabling the list.
						if (MyUsers.this.pageIndex == 1) {
							if (users==null || users.length()==0) {
								mAdapter.clearData();
								lv_noPubCode.setVisibility(View.GONE);
								layout_nouser.setVisibility(View.VISIBLE);
								btnApply.setVisibility(View.GONE);
								txt.setText("您暂时还没有用户");
								return;
							}
							lv_noPubCode.setVisibility(View.VISIBLE);
							layout_nouser.setVisibility(View.GONE);
							mAdapter.setDatas(users);
							// Both selection lists are rebuilt with one entry per user so their
							// indices match the new rows; all rows start unselected.
							mAdapter.isSelect.clear();
							mAdapter.memberIds.clear();
							for(int i=0;i<users.length();i++){
								mAdapter.isSelect.add(false);
								mAdapter.memberIds.add(users.getJSONObject(i).getString("MemberId"));
							}
							// setChecked only calls the select-all listener when the state
							// actually changes, so an already-unchecked box gets no callback.
							selectAll.setChecked(false);
						} else {
							if (users==null || users.length() == 0) {
								// An empty later page means there is nothing beyond the previous
								// page, so the index moves back and the next pull retries the same
								// number.
								MyUsers.this.pageIndex--;
								
							} else {
								mAdapter.addDatas(users);
								// Appended rows get matching unselected flags and IDs at the end
								// of both lists, keeping them aligned with the adapter rows.
								for(int i=0;i<users.length();i++){
									mAdapter.isSelect.add(false);
									mAdapter.memberIds.add(users.getJSONObject(i).getString("MemberId"));
								}
								// New rows arrive unselected, so the select-all image is set back
								// to the unchecked one.
								selectAll.setButtonDrawable(getResources().getDrawable(R.mipmap.comm_check_box_def));
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// A false status rolls back the page advance and shows the server's
						// message.
						if (MyUsers.this.pageIndex > 1) MyUsers.this.pageIndex--;
						String msg = jsonObj.getString("msg");
						ToastUtil.showLongToast(mActivity, msg);
					}
				}catch (JSONException e) {
					// A parse error also rolls back the page advance, so a later pull asks for
					// that page again.
					if (MyUsers.this.pageIndex > 1) MyUsers.this.pageIndex--;
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
