/*
 * Lists the member's team, filtered by level, together with headcounts. Tapping one of the four
 * filter layouts stores type "0" to "3" and calls loadData, which starts a LoadTeamDataTask that
 * posts the stored member id and that type; onCreate does the same with "0". On a true status the
 * task writes four counts. It then either fills MyTeamAdapter with the ailist array or, when the
 * array is empty, clears the adapter and swaps in the no-detail layout. Pull to refresh and load
 * more only stop their indicators and fetch nothing.
 */
package com.example.huihui.game;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.MyTeamAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团队
 */
public class MyTeamActivity extends BaseActivity implements XListView.IXListViewListener{

	private static final String TAG = "MyTeamActivity";
	private Activity mActivity = this;
	private XListView listview;
	private MyTeamAdapter mAdapter;
	private LinearLayout one_layout,two_layout,three_layout,all_layout,layout_nograde,title_layout;
	/**
	 * Latest ailist array from the server, replaced on each successful load.
	 */
	private JSONArray item;
	private TextView allpeople,zhipeople,jianpeople,sanpeople;
	/**
	 * Current filter sent as the type parameter; "0" belongs to the all layout and the initial
	 * load.
	 */
	private String type = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_team);
		setTitleColor();
		setBackButtonListener();
		
		listview = (XListView) findViewById(R.id.recordlist1);
		mAdapter = new MyTeamAdapter();
		listview.setAdapter(mAdapter);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		allpeople = (TextView) findViewById(R.id.allpeople);
		zhipeople = (TextView) findViewById(R.id.zhipeople);
		jianpeople = (TextView) findViewById(R.id.jianpeople);
		sanpeople = (TextView) findViewById(R.id.sanpeople);
		title_layout = (LinearLayout) findViewById(R.id.title_layout);
		layout_nograde = (LinearLayout) findViewById(R.id.no_detail);
		all_layout = (LinearLayout) findViewById(R.id.all_layout);
		one_layout = (LinearLayout) findViewById(R.id.one_layout);
		two_layout = (LinearLayout) findViewById(R.id.two_layout);
		three_layout = (LinearLayout) findViewById(R.id.three_layout);
		// Each listener overwrites type before loading, so the field always holds the last tapped
		// filter.
		all_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "0";
				loadData(type);
			}
		});
		one_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "1";
				loadData(type);
			}
		});
		two_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "2";
				loadData(type);
			}
		});
		three_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "3";
				loadData(type);
			}
		});
		loadData(type);

	}
	
	@Override
	public void onRefresh() {
		// Ends both indicators and stamps the refresh time without making a request, so the list
		// keeps the data from the last filter load.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
	}
	
	public void loadData(String type){
		new LoadTeamDataTask().execute(type);
	}
	/**
	 * 加载团队数据任务
	 * 
	 */
	private class LoadTeamDataTask extends AsyncTask<String, Integer, JSONObject>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params)
		{
			// Any exception, including a body that is not JSON, leaves json null, which
			// onPostExecute treats as no data.
			JSONObject json = null;
			try
			{
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID) ;
				NameValuePair uid = new BasicNameValuePair("memberId", mid);
				NameValuePair type = new BasicNameValuePair("type", params[0]);
								
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HLChess/Mine/Team.ashx", uid, type);
				json = new JSONObject(resJson);
			}
			catch (Exception e)
			{
				Log.e(TAG, "网络请求失败",e);
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response)
		{
			AlertDialogUtil.dismissAlertDialog(mActivity);
			
			if (response == null)
				{
				// A null response hides the list and header and shows the empty layout, but keeps
				// the previous counts and adapter data.
				listview.setVisibility(View.GONE);
				layout_nograde.setVisibility(View.VISIBLE);
				title_layout.setVisibility(View.GONE);
				}
			else
			{
				try
				{
					if (response.getBoolean("status"))
					{
						// Each count gets the people suffix. A missing key throws into the catch
						// below after any earlier counts are already shown.
						allpeople.setText(response.getString("quanbu")+"人");
						zhipeople.setText(response.getString("zhijie")+"人");
						jianpeople.setText(response.getString("jianjie")+"人");
						sanpeople.setText(response.getString("sanji")+"人");
						item = response.getJSONArray("ailist");
						if (item == null || item.length() == 0)
						{
							mAdapter.clearData();
							// Disabling the list and pull-to-load keeps the empty layout as the
							// only content.
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							title_layout.setVisibility(View.GONE);
							listview.setVisibility(View.GONE);
							layout_nograde.setVisibility(View.VISIBLE);
						} 
						else
						{
							title_layout.setVisibility(View.VISIBLE);
							listview.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
							// Replaces the adapter data and re-enables the list and pull-to-load,
							// undoing anything the empty branch switched off.
							mAdapter.setDatas(item);
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);
							
						}
					}
					else
					{
						// A false status shows the server's msg and leaves the views from the
						// previous load in place.
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					// A parse failure clears the adapter and shows the empty layout, but counts
					// written before the failure remain on screen.
					mAdapter.clearData();
					listview.setVisibility(View.GONE);
					layout_nograde.setVisibility(View.VISIBLE);
					title_layout.setVisibility(View.GONE);
					ToastUtil.showLongToast(mActivity, "数据解析失败");
				}
			}
		}
	}
	


}
