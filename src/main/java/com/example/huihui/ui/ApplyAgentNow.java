/*
 * Runs an agent-level application screen for the member whose id is stored in shared preferences.
 * On creation it starts two background loads: one for the level list and one for the member's
 * default delivery address. The user then picks a level from a drop-down popup, verifies a
 * referrer by phone, optionally picks another address through a result activity, and submits.
 * Fields such as dailiList, priceList, pos, dailiId, recommendId and addressId carry state between
 * the popup, the async tasks and onActivityResult. A successful submit passes the order code,
 * price and ids to the pay-type screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.adapter.PriceListAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is kept in mutable fields that the UI thread and each AsyncTask's onPostExecute
 * read and write; none of them is reset once it has been set.
 */
public class ApplyAgentNow extends BaseActivity {

	private static String TAG = ApplyAgentNow.class.getSimpleName();

	private Activity mActivity = this;

	private EditText etAgent, etPhone;
	private TextView txtName, txtPhone, txtAddress, recommendName,
			recommendPhone, txtnoAddress;
	private CircleImageView ivPicture;
	private Button btnSelectAgent, btnCheck, btnSubmit;
	private ListView rootList;
	private LinearLayout lv_hasAddress, lv_address, lv_info, lv_check,
			lv_recommend;

	/**
	 * Raw level array from GetDaiLiLevel; it stays null until LoadDataTask succeeds.
	 */
	private JSONArray dailiList;
	/**
	 * Holds each level's LevelName in the same order as dailiList, so one popup position indexes
	 * both.
	 */
	private List<String> priceList = new ArrayList<String>();
	/**
	 * Set by the default-address load or by a picked address; it stays null until either succeeds.
	 */
	private String addressId;
	private String dailiId;
	/**
	 * Set only by a successful referrer check, together with the phone shown in recommendPhone.
	 */
	private String recommendId;

	private PriceListAdapter pla;
	private SelectClassPopupWindow menuWindow;
	/**
	 * Index of the chosen level, which GetDataTask uses to read LevelPrice and LevelName; it
	 * starts at 0.
	 */
	private int pos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_agent);

		setTitleColor();
		setBackButtonListener();
		setView();

		// The adapter's selected position is static and shared across instances, so it is reset
		// here to keep an earlier instance's value from carrying over.
		PriceListAdapter.cur_pos = 0;

		etAgent = (EditText) findViewById(R.id.etAgent);
		etPhone = (EditText) findViewById(R.id.etPhone);
		txtName = (TextView) findViewById(R.id.txtName);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtnoAddress = (TextView) findViewById(R.id.txtnoAddress);
		ivPicture = (CircleImageView) findViewById(R.id.ivPicture);
		recommendName = (TextView) findViewById(R.id.recommendName);
		recommendPhone = (TextView) findViewById(R.id.recommendPhone);
		lv_address = (LinearLayout) findViewById(R.id.lv_address);
		lv_hasAddress = (LinearLayout) findViewById(R.id.lv_hasAddress);

		lv_info = (LinearLayout) findViewById(R.id.lv_info);
		lv_check = (LinearLayout) findViewById(R.id.lv_check);
		lv_recommend = (LinearLayout) findViewById(R.id.lv_recommend);

		btnSelectAgent = (Button) findViewById(R.id.btnSelectAgent);
		btnSelectAgent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh popup is built on each click, so it shows whatever priceList holds at
				// that moment; the list is empty if the level load has not finished or failed.
				menuWindow = new SelectClassPopupWindow(mActivity);
				menuWindow.showAsDropDown(btnSelectAgent, 5, 1);
			}
		});

		btnCheck = (Button) findViewById(R.id.btnCheck);
		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					showLongToast("请输入推荐人手机号");
				} else {
					new CheckDataTask().execute(phone);
				}
			}
		});
		
		// Opens the address picker with request code 101, which onActivityResult matches.
		lv_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int reqCode = 101;
				String selectedId = addressId;
				// While the no-address text is visible, addressId may still be null, so "0" is
				// sent as the selected id.
				if(txtnoAddress.getVisibility() == View.VISIBLE){
					selectedId = "0";
				}
				NameValuePair AddressId = new BasicNameValuePair("addressId", selectedId);
				IntentUtil.pushActivityForResult(mActivity, MyAddressSelectList.class, reqCode, AddressId);
			}
		});

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = etAgent.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					showLongToast("请选择会员等级");
				} else {
					String phone = etPhone.getText().toString().trim();
					if (TextUtils.isEmpty(phone)) {
						showLongToast("请输入推荐人手机号");
					} else if (recommendId == null || !phone.equals(recommendPhone.getText().toString())) {
						showLongToast("请先检测推荐人手机号");
					} else {
						if(addressId == null || addressId.equals("")){
							showLongToast("请选择地址");
						}else{
							// Argument order dailiId, recommendId, addressId matches params[0],
							// params[1] and params[2] in GetDataTask.
							new GetDataTask().execute(dailiId, recommendId, addressId);
						}
					}
				}
			}
		});

		new LoadDataTask().execute();
		// The empty string argument is ignored by LoadAddressDataTask.doInBackground.
		new LoadAddressDataTask().execute("");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String address = null;
		if (data != null) {
			address = data.getStringExtra("address");
		}
		try {
			if (requestCode == 101 && address != null && !address.equals("")) {
				// Visibility is switched before parsing, so if a key is missing the address block
				// is shown but keeps its earlier texts and addressId.
				lv_hasAddress.setVisibility(View.VISIBLE);
				txtnoAddress.setVisibility(View.GONE);
				JSONObject item = new JSONObject(address);
				addressId = item.getString("AddressID");
				txtName.setText(item.getString("LinkName"));
				txtPhone.setText(item.getString("LinkPhone"));
				// Province, city, area and street are joined with no separators.
				txtAddress.setText(item.getString("ProvinceName")
						+ item.getString("CityName")
						+ item.getString("AreaName")
						+ item.getString("Address"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the level list on the outer rootList and pla fields and writes the chosen level back
	 * into the activity's fields.
	 */
	public class SelectClassPopupWindow extends PopupWindow {

		private View mMenuView;

		public SelectClassPopupWindow(Activity context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.popup_model, null);
			rootList = (ListView) mMenuView.findViewById(R.id.rootcategory);

			pla = new PriceListAdapter(mActivity, priceList);
			rootList.setAdapter(pla);
			pla.notifyDataSetChanged();
			rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						lv_info.setVisibility(View.VISIBLE);
						// pos and the adapter's static cur_pos are kept equal, and dailiId is read
						// from dailiList at that same index, which relies on priceList and
						// dailiList sharing one order.
						pos = position;
						PriceListAdapter.cur_pos = position;
						dailiId = dailiList.getJSONObject(position).getString(
								"DaiLiLevelID");
						etAgent.setText(priceList.get(position));
						SelectClassPopupWindow.this.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});

			// 设置SelectClassPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectClassPopupWindow弹出窗口的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置SelectClassPopupWindow弹出窗口的高
			this.setHeight(LayoutParams.MATCH_PARENT);
			// 设置SelectClassPopupWindow弹出窗口可点击
			this.setFocusable(true);
			// 设置SelectClassPopupWindow弹出窗口动画效果
			this.setAnimationStyle(R.style.AnimTop2);
			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xB0000000);
			// 设置SelectClassPopupWindow弹出窗口的背景
			this.setBackgroundDrawable(dw);
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {
				// On release above the top of ll_popup, in the translucent area, the popup is
				// dismissed. Returning true consumes every touch on the root view.
				public boolean onTouch(View v, MotionEvent event) {

					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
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

	/**
	 * 推荐人检测
	 * 
	 */
	private class CheckDataTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Holds the phone that was actually sent, so onPostExecute shows exactly the checked
		 * number that the submit handler later compares against.
		 */
		private String account;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(
					mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId",
						memberId);
				NameValuePair tuijianAccount = new BasicNameValuePair(
						"tuijianAccount", params[0]);
				account = params[0];
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.77:8010/HuiHuiApple/DaiLiTuiJianJianCe.ashx",
								uid, key, tuijianAccount);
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
				return;
			} else {
				try {
					// On success the referrer id, name as "RealName(NickName)", phone and photo
					// are shown. A false status leaves any earlier recommendId in place.
					if (response.getBoolean("status")) {
						lv_check.setVisibility(View.VISIBLE);
						recommendId = response.getString("TuiJianRenID");
						recommendName.setText(response.getString("RealName")+"("+response.getString("NickName")+")");
						recommendPhone.setText(account);
						ImageManager2.from(mActivity).displayImage(ivPicture,
								response.getString("PhotoUrl"),
								R.mipmap.invite_reg_no_photo);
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
	
	/**
	 * 默认地址检测
	 * 
	 */
	private class LoadAddressDataTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Shows no wait dialog, unlike the other tasks.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID",
						memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.77:8010/HuiHuiApple/CloudMenuPeiSongTime.ashx",
								uid, key);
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
				return;
			} else {
				try {
					// A missing DefaultAddress array throws JSONException and goes to the toast.
					// An empty array shows the no-address text and leaves addressId unchanged.
					// Only the first entry is used.
					if (response.getBoolean("status")) {
						JSONArray defAddress = response.getJSONArray("DefaultAddress");
						if(defAddress != null && defAddress.length() != 0){
							lv_hasAddress.setVisibility(View.VISIBLE);
							txtnoAddress.setVisibility(View.GONE);
							// If this arrives after the user has already picked an address, it
							// overwrites that choice.
							addressId = defAddress.getJSONObject(0).getString("AddressID");
							txtName.setText(defAddress.getJSONObject(0).getString("LinkName"));
							txtPhone.setText(defAddress.getJSONObject(0).getString("LinkPhone"));
							txtAddress.setText(defAddress.getJSONObject(0).getString("ProvinceName")
									+ defAddress.getJSONObject(0).getString("CityName")
									+ defAddress.getJSONObject(0).getString("AreaName")
									+ defAddress.getJSONObject(0).getString("Address"));
						}else{
							lv_hasAddress.setVisibility(View.GONE);
							txtnoAddress.setVisibility(View.VISIBLE);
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
	
	/**
	 * 提交申请
	 * 
	 */
	private class GetDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(
					mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId",
						memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair daiLiLevelID = new BasicNameValuePair(
						"daiLiLevelID", params[0]);
				NameValuePair tjId = new BasicNameValuePair("tjId", params[1]);
				NameValuePair addId = new BasicNameValuePair("addId", params[2]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.77:8010/HuiHuiApple/CCPDaiLiShenQing_1.ashx",
								uid, key, daiLiLevelID, tjId, addId);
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
				return;
			} else {
				try {
					// On success the "msg" field carries the order code rather than a message.
					// Price and name come from dailiList at pos, the last popup selection.
					if (response.getBoolean("status")) {
						String orderCode = response.getString("msg");
						NameValuePair OrderCode = new BasicNameValuePair("orderCode", orderCode);
						NameValuePair RecommendId = new BasicNameValuePair("recommendId", recommendId);
						NameValuePair AddressId = new BasicNameValuePair("addressId", addressId);
						NameValuePair DailiId = new BasicNameValuePair("dailiId", dailiId);
						NameValuePair price = new BasicNameValuePair("price", dailiList.getJSONObject(pos).getString("LevelPrice"));
						NameValuePair name = new BasicNameValuePair("name", dailiList.getJSONObject(pos).getString("LevelName"));
						
						IntentUtil.pushActivityAndValues(mActivity,
								SelectPayType.class, OrderCode, price,
								RecommendId, AddressId, DailiId, name);

					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}
	


	/**
	 * Loads the agent levels with an unauthenticated request that takes no parameters and fills
	 * dailiList and priceList for the popup.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(
					mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/GetDaiLiLevel.ashx");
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
				return;
			} else {
				try {
					if (response.getBoolean("status")) {
						// The list is cleared before refilling so a repeated load does not
						// duplicate levels. On a false status dailiList stays null and priceList
						// empty, so the popup shows nothing.
						priceList.clear();
						dailiList = response.getJSONArray("daiLiLevelList");
						for (int i = 0; i < dailiList.length(); i++) {
							priceList.add(dailiList.getJSONObject(i).getString(
									"LevelName"));
						}
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}
}
