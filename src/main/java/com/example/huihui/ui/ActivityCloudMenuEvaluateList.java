/*
 * Shows a shop's average scores and a paged list of its reviews, filtered by rating category and
 * by whether a review has text. Filter changes, pull-to-refresh and load-more all set the shared
 * fields pageIndex, keyType and isContent, then call loadData, which starts a LoadDataTask with a
 * snapshot of those values. The task posts the query in the background and, on the UI thread,
 * fills the score labels and category counts, then either replaces the list (page 1) or appends to
 * it. When a load fails or a later page comes back empty, pageIndex is stepped back so the next
 * load-more asks for the same page again.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.adapter.MenuEvaluateAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCloudMenuEvaluateList extends BaseActivity  implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private Activity mActivity = this;
	private static final String TAG = "ActivityCloudMenuEvaluateList";
	private XListView listview;
	private MenuEvaluateAdapter mAdapter; //简易适配器
	private int pageIndex = 1;
	private CheckBox checkBox_content;
	private LinearLayout layout_nomenuEvaluate;
	private TextView totalEvaluate,goodsEvaluate,serviceEvaluate;
	private RadioButton radioAll, radioGood, radioMid, radioBad;
	private RadioGroup radioGroup_list;
	private String shopId;
	private String keyType;
	private String isContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_menu_evaluate_list);
		shopId = getIntent().getStringExtra("shopId");
		totalEvaluate = (TextView) findViewById(R.id.totalEvaluate);
		goodsEvaluate = (TextView) findViewById(R.id.goodsEvaluate);
		serviceEvaluate = (TextView) findViewById(R.id.serviceEvaluate);
		checkBox_content = (CheckBox) findViewById(R.id.checkBox_content);
		layout_nomenuEvaluate = (LinearLayout) findViewById(R.id.layout_nomenuEvaluate);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MenuEvaluateAdapter(this);
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		// The list stays disabled until a successful response re-enables it in onPostExecute.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);
		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
		radioGroup_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any category change restarts at page 1, so onPostExecute replaces the list
				// instead of appending to it.
				pageIndex = 1;
				switch (checkedId) {
				case R.id.radio_all:
					// isContent is re-read from the checkbox on every switch, so a text-only
					// filter survives a category change; keyType goes "0" to "3" for all, good,
					// mid and bad.
					if (checkBox_content.isChecked()) {
						isContent = "1";
					} else {
						isContent = "0";
					}
					keyType = "0";
					loadData();
					break;
				case R.id.radio_good:
					if (checkBox_content.isChecked()) {
						isContent = "1";
					} else {
						isContent = "0";
					}
					keyType = "1";
					loadData();
					break;
				case R.id.radio_mid:
					if (checkBox_content.isChecked()) {
						isContent = "1";
					} else {
						isContent = "0";
					}
					keyType = "2";
					loadData();
					break;
				case R.id.radio_bad:
					if (checkBox_content.isChecked()) {
						isContent = "1";
					} else {
						isContent = "0";
					}
					keyType = "3";
					loadData();
					break;
				default:
					break;
				}
			}
		});
		radioAll = (RadioButton) findViewById(R.id.radio_all);
		radioGood = (RadioButton) findViewById(R.id.radio_good);
		radioMid = (RadioButton) findViewById(R.id.radio_mid);
		radioBad = (RadioButton) findViewById(R.id.radio_bad);
		// Checking radioAll goes through the group listener registered above, which sets keyType
		// "0" and starts the first load. That listener only fires if the check state actually
		// changes.
		checkMyKey();
		// Registered after checkMyKey, so the initial check above does not also start a load from
		// here.
		checkBox_content.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							// 选中
							isContent = "1";
						} else {
							// 未选中
							isContent = "0";
						}
						pageIndex = 1;
						loadData();
					}
				});
	}

	

	private void loadData() {

		   /*
			* MemberID：会员编号
			* Key：安全验证
			* PageIndex：页索引
			* PageSize:页大小
			* MerchantShopID:商户门店编号		
			* IsHaveDesc点击获取有内容评论	1是(有) 0否（全部）
			* 全部0 好评1 中评2 差评3
			* */
		new LoadDataTask().execute(shopId, String.valueOf(pageIndex),isContent,keyType);

	}
	public void checkMyKey() {
		radioAll.setChecked(true);
	}
	/**
	 * 
	 * 加载服务器数据列表
	 * 
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks the screen with a wait dialog; onPostExecute dismisses it on every outcome.
			AlertDialogUtil.showAlertDialog(mActivity,mActivity.getString(R.string.message_title_tip),mActivity.getString(R.string.message_wait_load_data));
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			// Any exception, including a failed request or a body that is not JSON, is logged and
			// returns null, which onPostExecute treats as an error.
			try {
				String url = "http://203.0.113.10:8010/HuiHuiApple/GetMerchantShopScore.ashx";
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", memberId);
				NameValuePair MerchantShopID = new BasicNameValuePair("MerchantShopID",params[0]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair page = new BasicNameValuePair("pageIndex",params[1]);
				// Pages are requested ten rows at a time.
				NameValuePair PageSize = new BasicNameValuePair("PageSize", "10");
				NameValuePair IsHaveDesc = new BasicNameValuePair("IsHaveDesc", params[2]);
				NameValuePair ScoreType = new BasicNameValuePair("ScoreType", params[3]);
				String resJson = HttpUtils.postByHttpClient(mActivity, url, uid,key,page,MerchantShopID,PageSize,IsHaveDesc,ScoreType);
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
				// Undoes the increment from onLoadMore, so a failed request for page 3 leaves
				// pageIndex at 2 and the next load-more tries page 3 again. Page 1 is never
				// decremented.
				if (pageIndex > 1) pageIndex = pageIndex-1;
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// Scores are shown to one decimal, e.g. 4.46 becomes "4.5". A missing key
						// throws JSONException and lands in the catch below.
						totalEvaluate.setText(String.format("%.1f", response.getDouble("AvgScore")));
						goodsEvaluate.setText(String.format("%.1f", response.getDouble("Score")));
						serviceEvaluate.setText(String.format("%.1f", response.getDouble("WLScore")));
						radioAll.setText("全部(" + response.getString("AllCount")+ ")");
						radioGood.setText("好评(" + response.getString("HPCount")+ ")");
						radioMid.setText("中评(" + response.getString("ZPCount")+ ")");
						radioBad.setText("差评(" + response.getString("CPCount")+ ")");
						JSONArray ScoreList = response.getJSONArray("ScoreList");
						// On page 1, an empty result clears the adapter, hides the list, shows the
						// empty-state layout and returns early, so pull-load is not re-enabled.
						if (pageIndex == 1) {
							if (ScoreList == null || ScoreList.length() == 0) {
								mAdapter.clearData();
								listview.setEnabled(false);
								listview.setPullLoadEnable(false);
								listview.setVisibility(View.GONE);
								layout_nomenuEvaluate.setVisibility(View.VISIBLE);
								return;
							} else {
								listview.setVisibility(View.VISIBLE);
								layout_nomenuEvaluate.setVisibility(View.GONE);
							}
							mAdapter.setDatas(ScoreList);
						} else {
							if (ScoreList == null || ScoreList.length() == 0) {
								// An empty later page means no more data; stepping back keeps
								// pageIndex on the last page that held rows.
								pageIndex = pageIndex-1;
							} else {
								mAdapter.addDatas(ScoreList);
							}
						}						
						// Reached after any successful page that had rows or was a later page, so
						// the list and load-more are turned back on.
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// The server reported failure; pageIndex is rolled back as in the null
						// case, and the server's "msg" is shown.
						if (pageIndex > 1){
							pageIndex = pageIndex-1;
						}
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					if (pageIndex > 1){
						pageIndex = pageIndex-1;
					}
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		// Both indicators are stopped at once, before the request finishes; completion is
		// signalled only by the wait dialog.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Incremented before loading; onPostExecute reverses this if the page fails or is empty.
		pageIndex = pageIndex + 1;
		loadData();
	
	}

}
