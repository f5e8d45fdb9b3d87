package com.example.huihui.redhorse;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补助申请：type 为 oil（加油）、maintain（保养）或 repair（维修），为 carid 所指的车辆申请
 */
public class SubsidyApplicationActivity extends BaseActivity {

	private static final String TAG = "SubsidyApplicationActivity";
	private Activity mActivity = this;
	private ImageView caricon;
	private TextView carname;
	private EditText txtAmount, txtItem;
	private Button btnApply;
	/** 提交的 Type：0 加油、1 保养、2 维修（与保养/维修记录的 Type 一致） */
	private String type;
	private String carid, caricons, carnames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subsidy_application);
		setTitleColor();
		setBackButtonListener();
		String flag = getIntent().getStringExtra("type");
		carid = getIntent().getStringExtra("carid");
		caricons = getIntent().getStringExtra("caricon");
		carnames = getIntent().getStringExtra("carname");
		TextView title = (TextView) findViewById(R.id.txtTitle);
		txtItem = (EditText) findViewById(R.id.subsidy_item);
		if ("oil".equals(flag)) {
			type = "0";
			title.setText("加油补助申请");
			txtItem.setVisibility(View.GONE);
		} else if ("maintain".equals(flag)) {
			type = "1";
			title.setText("保养补助申请");
		} else {
			type = "2";
			title.setText("维修补助申请");
		}
		caricon = (ImageView) findViewById(R.id.caricon);
		carname = (TextView) findViewById(R.id.carname);
		carname.setText(carnames);
		ImageManager2.from(mActivity).displayImage(caricon, caricons, R.mipmap.nocar);
		findViewById(R.id.car_huan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.setClass(mActivity, ReplacementVehicleActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		txtAmount = (EditText) findViewById(R.id.subsidy_amount);
		btnApply = (Button) findViewById(R.id.subsidy_apply);
		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = txtAmount.getText().toString().trim();
				String item = txtItem.getText().toString().trim();
				if (TextUtils.isEmpty(amount) || !CommonUtil.isNumber(amount) || Double.parseDouble(amount) <= 0) {
					showLongToast("请输入消费金额");
				} else if (!type.equals("0") && TextUtils.isEmpty(item)) {
					showLongToast("请输入服务项目");
				} else {
					btnApply.setEnabled(false);
					new ApplyTask().execute(amount, item);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			caricons = bundle.getString("caricon");
			carnames = bundle.getString("carname");
			carid = bundle.getString("carid");
			carname.setText(carnames);
			ImageManager2.from(mActivity).displayImage(caricon, caricons, R.mipmap.nocar);
		}
	}

	private class ApplyTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberId", memberId);
				NameValuePair car = new BasicNameValuePair("CarID", carid);
				NameValuePair types = new BasicNameValuePair("Type", type);
				NameValuePair amount = new BasicNameValuePair("Amount", params[0]);
				NameValuePair item = new BasicNameValuePair("TypeName", params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/RedHorse/ApplySubsidy.ashx", uid, car, types, amount, item);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			btnApply.setEnabled(true);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				ToastUtil.showLongToast(mActivity, response.getString("msg"));
				if (response.getBoolean("status")) {
					finish();
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}
		}
	}
}
