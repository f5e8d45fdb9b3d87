/*
 * Shows a purchase confirmation for one goods item. Price, name, logo, delivery flag and a default
 * delivery address come from the launching Intent. The user sets the quantity by typing or with
 * plus and minus buttons, and the total is recomputed each time; when delivery is required, a
 * different address can be picked through an activity that returns a result. Submitting posts the
 * order on a background task. When the status is true, the returned payment data and the on-screen
 * item details go to MerchantBuyPay and this screen closes. The addressId field links the Intent
 * default, the picker result and the submit check.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class MerchantBuyNow extends BaseActivity {
	private static final String TAG = "MerchantBuyNow";
	private Activity mActivity = this; 
	private JSONObject item;

	private ImageButton num_plus, num_minus;
	private EditText goodsNumber;
	private TextView txtName, txtPhone, txtAddress,txtnoAddress,svcName,price,priceSum;
	private Button btnSubmit;
	private ImageView goodsLogo;
	/**
	 * addressId holds the AddressID of the address currently shown. It comes from the Intent's
	 * default address or from the picker, and stays null when neither supplied one, which blocks
	 * submit for delivery orders.
	 */
	private String addressId, types, priceNow, SvcName, logo, merchantGoodsId ,IsWuLiu,PeiSongAddressModel;
	private LinearLayout lv_hasAddress,lv_address;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_buy_now);
		setTitleColor();// 设置标题颜色
		setBackButtonListener();// 设置返回按钮
		// init must run before the Intent handling below, because that code writes to the views
		// init looks up; init also puts "1" in the quantity field, which the first total
		// calculation parses.
		setView();

		init();

		types = getIntent().getStringExtra("types");
		priceNow = getIntent().getStringExtra("priceNow");
		SvcName = getIntent().getStringExtra("svcName");
		logo = getIntent().getStringExtra("logo");
		IsWuLiu=getIntent().getStringExtra("IsWuLiu");
		PeiSongAddressModel=getIntent().getStringExtra("PeiSongAddressModel");
		try{
		// The default address arrives as a JSON string. A parse error or missing key jumps to the
		// catch, skipping only the rest of this address block.
		item=new JSONObject(PeiSongAddressModel);
		// IsWuLiu "1" marks a delivery order, so the address row is shown; any other value hides
		// it and submit then needs no address.
		if(IsWuLiu.equals("1"))
		{
			lv_address.setVisibility(View.VISIBLE);
			// An empty AddressID or the literal text "null" both count as no saved address, so the
			// "no address" prompt is shown instead.
			if(item!=null&&!item.getString("AddressID").equals("")&&!item.getString("AddressID").equals("null"))
			{
				lv_hasAddress.setVisibility(View.VISIBLE);
				txtnoAddress.setVisibility(View.GONE);
				
				addressId=item.getString("AddressID");
				txtName.setText(item.getString("LinkName"));
				txtPhone.setText(item.getString("LinkPhone"));
				// The full address is province, city, area and street joined with no separators.
				txtAddress.setText(item.getString("ProvinceName")+item.getString("CityName")+item.getString("AreaName")+item.getString("Address"));
			}else{
				lv_hasAddress.setVisibility(View.GONE);
				txtnoAddress.setVisibility(View.VISIBLE);
			}
		}
		else{
			lv_address.setVisibility(View.GONE);
		}
		}catch(JSONException e){
			e.printStackTrace();
		}

		merchantGoodsId = getIntent().getStringExtra("merchantGoodsId");

		goodsLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageManager2.from(mActivity).displayImage(goodsLogo, logo, R.mipmap.invite_reg_no_photo);
		svcName.setText(SvcName);
		price.setText("￥" + priceNow);
		//交易额
		int number =Integer.parseInt(goodsNumber.getText().toString().trim());
		// The total is unit price times quantity in BigDecimal, so decimal prices avoid
		// floating-point error; for example priceNow "12.50" and quantity 3 give "￥37.50", and
		// toPlainString keeps exponent notation out of the text.
		priceSum.setText("￥"+new BigDecimal(priceNow).multiply(BigDecimal.valueOf(number)).toPlainString());
		goodsNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// A cleared field leaves the previous total on screen instead of parsing an empty
				// string.
				if(!goodsNumber.getText().toString().equals("")){
					int number =Integer.parseInt(goodsNumber.getText().toString().trim());
					priceSum.setText("￥"+new BigDecimal(priceNow).multiply(BigDecimal.valueOf(number)).toPlainString());
				}
			}
		});
		num_plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field is first reset to 1 so the parse below has a number; that setText
				// also fires the watcher, which refreshes the total.
				if (goodsNumber.getText().toString().equals("")) {
					goodsNumber.setText("1");
				}
				int number = Integer.parseInt(goodsNumber.getText().toString().trim()) + 1;
				if (number > 1)
					goodsNumber.setText(number + "");
			}
		});

		num_minus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (goodsNumber.getText().toString().equals("")) {
					goodsNumber.setText("1");
				}
				int number = Integer.parseInt(goodsNumber.getText().toString().trim()) - 1;
				// This keeps the quantity at 1 or more: from 1 the result is 0, so the field is
				// left unchanged.
				if (number > 0)
					goodsNumber.setText(number + "");
			}
		});

		lv_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 101 is the request code onActivityResult checks to recognise the address
				// picker's reply.
				int reqCode = 101;
				String selectedId = addressId;
				// When no address is shown, the picker is sent "0" as the selected id instead of
				// the null addressId.
				if(txtnoAddress.getVisibility() == View.VISIBLE){
					selectedId="0";
				}
				NameValuePair addressId1 = new BasicNameValuePair("addressId", selectedId);
				
				IntentUtil.pushActivityForResult(mActivity, MyAddressSelectList.class, reqCode, addressId1);
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = goodsNumber.getText().toString().trim();
				// Only an empty quantity or exactly "0" is rejected here; any other text is sent
				// as typed.
				if (TextUtils.isEmpty(number) || number.equals("0")) {
					showLongToast("亲、请输入商品数量，最少为一个哟！ ");
				} else {
					if(IsWuLiu.equals("1") && (addressId==null || addressId.equals(""))){
						showLongToast("请选择地址");
					}else{
						String name = txtName.getText().toString().trim();
						String phone = txtPhone.getText().toString().trim();
						String address = txtAddress.getText().toString().trim();
						// The argument order matters: doInBackground reads them by index as goods
						// id, quantity, contact name, phone and address.
						new LoadDataTask().execute(merchantGoodsId, number, name, phone, address);
					}
				}
			}
		});
	}

	private void init() {
		txtName = (TextView) findViewById(R.id.txtName);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtnoAddress = (TextView) findViewById(R.id.txtnoAddress);
		lv_address = (LinearLayout) findViewById(R.id.lv_address);
		lv_hasAddress = (LinearLayout) findViewById(R.id.lv_hasAddress);
		goodsLogo = (ImageView) findViewById(R.id.goodsLogo);
		svcName = (TextView) findViewById(R.id.svcName);
		price = (TextView) findViewById(R.id.price);
		priceSum = (TextView) findViewById(R.id.priceSum);
		num_plus = (ImageButton) findViewById(R.id.num_plus);
		num_minus = (ImageButton) findViewById(R.id.num_minus);
		goodsNumber = (EditText) findViewById(R.id.goodsNumber);
		goodsNumber.setText("1");

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled picker or a result without data leaves the shown address and addressId
		// unchanged, since only a non-empty "address" JSON for request 101 replaces them.
		String address = null;
		if (intent != null) {
			address = intent.getStringExtra("address");
		}
		try {
			if (requestCode == 101 && address != null && !address.equals("")) {
				lv_hasAddress.setVisibility(View.VISIBLE);
				txtnoAddress.setVisibility(View.GONE);
				JSONObject item = new JSONObject(address);
				addressId=item.getString("AddressID");
				txtName.setText(item.getString("LinkName"));
				txtPhone.setText(item.getString("LinkPhone"));
				txtAddress.setText(item.getString("ProvinceName")+item.getString("CityName")+item.getString("AreaName")+item.getString("Address"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a wait dialog, posts the order off the main thread, then dismisses the dialog and acts
	 * on the server's reply.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		/**
		 * Any exception, whether from the network or from parsing the reply, is logged and leaves
		 * json null, which onPostExecute reports as a response error.
		 */
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
						Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair svcId = new BasicNameValuePair("serviceId", params[0]);
				// This screen always sends order type "2".
				NameValuePair type = new BasicNameValuePair("type", "2");
				NameValuePair amount = new BasicNameValuePair("amount", params[1]);
				NameValuePair linkName = new BasicNameValuePair("linkName", params[2]);
				NameValuePair linkPhone = new BasicNameValuePair("linkPhone", params[3]);
				NameValuePair linkAddress = new BasicNameValuePair("linkAddress", params[4]);

				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.77:8010/HuiHuiApple/Buy_2.ashx", uid, key, svcId, type,
						amount, linkName, linkPhone, linkAddress);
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
				try {
					// A true "status" means the order was created, and the payment fields are read
					// from the nested OrInfoResultSession object; otherwise the server's "msg" is
					// shown.
					if (response.getBoolean("status")) {
						NameValuePair isAlipay = new BasicNameValuePair("isAlipay", response.getJSONObject("OrInfoResultSession").getString("IsAlipay"));
						NameValuePair alipayUrl = new BasicNameValuePair("alipayUrl", response.getJSONObject("OrInfoResultSession").getString("AlipayUrl"));
						NameValuePair orderId = new BasicNameValuePair("orderId", response.getJSONObject("OrInfoResultSession").getString("OrderIds"));
						NameValuePair GoodsId = new BasicNameValuePair("goodsId", merchantGoodsId);
						// Name, price, quantity and total are copied from the on-screen text, so
						// the price and sum values passed on still carry the "￥" prefix.
						NameValuePair svcName = new BasicNameValuePair("name", MerchantBuyNow.this.svcName.getText().toString().trim());
						NameValuePair price = new BasicNameValuePair("price", MerchantBuyNow.this.price.getText().toString().trim());
						NameValuePair number = new BasicNameValuePair("number", goodsNumber.getText().toString().trim());
						NameValuePair sum = new BasicNameValuePair("sum", priceSum.getText().toString().trim());
						NameValuePair types2 = new BasicNameValuePair("typess", types);
                        IntentUtil.pushActivityAndValues(mActivity, MerchantBuyPay.class, isAlipay,alipayUrl,orderId,GoodsId,svcName,price,number,sum,types2);

						// Finishing removes this screen from the back stack, so leaving the
						// payment screen does not return here.
						finish();
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					// If a true-status reply lacks an expected key, the JSON exception message is
					// shown as the toast.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
