/*
 * Shows the signed-in member's vouchers in a paged pull-to-refresh list, switching between two
 * voucher states with a radio group. Each tab change, refresh or load-more sets pageIndex and runs
 * LoadDataTask, which posts the member id, option, server key and page to the server and hands the
 * JSON back to the UI thread. Page 1 replaces the adapter data and later pages append to it.
 * pageIndex is advanced before a request and stepped back when that request fails or returns
 * nothing. Every way of leaving the screen resets the voucher list screen's instance to page 1 and
 * reloads it.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.huihui.R;
import com.example.huihui.adapter.MyTicketAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.layout.SildingFinishLayout;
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

/**
 *个人中心--代金券列表
 */
public class MyTicketListActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
	private static  String TAG =MyTicketListActivity.class.getSimpleName();
	
	private Activity mActivity;
	
	/**
	 * Sent as the request's "option" value; the radio listener sets "1" or "2" before every load.
	 */
	private String selectTradOpt; //查询类型： 1.代领用  2.已领用
	
	private RadioGroup radioGroup_list;
	private RadioButton radio_collect;
	private XListView listview;
	private MyTicketAdapter mAdapter;
	private LinearLayout layout_noticket;//无代金券时显示
	
	/**
	 * 1-based page counter shared by the listeners and LoadDataTask; it must hold the page of the
	 * request in flight so onPostExecute can roll it back.
	 */
	private int pageIndex=1;
	TicketListActivity ticketList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		setContentView(R.layout.my_ticket_list);
        setTitleColor();
        // Kept so each exit path can reset that screen to page 1 and reload it.
        ticketList=TicketListActivity.getInstance();
        ImageButton btnTransactionBack=(ImageButton) findViewById(R.id.btnTopBack);
		btnTransactionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏虚拟键盘
				InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	            im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();//销毁现在的活动
	            overridePendingTransition(0, R.anim.base_slide_right_out);
	            // Resets the previous list screen so it shows fresh data from its first page when
	            // it reappears.
	            ticketList.pageIndex = 1;
		        ticketList.LoadData();
			}
		});
		/*实现右滑关闭Activity*/
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();//销毁现在的活动
				ticketList.pageIndex = 1;
				ticketList.LoadData();
				
			}
		});
		
		listview = (XListView) this.findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		
		mAdapter = new MyTicketAdapter(this, listview);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		
		layout_noticket = (LinearLayout) findViewById(R.id.layout_noticket);
        radio_collect = (RadioButton) findViewById(R.id.radio_collect);
		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
		// The listener is registered before radio_collect is checked below, so that check fires it
		// and performs the first load.
		radioGroup_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						
                          switch (checkedId) {
						case R.id.radio_collect:
							selectTradOpt = "1";
							pageIndex = 1;
							loadData();
							break;
						case R.id.radio_hasuse:
							selectTradOpt = "2";
							pageIndex = 1;
							loadData();
							break;
	
						default:
							break;
					    }
						
					}
				});
		
		//初始化进来默认加载代领用的数据
		radio_collect.setChecked(true);
	}
	
	/**
	 * 列表点击事件
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		try {
			// Subtracts one from the list position before indexing the adapter, so list position 1
			// maps to adapter item 0.
			JSONObject ticket=(JSONObject)mAdapter.getItem(position-1);
			NameValuePair param=new BasicNameValuePair("ticketId", ticket.getString("VouchersID"));
			IntentUtil.pushActivityAndValues(mActivity, TicketDetailActivity.class, param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both values are captured as strings when the task starts and arrive in doInBackground as
	 * params[0] and params[1].
	 */
	public void loadData() {
		new LoadDataTask().execute(selectTradOpt,String.valueOf(pageIndex));
	}
	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// A refresh always restarts from the first page, so the result replaces the adapter data
		// instead of appending.
		pageIndex = 1;
		loadData();
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Advanced before the request; if it fails or is empty, onPostExecute steps it back so the
		// next pull asks for the same page again, for example 2 to 3 and back to 2.
		pageIndex++;
		loadData();
	}
	
	/**
	 * Blocks the screen with a wait dialog, runs the POST off the UI thread and updates the list
	 * and page counter when it finishes.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result=null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				
                NameValuePair param1 = new BasicNameValuePair("memberid", memberId);
                NameValuePair param2 = new BasicNameValuePair("option", params[0]);
                NameValuePair param3 = CommonUtil.getServerKey(mActivity);
                NameValuePair param4 = new BasicNameValuePair("pageIndex", params[1]);
                
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/VocherFavList.ashx", param1, param2, param3,param4);
				result = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败",e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(result == null) {
				// The guard keeps the counter at 1 or above, since a failed first page has nothing
				// to roll back to.
				if(pageIndex > 1) pageIndex--;
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
				return;
			}else {
				try {
					if(result.getBoolean("status")) {
						
					    JSONArray items = result.getJSONArray("VoucherFavList");	
						
						if(pageIndex == 1) {
							// An empty first page clears old rows, hides and disables the list and
							// shows the empty layout; returning here skips re-enabling
							// pull-to-load.
							if(items == null || items.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_noticket.setVisibility(View.VISIBLE);
								return;
							}
							
							listview.setVisibility(View.VISIBLE);
							layout_noticket.setVisibility(View.GONE);
							
							mAdapter.setDatas(items);
						}else {
							if(items == null || items.length() == 0) {
								// An empty later page means no more data; the counter steps back
								// so it again names the last page actually shown.
								pageIndex--;
							}else {
								mAdapter.addDatas(items);
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					}else {
						// The server reported failure, so its "msg" text is shown and the counter
						// is rolled back like a network error.
						if(pageIndex > 1) pageIndex--;
						ToastUtil.showLongToast(mActivity,result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(pageIndex > 1) pageIndex--;
					ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
				}
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
        // System back gets the same reset and reload of the voucher list screen as the top back
        // button and the swipe.
        ticketList.pageIndex = 1;
        ticketList.LoadData();
	}
}
