/*
 * Shows the game hub: a member header, a banner of games that advances on a timer, and a grid of
 * the same games, all filled from one server reply. onCreate sends users with no saved
 * credentials, or with no chat login, to LoginActivity. Otherwise it binds the views and starts
 * three background requests. Their onPostExecute callbacks store shared fields (memberid, mct,
 * gameagree, content, ftitle) that the click handlers read later. onResume reloads the home data
 * and starts a Handler loop that moves the banner every two seconds until onPause or onStop
 * removes the pending message; scrolling moves the account text row between the page body and a
 * pinned top bar.
 */
package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.example.huihui.adapter.GridViewAdapter;
import com.example.huihui.application.HuihuiApplication;
import com.example.huihui.common.Constants;
import com.example.huihui.control.CustomViewPager;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.walletgold.MyGameActivity;
import com.example.huihui.widget.MyScrollView;
import com.example.huihui.widget.MyScrollView.OnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed for the anonymous mHandler, which as an inner class holds a reference
 * to this activity while messages are pending.
 */
@SuppressLint("HandlerLeak")
public class GameMainActivity extends BaseActivity implements OnScrollListener {

	/**
	 * Log tag used by the three request tasks when a request or JSON parse fails.
	 */
	private static String TAG = "GameMainActivity";

	/**
	 * LoadDataTask swaps this and layout_all: a failure shows layout_nowifi with a retry countdown
	 * and hides layout_all, and a success reverses that.
	 */
	private LinearLayout layout_nowifi;
	private Button btn_retry;
	private LinearLayout layout_all;
	
	private LinearLayout number_layout;
	private MyScrollView myScrollView;
	private LinearLayout top_account;//顶部账户
	private LinearLayout account;//中间账户
	private int searchLayoutTop;//rlayout 底部位置，滚动超过后账户栏吸顶
	private FrameLayout rlayout;
	
	/**
	 * The account text row that onScroll moves between account and top_account; it has exactly one
	 * parent at a time.
	 */
	private LinearLayout txt_layout;
	/**
	 * Banner page views built by initAdapter; null until the first successful load, which the
	 * carousel handler checks before advancing.
	 */
	private List<View> pagers;
	private CustomViewPager autoMerchant;
	private LinearLayout mctIndicator;
	private CircleImageView logo;
	private CircleImageView logo_min;
	private TextView name;
	private TextView money;
	private GridView noScrollgridview;
	private Activity mActivity = this;
	/**
	 * Member id from the last successful LoadDataTask reply; appended to each game link as a query
	 * parameter.
	 */
	private String memberid;
	private GridViewAdapter gridViewAdapter;
	private TextView rechange;
	/**
	 * The listCategory array from the last home reply; banner and grid positions index into it.
	 */
	private JSONArray mct;
	/**
	 * Agreement status text set by GameAgreeDataTask and passed to PlayGameActivity as "agree".
	 */
	private String gameagree;
	private String content,ftitle;//协议信息
	private ImageView agreement;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_main);
		setBackButtonListener();
		// Users with neither a saved name nor a saved password, or whose chat session is not
		// logged in, go to login and this screen closes. The listeners below are attached only on
		// the logged-in path, after init has bound the views.
		if (HuihuiApplication.getInstance().getUserName() == null && HuihuiApplication.getInstance().getPassword() == null) {
			openActivity(LoginActivity.class);
			finish();
		} else if (!EMChat.getInstance().isLoggedIn()) {
			openActivity(LoginActivity.class);
			finish();
		} else {
			init();
			// The three requests run independently and may finish in any order; click handlers use
			// whatever their callbacks have stored so far.
			new LoadDataTask().execute();
			new GameAgreeDataTask().execute();
			new AgreementDataTask().execute();

			// Keeps the indicator dots in step with manual swipes as well as with the timed
			// advance.
			autoMerchant.setOnPageChangeListener(new ViewPageChangeListener ());
			
			noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			noScrollgridview.setOnItemClickListener(
					new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ToastUtil.showShortToast(mActivity, "555");
							try {
								// A grid position maps straight into mct because the grid adapter
								// is built from the same listCategory array.
								JSONObject item = mct.getJSONObject(position);
								String url = item.getString("Link")
										+ "?memberId=" + memberid + "&app=android";
								
								NameValuePair agree = new BasicNameValuePair("agree",gameagree);
								NameValuePair ftitle = new BasicNameValuePair("title",item.getString("GameName"));
								NameValuePair furl = new BasicNameValuePair("url",url);
								String type = item.getString("type");
								// Type "0" games open in an external app via ACTION_VIEW, and
								// nothing happens if no activity can handle the URI; any other
								// type plays inside PlayGameActivity with title, url and agreement
								// status.
								if (type.equals("0")){
									Uri uri = Uri.parse(url);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									if (intent.resolveActivity(getPackageManager()) != null) {
										startActivity(intent);
									}
								}else {
									IntentUtil.pushActivityAndValues(mActivity, PlayGameActivity.class,ftitle,furl,agree);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
			rechange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens MyGameActivity with no extra values.
					IntentUtil.pushActivityAndValues(mActivity,
							MyGameActivity.class);
				}
			});

			agreement = (ImageView) findViewById(R.id.wenhao);
			agreement.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// content and ftitle hold what AgreementDataTask last stored; until it
					// succeeds they are still null.
					NameValuePair fcontent = new BasicNameValuePair("content",content);
					NameValuePair ftitle = new BasicNameValuePair("title",GameMainActivity.this.ftitle);

					IntentUtil.pushActivityAndValues(mActivity,FullBackAgreementActivity.class,ftitle,fcontent);
				}
			});

		}

	}

	/**
	 * Binds views and registers this activity as the scroll listener; it must run before anything
	 * touches these fields, as onCreate and the tasks do.
	 */
	private void init() {
		number_layout = (LinearLayout) findViewById(R.id.number_layout);
		myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
		top_account = (LinearLayout) findViewById(R.id.top_account);
		account = (LinearLayout) findViewById(R.id.account);
		rlayout = (FrameLayout) findViewById(R.id.rlayout);
		txt_layout = (LinearLayout) findViewById(R.id.txt_latyout);

		myScrollView.setOnScrollListener(this);
		
		autoMerchant = (CustomViewPager) findViewById(R.id.autoMerchant1);
		mctIndicator = (LinearLayout) findViewById(R.id.mctIndicator);
		noScrollgridview = (GridView)findViewById(R.id.listview_item_gridview);
		logo = (CircleImageView) findViewById(R.id.logo);
		name = (TextView)findViewById(R.id.name);
		money = (TextView)findViewById(R.id.money);
		logo_min=(CircleImageView)findViewById(R.id.logo1);
		layout_all=(LinearLayout)findViewById(R.id.layout_all);
		layout_nowifi=(LinearLayout)findViewById(R.id.layout_nowifi);
		btn_retry=(Button)findViewById(R.id.sure_btn);
		rechange=(TextView)findViewById(R.id.rechange);


	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The bottom of rlayout is read once the window has focus because layout has finished
			// by then; before layout its position is not yet known.
			searchLayoutTop = rlayout.getBottom();
		}
	}

	@Override
	public void onScroll(int scrollY) {
		// Example: rlayout's bottom is at 600 px; scrolling to 650 moves txt_layout into
		// top_account and shows logo_min, and scrolling back to 500 returns it to account and
		// hides the small logo. The parent checks stop repeated scroll events from adding a view
		// again that is already in place, which would throw because a view can have only one
		// parent.
		if (scrollY >= searchLayoutTop) {
			if (txt_layout.getParent() != top_account) {
				logo_min.setVisibility(View.VISIBLE);
				account.removeView(txt_layout);
				top_account.addView(txt_layout);
			}
		} else if (txt_layout.getParent() != account) {
			logo_min.setVisibility(View.GONE);
			top_account.removeView(txt_layout);
			account.addView(txt_layout);
		}
	}
	
	
	/**
	 * Rebuilds the banner pages and indicator dots from the game array; each page captures its own
	 * title, link and type for its click handler.
	 */
	private void initAdapter(JSONArray picture) {
		try {
		pagers = new ArrayList<View>();
		ImageView iv;
		LayoutParams img_params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		for (int i = 0; i < picture.length(); i++) {
			String title;
			String url;
			String type;
			JSONObject item = picture.getJSONObject(i);
			String imageUrl = item.getString("GameLinkPhtoto");
			title = item.getString("GameName");
			url = item.getString("Link");
			type = item.getString("type");
			iv = new ImageView(mActivity);
			iv.setScaleType(ScaleType.FIT_XY);
			// Loads the banner image asynchronously and shows the placeholder until it arrives.
			ImageManager2.from(mActivity).displayImage(iv, imageUrl, R.mipmap.invite_reg_no_photo);
			iv.setLayoutParams(img_params);
			
			iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Built at click time, so memberid reflects the latest load rather than
						// its value when the page was created.
						String finalurl = url + "?memberId=" + memberid + "&app=android";
						NameValuePair ftitle = new BasicNameValuePair("title",title);
						NameValuePair furl = new BasicNameValuePair("url",finalurl);
						NameValuePair agree = new BasicNameValuePair("agree",gameagree);
						if (type.equals("0")){
							Uri uri = Uri.parse(finalurl);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							if (intent.resolveActivity(getPackageManager()) != null) {
								startActivity(intent);
							}
						}else {
							IntentUtil.pushActivityAndValues(mActivity, PlayGameActivity.class,ftitle,furl,agree);
						}
					}
				});
			pagers.add(iv);
		}
		// A new adapter on each load replaces the old pages.
		autoMerchant.setAdapter(new ViewPagerAdapter(pagers));
		
		LayoutParams ind_params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Clearing first keeps repeated loads from onResume from stacking extra dots.
		mctIndicator.removeAllViews();
		ImageView imageView;
		for(int i=0;i<picture.length();i++){
			imageView = new ImageView(this);
			// Dot 0 starts highlighted because a newly set adapter shows page 0.
			if(i==0){
				imageView.setBackgroundResource(R.mipmap.blue);
			}else{
				imageView.setBackgroundResource(R.mipmap.white);
			}
			// One params object is shared by every dot, giving each 5 px of margin on both sides.
			ind_params.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(ind_params);
			mctIndicator.addView(imageView);
		}
	}catch (JSONException e) {
		e.printStackTrace();
	} 
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		new LoadDataTask().execute();
		// Starts the carousel; the handler reschedules itself, so one message keeps it running.
		mHandler.sendEmptyMessageDelayed(1, 2000);
		new GameAgreeDataTask().execute();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing the pending message breaks the self-rescheduling chain and stops the carousel
		// while hidden; onResume restarts it.
		mHandler.removeMessages(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(1);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 轮播图数据尚未加载时只继续计时
				if (pagers != null && pagers.size() > 0) {
					int totalcount = pagers.size();
					int currentItem = autoMerchant.getCurrentItem();
					// Wraps to the first page after the last: with 3 pages, current 2 gives 0 and
					// current 0 gives 1.
					int index = currentItem + 1 == totalcount ? 0 : currentItem + 1;
					autoMerchant.setCurrentItem(index, true);
				}
				// Rescheduled even when there are no pages, so the banner starts moving as soon as
				// data arrives.
				mHandler.sendEmptyMessageDelayed(1, 2000);
				break;
			}
		}
	};

	
	
	
	
	private class ViewPageChangeListener implements  OnPageChangeListener {
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Resets every dot, then highlights the selected one; the dot count equals the page
			// count because both come from the same array.
			int len = mctIndicator.getChildCount();
			for(int i=0;i<len;i++){
				mctIndicator.getChildAt(i).setBackgroundResource(R.mipmap.white);
			}
			mctIndicator.getChildAt(position).setBackgroundResource(R.mipmap.blue);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}
	
	
	/**
	 * Pages are prebuilt views held in memory, and each view serves as its own key object.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		private List<View> mData;

		public ViewPagerAdapter(List<View> mData) {
			this.mData = mData;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mData.get(position);
			// destroyItem removes this same view, so it is free to be added again when the pager
			// returns to that position.
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mData.get(position));
		}
	}
	
	
	
	
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Any network or parse error leaves response null, which onPostExecute treats as no
			// network.
			JSONObject response = null;
			try {
				// Reads the stored member id rather than the field, since the field is only filled
				// from this request's own reply.
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId",
						memberid);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/Game/GameHomeInfo_1.ashx", uid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Dismisses any alert dialog still showing before the result is applied.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				layout_all.setVisibility(View.GONE);
				layout_nowifi.setVisibility(View.VISIBLE);
				// A five-second countdown with one tick per second shows the whole seconds left.
				// Afterwards the button is enabled, and a tap starts a fresh load and disables the
				// button again.
				CountDownTimer countDownTimer = new CountDownTimer(5 * 1000, 1 * 1000) {
	                 @Override
	                 public void onTick(long millisUntilFinished) {
	                          btn_retry.setText(millisUntilFinished / 1000 + "秒后重试");
	                 }
	                 @Override
	                 public void onFinish() {
	                          btn_retry.setText("点击重试");
	                          btn_retry.setEnabled(true);
	                          btn_retry.setBackgroundResource(R.drawable.bg_btn3);

	                          btn_retry.setOnClickListener(new OnClickListener() {
	                                   @Override
	                                   public void onClick(View v) {
	                                	        new LoadDataTask().execute();
	                                            btn_retry.setEnabled(false);
	                                            btn_retry.setBackgroundResource(R.drawable.bg_btn_gray_all);
	                                   }
	                          });

	                 }
	        };
	        countDownTimer.start();
				
			} else {
				layout_all.setVisibility(View.VISIBLE);
				layout_nowifi.setVisibility(View.GONE);
				try {
					// A false status leaves the previous content in place and shows the server's
					// msg; a missing key throws, and that message is shown as a toast instead.
					if (response.getBoolean("status")) {
						memberid = response.getString("MemberID");
						name.setText(response.getString("NickName"));
						money.setText(response.getString("AccountBalance"));
						ImageManager2.from(mActivity).displayImage(
								logo, response.getString("MemPhoto"),
								R.mipmap.invite_reg_no_photo);
						ImageManager2.from(mActivity).displayImage(
								logo_min, response.getString("MemPhoto"),
								R.mipmap.invite_reg_no_photo);
						// The same listCategory array drives both banner and grid; an empty array
						// hides the banner and dots, but the grid is still rebuilt below.
						mct = response.getJSONArray("listCategory");
						if (mct == null || mct.length() == 0) {
							autoMerchant.setVisibility(View.GONE);
							mctIndicator.setVisibility(View.GONE);
						} else {
							autoMerchant.setVisibility(View.VISIBLE);
							mctIndicator.setVisibility(View.VISIBLE);

							initAdapter(mct);
						}

						gridViewAdapter = new GridViewAdapter(
								mActivity,
								response.getJSONArray("listCategory"), 2);
						noScrollgridview.setAdapter(gridViewAdapter);

					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}

	}
	private class GameAgreeDataTask extends AsyncTask<String,Integer,JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try{
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// Sends the member id with IsAgree "0" and type "4"; only the reply's status is
				// used.
				NameValuePair uid = new BasicNameValuePair("Memberid",memberId);
				NameValuePair isagree = new BasicNameValuePair("IsAgree","0");
				NameValuePair type = new BasicNameValuePair("type","4");

				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/ExtensionBusiness/FistAgreement.ashx",uid,isagree,type);
				json = new JSONObject(resJson);
			}catch (Exception e){
				Log.e(TAG, "网络请求失败", e);
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null){
				try {
					// A true status maps to the agreed text and false to the not-agreed text; a
					// failed request leaves gameagree unchanged.
					if (response.getBoolean("status")){
						gameagree = "已同意";
					}else {
						gameagree = "未同意";
					}
				}catch (JSONException e){
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Fetches the agreement title and content; it runs only from onCreate, while onResume repeats
	 * the other two tasks.
	 */
	private class AgreementDataTask extends AsyncTask<String,Integer,JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try{
				NameValuePair type = new BasicNameValuePair("type","4");
				String resJson = HttpUtils.postByHttpClient(mActivity,"http://203.0.113.10:8010/ExtensionBusiness/Agreement.ashx",type);
				json = new JSONObject(resJson);
			}catch (Exception e){
				Log.e(TAG, "网络请求失败", e);
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null){
				try {
					// Only a true status stores the text; otherwise the fields keep their earlier
					// values.
					if (response.getBoolean("status")){
						content = response.getString("Content");
						ftitle = response.getString("Title");
					}
				}catch (JSONException e){
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}



}
