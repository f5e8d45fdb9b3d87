/*
 * Shows the member's gold records in a pull-to-refresh list, loaded by one parameterless POST.
 * onCreate wires the list, adds a header row and an adapter, then calls loadData, which starts
 * LoadDataTask2 in the background. Its onPostExecute picks one of three screens: the list filled
 * through the adapter, the empty layout, or the no-network layout via showError. Pull-down refresh
 * calls loadData again. After a failure, the retry button calls it too, once a five-second
 * countdown has run.
 */
package com.example.huihui.walletgold;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.example.huihui.adapter.GoldRecordsAdapter;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldRecordsActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener
{
	private Activity mActivity=this;
	private final String TAG=GoldRecordsActivity.class.getSimpleName();
	private XListView listview;
	private LinearLayout layout_nowifi,layout_nograde;
	private Button btn_retry;
	private RadioButton radio_in_get;
	private int pageIndex=1;
	private View convertView;
	private GoldRecordsAdapter mAdapter;
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_records);
		setBackButtonListener();
		// Inflated with a null root, so the header's root layout params are ignored; the
		// annotation above silences the lint warning this causes.
		convertView = LayoutInflater.from(this).inflate(R.layout.goldtop_item, null);  
		layout_nowifi=(LinearLayout)findViewById(R.id.layout_nowifi);
		btn_retry=(Button)findViewById(R.id.sure_btn);
		layout_nograde=(LinearLayout)findViewById(R.id.layout_nograde);
		
		listview=(XListView)findViewById(R.id.recordlist1);
		// 设置可以上拉加载更多
		listview.setPullLoadEnable(true); 
		// 设置可以下拉刷新
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		
		// The header goes in before setAdapter below, because ListView before API 19 rejects
		// headers added after an adapter is set.
		listview.addHeaderView(convertView); 
		mAdapter=new GoldRecordsAdapter();
		listview.setAdapter(mAdapter);
		loadData();
	}
	public void loadData()
	{
		new LoadDataTask2().execute();
	}
	@Override
	public void onRefresh() {
		// The refresh and load-more indicators stop at once rather than when data arrives; the new
		// rows appear later, in onPostExecute.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}
	@Override
	public void onLoadMore() {
		// Load-more only hides the footer indicator; no further page is requested.
		listview.stopLoadMore();
	}
	
	private void showError(final View view)
	{
		listview.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
		// Runs 5000 ms with 1000 ms ticks; integer division shows whole seconds left, e.g. 3200 ms
		// remaining shows "3秒后重试".
		new CountDownTimer(5*1000,1000){//5秒后才允许重试

			@Override
			public void onTick(long millisUntilFinished) {
				btn_retry.setText(millisUntilFinished/1000+"秒后重试");
			}

			@Override
			public void onFinish() {
				btn_retry.setText("点击重试");
				btn_retry.setEnabled(true);
				btn_retry.setBackgroundResource(R.drawable.bg_btn3);
				// A click disables and greys the button again, and it stays so until a later
				// failure runs a new countdown that re-enables it.
				btn_retry.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						loadData();
						btn_retry.setEnabled(false);
						btn_retry.setBackgroundResource(R.drawable.bg_btn_gray_all);
					}
				});
			}
		}.start();
	}


	/**
	 * Holds the last gdList array received, the same array handed to the adapter.
	 */
	private JSONArray item;
	private class LoadDataTask2 extends AsyncTask<String, Integer, JSONObject>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null on any exception, whether the request or the JSON parse failed, and
			// onPostExecute treats both as no network.
			JSONObject response = null;
			try {
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/Bonus/GoldHistory.ashx");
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
				showError(layout_nowifi);
			} else {
				try {
					// When status is false, only the server's msg is toasted and whichever view is
					// showing stays as it was.
					if (response.getBoolean("status")) {//true 获取成功，false 获取失败
						item = response.getJSONArray("gdList");//item为数据源
						// An empty list clears old rows and disables the list and load-more, so a
						// stale list cannot remain behind the empty layout.
						if(item == null || item.length() == 0){
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nograde.setVisibility(View.VISIBLE);
							layout_nowifi.setVisibility(View.GONE);
						}
						else {
							// Non-empty data restores the list and hides both placeholder layouts,
							// which undoes an earlier empty or error state.
							listview.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
							layout_nowifi.setVisibility(View.GONE);
							mAdapter.setDatas(item);
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);
						}
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Row clicks are received but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
