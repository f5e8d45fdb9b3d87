/*
 * Collects an insurance application for one car and posts it to a server. Creating the screen
 * starts a background load of insurance types into selectlist, and the type dialog lists those
 * types and records the picked ID in typeid. Two radio groups set age_type and carage_type, and
 * the replace icon swaps the car through ReplacementVehicleActivity. The submit button checks four
 * fields, then SaveTask sends them with the stored member ID and closes the screen when the server
 * reports success.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.adapter.SelectAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceApplicationActivity extends BaseActivity {
	private static String TAG = InsuranceApplicationActivity.class
			.getSimpleName();
	private Activity mActivity = this;
	private ImageView car_huan;
	/**
	 * ID of the car being insured. It starts from the intent, is replaced when another car is
	 * picked, and is sent as CarID.
	 */
	private String carid;
	private CircleImageView caricon;
	private TextView carname;
	private String caricons;
	private String carnames;
	private RadioButton one;
	private RadioGroup radioGroup_list;
	private RadioButton one_car;
	private RadioGroup radioGroup_list1;
	private EditText car_price;
	private EditText car_people;
	private TextView car_insurance_type;
	private EditText car_mileage;
	private TextView danwei2;
	private Button add_car;
	/**
	 * Code "1" to "3" from the first radio group, sent as DrivingAge.
	 */
	private String age_type;
	/**
	 * Code from the second radio group, sent as CarAge.
	 */
	private String carage_type;
	/**
	 * ID of the insurance type picked in the dialog, sent as InsuranceType. It stays null until an
	 * item is tapped.
	 */
	private String typeid;
	private ListView rootList;
	private SelectAdapter madapter;
	/**
	 * Insurance types filled by LoadDataTask. It stays null until a load succeeds with a non-empty
	 * list.
	 */
	private ArrayList<CarType> selectlist;
	/**
	 * Position of the last picked type, handed to each new SelectAdapter.
	 */
	private int num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_application);
		setBackButtonListener();
		carid = getIntent().getStringExtra("carid");
		caricons = getIntent().getStringExtra("caricon");
		carnames = getIntent().getStringExtra("carname");
		// Starts the type list request before the views are looked up. Its result is applied on
		// the UI thread only after onCreate has finished.
		loadData();
		caricon = (CircleImageView) findViewById(R.id.caricon);
		carname = (TextView) findViewById(R.id.carname);
		ImageManager2.from(mActivity).displayImage(caricon, caricons,
				R.mipmap.nocar);
		carname.setText(carnames);
		car_huan = (ImageView) findViewById(R.id.car_huan);
		car_huan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses this activity's own intent, with its current extras, and changes only the
				// target. Request code 0 is the value that onActivityResult matches.
				Intent intent = getIntent();
				intent.setClass(mActivity, ReplacementVehicleActivity.class);
				startActivityForResult(intent, 0);

			}
		});
		one = (RadioButton) findViewById(R.id.one);
		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
		radioGroup_list
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.one:
							age_type = "1";
							break;
						case R.id.two:
							age_type = "2";
							break;
						case R.id.three:
							age_type = "3";
							break;

						default:
							break;
						}

					}
				});
		// Checked after the listener is attached, so the listener fires and age_type starts as "1"
		// without a tap.
		one.setChecked(true);
		one_car = (RadioButton) findViewById(R.id.one_car);
		radioGroup_list1 = (RadioGroup) findViewById(R.id.radioGroup_list1);
		radioGroup_list1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.one_car:
							carage_type = "1";
							break;
						case R.id.two_car:
							carage_type = "2";
							break;
						case R.id.three_car:
							carage_type = "3";
							break;
						case R.id.four_car:
							carage_type = "3";
							break;
						default:
							break;
						}
					}
				});
		// Same ordering as above, so carage_type starts as "1".
		one_car.setChecked(true);

		car_price = (EditText) findViewById(R.id.car_price);
		car_people = (EditText) findViewById(R.id.car_people);
		car_insurance_type = (TextView) findViewById(R.id.car_insurance_type);
		car_mileage = (EditText) findViewById(R.id.car_mileage);
		car_insurance_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectDialog();

			}
		});
		danwei2 = (TextView) findViewById(R.id.danwei2);
		// The unit label danwei2 is visible only while the mileage field has focus.
		car_mileage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					danwei2.setVisibility(View.VISIBLE);
				} else {
					danwei2.setVisibility(View.GONE);
				}

			}
		});
		add_car = (Button) findViewById(R.id.add_car);
		add_car.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = car_price.getText().toString();
				String pepple = car_people.getText().toString();
				String insurance = car_insurance_type.getText().toString();
				String milage = car_mileage.getText().toString();
				// The checks run in field order and only the first empty field is reported. The
				// insurance field's text is checked, but typeid, the chosen ID, is what gets sent.
				if (TextUtils.isEmpty(account)) {
					showLongToast("请输入车辆价格");
				} else if (TextUtils.isEmpty(pepple)) {
					showLongToast("请输入被保险人");
				} else if (TextUtils.isEmpty(insurance)) {
					showLongToast("请选择保险种类");
				} else if (TextUtils.isEmpty(milage)) {
					showLongToast("请输入行驶里程");
				} else {
					// The order matters: SaveTask reads params[0] to params[3] as CarPrices,
					// InsuredName, InsuranceType and DrivingArea.
					new SaveTask().execute(new String[] { account, pepple,
							typeid, milage });
				}

			}
		});

	}

	/**
	 * Builds the type picker as a centred dialog sized as a share of the screen and fills it from
	 * selectlist. On a tap it closes, stores the position in num, writes the chosen ID to typeid
	 * and puts the chosen name in the insurance field.
	 */
	private void showSelectDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.select_dialog_item, null);
		final Dialog conflictBuilder = new AlertDialog.Builder(mActivity)
				.create();
		conflictBuilder.setCancelable(false);
		conflictBuilder.show();
		// Clearing these flags lets views inside the dialog take focus and bring up the soft
		// keyboard.
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// The custom layout is set on the window after show(), once the AlertDialog has built its
		// own content, so it replaces that content.
		conflictBuilder.getWindow().setContentView(layout);
		TextView title = (TextView) layout.findViewById((R.id.title));
		conflictBuilder.setCanceledOnTouchOutside(true);
		Window dialogWindow = conflictBuilder.getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialogWindow
				.getAttributes(); // 获取对话框当前的参数值
		// On a 1080 by 1920 display this gives a height of 1152 pixels and a width of 864 pixels.
		p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(p);
		rootList = (ListView) layout.findViewById(R.id.selectlist);
		title.setText("请选择保险种类");
		madapter = new SelectAdapter(mActivity, selectlist, num);
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				conflictBuilder.dismiss();
				// num is kept so the next adapter built for this dialog receives the last picked
				// position.
				num = position;
				typeid = selectlist.get(position).getInsuranceId();
				car_insurance_type.setText(selectlist.get(position)
						.getInsuranceName());
			}
		});
		rootList.setAdapter(madapter);
	}

	private void loadData() {
		new LoadDataTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the replace-car request with a RESULT_OK answer is handled. The returned carid,
		// icon and name replace the current car, so later submits send the new CarID.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			caricons = bundle.getString("caricon");
			carnames = bundle.getString("carname");
			carname.setText(carnames);
			ImageManager2.from(mActivity).displayImage(caricon, caricons,
					R.mipmap.nocar);
			carid = bundle.getString("carid");
		}
	}

	/**
	 * Fetches the insurance type list. doInBackground returns null on any request or parse
	 * failure, and onPostExecute then does nothing.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			String resJson = null;
			try {
				// 网络请求获取保险种类列表
				resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/RedHorse/InsureanceTypeList.ashx");
				response = new JSONObject(resJson);
			} catch (Exception e) {
				// 发生异常
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						// 向列表中添加数据
						JSONArray cardList = response
								.getJSONArray("ListReInsure");
						// An empty list leaves selectlist unchanged.
						if (cardList == null || cardList.length() == 0) {
						} else {
							// A fresh list replaces any earlier one. For each entry, TypeName
							// becomes the display name and ID becomes the insurance ID.
							selectlist = new ArrayList<CarType>();
							for (int i = 0; i < cardList.length(); i++) {
								CarType type = new CarType();
								JSONObject cartype = cardList
										.getJSONObject(i);
								type.setInsuranceName(cartype
										.getString("TypeName"));
								type.setInsuranceId(cartype.getString("ID"));
								selectlist.add(type);
							}
						}
					} else {
						// When status is false, the server's msg is shown to the user.
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing or wrongly typed key stops parsing and shows the exception text.
					ToastUtil.showLongToast(mActivity, e.getMessage());

				}
			}
		}
	}

	/**
	 * Posts the application on a background thread while a wait dialog is shown, then reports the
	 * server's answer.
	 */
	private class SaveTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// The member ID stored in shared preferences identifies the applicant. carid,
				// carage_type and age_type are read from the activity's fields rather than from
				// params.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair param = new BasicNameValuePair("MemberId",
						memberId);
				NameValuePair param1 = new BasicNameValuePair("CarID", carid);
				NameValuePair param2 = new BasicNameValuePair("CarPrices",
						params[0]);
				NameValuePair param3 = new BasicNameValuePair("InsuredName",
						params[1]);
				NameValuePair param4 = new BasicNameValuePair("InsuranceType",
						params[2]);
				NameValuePair param5 = new BasicNameValuePair("DrivingArea",
						params[3]);
				NameValuePair param6 = new BasicNameValuePair("CarAge",
						carage_type);
				NameValuePair param7 = new BasicNameValuePair("DrivingAge",
						age_type);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/RedHorse/ApplyInsurance.ashx",
								param, param1, param2, param3, param4,
								param5, param6, param7);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				// 发生异常
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			// The wait dialog is closed first, on every path.
			AlertDialogUtil.dismissAlertDialog(mActivity);

			// A null response, from a network or parse failure, re-enables the submit button
			// without showing a message.
			if (response == null) {
				add_car.setEnabled(true);
			} else {
				try {
					// On success the server message is shown and the screen finishes. Otherwise
					// the message is shown and the button is re-enabled.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						finish();
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						add_car.setEnabled(true);
					}
				} catch (JSONException e) {
					// An unreadable response body is shown and logged, and the button state is not
					// changed here.
					ToastUtil.showLongToast(mActivity, e.getMessage());
					// 解析错误
					Log.e(TAG, "解析失败", e);
				}
			}
		}

	}
}
