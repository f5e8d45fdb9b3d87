/*
 * Books a flight for one passenger. The flight arrives as a JSON string extra, and the user picks
 * the passenger through ActivityPlaneAddPeople and enters a contact name and phone; the order is
 * then posted in the background. Passenger name, card number and sex are fields set by
 * onActivityResult and read by the submit and edit handlers, so sex switches between display text
 * ("男"/"女") and the "true"/"false" form sent to the server. LoadDataTask reads the parsed plane
 * object for almost every request field, so onCreate must parse it first. A successful reply opens
 * ActivityPlaneOrderPay with the flight, the contact and the card number.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlaneOrder extends BaseActivity {
	private TextView txtCity, txtDate, txtTime, txtPrice, txtNumber, txtName,
			txtCardNumber, totalPeople, price,txtOtherPrice;
	private EditText etName, etPhone;
	private Button btnSubmit;
	private LinearLayout lv_people, lvTop;
	private Activity mActivity = this;
	private ImageView ivAdd, ivDel;
	/**
	 * Passenger fields come from the add-people result; sex holds "男"/"女" while shown and
	 * "true"/"false" once a submit has been attempted.
	 */
	private String name, cardNumber, sex, planeString, week, startCity, endCity;
	/**
	 * Parsed flight, shared by the price display, the request builder and the hand-off to the pay
	 * screen.
	 */
	private JSONObject plane;

	private static String TAG = ActivityPlaneOrder.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plane_order);
		setTitleColor();
		setBackButtonListener();
		setView();
		// init must run before the extras are applied, because every setText below uses the views
		// it binds.
		init();
		planeString = getIntent().getStringExtra("plane");
		week = getIntent().getStringExtra("week");
		try {
			// A JSONException from any missing key skips the remaining setText calls, so those
			// views keep their layout text.
			plane = new JSONObject(planeString);
			txtDate.setText(plane.getString("dptDate") + " " + week);
			txtTime.setText(plane.getString("dptTime") + "-"
					+ plane.getString("arrTime"));
			txtPrice.setText("￥" + plane.getString("discountPrice"));
			// Fees are summed as ints: constructionFee 50 and fuelTax 60 show as "机建+燃油 ￥110".
			// JSONObject.getInt also accepts numeric strings.
			int otherprice = plane.getInt("constructionFee")+plane.getInt("fuelTax");
			txtOtherPrice.setText("机建+燃油 ￥"+otherprice);
			// Only one passenger can be added, so the count is fixed at one.
			totalPeople.setText("1人");
			price.setText("￥" + plane.getString("purchasePrice"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		startCity = getSharedPreferenceValue(Constants.PLANE_START_CITY);
		endCity = getSharedPreferenceValue(Constants.PLANE_END_CITY);
		txtCity.setText(startCity + "-" + endCity);

		// 设置自定义背景
		String RGB = Constants.RGB;
		// The literal "Rgb" is skipped. Otherwise a value like "255, 128, 0" is split on commas
		// and each part trimmed, giving Color.rgb(255, 128, 0). Any count other than three parts,
		// or an empty part, keeps the layout background.
		if (RGB != null && !RGB.equals("Rgb")) {
			String[] rgb = RGB.trim().split(",");
			if (rgb.length == 3 && !rgb[0].equals("") && !rgb[1].equals("")
					&& !rgb[2].equals("")) {
				int red = Integer.parseInt(rgb[0].trim());
				int green = Integer.parseInt(rgb[1].trim());
				int blue = Integer.parseInt(rgb[2].trim());
				lvTop.setBackgroundColor(Color.rgb(red, green, blue));
			}
		}
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whether a passenger exists is judged by the name in txtName, which
				// onActivityResult sets and the delete dialog clears.
				String name = txtName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showLongToast("请添加乘机人");
				} else {
					String contactName = etName.getText().toString().trim();
					if (TextUtils.isEmpty(contactName)) {
						showLongToast("请输入联系人姓名");
					} else {
						String phone = etPhone.getText().toString().trim();
						if (TextUtils.isEmpty(phone)) {
							showLongToast("请输入手机号");
						} else {

							// Only the length is checked: any 11 characters pass after trimming.
							if (phone.length() != 11) {
								showLongToast("请输入正确的手机号");
							} else {
								// Turns the shown sex into the boolean string sent as gender. The
								// field keeps that value afterwards, which is why the edit handler
								// converts it back.
								if("男".equals(sex)){
									sex="true";
								}else if("女".equals(sex)){
									sex = "false";
								}
								// Argument order matters: doInBackground reads params[0] as name,
								// [1] as card number, [2] as gender and [3] as phone.
								new LoadDataTask().execute(name, cardNumber,
										sex, phone);
							}
						}
					}
				}
			}
		});

		ivAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int itemReq = 101;
				NameValuePair infokey = new BasicNameValuePair("infokey", "1");
				IntentUtil.pushActivityForResult(mActivity,
						ActivityPlaneAddPeople.class, itemReq, infokey);
			}
		});
		lv_people.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// After a submit attempt sex holds "true"/"false", so it is turned back into
				// display text before being passed to the edit screen.
				if(sex.equals("true")){
					sex="男";
				}else if(sex.equals("false")){
					sex = "女";
				}
				int itemReq = 101;
				// The add and edit handlers share request code 101. They differ only in the
				// infokey value and in passing the current passenger here.
				NameValuePair infokey = new BasicNameValuePair("infokey", "2");
				NameValuePair Name = new BasicNameValuePair("name", name);
				NameValuePair CardNumber = new BasicNameValuePair("cardNumber",
						cardNumber);
				NameValuePair Sex = new BasicNameValuePair("sex", sex);
				IntentUtil.pushActivityForResult(mActivity,
						ActivityPlaneAddPeople.class, itemReq, infokey, Name,
						CardNumber, Sex);
			}
		});
		ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();
			}
		});
	}

	private void init() {
		txtCity = (TextView) findViewById(R.id.txtCity);
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtTime = (TextView) findViewById(R.id.txtTime);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		txtOtherPrice = (TextView) findViewById(R.id.txtOtherPrice);
		txtNumber = (TextView) findViewById(R.id.txtNumber);
		txtName = (TextView) findViewById(R.id.txtName);
		txtCardNumber = (TextView) findViewById(R.id.txtCardNumber);
		totalPeople = (TextView) findViewById(R.id.totalPeople);
		price = (TextView) findViewById(R.id.price);
		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		lv_people = (LinearLayout) findViewById(R.id.lv_people);
		lvTop = (LinearLayout) findViewById(R.id.lvTop);
		ivAdd = (ImageView) findViewById(R.id.ivAdd);
		ivDel = (ImageView) findViewById(R.id.ivDel);

	}

	/**
	 * Request and result codes are not checked: any returned Intent replaces the passenger fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			name = data.getStringExtra("name");
			cardNumber = data.getStringExtra("cardNumber");
			sex = data.getStringExtra("sex");
			// Any value other than "true" becomes "女".
			if(sex.equals("true")){
				sex="男";
			}else{
				sex = "女";
			}
			// Only a non-empty name shows the passenger row. The contact name is then prefilled
			// with the passenger name.
			if (name != null && !name.equals("")) {
				lv_people.setVisibility(View.VISIBLE);
				ivAdd.setVisibility(View.GONE);
				txtNumber.setText("(共1人)");
				txtName.setText(name);
				txtCardNumber.setText("身份证 " + cardNumber);
				etName.setText(name);
			}
		}
	}

	/**
	 * Asks before removing the passenger. The positive button is labelled 取消 and only dismisses;
	 * the negative button 确认 clears the row and brings back the add icon. The name, cardNumber and
	 * sex fields keep their values, but submit reads txtName, so it asks for a passenger again.
	 */
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("您确定要删除该联系人？");
		builder.setTitle("提示");
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.setNegativeButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						ivAdd.setVisibility(View.VISIBLE);
						lv_people.setVisibility(View.GONE);
						txtNumber.setText("");
						txtName.setText("");
						txtCardNumber.setText("");
						etName.setText("");
					}
				});
		builder.create().show();

	}

	/**
	 * Posts the order off the UI thread. The wait dialog is shown in onPreExecute and removed in
	 * onPostExecute.
	 */
	private class LoadDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			// Any exception, whether from a missing flight key, the HTTP call or parsing the
			// reply, is logged and leaves response null.
			JSONObject response = null;
			try {
				// 同步HTTP Post请求方式
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid",memberId);
				NameValuePair officeID = new BasicNameValuePair("officeID", "");
				// Flight values are copied from the plane object. purchasePrice is sent both as
				// purchasePrice and as totalPrice, and discountPrice both as realPrice and as
				// price.
				NameValuePair clientId = new BasicNameValuePair("clientId", plane.getString("clientId"));
				NameValuePair purchasePrice = new BasicNameValuePair("purchasePrice", plane.getString("purchasePrice"));
				NameValuePair policyFid = new BasicNameValuePair("policyFid", plane.getString("pid"));
				NameValuePair policyType = new BasicNameValuePair("policyType", plane.getString("policyType"));
				NameValuePair pnr = new BasicNameValuePair("pnr", "");
				NameValuePair contactTel = new BasicNameValuePair("contactTel", params[3]);
				NameValuePair quserName = new BasicNameValuePair("quserName", "sampleuser");
				NameValuePair flightNum = new BasicNameValuePair("flightNum", plane.getString("flightNum"));
				NameValuePair airlineCompany = new BasicNameValuePair("airlineCompany", plane.getString("airlineCompany"));
				NameValuePair cabin = new BasicNameValuePair("cabin", plane.getString("cabin"));
				NameValuePair departureDate = new BasicNameValuePair("departureDate", plane.getString("dptDate"));
				NameValuePair departureAirport = new BasicNameValuePair("departureAirport", plane.getString("dptCodeName"));
				NameValuePair arrivalAirport = new BasicNameValuePair("arrivalAirport", plane.getString("arrCodeName"));
				NameValuePair departureCity = new BasicNameValuePair("departureCity", plane.getString("dptCity"));
				NameValuePair arrivalCity = new BasicNameValuePair("arrivalCity", plane.getString("arrCity"));
				NameValuePair departureTime = new BasicNameValuePair("departureTime", plane.getString("dptTime"));
				NameValuePair arrivalTime = new BasicNameValuePair("arrivalTime", plane.getString("arrTime"));
				NameValuePair yPrice = new BasicNameValuePair("yPrice", plane.getString("yprice"));
				NameValuePair discount = new BasicNameValuePair("discount", plane.getString("discount"));
				NameValuePair constructionFee = new BasicNameValuePair("constructionFee", plane.getString("constructionFee"));
				NameValuePair fuelTax = new BasicNameValuePair("fuelTax", plane.getString("fuelTax"));
				NameValuePair printPrice = new BasicNameValuePair("printPrice", plane.getString("oriPrice"));
				NameValuePair realPrice = new BasicNameValuePair("realPrice", plane.getString("discountPrice"));
				NameValuePair policyId = new BasicNameValuePair("policyId", plane.getString("policyId"));
				NameValuePair policySource = new BasicNameValuePair("policySource", "");
				// Passenger values come from the execute arguments; card type, age type and the
				// empty placeholders are fixed.
				NameValuePair name = new BasicNameValuePair("name", params[0]);
				NameValuePair cardType = new BasicNameValuePair("cardType", "NI");
				NameValuePair cardNum = new BasicNameValuePair("cardNum", params[1]);
				NameValuePair ageType = new BasicNameValuePair("ageType", "0");
				NameValuePair birthday = new BasicNameValuePair("birthday", "");
				NameValuePair totalPrice = new BasicNameValuePair("totalPrice", plane.getString("purchasePrice"));
				NameValuePair gender = new BasicNameValuePair("gender",params[2]);
				NameValuePair price = new BasicNameValuePair("price",plane.getString("discountPrice"));
				NameValuePair hhPurchasePrice = new BasicNameValuePair("hhPurchasePrice", plane.getString("hhPurchasePrice"));
				// Posts every pair as form data, and the returned string is parsed as one JSON
				// object.
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8012/QunarQbBook.ashx", uid,
						officeID, clientId, purchasePrice, policyFid,
						policyType, pnr, contactTel, quserName, flightNum,
						airlineCompany, cabin, departureDate, departureAirport,
						arrivalAirport, departureCity, arrivalCity,
						departureTime, arrivalTime, yPrice, discount,
						constructionFee, fuelTax, printPrice, realPrice,
						policyId, policySource, name, cardType, cardNum,
						ageType, birthday, totalPrice, gender,price,hhPurchasePrice); // 将返回的JSONString，转换为JSONObject
                              response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A null response covers every failure caught in doInBackground.
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A true status means the order was accepted. The server's msg is shown, and
					// the pay screen gets the flight JSON, contact name, phone and passenger card
					// number.
					boolean status = response.getBoolean("status");
					if (status) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));

						NameValuePair Plane = new BasicNameValuePair("plane",plane.toString());
						NameValuePair name = new BasicNameValuePair("name",etName.getText().toString().trim());
						NameValuePair phone = new BasicNameValuePair("phone",etPhone.getText().toString().trim());
						NameValuePair CardNumber = new BasicNameValuePair("cardNumber", cardNumber);
						IntentUtil.pushActivityAndValues(mActivity,ActivityPlaneOrderPay.class, Plane, name, phone,CardNumber);

					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply missing status or msg shows the exception text instead.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
