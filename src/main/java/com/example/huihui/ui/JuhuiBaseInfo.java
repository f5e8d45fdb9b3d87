/*
 * First step of creating or editing a party activity. The user picks a first- and second-level
 * category through SelectCityActivity, then enters a theme, per-person fee, arrangement and
 * special notes before continuing to JuhuiTimeSet. When started with an actId extra, LoadDataTask
 * fetches that activity, fills every field and keeps the returned object in ActivityInfo. On
 * continue, each field is validated in turn and the values are put into registInfo. registInfo is
 * then forwarded as a JSON string, together with ActivityInfo when editing.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import org.json.JSONException;
import org.json.JSONObject;

public class JuhuiBaseInfo extends BaseActivity implements View.OnClickListener {
	private EditText etJuhuiFirstType, etJuhuiSecondType, etJuhuiName, etPerCapita, etJuhuiArrange, etExplain;
	/**
	 * Activity reference used by the anonymous listeners and by LoadDataTask.
	 */
	private Activity mActivity = this;
	/**
	 * Set just before each picker launch; onActivityResult dispatches on the requestCode it
	 * receives, 101 for the first level and 102 for the second.
	 */
	private int reqCode;// 请求码
	/**
	 * Created once per activity instance; keys are overwritten on each continue, so repeated taps
	 * send the latest values.
	 */
	private JSONObject registInfo = new JSONObject();
	private static String TAG = "JuihuiBaseInfo";
	/**
	 * Set either by the picker results or by the loaded activity; secondId is cleared whenever a
	 * different first level is picked.
	 */
	private String firstId, secondId;// 聚会类别id ,聚会二级id
	private String actId;// 活动id
	/**
	 * Set only after a successful load, and its presence is what marks the page as editing rather
	 * than creating.
	 */
	private JSONObject ActivityInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.launch_party_baseinfo);
		ExitApplication.getInstance().addActivity(this);
		setTitleColor();
		setBackButtonListener();
		setView();
		init();

		etJuhuiFirstType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reqCode = 101;
				// The type extra "category" asks the picker for first-level categories.
				NameValuePair type = new BasicNameValuePair("type", "category");
				IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class, reqCode, type);
			}
		});
		etJuhuiSecondType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reqCode = 102;
				// The second-level picker needs firstId as its categoryId, so it stays closed
				// until a first level is chosen.
				if (firstId == null || firstId.equals("")) {
					showLongToast("请先选择活动一级类别");
				} else {
					NameValuePair categoryId = new BasicNameValuePair("categoryId", firstId);
					NameValuePair type = new BasicNameValuePair("type", "project");
					IntentUtil.pushActivityForResult(mActivity, SelectCityActivity.class, reqCode, categoryId, type);
				}
			}
		});

		Button btn_next = (Button) this.findViewById(R.id.btnVerify);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			String fistType = etJuhuiFirstType.getText().toString().trim();
			if (TextUtils.isEmpty(fistType)) {
				showLongToast("请选择活动一级类别");
				return;
			}
			String secondType = etJuhuiSecondType.getText().toString().trim();
			if (TextUtils.isEmpty(secondType)) {
				showLongToast("请选择活动二级类别");
				return;
			}
			String juhuiName = etJuhuiName.getText().toString().trim();
			if (TextUtils.isEmpty(juhuiName)) {
				showLongToast("请输入聚会主题");
				return;
			}
			String perCapita = etPerCapita.getText().toString().trim();
			if (TextUtils.isEmpty(perCapita)) {
				showLongToast("请输入人均费用");
				return;
			}
			String juhuiArrange = etJuhuiArrange.getText().toString().trim();
			if (TextUtils.isEmpty(juhuiArrange)) {
				showLongToast("请输入聚会安排");
				return;
			}
			String explain = etExplain.getText().toString().trim();
			if (TextUtils.isEmpty(explain)) {
				showLongToast("请输入特别提示");
				return;
			}

			// Only the second-level id goes into registInfo; firstId is used only to request
			// second-level choices.
			registInfo.put("classIDTxt", secondId);
			registInfo.put("activityName", juhuiName);
			registInfo.put("fee", perCapita);
			registInfo.put("content", juhuiArrange);
			registInfo.put("explain", explain);
			NameValuePair registInfoP = new BasicNameValuePair("registInfo", registInfo.toString());
			// Editing passes the loaded activity along with the form values; creating passes the
			// form values alone.
			if (ActivityInfo == null||ActivityInfo.toString().equals("")) {// 新建聚会
				IntentUtil.pushActivityAndValues(mActivity, JuhuiTimeSet.class, registInfoP);
			} else {// 编辑聚会
				NameValuePair activityInfo = new BasicNameValuePair("activityInfo", ActivityInfo.toString());
				IntentUtil.pushActivityAndValues(mActivity, JuhuiTimeSet.class, registInfoP, activityInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化视图，编辑已有活动时加载活动信息
	 */
	private void init() {
		// An actId extra means an existing activity is being edited.
		Intent intent = getIntent();
		actId = intent.getStringExtra("actId");

		etJuhuiFirstType = (EditText) findViewById(R.id.etJuhuiFirstType);
		etJuhuiSecondType = (EditText) findViewById(R.id.etJuhuiSecondType);
		etJuhuiName = (EditText) findViewById(R.id.etJuhuiName);
		etPerCapita = (EditText) findViewById(R.id.etPerCapita);
		etJuhuiArrange = (EditText) findViewById(R.id.etJuhuiArrange);
		etExplain = (EditText) findViewById(R.id.etExplain);

		// Loads details only for a non-empty id; otherwise the page starts blank for a new party.
		if (actId != null && !actId.equals("")) {
			new LoadDataTask().execute(actId);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String juhuiType = null, juhuiTypeId = null;
		// Nothing to apply without a result intent; any reply that does carry one is applied
		// regardless of resultCode.
		if (data == null) {
			return;
		}
		juhuiType = data.getStringExtra("ClassName");
		juhuiTypeId = data.getStringExtra("ClassID");

		if (requestCode == 101) {
			// Picking a different first level invalidates the chosen second level, so it is
			// cleared; re-picking the same one keeps it. TextUtils.equals treats two nulls as
			// equal.
			if (!TextUtils.equals(firstId, juhuiTypeId)) {
				etJuhuiSecondType.setText("");
				secondId = null;
			}
			etJuhuiFirstType.setText(juhuiType);
			firstId = juhuiTypeId;
		} else if (requestCode == 102) {
			etJuhuiSecondType.setText(juhuiType);
			secondId = juhuiTypeId;
		}

	}

	/**
	 * 进入该页面之前为编辑状态的信息加载
	 ***/
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		/**
		 * Posts the member id under the key memberid, the server key and the activity id,
		 * returning null on any failure.
		 */
		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair activityId = new BasicNameValuePair("activityId", param[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ActivityDetail.ashx", uid, key, activityId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (result.getBoolean("status")) {
						// The reply holds an Activity object whose ActCatgNames joins the two
						// category names with a hyphen, e.g. "A-B" fills the first field with "A"
						// and the second with "B".
						ActivityInfo = result.getJSONObject("Activity");
						firstId = ActivityInfo.getString("FirstClassID");
						secondId = ActivityInfo.getString("SecondClassID");
						String str[] = ActivityInfo.getString("ActCatgNames").split("-");
						etJuhuiFirstType.setText(str[0]);
						etJuhuiSecondType.setText(str[1]);

						etJuhuiName.setText(ActivityInfo.getString("ActivityName"));
						etPerCapita.setText(ActivityInfo.getString("Fee"));
						etJuhuiArrange.setText(ActivityInfo.getString("Content"));
						etExplain.setText(ActivityInfo.getString("Explain"));
					} else {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
