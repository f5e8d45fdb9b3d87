/*
 * Displays one voucher passed as JSON text in the "ticket" extra, filling its title, description
 * and MinDateTime while the screen is created. The edit button forwards that same text, with
 * infokey "1", to PublishTicket. Two header rows each toggle their own expandable panel and swap
 * its arrow icon. A background task posts the member id, server key and a voucher id to a
 * voucher-detail endpoint and reports status-false replies or errors as toasts.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class MyTicketDetail extends BaseActivity{
	private static String TAG = "MyTicketDetail";
	private Activity mActivity = this;
	/**
	 * Raw JSON text from the launching intent, kept so the edit screen receives it unchanged.
	 */
	private String ticket;
	private JSONObject item;
	private TextView ticketDetail,ticketName,ticketVaildDate;
	private LinearLayout lv_shop,lv_member,shop_list_panel,mem_list_panel;
	private ImageView ivShopPicture,ivMemPicture;
	/**
	 * Whether each panel is expanded; both start collapsed and are tracked independently.
	 */
	private Boolean flagShop = false,flagMember = false;
	private Button btnEdit;
	private String shopNames;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ticket_detail);
		setTitleColor();
		setBackButtonListener();
		setView();
		init();
		
		// The extra must hold a JSON object with Title, Description and MinDateTime. If a key is
		// missing, the JSONException stops filling at that key. For example, with Title present
		// but Description absent, only the name is set.
		ticket = getIntent().getStringExtra("ticket");
		
		try {
			item = new JSONObject(ticket);
			ticketName.setText(item.getString("Title"));
			ticketDetail.setText(item.getString("Description"));
			ticketVaildDate.setText(item.getString("MinDateTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		btnEdit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The original JSON text is sent, so the edit screen works from the same fields
				// this screen read.
				NameValuePair nameValuePair1 = new BasicNameValuePair("infokey", "1");
				NameValuePair nameValuePair2 = new BasicNameValuePair("ticket", ticket);
				IntentUtil.pushActivityAndValues(mActivity, PublishTicket.class,nameValuePair1,nameValuePair2);
			}
		});
		lv_shop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// An expanded panel collapses and shows price_up; a collapsed one expands and
				// shows price_below.
				if(flagShop){
					flagShop = false;
					ivShopPicture.setBackgroundDrawable(getResources().getDrawable(R.mipmap.price_up));
					shop_list_panel.setVisibility(View.GONE);
				}else{
					flagShop = true;
					ivShopPicture.setBackgroundDrawable(getResources().getDrawable(R.mipmap.price_below));
					shop_list_panel.setVisibility(View.VISIBLE);
					try {
						item.getJSONArray("VoucherMctShopList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		lv_member.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The member panel toggles exactly like the shop panel, using its own flag and
				// icon.
				if(flagMember){
					flagMember = false;
					ivMemPicture.setBackgroundDrawable(getResources().getDrawable(R.mipmap.price_up));
					mem_list_panel.setVisibility(View.GONE);
				}else{
					flagMember = true;
					ivMemPicture.setBackgroundDrawable(getResources().getDrawable(R.mipmap.price_below));
					mem_list_panel.setVisibility(View.VISIBLE);
					try {
						item.getJSONArray("VoucherMctShopList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}

	/**
	 * Resolves views from the layout set by setContentView; it must run before any of the fields
	 * are used in onCreate.
	 */
	private void init(){
		ivShopPicture =  (ImageView)findViewById(R.id.ivShopPicture);
		ivMemPicture =  (ImageView)findViewById(R.id.ivMemPicture);
		ticketName = (TextView)findViewById(R.id.ticketName);
		ticketVaildDate = (TextView)findViewById(R.id.ticketVaildDate);
		ticketDetail  = (TextView)findViewById(R.id.ticketDetail);
		lv_member = (LinearLayout)findViewById(R.id.lv_member);
		lv_shop = (LinearLayout)findViewById(R.id.lv_shop);
		shop_list_panel = (LinearLayout)findViewById(R.id.shop_list_panel);
		mem_list_panel = (LinearLayout)findViewById(R.id.mem_list_panel);
		btnEdit = (Button)findViewById(R.id.btnEdit);
	}
	/**
	 * The voucher id must be the first execute argument. Called with none, pwd[0] throws inside
	 * the try and the task ends with the generic error toast.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), 
					mActivity.getString(R.string.message_wait_load_data));
		}

		protected JSONObject doInBackground(String... pwd) {
			JSONObject json = null;
			try {
				String memberId =  SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// This endpoint takes the member id under the lower-case key "memberid".
				NameValuePair nameValuePair1 = new BasicNameValuePair("memberid", memberId);
				NameValuePair nameValuePair2 = CommonUtil.getServerKey(mActivity);
				NameValuePair nameValuePair3 = new BasicNameValuePair("voucherId", pwd[0]);
				
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/VoucherDetail.ashx", nameValuePair1, nameValuePair2,nameValuePair3);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// With status true the reply must contain a VoucherModel object; if it does
					// not, the JSONException message is toasted.
					if(response.getBoolean("status")){
						response.getJSONObject("VoucherModel");
					}else{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}

				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
