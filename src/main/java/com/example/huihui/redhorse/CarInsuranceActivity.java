/*
 * Shows a car's insurance records, or an introduction panel with a call button when the preference
 * stored under key "false" equals "0". onCreate starts AgreementDataTask, which fills ftitle and
 * content for the explanation dialog opened from the question-mark icon. In the list layout,
 * onResume and pull-to-refresh start LoadDataTask, which posts the car id and switches between the
 * record list and an empty panel. The car shown comes from intent extras and is replaced in
 * onActivityResult when ReplacementVehicleActivity returns for request code 0. Every phone call
 * goes through dialog(), which asks for confirmation first.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.CarInsuranceAdapter;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInsuranceActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private static final String TAG ="CarInsuranceActivity";
	/**
	 * Alias of this activity, used as the Context inside anonymous listeners and the AsyncTasks,
	 * where "this" would mean the inner object.
	 */
	private Activity mActivity = this;

	private XListView listview;
	private CarInsuranceAdapter mAdapter;

	private LinearLayout layout_nocard,layout_head,layout_nocard1,layout_insurance;
	private TextView none_txt,apply_txt;
	private Button apply_btn,apply_btn1,kefu_btn;
	private ImageView wenhao,car_huan;
	private CircleImageView caricon;
	private TextView carname;
	/**
	 * These start from the launching intent's extras and are replaced by onActivityResult;
	 * caridString is posted as CarID by LoadDataTask and passed on to the application screen.
	 */
	private String cariconString,carnameString,caridString;

	private TextView introduct_txt;
	/**
	 * flag picks the layout once in onCreate: "0" gives the introduction panel, any other value
	 * gives the record list. onResume checks it again before loading.
	 */
	private String introduct,flag;
	/**
	 * ftitle and content stay null until AgreementDataTask succeeds, so the explanation dialog can
	 * open before they are filled.
	 */
	private String tel,ftitle,content;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_insurance);
		setBackButtonListener();
		// The request runs while onCreate continues. Its result is only read when the
		// question-mark icon is tapped, so a tap before it finishes shows the dialog without
		// server text.
		new AgreementDataTask().execute();
		flag = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "false");
		tel = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "tel");
		introduct = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "introduce");
		carnameString = getIntent().getStringExtra("carname");
		cariconString = getIntent().getStringExtra("caricon");
		caridString = getIntent().getStringExtra("carid");

		listview = (XListView) findViewById(R.id.listView_record);
		layout_nocard = (LinearLayout) findViewById(R.id.layout_nocard);
		layout_head = (LinearLayout) findViewById(R.id.head_layout);
		none_txt = (TextView) findViewById(R.id.txt_none);
		apply_btn = (Button) findViewById(R.id.apply_btn);
		kefu_btn = (Button) findViewById(R.id.kefu);
		layout_nocard1 = (LinearLayout) findViewById(R.id.layout_no);
		layout_insurance = (LinearLayout) findViewById(R.id.al_insurance);

		// Introduction branch: the list and its adapter are never set up here, so mAdapter stays
		// null in this layout.
		if(flag.equals("0")){
			listview.setVisibility(View.GONE);
			layout_head.setVisibility(View.GONE);
			layout_nocard.setVisibility(View.VISIBLE);
			none_txt.setVisibility(View.VISIBLE);
			apply_btn.setVisibility(View.GONE);

			introduct_txt = (TextView) findViewById(R.id.introduct_txt);
			apply_btn1 = (Button) findViewById(R.id.apply_btn1);
		
			introduct_txt.setText(introduct);

			apply_btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog(tel);
				}
			});
		}else{
			listview.setVisibility(View.VISIBLE);
			layout_nocard.setVisibility(View.GONE);
			none_txt.setVisibility(View.GONE);
			layout_head.setVisibility(View.VISIBLE);
			caricon = (CircleImageView) findViewById(R.id.caricon);
			carname = (TextView) findViewById(R.id.carname);

			ImageManager2.from(mActivity).displayImage(caricon, cariconString, R.mipmap.nocar);
			carname.setText(carnameString);
			listview.setPullLoadEnable(true);
			listview.setPullRefreshEnable(true);
			mAdapter = new CarInsuranceAdapter(this);
			listview.setXListViewListener(this);
			listview.setAdapter(mAdapter);
			// The list starts disabled; LoadDataTask enables it only after records arrive.
			listview.setEnabled(false);
			listview.setOnItemClickListener(this);
		}

		// Registered in both layouts, so the vehicle can be changed from either one.
		car_huan  = (ImageView) findViewById(R.id.car_huan);		
		car_huan.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//更换车辆
				Intent intent = getIntent();
				intent.setClass(mActivity, ReplacementVehicleActivity.class);
				startActivityForResult(intent, 0);
				
			}
		});

		apply_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//申请车险
				NameValuePair CarNamenvp = new BasicNameValuePair("carname", carnameString);
				NameValuePair CarIconnvp = new BasicNameValuePair("caricon", cariconString);
				NameValuePair CarIdnvp = new BasicNameValuePair("carid", caridString);
				// Hands the currently shown car, including one picked through onActivityResult, to
				// the application screen as three name/value extras.
				IntentUtil.pushActivityAndValues(mActivity,InsuranceApplicationActivity.class,CarIdnvp,CarIconnvp,CarNamenvp);

			}	
		});
		kefu_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//联系客服
				String tel = "000-00000000";
				dialog(tel);
			}
		});


		wenhao = (ImageView) findViewById(R.id.wenhao);
		wenhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRechargeConfirmDialog();
			}
		});
	}

	/**
	 * Builds a confirmation dialog; only the positive button dismisses it and starts ACTION_CALL
	 * with a "tel:" URI built from phone. The negative button only dismisses.
	 */
	protected void dialog(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,5);
		builder.setMessage("您确定要联系小红马客服"+phone+"?");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Uri uri = Uri.parse("tel:" + phone);
				Intent it = new Intent(Intent.ACTION_CALL, uri);
				mActivity.startActivity(it);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showRechargeConfirmDialog() {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.jieshi_dialog, null);
		final Dialog conflictBuilder = new AlertDialog.Builder(mActivity).create();
		conflictBuilder.requestWindowFeature(android.view.Window.FEATURE_ACTION_BAR);
		conflictBuilder.setCancelable(false);
		// The custom layout is set on the window after show(), so it replaces the dialog's default
		// content. Clearing the focus flags lets the window take focus and the soft keyboard.
		conflictBuilder.show();

		conflictBuilder.getWindow().clearFlags(
				android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);
		conflictBuilder.setCancelable(true);

		Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
		TextView ftitle_txt = (TextView) layout.findViewById(R.id.txt_title);
		TextView fcontent_txt = (TextView) layout.findViewById(R.id.content_txt);

		ftitle_txt.setText(ftitle);
		btnSubmit.setText("我知道了");
		// The server marks line breaks with the literal text "/n", turned into real newlines here,
		// so "a/nb" shows as two lines. A null content becomes empty text.
		String myString  = content == null ? "" : content.replace("/n","\n");
		fcontent_txt.setText(myString);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conflictBuilder.dismiss();
			}
		});
	}

	private void loadData() {
		new LoadDataTask().execute();
	}

	@Override
	protected void onResume() {
		// Only the list layout loads records. Reloading on every resume picks up changes made in
		// screens started from here; a vehicle picked in onActivityResult is loaded here, because
		// onActivityResult runs before onResume.
		if(!flag.equals("0")){
			loadData();
		}
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// The pull indicators are stopped at once rather than when the request ends. There is no
		// paging, so onLoadMore only stops the footer.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful vehicle change is handled: it updates the header and caridString
		// without loading; the following onResume does the reload.
		if(requestCode==0 && resultCode==RESULT_OK) {
			Bundle bundle = data.getExtras();
			cariconString = bundle.getString("caricon");
			carnameString = bundle.getString("carname");
			carname.setText(carnameString);
			ImageManager2.from(mActivity).displayImage(caricon, cariconString, R.mipmap.nocar);
			caridString = bundle.getString("carid");
		}
	}
	
	/**
	 * Posts caridString as CarID and fills the list from the "ListReInsurance" array of the JSON
	 * reply.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			// Any failure, whether network or JSON parsing, is logged and leaves null, which
			// onPostExecute ignores without feedback.
			JSONObject response = null;
			try {
				NameValuePair CarNamenvp = new BasicNameValuePair("CarID", caridString);
				String resJson =HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/RedHorse/MyCarInsuranceDetail.ashx",CarNamenvp);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败",e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			if(response!=null){
				try {
					if(response.getBoolean("status")){
						JSONArray cardList = response.getJSONArray("ListReInsurance");
						// A missing or empty array clears the adapter, hides the list and shows
						// layout_nocard1 instead.
						if(null==cardList || cardList.length()==0){
							//无数据
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nocard1.setVisibility(View.VISIBLE);
						}else{
							listview.setVisibility(View.VISIBLE);
							layout_nocard1.setVisibility(View.GONE);
							mAdapter.setDatas(cardList);
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);
						}
					}else{
						// A false status shows the server's "msg" text and leaves the list as it
						// was.
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}


	private class AgreementDataTask extends AsyncTask<String, Integer, JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json= null;

			// The explanation type is sent as the string "2" under "Type".
			int type = 2;
			try {
				NameValuePair TypeName = new BasicNameValuePair("Type",""+type);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/RedHorse/GetTireExplain.ashx", TypeName);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败",e);	
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject json) {
			// Dismisses the shared alert dialog through the util on every result, including a null
			// one.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			try {
				if (null != json) {
					boolean status = json.getBoolean("status");
					if (status) {						
						// Set only when status is true; otherwise the fields keep their earlier
						// values, null at first.
						content = json.getString("TireDesc");
						ftitle = json.getString("TireTitle");					
					}
				}
			} catch (JSONException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());				}
		}
	}
}
