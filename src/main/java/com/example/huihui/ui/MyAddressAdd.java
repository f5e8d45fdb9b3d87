/*
 * Lets the user create or edit a delivery address, then save it to the server or delete it there.
 * The intent extra infokey picks the mode: "0" opens an empty form, and "1" fills the form from
 * the JSON address in the extra address and shows the delete button. Tapping the region field
 * opens a chain of list dialogs (province, then city, then area) filled from CategoryDBHelper
 * queries, and only the final area pick writes the region fields. Save checks the form and posts
 * it through LoadDataTask, while delete asks for confirmation and posts through DelDataTask. On
 * success, both reload the MyAddressList instance and finish.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.db.CategoryDBHelper;
import com.example.huihui.entity.Category;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressAdd extends BaseActivity implements View.OnClickListener {
	private Activity mActivity = this;
	private static String TAG = "MyAdressAdd";
	private String infokey;  // 0：新增  1：修改
	private EditText etName;
	private EditText etPhone;
	private EditText etCity;
	private EditText etDetailAddress;
	private EditText etPostCode;
	private CheckBox checkBox_default;
	private Button btnSave;
	private Button btnDelete;
	private TextView txtTitle;
	private String address; // 地址数据
	/**
	 * Region ids and names that are submitted on save; init sets them from the edited address, and
	 * the area pick in the dialog chain replaces all six together.
	 */
	private String provinceId,cityId,areaId;
	private String province,city,area;
	/**
	 * Hold the province and city chosen in earlier dialogs, so that backing out before an area is
	 * chosen leaves the submitted region unchanged.
	 */
	private String pickProvinceId,pickProvince,pickCityId,pickCity; // 选到区域时才一并换上
	/**
	 * Rows of whichever region dialog is open; MyListAdapter reads this shared field directly, so
	 * each new dialog replaces the list that the previous adapter used.
	 */
	private List<Category> categorys;
	private CategoryDBHelper dbHelper;
	private MyListAdapter listAdapter;
	private ListView listView; // 列表
	private JSONObject item; // 地址数据项
	/**
	 * Taken from MyAddressList.getInstance in onCreate so the list screen can be reloaded after a
	 * save or delete.
	 */
	private MyAddressList myAddress;
	private int reqCode;
	/**
	 * Server id of the edited address, read in init; in add mode the save sends an empty AddressID
	 * instead.
	 */
	private String addressId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address_add);
		setTitleColor();
		setBackButtonListener();
		setView();
		init();
		myAddress = MyAddressList.getInstance();
		dbHelper = new CategoryDBHelper(this);
		etCity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts the region chain at provinces; the id argument plays no part in the
				// province query.
				showDialog("memberProvince","");
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The no-argument overload is the delete confirmation dialog.
				showDialog();
			}
		});
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Fields are checked in screen order and the first problem stops the save with a toast.
		// The trimmed phone must be exactly 11 characters, so an 11-character entry passes and a
		// 10-character one fails.
		String name= etName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showLongToast("请填写收货人姓名");
			return;
		}
		String Phone = etPhone.getText().toString().trim();
		if (TextUtils.isEmpty(Phone)) {
			showLongToast("请填写手机号码");
			return;
		} else if (Phone.length() != 11) {
			showLongToast("请填写正确的手机号码");
			return;
		}
		// This text only shows that a region was displayed; the ids and names sent come from the
		// region fields, not from this text.
		String City = etCity.getText().toString().trim();
		if (TextUtils.isEmpty(City)) {
			showLongToast("请选择所在地区");
			return;
		}
		String Address = etDetailAddress.getText().toString().trim();
		if (TextUtils.isEmpty(Address)) {
			showLongToast("请填写详细地址");
			return;
		}
		String PostalCode = etPostCode.getText().toString().trim();
		if (TextUtils.isEmpty(PostalCode)) {
			showLongToast("请填写邮编");
			return;
		}
		String type;
		String AddressId;
		// Add mode sends Type "0" with an empty AddressID; any other infokey sends Type "1" with
		// the id read in init.
		if(infokey.equals("0")){  // 添加地址
			type="0";
			AddressId="";
		}else{   // 编辑地址
			type="1";
			AddressId=addressId;
		}
		String IsDefault;
		if(checkBox_default.isChecked()){
			IsDefault="1";
		}else{
			IsDefault="0";
		}
		// 执行提交方法
		new LoadDataTask().execute(Address,name,Phone,PostalCode,provinceId,province,cityId,city,areaId,area,IsDefault,type,AddressId);
	}
	
	private void init() {
		// Must run after setContentView because it looks up the views. In edit mode it parses the
		// address JSON and copies both the region ids and names and the visible field values.
		infokey=getIntent().getStringExtra("infokey");
		etName=(EditText) findViewById(R.id.etName);
		etPhone=(EditText) findViewById(R.id.etPhone);
		etCity=(EditText) findViewById(R.id.etCity);
		etDetailAddress=(EditText) findViewById(R.id.etDetailAddress);
		etPostCode=(EditText) findViewById(R.id.etPostCode);
		checkBox_default=(CheckBox) findViewById(R.id.checkBox_default);
		btnSave=(Button) findViewById(R.id.btnSave);
		btnDelete=(Button) findViewById(R.id.btnDelete);
		txtTitle=(TextView) findViewById(R.id.txtTitle);
		if(infokey.equals("1")){
			btnDelete.setVisibility(View.VISIBLE);
			txtTitle.setText("编辑地址");
			address=getIntent().getStringExtra("address");
			// A missing key throws JSONException, which is only printed, so every field after it
			// stays unset and the form is left partly filled.
			try {
				item=new JSONObject(address);
				addressId=item.getString("AddressID"); // 地址ID
				provinceId=item.getString("ProvinceID"); // 省份id
				cityId=item.getString("CityID"); // 城市id
				areaId=item.getString("AreaID");
				province=item.getString("ProvinceName");
				city=item.getString("CityName");
				area=item.getString("AreaName");
				etName.setText(item.getString("LinkName"));   
				etPhone.setText(item.getString("LinkPhone"));
				// Shows the three names joined with no separator, the same form the area pick
				// writes.
				etCity.setText(item.getString("ProvinceName")+item.getString("CityName")+item.getString("AreaName"));
				etDetailAddress.setText(item.getString("Address"));
				etPostCode.setText(item.getString("PostalCode"));
				// Any IsDefault value other than "0" checks the box.
				if(item.getString("IsDefault").equals("0")){ // 不是默认地址
					checkBox_default.setChecked(false);
				}else{
					checkBox_default.setChecked(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			btnDelete.setVisibility(View.GONE);
			txtTitle.setText("新增地址");
		}
		
	}
	/** 删除地址时弹出Dialog */
	private void showDialog(){
		// Nothing is shown once the activity is finishing, since its window can no longer host a
		// dialog.
		if(!mActivity.isFinishing()){
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.context_card_transcation_dialog, null);
			final Dialog conflictBuilder = new AlertDialog.Builder(mActivity).create();
			conflictBuilder.setCancelable(false);
			conflictBuilder.show();
			// Replaces the dialog window's content after show(), so the inflated layout is
			// displayed instead of the default alert layout.
			conflictBuilder.getWindow().setContentView(layout);
			TextView title=(TextView) layout.findViewById(R.id.title);
			TextView mct=(TextView) layout.findViewById(R.id.alert_mct);
			TextView shop=(TextView) layout.findViewById(R.id.alert_shop);
			TextView money=(TextView) layout.findViewById(R.id.alert_money);
			layout.findViewById(R.id.view);
			Button btnSubmit=(Button) layout.findViewById(R.id.btn_submit);
			Button btnCancel=(Button) layout.findViewById(R.id.btn_cancel);
			title.setText("您确定要删除此地址？");
			// Reuses this dialog layout but hides its three detail lines, leaving only the
			// question and the two buttons.
			mct.setVisibility(View.GONE);
			shop.setVisibility(View.GONE);
			money.setVisibility(View.GONE);
			btnCancel.setText("取消");
			btnSubmit.setText("确定");
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Dismisses before starting DelDataTask, so only the task's wait dialog stays
					// on screen.
					conflictBuilder.dismiss();
					// 执行删除地址方法
					new DelDataTask().execute(addressId);
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					conflictBuilder.dismiss();
				}
			});
		}
	}
	
	/**
	 * Shows one level of the region chain: type picks which query fills categorys and id is the
	 * parent code. An unrecognised type leaves categorys from the previous dialog.
	 */
	private void showDialog(final String type,final String id){
		if(!mActivity.isFinishing()){
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_select_address, null);
			final Dialog conflictBuilder = new AlertDialog.Builder(mActivity).create();
			// Unlike the delete dialog this one stays cancelable, so the user can leave the chain
			// at any level.
			conflictBuilder.show();
			conflictBuilder.getWindow().setContentView(layout);
			ListView listView=(ListView) layout.findViewById(R.id.listView);
			TextView title=(TextView) layout.findViewById(R.id.txtTitle);
			if(type.equals("memberProvince")){
				title.setText("请选择省份");
				categorys=dbHelper.querymemberProvince();
			}else if(type.equals("memberCity")){
				title.setText("请选择城市");
				categorys=dbHelper.querymemberCity(id);
			}else if(type.equals("memberArea")){
				title.setText("请选择区域");
				categorys=dbHelper.querymemberArea(id);
			}
			// A fresh adapter is built for each dialog, over the categorys just loaded.
			listAdapter=new MyListAdapter(this);
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A province or city pick is stored in the pick fields and opens the next
					// level with the chosen code as parent. For example, a province with code P
					// opens querymemberCity(P).
					Category category=(Category)listAdapter.getItem(position);
					if(type.equals("memberProvince")){
						conflictBuilder.dismiss();
						pickProvinceId=category.getCode();
						pickProvince=category.getName();
						showDialog("memberCity", category.getCode());
					}else if(type.equals("memberCity")){
						conflictBuilder.dismiss();
						pickCityId=category.getCode();
						pickCity=category.getName();
						showDialog("memberArea", category.getCode());
					}else if(type.equals("memberArea")){
						conflictBuilder.dismiss();
						// Only here are all six submitted region fields overwritten together. The
						// detail address is cleared so that text written for the old region is not
						// kept.
						provinceId=pickProvinceId;
						province=pickProvince;
						cityId=pickCityId;
						city=pickCity;
						areaId=category.getCode();
						area=category.getName();
						etCity.setText(province+city+area);
						etDetailAddress.setText("");
					}
				}
			});
		}
	}
	/**
	 * Lists the name of each entry in the activity's categorys field, reusing convertView rows;
	 * the item id is just the position.
	 */
	private class MyListAdapter extends BaseAdapter{
		private Context context;
		private MyListAdapter(Context context){
			this.context=context;
		}
		@Override
		public int getCount() {
			return categorys.size();
		}

		@Override
		public Object getItem(int position) {
			return categorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Category cate=categorys.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text1);
			textView.setText(cate.getName());
			return convertView;
		}
	}
	
	/**
	 * When requestCode is 101, the ShopName extra replaces the region text, or null does if no
	 * intent came back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String Shop = null;
	    if (intent != null) {
			Shop = intent.getStringExtra("ShopName");
			intent.getStringExtra("ShopId");
		}
	    if (requestCode == 101) {
	    	etCity.setText(Shop);
	    }
	}
	/** 保存地址 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * Shows a wait dialog, which onPostExecute dismisses first thing.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}
		/**
		 * Runs off the UI thread and expects the 13 values in the order onClick passes them. Any
		 * network or JSON failure is logged and returns null.
		 */
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// The member id from shared preferences and the server key go with every request
				// on this screen.
				final String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// 添加用户ID
				final NameValuePair uid = new BasicNameValuePair("MemberID", memberId);
				final NameValuePair key = CommonUtil.getServerKey(mActivity);
				final NameValuePair Address = new BasicNameValuePair("Address", params[0]);
				final NameValuePair LinkName = new BasicNameValuePair("LinkName", params[1]);
				final NameValuePair LinkPhone = new BasicNameValuePair("LinkPhone", params[2]);
				final NameValuePair PostalCode = new BasicNameValuePair("PostalCode", params[3]);
				final NameValuePair ProvinceID = new BasicNameValuePair("ProvinceID", params[4]);
				final NameValuePair Province = new BasicNameValuePair("ProvinceName", params[5]);
				final NameValuePair CityID = new BasicNameValuePair("CityID", params[6]);
				final NameValuePair City = new BasicNameValuePair("CityName", params[7]);
				final NameValuePair AreaID = new BasicNameValuePair("AreaID", params[8]);
				final NameValuePair Area = new BasicNameValuePair("AreaName", params[9]);
				final NameValuePair IsDefault = new BasicNameValuePair("IsDefault", params[10]);
				final NameValuePair Type = new BasicNameValuePair("Type", params[11]);
				final NameValuePair AddressID = new BasicNameValuePair("AddressID", params[12]);
				//提交保存地址
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/CloudMenuAddress.ashx", uid, key, Address,LinkName,LinkPhone,PostalCode,ProvinceID,Province,CityID,City,AreaID,Area,IsDefault,Type,AddressID);
				json = new JSONObject(resJson);							
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		/**
		 * A null response means the request or the parse failed. Otherwise status decides between
		 * reloading the list and finishing, or just showing the server message.
		 */
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				// 解析响应的json数据
				try {
					final Boolean status = response.getBoolean("status");
					if (status) {// 提交成功
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
						// Reloads the list screen before finishing so the change is visible when
						// the user returns to it.
						myAddress.loadData();
						finish();
					} else {
						// 提交失败
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	/** 删除地址 */
	private class DelDataTask extends AsyncTask<String, Integer, JSONObject> {
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}
		/**
		 * Same flow as the save task, but posts only the member id, the key and the AddressID to
		 * the delete endpoint.
		 */
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				final String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// 添加用户ID
				final NameValuePair uid = new BasicNameValuePair("MemberID", memberId);
				final NameValuePair key = CommonUtil.getServerKey(mActivity);
				final NameValuePair AddressID = new BasicNameValuePair("AddressID", params[0]);
				//删除掉这条地址记录
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/DeleteCloudMenuAddress.ashx", uid, key, AddressID);
				json = new JSONObject(resJson);							
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				// 解析响应的json数据
				try {
					final Boolean status = response.getBoolean("status");
					if (status) {// 删除成功
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
						// As with save, the list is reloaded before this screen closes.
						myAddress.loadData();
						finish();
					} else {
						// 删除失败
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

}
