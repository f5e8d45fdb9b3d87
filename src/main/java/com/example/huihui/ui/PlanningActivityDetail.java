/*
 * Shows the detail screen for one planned activity, loaded from the server using the activityId
 * and actType extras of the launching Intent. onCreate binds the views, wires the evaluation and
 * join clicks, and then starts LoadDataTask. Its onPostExecute fills the text fields, the
 * similar-activity rows and the poster pager, and keeps the returned object in ActivityInfo. The
 * join button branches on actType. "Activity" shows a consent dialog, after which PaymentCheckTask
 * either opens the apply screen with values from ActivityInfo or routes by error code. Any other
 * type posts straight to the join endpoint through JoinJuhuiTask.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.common.Constants;
import com.example.huihui.control.CustomViewPager;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.layout.SlideImageLayout;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold views bound in init and data returned by LoadDataTask, and the dialogs,
 * listeners and background tasks share them.
 */
public class PlanningActivityDetail extends BaseActivity {

	/**
	 * Tag written by each of the three tasks when a request or JSON parse fails.
	 */
	private static final String TAG = "MerchantGoodsDetail";
	
	/**
	 * Serves as the Context and launching Activity for dialogs, image loading, intents and HTTP
	 * calls made from the inner classes and anonymous listeners.
	 */
	private Activity mActivity = this;
	/**
	 * Set only by a LoadDataTask whose response has status true. PaymentCheckTask reads prices,
	 * times, address and name from it, and shows the error toast instead if it is still null, for
	 * example when the load failed.
	 */
	private JSONObject ActivityInfo;
	/**
	 * activityId starts as the Intent extra and is replaced by the server's ActivityID after
	 * loading. realStatus is filled only by a payment check with error code 11. actType chooses
	 * the layout and the join flow and must not be null, since equals is called on it.
	 */
	private String activityId,realStatus,actType;
	private TextView activityName,activityTime,activityType,activityMct,activityAddress,
			lifBackMoney,resBackMoney,txtIsAnyTimeReturn,txtIsExpiredReturn,txtIsReservation,
			peopleNum,yearOld,endTime,gradeCount,introdution,activityContent,explain,txt_nootherAcitivity,price;
	/**
	 * PosterList array from the last successful load, passed to reflashPictureId.
	 */
	private JSONArray picture ;
	private ImageView ivIsAnyTimeReturn,ivIsExpiredReturn,ivIsReservation;
	private LinearLayout key_list_panel,lv_MctBackMoney,lv_activityReturn,lv_activityEvaluate,lv_activityMct,lv_introdution;
	private RatingBar activityRank;
	private CustomViewPager pictureList;
	private Button btnJoin;
	
	/**
	 * One ImageView per poster. The pager adapter adds and removes pages from this list by
	 * position, so it must exist before the adapter is set.
	 */
	private ArrayList<ImageView> imagePageViews = null;
	private ViewGroup imageCircleView = null;
	private ImageView[] imageCircleViews = null;
	/**
	 * Builds the indicator dots and is told the current page index on every page change.
	 */
	private SlideImageLayout slideLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.planning_activity_detail);
		super.setTitleColor();
		super.setBackButtonListener();
		setView();
		
		// Extras are read before init because init calls equals on actType. A missing actType
		// extra therefore throws a NullPointerException there.
		activityId = getIntent().getStringExtra("activityId");
		actType = getIntent().getStringExtra("actType");
		
		this.init();
		
		// Reads the activityId field at click time, so after loading it passes the server's
		// ActivityID to the evaluation record screen.
		lv_activityEvaluate.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				NameValuePair activityIdPair = new BasicNameValuePair("activityId", activityId);
				IntentUtil.pushActivityAndValues(mActivity, ActivityEvaluateRecord.class, activityIdPair);
		      }
		 });
		// "Activity" goes through the consent dialog and the payment check. Every other type,
		// including "Juhui", joins at once with no confirmation.
		btnJoin.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (actType.equals("Activity")) {
					dialog2();
				}else {
					new JoinJuhuiTask().execute(activityId);
				}
		      }
		 });
		
		// Loading starts last, so the views and listeners already exist when onPostExecute fills
		// them.
		new LoadDataTask().execute(activityId);
	}
	
	/**
	 * Binds every view field and must run after setContentView and before any task result arrives.
	 */
	private void init() {
		activityName = (TextView) findViewById(R.id.activityName);
		activityTime = (TextView) findViewById(R.id.activityTime);
		activityAddress = (TextView) findViewById(R.id.activityAddress);
		activityType = (TextView) findViewById(R.id.activityType);
		activityMct = (TextView) findViewById(R.id.activityMct);
		lifBackMoney = (TextView) findViewById(R.id.lifBackMoney);
		resBackMoney = (TextView) findViewById(R.id.resBackMoney);
		txtIsAnyTimeReturn = (TextView) findViewById(R.id.txtIsAnyTimeReturn);
		txtIsExpiredReturn = (TextView) findViewById(R.id.txtIsExpiredReturn);
		txtIsReservation = (TextView) findViewById(R.id.txtIsReservation);
		peopleNum = (TextView) findViewById(R.id.peopleNum);
		yearOld = (TextView) findViewById(R.id.yearOld);
		endTime = (TextView) findViewById(R.id.endTime);
		gradeCount = (TextView) findViewById(R.id.gradeCount);
		introdution = (TextView) findViewById(R.id.introdution);
		activityContent = (TextView) findViewById(R.id.activityContent);
		explain = (TextView) findViewById(R.id.explain);
		txt_nootherAcitivity = (TextView) findViewById(R.id.txt_nootherAcitivity);
		price = (TextView) findViewById(R.id.price);
		ivIsAnyTimeReturn = (ImageView) findViewById(R.id.ivIsAnyTimeReturn);
		ivIsExpiredReturn = (ImageView) findViewById(R.id.ivIsExpiredReturn);
		ivIsReservation = (ImageView) findViewById(R.id.ivIsReservation);
		key_list_panel = (LinearLayout) findViewById(R.id.key_list_panel);
		activityRank = (RatingBar) findViewById(R.id.activityRank);
		pictureList = ((CustomViewPager) findViewById(R.id.image_slide_page));
		imageCircleView = ((ViewGroup) findViewById(R.id.layout_circle_images));
		btnJoin = (Button)findViewById(R.id.btnJoin);
		lv_activityMct = (LinearLayout) findViewById(R.id.lv_activityMct);
		lv_MctBackMoney = (LinearLayout) findViewById(R.id.lv_MctBackMoney);
		lv_activityReturn = (LinearLayout) findViewById(R.id.lv_activityReturn);
		lv_activityEvaluate = (LinearLayout) findViewById(R.id.lv_activityEvaluate);
		lv_introdution = (LinearLayout) findViewById(R.id.lv_introdution);
		
		// For "Juhui", hides the merchant, rebate, return-policy and introduction sections.
		// LoadDataTask still writes the introduction text into its hidden view.
		if (actType.equals("Juhui")) {
			lv_activityMct.setVisibility(View.GONE);
			lv_MctBackMoney.setVisibility(View.GONE);
			lv_activityReturn.setVisibility(View.GONE);
			lv_introdution.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Consent dialog warning that the user's phone number will be given to the organiser. Only the
	 * confirm button starts PaymentCheckTask; cancel just closes the dialog.
	 */
	protected void dialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("参加后您的手机号将会提供给活动发起人，以方便与您联系，您确定参加？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new PaymentCheckTask().execute(activityId);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
	
	/**
	 * Builds a fresh page list from each entry's BigPoster URL and then rebuilds the dots and
	 * adapter through initeViews. An entry without BigPoster throws, which skips initeViews, so
	 * the pager keeps whatever adapter it had before.
	 */
	private void reflashPictureId(JSONArray picture) {
    	try {
        	
    		this.imagePageViews = new ArrayList<ImageView>();
            for (int i = 0; i < picture.length(); i++) {
           	   final String picture_url = picture.getJSONObject(i).getString("BigPoster");
           	   ImageView iv = new ImageView(mActivity);
           	   // FIT_XY stretches each poster to fill the page whatever its aspect ratio.
           	   iv.setScaleType(ScaleType.FIT_XY);
           	   // The placeholder image stays until ImageManager2 finishes loading the URL into the
           	   // view.
           	   ImageManager2.from(mActivity).displayImage(iv, picture_url,R.mipmap.invite_reg_no_photo);
           	   imagePageViews.add(iv);  
			}
		    
		    this.initeViews();
    	} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/*跳转地图*/
	public void openMapActivity(JSONObject item) {
		// MapY comes first as latitude and MapX second as longitude. For example, MapY 30.5 and
		// MapX 114.3 give geo:30.5,114.3. A missing key only prints the exception and starts
		// nothing.
		try {
			String latitude = item.getString("MapY");
			String longitude = item.getString("MapX");
			
			Uri uri = Uri.parse("geo:"+latitude+","+longitude); 
			Intent it = new Intent(Intent.ACTION_VIEW, uri); 
			mActivity.startActivity(it);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/*点击电话按钮*/
    public void callPhone(String phone) {
            
    	// Only asks for confirmation; the call itself starts from the dialog's confirm button.
    	dialog(phone);
    }
    /**
     * ACTION_CALL dials directly without the dialer screen, which Android allows only with the
     * CALL_PHONE permission. The dialog is dismissed before the call activity starts.
     */
    protected void dialog(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("您确定要拨打电话？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Uri uri =Uri.parse("tel:" + phone);
                Intent intent=new Intent(Intent.ACTION_CALL, uri);
                mActivity.startActivity(intent);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
            }
        });
        
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
	
    private void reflashKeyList(JSONArray keyValues) {
    	// The panel is cleared first, so a repeated load replaces the rows rather than appending
    	// to them.
    	key_list_panel.removeAllViews();
    	for (int i = 0; i < keyValues.length(); i++) {
			
			try {
				// A row whose ActivityName is missing throws before addView, so that activity is
				// skipped and the loop goes on with the next one.
				final JSONObject keyVal = keyValues.getJSONObject(i);
				
				View child = LayoutInflater.from(this).inflate(R.layout.goods_other_item, null);

				LinearLayout lv_otherGoods = (LinearLayout) child.findViewById(R.id.lv_otherGoods);
				lv_otherGoods.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
							// ActivityID is read only when the row is tapped, so a missing key
							// just prints the exception. Otherwise the tap opens another instance
							// of this screen with that ID and the current actType.
							NameValuePair activityIdPair = new BasicNameValuePair("activityId", keyVal.getString("ActivityID"));
							NameValuePair ActType = new BasicNameValuePair("actType", actType);
							IntentUtil.pushActivityAndValues(mActivity, PlanningActivityDetail.class, activityIdPair,ActType);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				TextView txt_key_value = (TextView) child.findViewById(R.id.svcName);
				txt_key_value.setText(keyVal.getString("ActivityName"));
				key_list_panel.addView(child);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
    	}
    }
    
    /**
     * Shown only after a payment check fails with code 11. Recharge opens RechargeType with the
     * realStatus saved just before this dialog was shown.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("您的账户余额不足，是否立即充值");
        builder.setTitle("提示");
        builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NameValuePair realAuStatus = new BasicNameValuePair("realAuStatus", realStatus);
                IntentUtil.pushActivityAndValues(mActivity, RechargeType.class, realAuStatus);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
	
	private void initeViews() {

		// With zero posters no dots are made, and the adapter reports zero pages.
		int length = imagePageViews.size();
		imageCircleViews = new ImageView[length];

		slideLayout = new SlideImageLayout(mActivity);
		slideLayout.setCircleImageLayout(length);
		for (int i = 0; i < length; i++) {
			imageCircleViews[i] = slideLayout.getCircleImageLayout(i);
			// Dots are added to the screen only when there are at least two pages, so a single
			// poster shows no indicator.
			if (length > 1) {
				imageCircleView.addView(slideLayout.getLinearLayout(imageCircleViews[i], 10, 10));
			}
		}

		// A new adapter and listener are attached on every call, so both always reflect the
		// current imagePageViews list.
		pictureList.setAdapter(new SlideImageAdapter());
		pictureList.setOnPageChangeListener(new ImagePageChangeListener());
	}
	
	/**
	 * Reacts only to page selection. It tells slideLayout the new index, paints the selected dot
	 * blue and paints the other dots white.
	 */
	private class ImagePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int selectItems) {

			slideLayout.setPageIndex(selectItems);
			for (int i = 0; i < imageCircleViews.length; i++) {
				
				imageCircleViews[selectItems].setBackgroundResource(R.mipmap.blue);
				if (selectItems != i) {

					imageCircleViews[i].setBackgroundResource(R.mipmap.white);
				}
			}
		}
	}

	/**
	 * The pages are the ImageViews themselves. isViewFromObject therefore compares identity, and
	 * instantiateItem returns the very view it adds.
	 */
	private class SlideImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return imagePageViews.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {

			return v == obj;
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		/**
		 * The list keeps every view, so a page scrolled back into range re-adds the same ImageView
		 * without reloading its image.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(imagePageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(imagePageViews.get(position));
			return imagePageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		/**
		 * Returns null and ignores restoreState, so the pager keeps no adapter state across
		 * recreation.
		 */
		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}
	}
	
	/**
	 * Posts member id, server key and activity id to the join endpoint and shows the server's msg
	 * whatever the status is.
	 */
	private class JoinJuhuiTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if the request or the JSON parse throws, which onPostExecute reports as a
			// response error.
			JSONObject json = null;

			try {
				// The member id comes from shared preferences, and CommonUtil supplies the key
				// pair sent with it.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair actId = new BasicNameValuePair("actId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.1:8010/HuiHuiApple/ActivityLifeJoin.ashx", uid, key,actId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// The wait dialog is closed first, on every outcome, including a null response.
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// A missing status or msg key throws, and the catch below shows the exception
					// message as a toast.
					boolean status = response.getBoolean("status");
					if (status) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));

					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
				}
				
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Checks whether the member may join a paid activity. It sends the same parameters as the join
	 * request, but to the check endpoint.
	 */
	private class PaymentCheckTask extends AsyncTask<String, Integer, JSONObject> {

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
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair actId = new BasicNameValuePair("actId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.1:8010/HuiHuiApple/ActivityJoinCheck.ashx", uid, key,actId);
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
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						// Guards against ActivityInfo being null because loading failed or has not
						// finished.
						if (ActivityInfo == null) {
							ToastUtil.showLongToast(mActivity,
									mActivity.getString(R.string.message_response_error));
							return;
						}
						// Prices get a yuan sign prefix, so a Price of "99" becomes "￥99". The
						// time is joined as start~end date plus start至end time, so dates A and B
						// with times C and D give "A~B C至D".
						NameValuePair priceNow = new BasicNameValuePair("priceNow", "￥"+ActivityInfo.getString("Price"));
						NameValuePair priceOld = new BasicNameValuePair("priceOld", "￥"+ActivityInfo.getString("OriginalPrice"));
						NameValuePair time = new BasicNameValuePair("time", ActivityInfo.getString("ActStartDate")+ "~"+
																			ActivityInfo.getString("ActEndDate")+" "+
																			ActivityInfo.getString("ActStartTime")+ "至"+
																			ActivityInfo.getString("ActEndtTime"));
						NameValuePair address = new BasicNameValuePair("address", ActivityInfo.getString("Address"));
						NameValuePair actId = new BasicNameValuePair("actId", activityId);
						NameValuePair actName = new BasicNameValuePair("actName", ActivityInfo.getString("ActivityName"));
						IntentUtil.pushActivityAndValues(mActivity, ActivityApply.class, priceNow,priceOld,actId,actName,time,address);

					} else {
						// ErrorCode is read before the toast, so if it is missing the msg toast is
						// skipped as well. Code 5 opens PersonalMessage, 11 saves RealNameAuStatus
						// and shows the recharge dialog, and 13 opens SecuritySetting. Any other
						// code only shows msg.
						String code = response.getString("ErrorCode");
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						if (code.equals("5")) {
							IntentUtil.pushActivity(mActivity, PersonalMessage.class);
						}else if (code.equals("11")) {
							realStatus = response.getString("RealNameAuStatus");
							dialog();
						}else if (code.equals("13")) {
							IntentUtil.pushActivity(mActivity, SecuritySetting.class);
						}
				}
				
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Fetches the full activity detail and is the only writer of ActivityInfo and picture.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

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
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// This local activityId shadows the field inside doInBackground and serves only as
				// the request pair.
				NameValuePair activityId = new BasicNameValuePair("activityId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.1:8010/HuiHuiApple/ActivityDetail.ashx", uid, key,activityId);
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
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						ActivityInfo = response.getJSONObject("Activity");
						// The field now holds the server's ID, which later joins, evaluation
						// clicks and payment checks send.
						activityId = ActivityInfo.getString("ActivityID");
						activityName.setText(ActivityInfo.getString("ActivityName"));
						activityTime.setText(ActivityInfo.getString("ActStartDate")+ "~"+
											 ActivityInfo.getString("ActEndDate")+" "+
											 ActivityInfo.getString("ActStartTime")+ "至"+
											 ActivityInfo.getString("ActEndtTime"));
						activityType.setText(ActivityInfo.getString("ActCatgNames"));
						activityAddress.setText(ActivityInfo.getString("Address"));
						
						// "Activity" shows the price as yuan with two decimals, so 12.5 becomes
						// "￥12.50", along with the merchant, two rebate amounts and three policy
						// badges. Other types show the Fee string as received.
						if (actType.equals("Activity")) {
							price.setText(String.format("￥%.2f", ActivityInfo.getDouble("Price")));
							activityMct.setText(ActivityInfo.getString("MerchantAllName"));
							lifBackMoney.setText(String.format("￥%.2f", ActivityInfo.getDouble("LifDarenRbt")));
							resBackMoney.setText(String.format("￥%.2f", ActivityInfo.getDouble("ResDarenRbt")));
							
							// Only the exact value "Yes" gives the highlighted icon and the
							// supported text; any other value gives the grey icon.
							if (ActivityInfo.getString("IsAnyTimeReturn").equals("Yes")) {
								ivIsAnyTimeReturn.setBackgroundResource(R.mipmap.xq_gou);
								txtIsAnyTimeReturn.setText("支持随时退");
							}else{
								ivIsAnyTimeReturn.setBackgroundResource(R.mipmap.xq_gou_grey);
								txtIsAnyTimeReturn.setText("不支持随时退");
							}
							
							if (ActivityInfo.getString("IsExpiredReturn").equals("Yes")) {
								ivIsExpiredReturn.setBackgroundResource(R.mipmap.xq_gou);
								txtIsExpiredReturn.setText("支持过期退");
							}else{
								ivIsExpiredReturn.setBackgroundResource(R.mipmap.xq_gou_grey);
								txtIsExpiredReturn.setText("不支持过期退");
							}
							
							if (ActivityInfo.getString("IsReservation").equals("Yes")) {
								ivIsReservation.setBackgroundResource(R.mipmap.xq_time);
								txtIsReservation.setText("需预约");
							}else{
								ivIsReservation.setBackgroundResource(R.mipmap.xq_time_grey);
								txtIsReservation.setText("不需要预约");
							}
						}else {
							price.setText(ActivityInfo.getString("Fee"));
						}
						
						// Shown as a minimum and maximum number of people, taken unchanged from
						// PeoperNumMin and PeoperNumMax.
						peopleNum.setText("最少："+ActivityInfo.getString("PeoperNumMin")+"人，最多："+ActivityInfo.getString("PeoperNumMax")+"人");
						
						// An empty Sex shows no restriction and "Male" shows male. Any other
						// non-empty value is shown as female.
						if (ActivityInfo.getString("Sex") == null || ActivityInfo.getString("Sex").equals("")) {
							yearOld.setText("年龄："+ActivityInfo.getString("AgeMin")+"-"+ActivityInfo.getString("AgeMax")+"岁"+"/"+"性别:"+ "不限");
						}else {
							if (ActivityInfo.getString("Sex").equals("Male")) {
								yearOld.setText("年龄："+ActivityInfo.getString("AgeMin")+"-"+ActivityInfo.getString("AgeMax")+"岁"+"/"+"性别：男");
							}else {
								yearOld.setText("年龄："+ActivityInfo.getString("AgeMin")+"-"+ActivityInfo.getString("AgeMax")+"岁"+"/"+"性别：女");
							}
						}
						
						endTime.setText("截止时间："+ActivityInfo.getString("RegStopTime"));
						
						// Rank is read as an int, so a fractional rank such as 4.6 is shown as 4
						// stars.
						activityRank.setRating(ActivityInfo.getInt("Rank"));
						
						// Zero comments shows a "no rating yet" label instead of "0 people rated".
						if (ActivityInfo.getInt("ActCommentsNumber") == 0) {
							gradeCount.setText("暂无评分");
						}else{
							gradeCount.setText(ActivityInfo.getInt("ActCommentsNumber")+"人评价");
						}

						introdution.setText(ActivityInfo.getString("Summary"));
						activityContent.setText(ActivityInfo.getString("Content"));
						explain.setText(ActivityInfo.getString("Explain"));
						JSONArray item = ActivityInfo.getJSONArray("SimilarActList");
						// An empty similar-activity list shows the "no other activities" label and
						// hides the panel. Otherwise the label is hidden and the rows are rebuilt.
						if (item == null || item.length() == 0) {
							txt_nootherAcitivity.setVisibility(View.VISIBLE);
							key_list_panel.setVisibility(View.GONE);
						}else {
							txt_nootherAcitivity.setVisibility(View.GONE);
							key_list_panel.setVisibility(View.VISIBLE);
							reflashKeyList(item);
						}
						// Posters are handled last, so any earlier missing key leaves the pager
						// empty.
						picture = ActivityInfo.getJSONArray("PosterList");
						reflashPictureId(picture);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
				}
				
				} catch (JSONException e) {
					// A missing or mistyped key stops filling at that point. Fields already set
					// keep their new values, and the exception message is shown.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
