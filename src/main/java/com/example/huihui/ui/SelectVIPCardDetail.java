/*
 * Shows one VIP card, passed in as a JSON string under the intent extra card, lists its shops and
 * lets the user add the card. onCreate parses the card, fills the texts and logo, remembers
 * VipCardID and the first shop's MerchantShopId, and builds one row per shop inside a panel that
 * can be collapsed. The add button starts LoadDataTask with VipCardID; the task posts that id
 * together with the member id from shared preferences and toasts the server's msg. The merchant
 * row opens a chat with the first shop, and the shops row toggles the panel and its arrow icon.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVIPCardDetail extends BaseActivity {	
	private static String TAG ="MyCardDetail";
	private Activity mActivity = this;	
	private TextView cardName;
	private TextView txtCardTitle;
	private TextView txtDetail;
	private Button btnAdd;

	/**
	 * Parsed form of the card extra; every text, the logo and the shop rows are read from it.
	 */
	private JSONObject cardInfo;
	private String card;
	private ImageView ivLogo;
	private ImageView ivPicture;
	private String VipCardID;
	/**
	 * Id of the first shop in ShopList; it stays null when the list is empty, and the chat row
	 * then does nothing.
	 */
	private String merchantShopId;
	
	private LinearLayout key_list_panel;
	private LinearLayout lv_shops;
    private LinearLayout lv_mct;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_become_vip);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Must run before the card is parsed, because the lines below write into the views it
		// looks up.
		init();
		
		card=getIntent().getStringExtra("card");
		// Any missing key ends this block early, so later parts such as the logo and the shop rows
		// stay unset, while the listeners below are still attached.
		try {
			cardInfo = new JSONObject(card);
			cardName.setText(cardInfo.getString("AllName"));
			txtCardTitle.setText(cardInfo.getString("CardTitle"));
			txtDetail.setText(cardInfo.getString("Description"));
			VipCardID = cardInfo.getString("VipCardID");
			JSONArray shopList = cardInfo.getJSONArray("ShopList");
			if (shopList.length() > 0) {
				// Only the first shop is kept, so the chat row always targets that shop.
				merchantShopId = shopList.getJSONObject(0).getString("MerchantShopId");
			}
			
	        ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);  
	        String imageUrl = cardInfo.getString("LogoMidUrl");
	       	ImageManager2.from(mActivity).displayImage(ivLogo, imageUrl, R.mipmap.invite_reg_no_photo);
	       	// Builds one row in the panel for every shop in the card's ShopList.
	       	reflashKeyList(cardInfo.getJSONArray("ShopList"));
		} catch (JSONException e) {		
			e.printStackTrace();
		}

		btnAdd.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View arg0) {
				 // VipCardID is the task's single parameter, and finish() runs right after the
				 // task starts, so the server's msg toast appears after this screen has closed.
				 new SelectVIPCardDetail.LoadDataTask().execute(VipCardID);
				 finish();
			}
        });
		
		lv_mct.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View arg0) {
				if (merchantShopId == null) {
					return;
				}
				// Both values reach MctChatActivity as intent extras through IntentUtil.
				NameValuePair _MerchantShopId = new BasicNameValuePair("merchantShopId",merchantShopId);
				NameValuePair _infokey = new BasicNameValuePair("infokey","0");
				IntentUtil.pushActivityAndValues(mActivity, MctChatActivity.class, _MerchantShopId,_infokey);
			}
		});
		
		lv_shops.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View arg0) {
				// A visible panel counts as expanded: collapsing it shows price_below, and
				// expanding it shows price_up.
				if(key_list_panel.getVisibility() == View.VISIBLE){
					key_list_panel.setVisibility(View.GONE);
					ivPicture.setImageResource(R.mipmap.price_below);
				}else{
					key_list_panel.setVisibility(View.VISIBLE);
					ivPicture.setImageResource(R.mipmap.price_up);
				}						
			}
		});
	}
	
	private void init() {
		cardName = (TextView) findViewById(R.id.cardName);
		txtCardTitle = (TextView) findViewById(R.id.txtCardTitle);
		txtDetail = (TextView) findViewById(R.id.txtDetail);
        btnAdd = (Button)findViewById(R.id.btnAdd);  
        ivLogo  = (ImageView)findViewById(R.id.ivLogo);
        ivPicture  = (ImageView)findViewById(R.id.ivPicture);
        lv_mct  = (LinearLayout)findViewById(R.id.lv_mct);
        key_list_panel = (LinearLayout)findViewById(R.id.key_list_panel);
        lv_shops = (LinearLayout)findViewById(R.id.lv_shops);
	}
	
	private void reflashKeyList(JSONArray keyValues){
		// Clearing the panel first stops a second call from duplicating rows.
		key_list_panel.removeAllViews();
		JSONObject keyVal;
		for (int i = 0; i < keyValues.length(); i++) {
			try {
				keyVal = keyValues.getJSONObject(i);	
				LayoutInflater layoutInflater =  LayoutInflater.from(SelectVIPCardDetail.this);
				// Each shop gets its own inflated row; if ShopName or disrictName is missing, the
				// exception comes before addView, so that shop gets no row and the loop goes on.
				View child = layoutInflater.inflate(R.layout.activity_card_shop_item, null);
				TextView shopName = (TextView)child.findViewById(R.id.shopName); 
				TextView shopAddress = (TextView)child.findViewById(R.id.shopAddress); 	
				shopName.setText(keyVal.getString("ShopName"));
				// The second line of the row shows the shop's disrictName value.
				shopAddress.setText(keyVal.getString("disrictName"));
				key_list_panel.addView(child);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
    
	/**
     * 加载数据的TASK
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();           
        }

        @Override
        protected JSONObject doInBackground(String... parameters) {
            JSONObject json = null;
            try {           
            	// The member id is read from shared preferences under Constants.MEMBER_ID and sent
            	// as memberid.
            	String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
            	NameValuePair uid = new BasicNameValuePair("memberid", memberId);
            	NameValuePair vipCardId = new BasicNameValuePair("vipCardId", parameters[0]);
            	String resJson =HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/HuiHuiApple/GetCards.ashx" ,uid,vipCardId);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败",e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            //隐藏加载对话框
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if(json == null){
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            }else{
                try {
                    // Both branches toast msg, so status only decides the branch; a missing status
                    // or msg shows the parser's message instead.
                    if(json.getBoolean("status")){                    
                        //成功
                        ToastUtil.showLongToast(mActivity,json.getString("msg"));
                    }else{
                        ToastUtil.showLongToast(mActivity,json.getString("msg"));
                    }

                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity,e.getMessage());
                }
            }
        }
    }
}
