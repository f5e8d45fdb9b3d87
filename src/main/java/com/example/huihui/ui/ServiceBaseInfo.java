/*
 * Runs the first step of creating or viewing a product: the user picks a merchant, its shops and
 * two category levels on other screens, types names and texts, and moves on to ServicePriceSet
 * with the collected data as a JSON string. The pick screens report back through onActivityResult,
 * matched by the request code stored in reqCode. The merchant and shop lists are first fetched by
 * AsyncTasks whose onPostExecute opens those screens. With a svcInfo extra the form is prefilled,
 * and with type "detail" the inputs are locked and the extra button offers copy or audit actions.
 * Templates load in two steps: ModelTask fetches the list that MyListAdapter shows, and
 * ModelDetailTask fills the text fields from the chosen entry.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ExitApplication;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the activity itself handles the next button; the other views get
 * anonymous listeners.
 */
public class ServiceBaseInfo extends BaseActivity implements OnClickListener {
	/**
	 * Alias of this so inner listeners and tasks can pass the activity without writing the
	 * outer-class qualifier.
	 */
	private Activity mActivity = this;
	private EditText etMerchant, etShop, etSvcFirstType, etSvcSecondType,
			etAllName, etSimpleName, etExplain, etAbstract;
	private Button btn_next, btnModel;
	/**
	 * Reused across next clicks; each click puts the same eight keys again, so the sent JSON holds
	 * the latest input.
	 */
	private JSONObject registInfo = new JSONObject();
	/**
	 * merchantId, firstId and secondId hold the ids behind the visible names; shopIds is a
	 * comma-joined id list that starts empty and is reset when the merchant changes. SvcInfo, type
	 * and status come from the launching intent and stay null for a new product.
	 */
	private String merchantId, shopIds = "", firstId, secondId, shopList,
			merchantList, serviceId,SvcInfo,type,status,IsSpecial;
	/**
	 * Request code of the last pick started; shopTask and merchantTask read it after their network
	 * call to open the pick screen, so it must be set before the task is executed.
	 */
	private int reqCode;
	private SelectPopupWindow optionWindow;
	private MyListAdapter listAdapter;
	/**
	 * Template entries from ModelTask, each an object with Key and Value; MyListAdapter reads this
	 * field directly, so it must be filled before showDialog runs.
	 */
	private JSONArray KeyValueList;
	private JSONObject svcInfo;
	private TextView txtReason;
	/**
	 * Obtained from ServiceRecordActivity.getInstance(); AuditingTask sets its page to 1 and
	 * reloads it after a successful audit.
	 */
	private ServiceRecordActivity svcList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_baseinfo);
		// Clears the ExitApplication registry before registering this screen; AuditingTask later
		// calls its exit() after a successful audit.
		ExitApplication.getInstance().clear();
		ExitApplication.getInstance().addActivity(this);
		setTitleColor();
		setBackButtonListener();
		setView();
		svcList=ServiceRecordActivity.getInstance();
		// init must run before the listeners below, because it looks up the edit texts and the
		// button they are attached to; those fields are null until then.
		init();
		etMerchant.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the task starts because merchantTask's onPostExecute uses reqCode as
				// the request code, and onActivityResult matches 101 to a merchant pick.
				reqCode = 101;
				new merchantTask().execute("");
			}
		});
		etShop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reqCode = 104;
				// Shops are fetched per merchant, so a merchant id is required before the shop
				// list can load.
				if (merchantId != null && !merchantId.equals("")) {
					new shopTask().execute("");
				} else {
					showLongToast("请先选择所属商户");
				}
			}
		});
		etSvcFirstType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first-level category pick uses SelectCityActivity with type category; the
				// result comes back under 102 with ClassName and ClassID.
				reqCode = 102;
				BasicNameValuePair type = new BasicNameValuePair("type",
						"category");
				IntentUtil.pushActivityForResult(mActivity,
						SelectCityActivity.class, reqCode, type);
			}
		});
		etSvcSecondType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reqCode = 103;
				// Second-level projects are listed per first-level category, so firstId is
				// required; the result returns under 103.
				if (firstId != null && !firstId.equals("")) {
					BasicNameValuePair categoryId = new BasicNameValuePair(
							"categoryId", firstId);
					BasicNameValuePair type = new BasicNameValuePair("type",
							"project");
					IntentUtil.pushActivityForResult(mActivity,
							SelectCityActivity.class, reqCode, categoryId, type);
				} else {
					showLongToast("请先产品一级类别");
				}

			}
		});
		btnModel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three modes: a detail view of a product under audit opens the action popup with
				// copy and approve, any other detail view asks to confirm a copy, and the editable
				// form loads the template list for the chosen first-level category.
				if (type != null&&type.equals("detail")) {
					if(status!=null&&status.equals("SVCAuditing")){
						optionWindow = new SelectPopupWindow(mActivity, "0");
						optionWindow.showAtLocation((View)
								findViewById(R.id.main),
								Gravity.BOTTOM, 0, 0);
					}else{
						showCopyDialog();
					}
				}else{
					if (firstId != null && !firstId.equals("")) {
						new ModelTask().execute(firstId);
					} else {
						showLongToast("请先产品一级类别");
					}
				}
				
			}
		});
		// The next button is bound to the activity's own onClick, which validates the form and
		// moves on to pricing.
		btn_next = (Button) findViewById(R.id.btnVerify);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			String merchant = etMerchant.getText().toString().trim();
			if (TextUtils.isEmpty(merchant)) {
				showLongToast("请选择所属商户");
				return;
			}
			String shop = etShop.getText().toString().trim();
			if (TextUtils.isEmpty(shop)) {
				showLongToast("请选择所属店铺");
				return;
			}
			String fistType = etSvcFirstType.getText().toString().trim();
			if (TextUtils.isEmpty(fistType)) {
				showLongToast("请选择产品一级类别");
				return;
			}
			String secondType = etSvcSecondType.getText().toString().trim();
			if (TextUtils.isEmpty(secondType)) {
				showLongToast("请选择产品二级类别");
				return;
			}
			String allName = etAllName.getText().toString().trim();
			if (TextUtils.isEmpty(allName)) {
				showLongToast("请输入产品全称");
				return;
			}
			String simpleName = etSimpleName.getText().toString().trim();
			if (TextUtils.isEmpty(simpleName)) {
				showLongToast("请输入产品简称");
				return;
			}
			String explain = etExplain.getText().toString().trim();
			if (TextUtils.isEmpty(explain)) {
				showLongToast("请输入特别提醒");
				return;
			}
			String introduction = etAbstract.getText().toString().trim();
			if (TextUtils.isEmpty(introduction)) {
				showLongToast("请输入产品简介");
				return;
			}
			// classId carries the second-level id; the first-level id is not sent.
			registInfo.put("merchantId", merchantId);
			registInfo.put("mctShopIDs", shopIds);
			registInfo.put("classId", secondId);
			registInfo.put("svcName", allName);
			registInfo.put("svcSimpleName", simpleName);
			registInfo.put("explain", explain);
			registInfo.put("introduction", introduction);
			// IsSpecial comes from the prefilled product or the last merchant pick; org.json's put
			// with a null value removes the key instead of storing it.
			registInfo.put("isSpecial", IsSpecial);
			BasicNameValuePair registInfoP = new BasicNameValuePair(
					"registInfo", registInfo.toString());
			if (SvcInfo != null&&!SvcInfo.equals("")) {
				BasicNameValuePair svcInfo = new BasicNameValuePair("svcInfo",
						SvcInfo.toString());
				BasicNameValuePair Type = new BasicNameValuePair("type",
						type);
				IntentUtil.pushActivityAndValues(mActivity,
						ServicePriceSet.class, registInfoP, svcInfo,Type);
			} else {
				IntentUtil.pushActivityAndValues(mActivity,
						ServicePriceSet.class, registInfoP);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the views and reads the svcInfo, type and status extras. When svcInfo is a non-empty
	 * JSON string, it fills the ids and fields from it and shows the violation reason only if
	 * ViolationDescription is non-empty. A JSONException, such as from a missing key, is only
	 * printed, so the prefill and the mode setup after the failing line are not applied.
	 */
	private void init() {
		try {
			txtReason = (TextView) findViewById(R.id.txt_reason);
			etMerchant = (EditText) findViewById(R.id.etMerchant);
			etShop = (EditText) findViewById(R.id.etShop);
			etSvcFirstType = (EditText) findViewById(R.id.etSvcFirstType);
			etSvcSecondType = (EditText) findViewById(R.id.etSvcSecondType);
			etAllName = (EditText) findViewById(R.id.etAllName);
			etSimpleName = (EditText) findViewById(R.id.etSimpleName);
			etAbstract = (EditText) findViewById(R.id.etAbstract);
			etExplain = (EditText) findViewById(R.id.etExplain);
			// These extras choose the mode: a svcInfo string means an existing product, and type
			// detail means read-only.
			SvcInfo=getIntent().getStringExtra("svcInfo");
			type=getIntent().getStringExtra("type");
			status=getIntent().getStringExtra("status");
			btnModel = (Button) findViewById(R.id.btnModel);
			if (SvcInfo != null&&!SvcInfo.equals("")) {
				svcInfo = new JSONObject(SvcInfo);
				if(!svcInfo.getString("ViolationDescription").equals("")){
					txtReason.setVisibility(View.VISIBLE);
					txtReason.setText("原因："+svcInfo.getString("ViolationDescription"));
				}else{
					txtReason.setVisibility(View.GONE);
				}
				
				merchantId = svcInfo.getString("MerchantID");
				serviceId = svcInfo.getString("ServiceID");
				IsSpecial=svcInfo.getString("IsSpecial");
				// Each entry supplies MerchantShopName for the display text and MerchantShopId for
				// the id list.
				JSONArray shops = svcInfo.getJSONArray("ServiceShos");
				String shopName = "";
				// Joins shop names and ids with commas, with none after the last; for example,
				// shops A (id 5) and B (id 7) give "A,B" and "5,7". shopIds is appended to, so it
				// relies on starting from its empty initial value.
				for (int i = 0; i < shops.length(); i++) {

					if ((i + 1) < shops.length()) {
						shopName = shopName
								+ shops.getJSONObject(i).getString(
										"MerchantShopName") + ",";
						shopIds = shopIds
								+ shops.getJSONObject(i).getString(
										"MerchantShopId") + ",";
					} else {
						shopName = shopName
								+ shops.getJSONObject(i).getString(
										"MerchantShopName");
						shopIds = shopIds
								+ shops.getJSONObject(i).getString(
										"MerchantShopId");
					}

				}
				firstId = svcInfo.getString("ClassParentID");
				secondId = svcInfo.getString("ClassID");
				etMerchant.setText(svcInfo.getString("MerchantName"));
				etShop.setText(shopName);
				etSvcFirstType.setText(svcInfo.getString("ClassParentName"));
				etSvcSecondType.setText(svcInfo.getString("ClassName"));
				etAllName.setText(svcInfo.getString("SvcName"));
				etSimpleName.setText(svcInfo.getString("SvcSimpleName"));
				etExplain.setText(svcInfo.getString("Explain"));
				etAbstract.setText(svcInfo.getString("Introduction"));
			}
			// Detail mode disables all eight inputs; disabled views do not fire their click
			// listeners, so the pick screens cannot be opened either.
			if(type!=null&&type.equals("detail")){
				
						etMerchant.setEnabled(false);
						etShop.setEnabled(false);
						etSvcFirstType.setEnabled(false);
						etSvcSecondType.setEnabled(false);
						etAllName.setEnabled(false);
						etSimpleName.setEnabled(false);
						etAbstract.setEnabled(false);
						etExplain.setEnabled(false);
						// The label matches what the btnModel listener does: operate while
						// auditing, copy otherwise, template in edit mode.
						if(status!=null&&status.equals("SVCAuditing")){
							btnModel.setText("操作");
						}else{
							btnModel.setText("复制");
						}
					
				}else{
					btnModel.setText("模板");
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks for confirmation before copying the current product. The dialog is not cancelable, so
	 * only its two buttons close it. It reuses a transaction dialog layout and hides its merchant,
	 * shop and amount rows. Confirm runs CopyTask with the serviceId from the prefilled product.
	 * Nothing is shown if the activity is finishing.
	 */
	private void showCopyDialog() {
		if (!mActivity.isFinishing()) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.context_card_transcation_dialog, null);
			final Dialog conflictBuilder = new AlertDialog.Builder(mActivity)
					.create();
			conflictBuilder.setCancelable(false);
			conflictBuilder.show();
			conflictBuilder.getWindow().setContentView(layout);
			TextView title = (TextView) layout.findViewById(R.id.title);
			TextView mct = (TextView) layout.findViewById(R.id.alert_mct);
			TextView shop = (TextView) layout.findViewById(R.id.alert_shop);
			TextView money = (TextView) layout.findViewById(R.id.alert_money);
			View view = layout.findViewById(R.id.view);
			Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
			title.setText("您确定要复制此商品？");
			mct.setVisibility(View.GONE);
			shop.setVisibility(View.GONE);
			money.setVisibility(View.GONE);
			btnCancel.setText("取消");
			btnSubmit.setText("确定");
			btnSubmit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					conflictBuilder.dismiss();
					new CopyTask().execute(serviceId);
				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					conflictBuilder.dismiss();
				}
			});

		}
	}
	/**
	 * Reads every extra whatever the request code, then lets the code decide which ones apply.
	 * Each branch changes state only when its id is non-empty, so a pick that returns no intent or
	 * no id leaves the form as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		String Merchant = null;
		String Shop = null;
		String svcType = null;
		String MerchantId = null;
		String ShopId = null;
		String svcTypeId = null;
		String isSpecial=null;
		if (intent != null) {
			Merchant = intent.getStringExtra("MerchantName");
			MerchantId = intent.getStringExtra("MerchantId");
			isSpecial=intent.getStringExtra("IsSpecial");
			Shop = intent.getStringExtra("ShopName");
			ShopId = intent.getStringExtra("ShopId");
			svcType = intent.getStringExtra("ClassName");
			svcTypeId = intent.getStringExtra("ClassID");
		}
		// A new merchant makes the chosen shops stale, so shopIds and the shop text are cleared;
		// IsSpecial is taken from the merchant pick.
		if (requestCode == 101) {
			if (MerchantId != null && !MerchantId.equals("")) {
				etMerchant.setText(Merchant);
				merchantId = MerchantId;
				IsSpecial=isSpecial;
				shopIds="";
				etShop.setText("");
			}
		} else if (requestCode == 102) {
			// Changing the first-level category clears the second level, since projects depend on
			// it, and opens the popup in mode 2, which offers template selection for the new
			// category.
			if (svcTypeId != null && !svcTypeId.equals("")) {
				etSvcFirstType.setText(svcType);
				firstId = svcTypeId;
				etSvcSecondType.setText("");
				secondId = "";
				optionWindow = new SelectPopupWindow(mActivity, "2");
				optionWindow.showAtLocation((View)
						findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			}
		} else if (requestCode == 103) {
			if (svcTypeId != null && !svcTypeId.equals("")) {
				etSvcSecondType.setText(svcType);
				secondId = svcTypeId;
			}
		} else if (requestCode == 104) {
			// ShopId replaces shopIds as a whole rather than being appended.
			if (ShopId != null && !ShopId.equals("")) {
				shopIds = ShopId;
				etShop.setText(Shop);
			}
		}
	}

	/**
	 * Shows the template names from KeyValueList in a list dialog; tapping one sends its Key to
	 * ModelDetailTask and closes the dialog. Unlike the copy dialog, this one stays cancelable.
	 */
	private void showDialog() {
		if (!mActivity.isFinishing()) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.activity_select_address, null);
			final Dialog conflictBuilder = new AlertDialog.Builder(mActivity)
					.create();
			conflictBuilder.show();
			conflictBuilder.getWindow().setContentView(layout);
			ListView listView = (ListView) layout.findViewById(R.id.listView);
			TextView txtTitle = (TextView) layout.findViewById(R.id.txtTitle);
			txtTitle.setText("请选择模板");
			// A new adapter is made for each dialog; it reads KeyValueList when drawing, so it
			// shows whatever ModelTask stored last.
			listAdapter = new MyListAdapter(this);
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						JSONObject json = (JSONObject) listAdapter
								.getItem(position);
						// A Key that cannot be read is only printed; the dialog still closes.
						new ModelDetailTask().execute(json.getString("Key"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					conflictBuilder.dismiss();
				}
			});
		}
	}

	/**
	 * Adapter over the shared KeyValueList field: the count and items come straight from it, and
	 * each row shows the entry's Value text.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return KeyValueList.length();
		}

		public Object getItem(int position) {
			Object object = null;
			try {
				// Returns null when the entry cannot be read as JSON.
				object = KeyValueList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				JSONObject json = KeyValueList.getJSONObject(position);
				// Reuses convertView when the list recycles a row, so inflation happens only for
				// new rows.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.search_list_item, null);
				}
				TextView textView = (TextView) convertView
						.findViewById(R.id.text1);
				textView.setText(json.getString("Value"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Bottom menu whose buttons depend on infokey: "1" leaves copy and cancel, "2" turns the first
	 * button into template selection and hides approve, and any other value, such as the "0"
	 * passed for audits, shows copy, approve and cancel.
	 */
	public class SelectPopupWindow extends PopupWindow {
		private View mMenuView;

		public SelectPopupWindow(Activity context, final String infokey) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.item_menu_windows, null);
			final Button bt1 = (Button) mMenuView
					.findViewById(R.id.item_popupwindows_camera);
			bt1.setText("复制");
			Button bt2 = (Button) mMenuView
					.findViewById(R.id.item_popupwindows_Photo);
			final View view = mMenuView.findViewById(R.id.view);
			bt2.setText("审核通过");
			Button bt3 = (Button) mMenuView
					.findViewById(R.id.item_popupwindows_cancel);
			if (infokey.equals("1")) {
				bt2.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			} else if (infokey.equals("2")) {
				bt1.setText("选择模版");
				bt2.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			}
			bt1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// In mode 2 the first button loads templates for firstId; otherwise it copies
					// the product by serviceId.
					if (infokey.equals("2")) {
						new ModelTask().execute(firstId);
					} else {
						new CopyTask().execute(serviceId);
					}
					dismiss();
				}

			});
			bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Approve sends the audit request for the current serviceId.
					new AuditingTask().execute(serviceId);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			this.setContentView(mMenuView);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// Focusable so the popup receives touches and the back key instead of the activity
			// beneath it.
			this.setFocusable(true);
			this.setAnimationStyle(R.style.AnimBottom);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw);
			// Dismiss when the touch is released above the popup content
			mMenuView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The top of ll_popup is the boundary, and getY is relative to mMenuView. For
					// example, a release at y 200 with the content starting at 600 dismisses the
					// menu. Returning true consumes every touch on the root view.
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
	 * Fetches one template by id and copies its name, short name, introduction and explain texts
	 * into the four editable fields; merchant, shops and categories are left unchanged.
	 */
	private class ModelDetailTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				BasicNameValuePair templateID = new BasicNameValuePair(
						"templateID", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/TemplateDetail.ashx", templateID);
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
					// A false status carries a server message in msg, shown as is; a missing key
					// lands in the catch and its message is shown instead.
					if (response.getBoolean("status")) {
						etAllName.setText(response.getJSONObject("TemDetail")
								.getString("SvcName"));
						etSimpleName.setText(response
								.getJSONObject("TemDetail").getString(
										"SvcSimpleName"));
						etAbstract.setText(response
								.getJSONObject("TemDetail").getString(
										"SvcIntroduction"));
						etExplain.setText(response.getJSONObject("TemDetail")
								.getString("SvcExplain"));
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
	 * Approves the product under audit, sending the stored member id and the server key with the
	 * serviceId.
	 */
	private class AuditingTask extends
	AsyncTask<String, Integer, JSONObject> {

@Override
protected void onPreExecute() {
	super.onPreExecute();
}

@Override
protected JSONObject doInBackground(String... params) {
	JSONObject json = null;
	try {
	    String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
	    		mActivity, Constants.MEMBER_ID);
	    BasicNameValuePair uid = new BasicNameValuePair("memberId",
		    memberId);
	    BasicNameValuePair serviceId = new BasicNameValuePair("serviceId",
			    params[0]);
		NameValuePair key = CommonUtil.getServerKey(mActivity);
		String resJson = HttpUtils.postByHttpClient(mActivity,
				"http://203.0.113.10:8010/HuiHuiApple/SvcAudit.ashx", uid, key, serviceId);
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
			// On success the record list is set back to page 1 and reloaded before
			// ExitApplication's exit() is called.
			if (response.getBoolean("status")) {
				ToastUtil.showLongToast(mActivity,response.getString("msg"));
				svcList.pageIndex = 1;
				svcList.loadData();
				ExitApplication.getInstance().exit();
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
	 * Fetches the shops of merchantId, reading the field when the task runs, and opens SelectShop
	 * with the list as a JSON string in itemArray under the request code in reqCode.
	 */
	private class shopTask extends AsyncTask<String, Integer, JSONObject> {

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
				BasicNameValuePair uid = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				BasicNameValuePair MerchantId = new BasicNameValuePair(
						"merchantId", merchantId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MerchantShopDrp.ashx", uid, key, MerchantId);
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
					if (response.getBoolean("status")) {
						shopList = response.getJSONArray("merchantShopDrpInfo")
								.toString();
						BasicNameValuePair orgCode = new BasicNameValuePair(
								"itemArray", shopList);
						IntentUtil.pushActivityForResult(mActivity,
								SelectShop.class, reqCode, orgCode);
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
	 * Copies the product with the given serviceId; success and failure both just show the server's
	 * msg and leave the form unchanged.
	 */
	private class CopyTask extends AsyncTask<String, Integer, JSONObject> {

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
				BasicNameValuePair uid = new BasicNameValuePair("memberId",
						memberId);
				BasicNameValuePair serviceId = new BasicNameValuePair(
						"serviceId", params[0]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ServiceCopy.ashx", uid, serviceId, key);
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
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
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
	 * Lists the templates of the merchant product template type for a first-level category id,
	 * with activityCategoryID fixed at 0. A successful response stores KeyValueList and opens the
	 * picker, or shows a no-template toast when the array is empty.
	 */
	private class ModelTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				BasicNameValuePair templateType = new BasicNameValuePair(
						"templateType", "MerchantProductTemplate");
				BasicNameValuePair svcClassID = new BasicNameValuePair(
						"svcClassID", params[0]);
				BasicNameValuePair activityCategoryID = new BasicNameValuePair(
						"activityCategoryID", "0");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/TemplateKeyValue.ashx", templateType, svcClassID,
						activityCategoryID);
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
					if (response.getBoolean("status")) {
						KeyValueList = response.getJSONArray("KeyValueList");
						if (KeyValueList == null
								|| KeyValueList.length() == 0) {
							showLongToast("暂无模板");
						} else {
							showDialog();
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
	 * Fetches the merchants for the stored member id and opens SelectActivityType with type
	 * merchants; the pick returns under 101 with MerchantName, MerchantId and IsSpecial.
	 */
	private class merchantTask extends AsyncTask<String, Integer, JSONObject> {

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
				BasicNameValuePair uid = new BasicNameValuePair("memberid",
						memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MerchantDrp.ashx", uid, key);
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
					if (response.getBoolean("status")) {
						merchantList = response.getJSONArray("merchantDrpInfo")
								.toString();
						BasicNameValuePair orgCode = new BasicNameValuePair(
								"itemArray", merchantList);
						BasicNameValuePair type = new BasicNameValuePair("type",
								"merchants");
						IntentUtil.pushActivityForResult(mActivity,
								SelectActivityType.class, reqCode, orgCode, type);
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
	 * Log tag used by the catch blocks of all the tasks.
	 */
	private static String TAG = "ActivityBaseInfo";
}
