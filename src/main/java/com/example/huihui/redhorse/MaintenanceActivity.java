/*
 * Shows a vehicle's maintenance or repair records, chosen by the "title" extra. When the stored
 * card flag is "0", it shows an introduction instead, with a button that offers to call the
 * service hotline. In record mode, onResume starts LoadDataTask, which posts the member id and car
 * id in the background. The task then fills MaintenanceAdapter with the "listFule" array or shows
 * the empty layout. The car id, name and icon come from the launching intent and are replaced by
 * the result of ReplacementVehicleActivity; the apply and nearby-shop controls pass these values
 * on to other screens.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.adapter.MaintenanceAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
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

/**
 * 保养/维修记录
 */
public class MaintenanceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private final static String TAG = MaintenanceActivity.class
			.getSimpleName();
	private Activity mActivity = this;

	private TextView title_txt;

	private XListView listview;
	private MaintenanceAdapter mAdapter;
	private CircleImageView caricon;
	private ImageView car_huan;
	private TextView carname;
	private LinearLayout layout_head;
	private LinearLayout layout_nocard;
	private LinearLayout layout_nocard1;
	private TextView none_txt;
	private LinearLayout neary_layout;
	private TextView introduct_txt;
	private Button apply_btn;
	/**
	 * Read from the shared preference key "false". "0" selects the no-card layout and also stops
	 * onResume from loading records.
	 */
	private String flag;
	private String tel;
	private String introduct;
	private String carnameString;
	private String cariconString;
	/**
	 * Sent as "ID" by LoadDataTask and passed on by the apply link. It starts from the intent
	 * extra and is replaced after a vehicle swap.
	 */
	private String caridString;
	private String titleflg;
	private TextView apply_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance);
		setBackButtonListener();
		title_txt = (TextView) this.findViewById(R.id.txtTitle);
		// The extra must be present because equals is called on it. "2" means maintenance and any
		// other string means repair.
		titleflg=getIntent().getStringExtra("title");
		apply_txt=(TextView) this.findViewById(R.id.apply);
		if(titleflg.equals("2")){
			title_txt.setText("保养");
			// The listeners read the car fields at click time, so a car picked later through
			// onActivityResult is the one that gets sent. Only the "type" value differs between
			// the two branches.
			apply_txt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NameValuePair carname=new BasicNameValuePair("carname", carnameString);
					NameValuePair caricon=new BasicNameValuePair("caricon", cariconString);
					NameValuePair carid=new BasicNameValuePair("carid", caridString);
					NameValuePair flag=new BasicNameValuePair("type", "maintain");
					IntentUtil.pushActivityAndValues(mActivity,
							SubsidyApplicationActivity.class, flag,carid,caricon,carname);		
				}
			});
		}else{
			title_txt.setText("维修");
			apply_txt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NameValuePair carname=new BasicNameValuePair("carname", carnameString);
					NameValuePair caricon=new BasicNameValuePair("caricon", cariconString);
					NameValuePair carid=new BasicNameValuePair("carid", caridString);
					NameValuePair flag=new BasicNameValuePair("type", "repair");
					IntentUtil.pushActivityAndValues(mActivity,
							SubsidyApplicationActivity.class, flag,carid,caricon,carname);		
				}
			});
		}
		// These preferences are read once here, so flag keeps this value for the activity's
		// lifetime and onResume relies on it already being set.
		flag=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "false");
		tel=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "tel");
		introduct=SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "introduce");
		carnameString=getIntent().getStringExtra("carname");
		cariconString=getIntent().getStringExtra("caricon");
		caridString=getIntent().getStringExtra("carid");
		layout_nocard1=(LinearLayout) findViewById(R.id.layout_nocard1);
		layout_nocard=(LinearLayout) findViewById(R.id.layout_nocard);	
		layout_head=(LinearLayout) findViewById(R.id.head_layout);
		none_txt=(TextView) findViewById(R.id.txt_none);	
		listview = (XListView) findViewById(R.id.listView_record);
		// With flag "0", the record list, car header and apply link are hidden. The only action
		// left is the call dialog with the stored tel.
		if(flag.equals("0")){
			listview.setVisibility(View.GONE);
			layout_head.setVisibility(View.GONE);
			layout_nocard.setVisibility(View.VISIBLE);
			none_txt.setVisibility(View.VISIBLE);
			apply_txt.setVisibility(View.GONE);
			introduct_txt=(TextView) findViewById(R.id.introduct_txt);
			apply_btn=(Button) findViewById(R.id.apply_btn);
			introduct_txt.setText(introduct);
			apply_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog(tel);
				}
			});
		}else{
			listview.setVisibility(View.VISIBLE);
			layout_nocard.setVisibility(View.GONE);
			none_txt.setVisibility(View.GONE);		
			layout_head.setVisibility(View.VISIBLE);
			caricon=(CircleImageView) findViewById(R.id.caricon);
			carname=(TextView) findViewById(R.id.carname);
			ImageManager2.from(mActivity).displayImage(caricon,cariconString,R.mipmap.nocar);
			carname.setText(carnameString);
			listview.setPullLoadEnable(true);
			listview.setPullRefreshEnable(true);	
			mAdapter=new MaintenanceAdapter(this);
			listview.setXListViewListener(this);
			listview.setAdapter(mAdapter);
			// The list stays disabled until LoadDataTask returns rows, so taps do nothing while it
			// is empty.
			listview.setEnabled(false);
			listview.setOnItemClickListener(this);
		}
		car_huan=(ImageView) findViewById(R.id.car_huan);
		car_huan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The launching intent is reused, so its extras reach ReplacementVehicleActivity.
				// Request code 0 is what onActivityResult checks for.
				Intent intent=getIntent();
				intent.setClass(mActivity, ReplacementVehicleActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		neary_layout=(LinearLayout) findViewById(R.id.neary_layout);
		neary_layout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// NearbyShopActivity uses this value both as the search keyword and in its title
				// text.
				NameValuePair name=new BasicNameValuePair("name", "4S店");
				IntentUtil.pushActivityAndValues(mActivity, NearbyShopActivity.class,name);	
			}
		});
	}
	  /**
	   * Asks before calling. Confirming builds a tel: URI from phone and starts ACTION_CALL, which
	   * places the call directly rather than opening the dialer; cancelling only dismisses.
	   */
	  protected void dialog(final String phone) {    
	    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,5);
	    builder.setMessage("您确定要拨打小红马服务热线"+phone+"?");
	    builder.setTitle("提示");
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	    Uri uri = Uri.parse("tel:"+phone);
	    Intent intent = new Intent(Intent.ACTION_CALL, uri);
	    mActivity.startActivity(intent);
	}
	    });
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	}
	});
	    builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply from the vehicle picker is handled. Records are not reloaded
		// here, but onResume runs after this callback and reloads them with the new car id.
		if(requestCode==0&&resultCode==RESULT_OK){
			Bundle bundle=data.getExtras();
			cariconString=bundle.getString("caricon");
			carnameString=bundle.getString("carname");
			carname.setText(carnameString);
			ImageManager2.from(mActivity).displayImage(caricon,cariconString,R.mipmap.nocar);
			caridString=bundle.getString("carid");
		}
		
	}


	/**
	 * 异步请求数据
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs off the main thread. Any failure in reading preferences, the POST or JSON parsing
		 * is logged and becomes a null result, which onPostExecute reports as a network failure.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				
		        String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair  uid=new BasicNameValuePair("MemberId", memberId);
				NameValuePair id=new BasicNameValuePair("ID", caridString);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/RedHorse/MaintainList.ashx",uid,id);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		/**
		 * Runs on the main thread. A missing "status" or "listFule" key throws JSONException,
		 * which ends in a toast of its message.
		 */
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					if (response.getBoolean("status")) {// 请求成功
						JSONArray cardList = response.getJSONArray("listFule");
						// Rows replace the adapter contents on every load, with no paging. An
						// empty array clears the list, hides it and shows layout_nocard1.
						if (cardList == null || cardList.length() == 0) {
							mAdapter.clearData();// clear the list view
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
							listview.setVisibility(View.GONE);
							layout_nocard1.setVisibility(View.VISIBLE);
							
						} else {
							listview.setVisibility(View.VISIBLE);
							layout_nocard1.setVisibility(View.GONE);
							mAdapter.setDatas(cardList);
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);
						}
					} else {
						// A false status shows the server's "msg" text and leaves the list as it
						// was.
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
	 * 加载数据
	 */
	private void loadData() {
		// Each call starts a new task. Earlier tasks are not cancelled, so whichever finishes last
		// decides what the list shows.
		new LoadDataTask().execute();
	}


	@Override
	protected void onResume() {
		// Runs before super.onResume, so records are reloaded on every return to the screen,
		// including after a vehicle swap, unless flag is "0".
		if(!flag.equals("0")){
			loadData();
		}
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	@Override
	public void onRefresh() {
		// The pull indicators are closed at once rather than when the reload finishes.
		listview.stopRefresh();
		listview.stopLoadMore();

		listview.setRefreshTime("刚刚");
		loadData();
	}
	@Override
	public void onLoadMore() {
		// No further pages are requested here; load-more only closes its indicator.
		listview.stopLoadMore();

	}


}
