/*
 * Shows a paged, pull-to-refresh list of one merchant's shops fetched from the server, with two
 * buttons that open AddShop and row clicks that open a shop's detail. onCreate reads merchantId,
 * status and allName from the intent, saves them as preferences, wires the XListView and loads
 * page 1. onRefresh resets pageIndex to 1 and onLoadMore raises it; both call loadData, which runs
 * LoadDataTask with the current page. onPostExecute replaces the adapter data for page 1 or
 * appends it for later pages, and moves pageIndex back when a later page fails or comes back
 * empty.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.huihui.R;
import com.example.huihui.adapter.ShopAdapter;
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

public class ShopRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static String TAG = "ShopRecordActivity";
	private Activity mActivity;
	private ImageButton add;
	private Button btn_add;
	/*商家名*/
	private String allName;
	/*商家ID*/
	private String merchantId;
	/*列表显示状态*/
	private String status;
	/*商店列表*/
	private XListView listview;
	
	private JSONArray item;
	private ShopAdapter mAdapter;
	/*无商店时显示*/
	private LinearLayout layout_noshop;
	
	/**
	 * Page number sent to the server, starting at 1; onLoadMore raises it and onPostExecute lowers
	 * it again after a failed or empty later page, so the next load-more asks for the same page.
	 */
	public int pageIndex = 1;
	/*单例模式*/
	private static ShopRecordActivity shopList = null;
	
	/**
	 * Both branches return shopList, so the result is the live instance set in onCreate, or null
	 * once onDestroy has cleared it.
	 */
	public static ShopRecordActivity getInstance() {
        if (shopList != null) {
            return shopList;
        } else {
            return null;
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		// Set before the rest of setup so getInstance can reach this activity; onDestroy clears
		// it.
		shopList = this;
		setContentView(R.layout.shop_record);
		setTitleColor();
		setBackButtonListener();
		setView();
		merchantId = getIntent().getStringExtra("merchantId");
		status = getIntent().getStringExtra("status");
		allName = getIntent().getStringExtra("allName");
		// The three intent values are stored through setSharedPreferenceValue under the keys
		// AllName, MerchantId and Status.
		setSharedPreferenceValue("AllName", allName);
		setSharedPreferenceValue("MerchantId", merchantId);
		setSharedPreferenceValue("Status", status);
		
		layout_noshop = (LinearLayout) findViewById(R.id.layout_noshop);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		
		mAdapter = new ShopAdapter();
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		
		add = (ImageButton) findViewById(R.id.add_shop);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity, AddShop.class);
			}
		});
		
		btn_add =(Button) findViewById(R.id.btn_record_shop);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity, AddShop.class);
			}
		});
		// First load uses pageIndex 1.
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points to this instance, so a newer instance that already
		// replaced it stays reachable.
		if (shopList == this) {
			shopList = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one so that the first row below the list's header, position 1, maps to adapter
		// item 0.
		JSONObject shop = (JSONObject) mAdapter.getItem(position - 1);
		// The whole shop object goes to ShopDetailActivity as a JSON string under the key "shop".
		BasicNameValuePair Shop = new BasicNameValuePair("shop",shop.toString());

		IntentUtil.pushActivityAndValues(mActivity, ShopDetailActivity.class,Shop);
	}

	public void loadData() {
		new LoadDataTask().execute(String.valueOf(pageIndex));
	}
	@Override
	public void onRefresh() {
		// The pull indicators end at once, before the request finishes; the dialog shown in
		// onPreExecute covers the wait.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}
	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// If this page fails or is empty, onPostExecute moves the counter back.
		pageIndex++;
		loadData();
	}
	
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null on any network or parse failure, which onPostExecute treats as an error.
			JSONObject json = null;
			try{
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				/*加载商家的商店列表*/
				String url="http://203.0.113.10:8010/HuiHuiApple/MerchantShopList.ashx";
				BasicNameValuePair uid = new BasicNameValuePair("memberId",userId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				BasicNameValuePair mctId = new BasicNameValuePair("merchantId",merchantId);
				// This local shadows the outer pageIndex field; its value is params[0], the page
				// number captured when loadData ran.
				BasicNameValuePair pageIndex = new BasicNameValuePair("pageIndex",params[0]);
				
				String resJson = HttpUtils.postByHttpClient(mActivity, url, uid,key,mctId,pageIndex);
				json = new JSONObject(resJson);
			}catch(Exception e){
				Log.e(TAG,"网络请求失败",e);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response == null){
				// Page 1 is never lowered, so pageIndex stays at least 1; for example, a failed
				// load of page 3 leaves it at 2.
				if(pageIndex > 1){
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}else{
				try {
					if(response.getBoolean("status")){
						item = response.getJSONArray("merchantShop");
						// Page 1 replaces the list; an empty first page clears the adapter, hides
						// the list, shows the no-shop layout and returns before the pull-load
						// reset below.
						if(pageIndex == 1){
							if(item== null || item.length() == 0){
								mAdapter.clearData();
								listview.setVisibility(View.GONE);
								layout_noshop.setVisibility(View.VISIBLE);
								return ;
							}
							listview.setVisibility(View.VISIBLE);
							layout_noshop.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						}else{
							// An empty later page moves the counter back, so a further load-more
							// retries the same page; for example, an empty page 4 leaves pageIndex
							// at 3.
							if(item == null || item.length() == 0){
								pageIndex--;
							}else{
								mAdapter.addDatas(item);
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					}else{
						if(pageIndex > 1){
							pageIndex--;
						}
						// When status is false, the server's msg text is shown.
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
