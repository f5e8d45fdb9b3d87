/*
 * Loads the current user's card members from the server and shows them as a list sorted by the
 * letter keys of their names, with a letter side bar and a live search box. LoadUserDataTask posts
 * the stored member id and a server key, then rebuilds the shared list item from the reply, tags
 * each entry with the first pinyin letter of its real name, sorts it and hands it to the adapter.
 * filterData works on that same list. onItemClick uses the IsSelectSeat value taken from the last
 * successful reply. getInstance exposes the live activity through a static field.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.MyCardMemberAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.sortlistview.CharacterParser;
import com.example.huihui.sortlistview.PinyinComparator;
import com.example.huihui.sortlistview.SideBar;
import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardMember extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private static String TAG = "MyCardMember";
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no instance is
	 * alive.
	 */
	private static MyCardMember member = null;
	private Activity mActivity = this;

	private SideBar sideBar;
	private TextView dialog;
	private FrameLayout layout_number;
	private LinearLayout layout_nonumber;
	private ClearEditText mClearEditText;
	private XListView listView;
	private MyCardMemberAdapter mAdapter;
	private String cardId;
	/**
	 * Copied from the last successful server reply and passed on to the detail screen. It stays
	 * null until a load succeeds.
	 */
	private String IsSelectSeat;

	/**
	 * CharacterParser工具类 根据一个中文字符输出对应的本地文字 （拼音或其他文字）
	 */
	private CharacterParser characterParser;

	/**
	 * PinyinComparator 根据拼音的首字母对中文字符串进行排序的实体类
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * Full member list from the latest successful load. filterData reads it, and onPostExecute
	 * clears and refills it in place.
	 */
	private List<SortModel> item = new ArrayList<SortModel>();

	/**
	 * Returns the most recently created instance, or null before any onCreate. The reference is
	 * cleared when that instance is destroyed.
	 */
	public static MyCardMember getInstance() {
		return member != null ? member : null;
	}

	@Override
	protected void onDestroy() {
		// Only clears the field if it still points at this instance, so a newer instance that
		// registered itself first stays reachable.
		if (member == this) {
			member = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_member);
		setBackButtonListener();
		setView();
		setTitleColor();
		layout_nonumber = (LinearLayout) findViewById(R.id.layout_nonumber);
		layout_number = (FrameLayout) findViewById(R.id.layout_number);
		// Registers this instance for getInstance. The field keeps a reference to the activity
		// until onDestroy.
		member = this;
		Intent intent = getIntent();
		cardId = intent.getStringExtra("cardId");

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		// The side bar shows the touched letter in this overlay view.
		sideBar.setTextView(dialog);

		listView = (XListView) findViewById(R.id.listView);
		// 关闭上拉加载更多
		listView.setPullLoadEnable(false);
		// 关闭下拉刷新
		listView.setPullRefreshEnable(false);
		mAdapter = new MyCardMemberAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// The adapter returns -1 when no entry starts with that letter, and the list then
				// stays where it is. The +1 matches the one-row shift used in onItemClick, where
				// list positions run one higher than adapter indices.
				if (position != -1) {
					listView.setSelection(position+1);
				}
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every keystroke against the full list, so deleting text widens the
				// results again.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 从服务器获取所有成员信息
		LoadUserDataTask userDataTask = new LoadUserDataTask();
		// The task ignores its parameters, so this single empty string is only a placeholder
		// argument.
		String[] str = { "" };
		userDataTask.execute(str);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// With empty input the result is the item list itself, not a copy, so the sort below
		// reorders item in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = item;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : item) {
				String name = sortModel.getNickName();
				// A member matches if the typed text appears anywhere in the nickname, or if the
				// nickname's pinyin starts with it. For example, "zh" matches a nickname whose
				// pinyin begins "zhang". The match is case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		mAdapter.updateListView(filterDateList);
	}

	@Override
	public void onRefresh() {
		// Closes the pull indicator right away instead of waiting for the reload. The new data
		// arrives later through onPostExecute.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
		// 重新加载第一页的数据
		LoadUserDataTask userDataTask = new LoadUserDataTask();
		String[] str = { "" };
		userDataTask.execute(str);
	}

	@Override
	public void onLoadMore() {
		listView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// List positions run one higher than adapter indices, so position 1 maps to adapter item
		// 0.
		SortModel sortModel = (SortModel) mAdapter.getItem(position - 1);
		NameValuePair nvp1 = new BasicNameValuePair("vipMemberId",
				sortModel.getMemberID());
		NameValuePair nvp2 = new BasicNameValuePair("IsSelectSeat",
				IsSelectSeat);
		IntentUtil.pushActivityAndValues(mActivity,
				VIPCardMemberDetailMain.class, nvp1, nvp2);
	}

	/**
	 * 加载会员信息
	 */
	private class LoadUserDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if the preference read, the request or the JSON parse throws.
			// onPostExecute then shows a generic error toast.
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair nvp = new BasicNameValuePair("memberid", memberId);
				NameValuePair nvp2 = CommonUtil.getServerKey(mActivity);
				// 网络请求
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/VIPCardMemberListAll.ashx",
								nvp, nvp2);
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
					// A missing "status", "IsSelectSeat" or "MemberList" key, or a missing field
					// inside a member, throws JSONException. That is caught below and shown as a
					// toast.
					if (response.getBoolean("status")) {
						item.clear();
						IsSelectSeat = response.getString("IsSelectSeat");
						JSONArray jsonArray = response.getJSONArray("MemberList");
						if(jsonArray!=null&&jsonArray.length()!=0){
							for (int i = 0;i<jsonArray.length();i++) {
								JSONObject member = jsonArray.getJSONObject(i);
								SortModel sortModel = new SortModel();
								sortModel.setMemberID(member.getString("MemberID"));
								sortModel.setNickName(member.getString("NickName"));
								sortModel.setRealName(member.getString("RealName"));
								sortModel.setPhotoUrl(member.getString("PhotoBigUrl"));
								sortModel.setGradeName(member.getString("GradeName"));
								// 汉字转换成拼音
								String str = characterParser.getSelling(member.getString("RealName"));
								// Takes the first pinyin letter in upper case. "zhang" gives "Z",
								// and an empty pinyin gives "".
								String sortString = str.length() > 0 ? str.substring(0,1).toUpperCase() : "";
								// 正则表达式，判断首字母是否是英文字母
								if (sortString.matches("[A-Z]")) {
									sortModel.setSortLetters(sortString.toUpperCase());
								} else {
									sortModel.setSortLetters("#");
								}
								item.add(sortModel);
							}
						}
						
						// A non-empty list fills the adapter and shows the list layout. An empty
						// list shows only the no-member layout and does not update the adapter.
						if (jsonArray != null && jsonArray.length() != 0) {
							// 根据a-z进行排序源数据
							Collections.sort(item, pinyinComparator);
							mAdapter.setDatas(item);
							layout_nonumber.setVisibility(View.GONE);
							layout_number.setVisibility(View.VISIBLE);
						} else {
							layout_nonumber.setVisibility(View.VISIBLE);
							layout_number.setVisibility(View.GONE);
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
}
