/*
 * Shows one shop record, passed as a JSON string in the "shop" intent extra, in editable fields,
 * and lets the merchant change or delete it by posting forms to the server. onCreate parses the
 * JSON, init fills the views and the id and map fields from it, and click listeners open picker
 * screens. Region choices come back through onActivityResult, and the map location comes back
 * through static Constants fields read in onResume. Submitting validates the form, asks for
 * confirmation and runs ShopSubmitTask, while deleting confirms and runs deleteTask. On a true
 * "status", either task reloads the shop list from page 1 and closes this screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity extends BaseActivity implements OnClickListener {

	private static String TAG = ShopDetailActivity.class.getSimpleName();

	private EditText mctAllName;
	private EditText shopName;
	private EditText city;
	private EditText area;
	private EditText towns;
	private EditText shopAddress;
	private EditText busInfo;
	private EditText businessInfo;
	private EditText advisoryTelephone;
	private Button btn_submit, btnDelete,btnSeat;

	/**
	 * Region ids sent to the server as cityID, areaID and districtID. They start from the record
	 * in init and are replaced by picker results in onActivityResult.
	 */
	private String cityId;
	private String areaId;
	private String townId;
	/**
	 * mapX, mapY and level start from the record's MapX, MapY and HC and can be overwritten in
	 * onResume. They are forwarded to the map search screen and posted on submit.
	 */
	private String shop, mapX, mapY, level, cityType, merchantId, shopId;
	/**
	 * Parsed record; stays null if the "shop" extra is not valid JSON.
	 */
	private JSONObject ShopInfo;
	private AlertDialog dialog1;
	/**
	 * Region text captured when a picker is opened, so the text watchers can tell whether the
	 * picker result actually changed the value.
	 */
	private String areaName;
	private String cityName;
	private int reqCode;
	/**
	 * List screen obtained in onCreate; after a successful save or delete, the tasks reset its
	 * page index and reload it.
	 */
	private ShopRecordActivity shopList;
	private String Address;
	private Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		setContentView(R.layout.add_shop);

        setTitleColor();
		setBackButtonListener();
		setView();
		
		shopList = ShopRecordActivity.getInstance();
		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText("店铺详细信息");

		// Used only as the merchant id of the update request.
		merchantId = getSharedPreferenceValue("MerchantId");
		shop = getIntent().getStringExtra("shop");
		try {
			ShopInfo = new JSONObject(shop);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Must run after ShopInfo is parsed and before the listeners below are attached, because
		// it assigns every view field those listeners use.
		init();

		shopAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NameValuePair address = new BasicNameValuePair("address",
						Address);
				NameValuePair MapX = new BasicNameValuePair("mapX", mapX);
				NameValuePair MapY = new BasicNameValuePair("mapY", mapY);
				NameValuePair HC = new BasicNameValuePair("HC", level);
				IntentUtil.pushActivityAndValues(mActivity,
						PoiSearchActivity.class, address, MapX, MapY, HC);
			}
		});

		city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Snapshot of the current city, compared in afterTextChanged once the picker
				// result is written back.
				cityName = city.getText().toString();
				reqCode = 101;
				NameValuePair type = new BasicNameValuePair("type", "city");
				IntentUtil.pushActivityForResult(mActivity, SelectOneCity.class,
						reqCode,type);
			}
		});
		city.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires whenever the city text changes, including when onActivityResult sets it.
				// For example, with "A" captured on click and "B" returned, area and towns are
				// cleared. Returning "A" leaves them as they are, and nothing is cleared before
				// the first click, while cityName is still null.
				if (cityName != null && !s.toString().equals(cityName)) {
					area.setText("");
					towns.setText("");
				}
			}
		});
		area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				areaName = area.getText().toString();
				cityName = city.getText().toString();
				reqCode = 102;
				// An area can only be chosen inside a city, so the picker receives the current
				// cityId.
				if (cityName == null || cityName.equals("")) {
					showLongToast( "请先选择城市");
					return;
				}
				NameValuePair CityId = new BasicNameValuePair("cityId",
						cityId);
				NameValuePair type = new BasicNameValuePair("type", "area");
				IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class,
						reqCode,CityId,type);
			}
		});
		area.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule one level down: a different area clears the town text, an unchanged
				// one keeps it.
				if (areaName != null && !s.toString().equals(areaName)) {
					towns.setText("");
				}
			}
		});
		towns.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				areaName = area.getText().toString();
				reqCode = 103;
				// Towns are listed per area, so an area must be present before the picker opens
				// with areaId.
				if (areaName == null || areaName.equals("")) {
					showLongToast("请先选择区域");
					return;
				}
				NameValuePair AreaId = new BasicNameValuePair("areaId",
						areaId);
				NameValuePair type = new BasicNameValuePair("type", "merchant");
				IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class,
						reqCode, AreaId,type);
			}

		});

		btn_submit.setOnClickListener(this);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDelete();
			}
		});
		btnSeat.setOnClickListener(this);
		// This listener replaces the one set on the previous line, so a click opens the seat
		// management screen with this shop's id.
		btnSeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair ShopId=new BasicNameValuePair("shopId", shopId);
				IntentUtil.pushActivityAndValues(mActivity, ActivityMenuSeatManage.class, ShopId);
			}
		});
	}
	@Override
	protected void onResume() {
		// Apply location values stored in Constants, then reset them to their defaults
		if (!Constants.MAPX.equals("MapX")) {
			mapX = Constants.MAPX;
			Constants.MAPX = "MapX";
		}
		if (!Constants.MAPY.equals("MapY")) {
			mapY = Constants.MAPY;
			Constants.MAPY = "MapY";
		}
		if (!Constants.LEVEL.equals("Level")) {
			level = Constants.LEVEL;
			Constants.LEVEL = "Level";
		}
		if (!Constants.ADDRESS.equals("Address")) {
			Address = Constants.ADDRESS;
			// Only the address is shown on screen; coordinates and level are kept in fields until
			// submit.
			shopAddress.setText(Address);
			Constants.ADDRESS = "Address";
		}
		super.onResume();
	}
	@Override
	public void onClick(View v) {

		String allName = mctAllName.getText().toString().trim();
		if (TextUtils.isEmpty(allName)) {
			showLongToast( "请输入商户全称");
			return;
		}
		final String ShopName = shopName.getText().toString().trim();
		if (TextUtils.isEmpty(ShopName)) {
			showLongToast( "请输入商户全称");
			return;
		}

		final String City = city.getText().toString().trim();
		if (TextUtils.isEmpty(City)) {
			showLongToast( "请选择城市");
			return;
		}

		final String Area = area.getText().toString().trim();
		if (TextUtils.isEmpty(Area)) {
			showLongToast( "请选择地区");
			return;
		}

		final String Town = towns.getText().toString().trim();
		if (TextUtils.isEmpty(Town)) {
			showLongToast( "请选择商圈");
			return;
		}
		final String ShopAddress = shopAddress.getText().toString().trim();
		if (TextUtils.isEmpty(ShopAddress)) {
			showLongToast( "请输入商户全称");
			return;
		}

		final String BusInfo = busInfo.getText().toString().trim();
		final String businessDate = businessInfo.getText().toString().trim();
		if (TextUtils.isEmpty(businessDate)) {
			showLongToast( "请输入营业时间");
			return;
		}

		final String phone = advisoryTelephone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showLongToast( "请输入咨询电话");
			return;
		}
		// Length is checked, not content: 11 to 13 characters pass, so "13800138000" (11) is
		// accepted and a 10-character number is rejected.
		if (phone.length() < 11 || phone.length() > 13) {
			showLongToast(  "请输入正确的咨询电话");
			return;
		}

		AlertDialog.Builder builder = new Builder(this);
		builder.setMessage("您确定要修改店铺信息么？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Argument order is fixed: doInBackground reads these thirteen values by
						// index 0 to 12, so any change here must change the indexes there too. The
						// region values sent are the ids, not the visible names.
						new ShopSubmitTask().execute(merchantId, shopId,
								ShopName, cityId, areaId, townId,
								ShopAddress, BusInfo, businessDate, phone, mapX,
								mapY, level);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// A cancelled picker returns no intent, and the current values stay.
		if (intent == null) {
			return;
		}
		String City = null;
		String CityId = null;
		if (intent!=null) {
			// Every picker answers with the same extra keys, CityName and CityId, whatever level
			// was chosen.
			City = intent.getStringExtra("CityName");
			CityId = intent.getStringExtra("CityId");
		}
		
		// The request code, not the extras, decides which field the result fills: 101 city, 102
		// area, 103 town. Setting the text here also runs the matching text watcher.
		if (requestCode == 101) {
			city.setText(City);
			cityId = CityId;
		}
		if (requestCode == 102) {
			area.setText(City);
			areaId = CityId;
		}
		if (requestCode == 103) {
			towns.setText(City);
			townId = CityId;
		}
	}
	/**
	 * Posts the edited shop as a form with option "2" and turns the reply into JSON. The progress
	 * dialog is opened before the request and closed in onPostExecute.
	 */
	private class ShopSubmitTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if the request or the JSON parsing throws; onPostExecute treats null as a
			// failed request.
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);

				NameValuePair uid = new BasicNameValuePair("memberId", userId);
				// The member id and the server key go with every request, in both tasks.
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair option = new BasicNameValuePair("option", "2");
				NameValuePair merchantID = new BasicNameValuePair(
						"merchantID", params[0]);
				NameValuePair merchantShopId = new BasicNameValuePair(
						"merchantShopId", params[1]);
				NameValuePair shopName = new BasicNameValuePair("shopName",
						params[2]);
				NameValuePair cityID = new BasicNameValuePair("cityID",
						params[3]);
				NameValuePair areaID = new BasicNameValuePair("areaID",
						params[4]);
				NameValuePair districtID = new BasicNameValuePair(
						"districtID", params[5]);
				NameValuePair address = new BasicNameValuePair("address",
						params[6]);
				NameValuePair busInfo = new BasicNameValuePair("busInfo",
						params[7]);
				NameValuePair openingHours = new BasicNameValuePair(
						"openingHours", params[8]);
				NameValuePair tel = new BasicNameValuePair("tel", params[9]);
				NameValuePair mapX = new BasicNameValuePair("mapX", params[10]);
				NameValuePair mapY = new BasicNameValuePair("mapY", params[11]);
				NameValuePair hc = new BasicNameValuePair("hc", params[12]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/MerchantShopAdd.ashx",
								uid, key, option, merchantID, merchantShopId,
								shopName, cityID, areaID, districtID, address,
								busInfo, openingHours, tel, mapX, mapY, hc);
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
				ToastUtil.showLongToast(
						mActivity,
						mActivity
								.getString(R.string.message_response_error));
			} else {
				try {
					// The server's "msg" is shown whatever the status. A reply missing "msg" or
					// "status" throws JSONException, which is only printed.
					ToastUtil.showLongToast(mActivity,
							response.getString("msg"));
					if (response.getBoolean("status")) {
						// Resets the list to its first page before reloading, so it shows the
						// saved data from the start; then this screen closes.
						shopList.pageIndex = 1;
						shopList.loadData();
						ShopDetailActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Finds the views first, then copies each record field into its view or field. A missing key
	 * throws JSONException at that point: values read before it stay set, later ones keep their
	 * defaults, and the exception message is shown as a toast.
	 */
	private void init() {
		try {
			mctAllName = (EditText) findViewById(R.id.mctAllName);
			shopName = (EditText) findViewById(R.id.shopName);
			city = (EditText) findViewById(R.id.city);
			area = (EditText) findViewById(R.id.area);
			towns = (EditText) findViewById(R.id.towns);
			shopAddress = (EditText) findViewById(R.id.shopAddress);
			busInfo = (EditText) findViewById(R.id.busInfo);
			businessInfo = (EditText) findViewById(R.id.businessInfo);
			advisoryTelephone = (EditText) findViewById(
					R.id.advisoryTelephone);

			btn_submit = (Button) findViewById(R.id.btnSubmit);
			// The shared add_shop layout is reused here for editing, so the submit label is
			// changed and the seat button is made visible.
			btn_submit.setText("修改");
			btnDelete = (Button) findViewById(R.id.btnDelete);
			btnSeat = (Button) findViewById(R.id.btnSeat);
			btnSeat.setVisibility(View.VISIBLE);

			// The shop id is read first; the update and delete requests and the seat screen all
			// use it.
			shopId = ShopInfo.getString("MerchantShopId");
			mctAllName.setText(ShopInfo.getString("MctName"));
			shopName.setText(ShopInfo.getString("ShopName"));
			city.setText(ShopInfo.getString("CityName"));
			cityId = ShopInfo.getString("CityID");
			area.setText(ShopInfo.getString("AreaName"));
			areaId = ShopInfo.getString("AreaID");
			towns.setText(ShopInfo.getString("DistrictName"));
			townId = ShopInfo.getString("DistrictID");
			shopAddress.setText(ShopInfo.getString("Address"));
			busInfo.setText(ShopInfo.getString("BusInfo"));
			businessInfo.setText(ShopInfo.getString("OpeningHours"));
			advisoryTelephone.setText(ShopInfo.getString("Phone"));
			// Kept apart from the view text so the map search screen gets the stored address.
			Address = ShopInfo.getString("Address");
			mapX = ShopInfo.getString("MapX");
			mapY = ShopInfo.getString("MapY");
			level = ShopInfo.getString("HC");

		} catch (JSONException e) {
			ToastUtil.showLongToast(mActivity, e.getMessage());
		}

	}

	/**
	 * Builds the two-item location dialog once and caches it in dialog1, so later calls return the
	 * same instance.
	 */
	private AlertDialog selectDialog() {
		if (dialog1 != null) {
			return dialog1;
		}
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "取消";
		String[] choices = new String[2];
		choices[0] = "定位";
		choices[1] = "手动搜索";
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only index 1 leads anywhere: it opens the map search screen without
						// passing the current location.
						switch (which) {
						case 1:
							IntentUtil.pushActivityAndValues(mActivity, PoiSearchActivity.class);
							break;
						}
					}
				});
		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog1 = builder.create();
		return dialog1;

	}

	/**
	 * Both buttons only close the dialog; no request is sent from here.
	 */
	protected void dialogEdit() {
		AlertDialog.Builder builder = new Builder(this);
		builder.setMessage("您确定要修改店铺信息么？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * On confirmation, passes shopId to deleteTask; cancelling leaves the record as it is.
	 */
	protected void dialogDelete() {
		AlertDialog.Builder builder = new Builder(this);
		builder.setMessage("您确定要删除店铺？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new deleteTask().execute(shopId);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Posts the shop id as merchantShopID together with the member id and server key, then parses
	 * the reply as JSON. Any exception leaves the result null.
	 */
	private class deleteTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,mActivity
					.getString(R.string.message_title_tip),mActivity
					.getString(R.string.message_wait_load_data));
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);

				NameValuePair uid = new BasicNameValuePair("memberId",
						userId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair merchantId = new BasicNameValuePair(
						"merchantShopID", params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/MerchantShopDelete.ashx",
								uid, key, merchantId);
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
				ToastUtil.showLongToast(mActivity,mActivity
						.getString(R.string.message_response_error));
			} else {
				try {
					// On success, the list is reloaded from page 1 and the screen is finished
					// before the toast. The toast uses the activity as its context and still shows
					// the server message after finish.
					if (response.getBoolean("status")) {
						shopList.pageIndex = 1;
						shopList.loadData();
						ShopDetailActivity.this.finish();
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply without "status" or "msg" ends here, and only the parser's message
					// is shown.
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
	}
}
