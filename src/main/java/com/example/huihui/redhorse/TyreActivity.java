/*
 * Shows a car's tyre list or, when the stored flag is "0", an introduction panel with a button
 * that offers to phone a hotline. onCreate starts AgreementDataTask, which stores the title and
 * text that the question-mark dialog shows later. The intent's carname, caricon and carid extras
 * pick the car whose tyres LoadDataTask fetches on each onResume. Picking another car goes through
 * ReplacementVehicleActivity and onActivityResult, which replaces caridString before the following
 * onResume reloads the list. Both tasks do their network work in doInBackground and touch views
 * only in onPostExecute on the UI thread.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.TyreActivityAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮胎
 * 
 */
public class TyreActivity extends BaseActivity {

	private static final String TAG = "TyreActivity";
	/**
	 * Kept as a field so the anonymous listeners and inner task classes can use the activity as a
	 * Context without writing TyreActivity.this.
	 */
	private Activity mActivity = this;
	private GridView tyregridview;
	private TyreActivityAdapter gridViewAdapter;
	private LinearLayout layout_nocard, layout_nozhuce;
	private TextView introduct_txt, none_txt;
	private Button apply_btn;
	/**
	 * Filled in onCreate from shared preferences and intent extras. The car name, icon and
	 * caridString are replaced in onActivityResult, and caridString is read by LoadDataTask on its
	 * worker thread.
	 */
	private String flag, introduct, tel, carnameString, cariconString,
			caridString;
	private ImageView car_huan, wenhao;
	private CircleImageView caricon;
	private TextView carname;
	private LinearLayout layout_nocard1, layout_head;
	/**
	 * Explanation title and body. They stay null until AgreementDataTask succeeds, and
	 * showRechargeConfirmDialog reads them when it is opened.
	 */
	private String ftitle, content;
	private LinearLayout neary_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tyre);
		setBackButtonListener();
		// onPostExecute runs on the UI thread after onCreate returns, so starting the task before
		// the views are looked up still works. It only stores the explanation text for later.
		new AgreementDataTask().execute();
		// The value stored under the key "false" decides the layout below: "0" shows the
		// introduction and apply button, and any other value shows the car header and tyre grid.
		flag = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
				"false");
		tel = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "tel");
		introduct = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
				"introduce");
		carnameString = getIntent().getStringExtra("carname");
		cariconString = getIntent().getStringExtra("caricon");
		caridString = getIntent().getStringExtra("carid");
		tyregridview = (GridView) findViewById(R.id.tyre_gridview);
		// A fully transparent selector, so tapped grid cells show no highlight.
		tyregridview.setSelector(new ColorDrawable(0));
		gridViewAdapter = new TyreActivityAdapter(this);
		tyregridview.setAdapter(gridViewAdapter);
		layout_nocard1 = (LinearLayout) findViewById(R.id.layout_nocard1);
		layout_nocard = (LinearLayout) findViewById(R.id.layout_nocard);
		layout_head = (LinearLayout) findViewById(R.id.head_layout);
		none_txt = (TextView) findViewById(R.id.txt_none);
		if (flag.equals("0")) {
			tyregridview.setVisibility(View.GONE);
			layout_head.setVisibility(View.GONE);
			layout_nocard.setVisibility(View.VISIBLE);
			none_txt.setVisibility(View.VISIBLE);
			introduct_txt = (TextView) findViewById(R.id.introduct_txt);
			apply_btn = (Button) findViewById(R.id.apply_btn);
			introduct_txt.setText(introduct);
			apply_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// tel was read from preferences above, and dialog builds a tel: URI from it.
					dialog(tel);
				}
			});
		} else {
			tyregridview.setVisibility(View.VISIBLE);
			layout_nocard.setVisibility(View.GONE);
			none_txt.setVisibility(View.GONE);
			layout_head.setVisibility(View.VISIBLE);
			caricon = (CircleImageView) findViewById(R.id.caricon);
			carname = (TextView) findViewById(R.id.carname);
			ImageManager2.from(mActivity).displayImage(caricon, cariconString,
					R.mipmap.nocar);
			carname.setText(carnameString);

		}

		car_huan = (ImageView) findViewById(R.id.car_huan);
		car_huan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses this activity's own intent, so the car extras travel on to
				// ReplacementVehicleActivity. Request code 0 is the one onActivityResult matches.
				Intent intent = getIntent();
				intent.setClass(mActivity, ReplacementVehicleActivity.class);
				startActivityForResult(intent, 0);
				// 跳转到更换车辆页面
			}
		});
		wenhao = (ImageView) findViewById(R.id.wenhao);
		wenhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRechargeConfirmDialog();
			}
		});
		neary_layout = (LinearLayout) findViewById(R.id.neary_layout);
		neary_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The shop category goes to NearbyShopActivity as a "name" extra.
				NameValuePair name1 = new BasicNameValuePair("name","4S店");
				
				IntentUtil.pushActivityAndValues(mActivity,NearbyShopActivity.class, name1);
			}
		});

	}

	/**
	 * Asks for confirmation before dialing. On confirm it starts ACTION_CALL, which places the
	 * call directly instead of opening the dialer and needs the CALL_PHONE permission.
	 */
	protected void dialog(final String phone) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setMessage("您确定要拨打示例服务热线" + phone + "?");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Uri uri = Uri.parse("tel:" + phone);
						Intent it = new Intent(Intent.ACTION_CALL, uri);
						mActivity.startActivity(it);

					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();

	}

	private void showRechargeConfirmDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(com.example.huihui.ui.R.layout.jieshi_dialog, null);
		final Dialog conflictBuilder = new AlertDialog.Builder(mActivity)
				.create();
		conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		conflictBuilder.setCancelable(false);
		// The dialog is shown first and its window content replaced afterwards. An AlertDialog
		// installs its own layout when it is first shown, which would overwrite a layout set
		// earlier.
		conflictBuilder.show();
		// Clearing these flags lets the window take focus and interact with the input method, and
		// the next call asks for the soft keyboard to be visible.
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);
		// The dialog is non-cancelable while it is being set up, then made cancelable so the back
		// key can dismiss it.
		conflictBuilder.setCancelable(true);
		Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
		TextView ftitle_txt = (TextView) layout.findViewById(R.id.txt_title);
		TextView fcontent_txt = (TextView) layout
				.findViewById(R.id.content_txt);
		ftitle_txt.setText(ftitle);
		btnSubmit.setText("我知道了");
		// 说明内容可能尚未加载完成
		String myString = content != null ? content.replace("/n", "\n") : "";
		fcontent_txt.setText(myString);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conflictBuilder.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0, from the car-switch tap, is handled. A canceled result keeps the
		// current car.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// Takes the chosen car's icon, name and id, and updates the header. onResume runs
				// right after this and reloads the tyres for the new caridString.
				Bundle bundle = data.getExtras();
				cariconString = bundle.getString("caricon");
				carnameString = bundle.getString("carname");
				carname.setText(carnameString);
				ImageManager2.from(mActivity).displayImage(caricon,
						cariconString, R.mipmap.nocar);
				caridString = bundle.getString("carid");
				break;
			}

		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the list follows the selected car. In the "0"
		// state nothing is fetched.
		if (!flag.equals("0")) {
			loadData();
		}
		super.onResume();
	}

	// 获取轮胎列表
	private void loadData() {
		new LoadDataTask().execute();
	}

	/**
	 * Posts the member id and the selected car id, then either fills the grid or shows the empty
	 * panel.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null when the request or the JSON parse throws, and onPostExecute treats null
			// as a network failure.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberId", memberId);
				// caridString is read here on the worker thread. It is null when the starting
				// intent carried no carid extra.
				NameValuePair carid = new BasicNameValuePair("ID", caridString);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/Service/MyTireList.ashx",
								uid, carid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					// A false status shows the server's msg. A missing key throws JSONException,
					// whose message is toasted instead.
					if (response.getBoolean("status")) {
						JSONArray List = response.getJSONArray("listModel");
						// An empty array clears the adapter so tyres from a previous car are not
						// left in it, and shows layout_nocard1 in place of the grid.
						if (List != null && List.length() != 0) {
							tyregridview.setVisibility(View.VISIBLE);
							layout_nocard1.setVisibility(View.GONE);
							gridViewAdapter.setDatas(List);
						} else {
							gridViewAdapter.clearData();
							tyregridview.setVisibility(View.GONE);
							layout_nocard1.setVisibility(View.VISIBLE);
						}

					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			} else {
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}
		}
	}

	/**
	 * Fetches the explanation with Type 1. A false status or a failed request leaves ftitle and
	 * content unchanged.
	 */
	private class AgreementDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				NameValuePair type = new BasicNameValuePair("Type", "1");
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/Service/GetTireExplain.ashx",
								type);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Called whether or not the request succeeded.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						// content is assigned before TireTitle is read. If TireTitle is missing,
						// content keeps the new text and ftitle keeps its old value.
						content = response.getString("TireDesc");
						ftitle = response.getString("TireTitle");

					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
