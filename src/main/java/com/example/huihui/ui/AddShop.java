/*
 * Collects the details of a new merchant store and posts them to the server. The city, area and
 * business-district fields are filled by picker screens opened for a result with request codes
 * 101, 102 and 103. onActivityResult stores each returned name and id, and text watchers clear the
 * lower levels when a higher level changes. Map coordinates, level and address arrive through
 * static Constants fields, which onResume copies and then resets. Submitting checks the fields in
 * order, runs ShopSubmitTask off the main thread, and on success reloads the shop list screen and
 * closes this one.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.example.huihui.chat.activity.BaiduMapActivity;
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

/**
 * 添加商户门店
 */
public class AddShop extends BaseActivity implements OnClickListener {
	private static String TAG = "AddShop";
	private Activity mActivity;
	private EditText mctAllName,shopName,city,area,towns,shopAddress,busInfo,businessInfo,advisoryTelephone;
	private int reqCode;//请求码：101为选择城市，102表示选择地区，103表示选择商圈
	/**
	 * Snapshots of the field text taken when a picker is opened; the text watchers compare against
	 * them to tell whether the picker returned a different value.
	 */
	private String cityName,areaName;
	/**
	 * Ids returned by the pickers, sent to the server in place of the displayed names; each stays
	 * null until its picker returns.
	 */
	private String cityId,areaId,townId;
	private Button btnSubmit,btnDelete;
	private AlertDialog dialog1;
	/**
	 * Set only in onResume from Constants, so it stays null if nothing was published there, and is
	 * then passed to the request as null.
	 */
	private String mapX;
	private String mapY;
	private String level;
	private String merchantId;
	private String Address;
	private String allName;
	/**
	 * Obtained in onCreate and used only after a successful submit, to reset paging and reload the
	 * list.
	 */
	private ShopRecordActivity shopList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		this.setContentView(R.layout.add_shop);
		setTitleColor();
		setBackButtonListener();
		setView();	
		shopList = ShopRecordActivity.getInstance();
		// Must run before the listeners below are attached, because it assigns the EditText fields
		// they dereference.
		init();
		//获取首选项中保存的商户id
		merchantId = getSharedPreferenceValue("MerchantId");
		allName = getSharedPreferenceValue("AllName");
		mctAllName.setText(allName);
		//选择店铺地址
		shopAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity, PoiSearchActivity.class);
			}
		});
		
		//选择所在城市
		city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remember the current city before picking, so afterTextChanged can tell whether
				// the picker brought back a different one.
				cityName = city.getText().toString();
				reqCode = 101;		
				NameValuePair type = new BasicNameValuePair("type","city");
				IntentUtil.pushActivityForResult(mActivity,SelectOneCity.class,reqCode,type);
			}
		});
		city.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// cityName is null until the city field has first been clicked. Once it is set, a
				// new value clears the dependent fields: with cityName "A", a returned "B" empties
				// area and towns, while a returned "A" keeps them.
				if (null != cityName) {
					if (!s.toString().equals(cityName)) {
						area.setText("");
						towns.setText("");
					}
				}
				
			}
		});
		
		//选择所在地区
		area.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				areaName = area.getText().toString();
				cityName = city.getText().toString();
				reqCode = 102;
				// getText().toString() never yields null, so the empty check is what blocks the
				// area picker until a city is chosen; cityId is passed so the picker can scope its
				// list.
				if (null != cityName && !cityName.equals("")) {
					NameValuePair CityId = new BasicNameValuePair("cityId",cityId);				
					NameValuePair type = new BasicNameValuePair("type","area");
					IntentUtil.pushActivityForResult(mActivity,SelectCityActivity.class,reqCode,CityId,type);
				}else {
					showLongToast("请先选择城市");
				}
			}
		});
		area.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same rule one level down: changing the area clears only the business district.
				if (null != areaName) {
					if (!s.toString().equals(areaName)) {
						towns.setText("");					
					}
				}
			}
		});

		//选择所在商区
		towns.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				areaName = area.getText().toString();
				reqCode = 103;
				if (null != areaName && !areaName.equals("")) {
					// The area id scopes the district list; type "merchant" selects the district
					// level in the shared picker.
					NameValuePair AreaId = new BasicNameValuePair("areaId",areaId);			
					NameValuePair type = new BasicNameValuePair("type","merchant");
					IntentUtil.pushActivityForResult(mActivity,SelectCityActivity.class,reqCode,AreaId,type);
				}else {
					showLongToast("请先选择区域");
				}
				
			}
		});
		
		btnSubmit.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// Each Constants field holds its own literal sentinel when it is unset. A different value
		// is treated as new: it is copied and then reset to the sentinel, so each value is
		// consumed only once.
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
			// Only the address is shown on screen; the coordinates and level are kept silently for
			// submission.
			shopAddress.setText(Address);
			Constants.ADDRESS = "Address";
		}
		super.onResume();
	}

	//按钮点击事件逻辑
	@Override
	public void onClick(View v) {
		// Checks run in a fixed order and stop at the first empty field, so only one toast appears
		// per tap.
		String allName = mctAllName.getText().toString().trim();
		if (TextUtils.isEmpty(allName)) {
			showLongToast("请输入商户全称");
		}else {
			String ShopName = shopName.getText().toString().trim();
			if (TextUtils.isEmpty(ShopName)) {
				showLongToast("请输入商户全称");			
			}else {
				String City = city.getText().toString().trim();
				if (TextUtils.isEmpty(City)) {
					showLongToast("请选择城市");				
				}else {
					String Area = area.getText().toString().trim();
					if (TextUtils.isEmpty(Area)) {
						showLongToast("请选择地区");						
					}else {
						String Town = towns.getText().toString().trim();
						if (TextUtils.isEmpty(Town)) {
							showLongToast("请选择商圈");							
						}else {
							String ShopAddress = shopAddress.getText().toString().trim();
							if (TextUtils.isEmpty(ShopAddress)) {
								showLongToast("请输入商户全称");
							}else {
								String BusInfo = busInfo.getText().toString().trim();
								String businessDate = businessInfo.getText().toString().trim();
								if (TextUtils.isEmpty(businessDate)) {
									showLongToast("请输入营业时间");									
								}else {
									String phone = advisoryTelephone.getText().toString().trim();
									if (TextUtils.isEmpty(phone)) {
										showLongToast("请输入咨询电话");										
									}else {
										// Length is measured after trim and must be between 11 and
										// 13 inclusive: an 11-character number passes, and a
										// 10-character one is rejected.
										if (phone.length() >= 11 && phone.length() <=13) {
											// Argument order must match the params indices read in
											// doInBackground (0 merchantId through 11 level).
											// busInfo is not validated and may be empty.
											new ShopSubmitTask().execute(merchantId,ShopName,cityId,areaId,townId,ShopAddress,BusInfo,businessDate,phone,mapX,mapY,level);
										}else {
											showLongToast("请输入正确的咨询电话");
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	//处理三个Activity回传的data对象，根据请求码区分返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		// Every picker returns its result under the same CityName/CityId extras, whatever the
		// level, so only the request code decides which field receives it. A null intent, such as
		// after backing out, leaves all fields unchanged.
		String City = null;
		String CityId = null;
		if (intent != null) {
			City = intent.getStringExtra("CityName");
			CityId = intent.getStringExtra("CityId");
		} else {
			return;
		}

		if (requestCode == 101) {
			// setText fires the city watcher, which clears area and towns if the returned city
			// differs from the one remembered on click.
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
	 * 初始化
	 */
	private void init() {
		mctAllName = (EditText) findViewById(R.id.mctAllName);
		shopName = (EditText) findViewById(R.id.shopName);
		city = (EditText) findViewById(R.id.city);
		area = (EditText) findViewById(R.id.area);
		towns = (EditText) findViewById(R.id.towns);
		shopAddress = (EditText) findViewById(R.id.shopAddress);
		busInfo = (EditText) findViewById(R.id.busInfo);
		businessInfo = (EditText) findViewById(R.id.businessInfo);
		advisoryTelephone = (EditText) findViewById(R.id.advisoryTelephone);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		// The delete button is hidden because this screen only adds stores.
		btnDelete.setVisibility(View.GONE);
	}
		
	/**
	 * 初始化提示框
	 */
	private AlertDialog selectDialog(){
		// Built once and cached in dialog1, so later calls return the same dialog.
		if (dialog1!=null) {
			return dialog1;
		}
		Context dialogContext = new ContextThemeWrapper(this,(android.R.style.Theme_Light));
		final String cancel = "取消";
		String[] choiceStr = {"定位","手动搜索"};
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1, choiceStr);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择");
		// No item is preselected (-1). Choice 0 opens the map screen and choice 1 opens the POI
		// search.
		builder.setSingleChoiceItems(adapter,-1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch(which){
				case 0:
					IntentUtil.pushActivity(mActivity,BaiduMapActivity.class);
					break;
				case 1:
					IntentUtil.pushActivityAndValues(mActivity,PoiSearchActivity.class);
					break;
				default:break;
				}
			}
		});
		builder.setNegativeButton(cancel,new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog1 = builder.create();
		return dialog1;
	}
	
	/**
	 * 添加商户门店
	 */
	private class ShopSubmitTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示加载层
			AlertDialogUtil.showAlertDialog(mActivity,mActivity.getString(R.string.message_title_tip),mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// 发送http请求
				// 当前登录用户的id值
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", userId);
				//创建服务器请求码
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				//获取商户id
				NameValuePair merchantID = new BasicNameValuePair("merchantID",params[0]);
				//门店id
				NameValuePair merchantShopId = new BasicNameValuePair("merchantShopId","0");
				//店铺名称
				NameValuePair shopName = new BasicNameValuePair("shopName",params[1]);
				//城市id
				NameValuePair cityID = new BasicNameValuePair("cityID",params[2]);
				//区域id
				NameValuePair areaID = new BasicNameValuePair("areaID",params[3]);
				//商圈id
				NameValuePair districtID = new BasicNameValuePair("districtID",params[4]);
				//详细地址
				NameValuePair address = new BasicNameValuePair("address",params[5]);
				//主营项目
				NameValuePair busInfo = new BasicNameValuePair("busInfo",params[6]);
				//营业时间
				NameValuePair openingHours = new BasicNameValuePair("openingHours",params[7]);
				//咨询电话
				NameValuePair tel = new BasicNameValuePair("tel",params[8]);
				//地理信息X
				NameValuePair mapX = new BasicNameValuePair("mapX",params[9]);
				//地理信息Y
				NameValuePair mapY = new BasicNameValuePair("mapY",params[10]);
				//层级信息
				NameValuePair hc = new BasicNameValuePair("hc",params[11]);
				
				// Any exception, whether from the network call or from parsing the JSON, is logged
				// and yields null, which onPostExecute reports as a generic error.
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/MerchantShopAdd.ashx", 
						uid,key,merchantID,merchantShopId,shopName,cityID,areaID,districtID,address,busInfo,openingHours,tel,mapX,mapY,hc);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
				return null;
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// 关闭加载框
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// The server's msg is shown whatever the status is. A missing msg or status
					// key throws JSONException, which is caught and only printed.
					ToastUtil.showLongToast(mActivity,response.getString("msg"));
					if (response.getBoolean("status")) {
						// pageIndex is reset to 1 before loadData so the list reloads from its
						// first page; finish then returns to it.
						shopList.pageIndex = 1;
						shopList.loadData();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
