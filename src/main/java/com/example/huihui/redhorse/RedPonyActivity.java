/*
 * Runs a screen that shows the user's default car, service shortcuts, flip cards and a timed
 * advertisement popup, all filled from JSON replies that AsyncTask subclasses fetch with
 * HttpUtils. onCreate starts the agreement and game lookups, while onResume reloads the main data
 * through LoadDataTask. The agreement reply either shows a consent dialog or goes straight to
 * LoadDataTask1, which opens the ad popup. Closing that popup runs GetMoneyDataTask, which may
 * play the reward animation and then the game dialog. The view, card-state and reply fields are
 * shared by the tasks, listeners and animation classes, so which values they see depends on which
 * task finished last.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.huihui.adapter.PoneyAdapter;
import com.example.huihui.adapter.RedGridViewAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.control.CustomViewPager;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.redhorse.scrollview.MyListener;
import com.example.huihui.redhorse.scrollview.PullToRefreshLayout;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.FullBackAgreementActivity;
import com.example.huihui.ui.PlayGameActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.FlakeView;
import com.example.huihui.widget.GifView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPonyActivity extends BaseActivity {
	/**
	 * Kept as an Activity reference so that anonymous listeners and inner tasks can pass the
	 * screen to helpers without writing RedPonyActivity.this.
	 */
	private Activity mActivity = this;
	private static final String TAG = "RedPonyActivity";
	private LinearLayout layout_nowifi;
	private RelativeLayout layout_all;
	private Button btn_retry;
	private PullToRefreshLayout scroll;
	private LinearLayout red_layout, subsidy_layout;
	private CircleImageView logo_image;
	private LinearLayout edit_layout;
	private GridView noScrollgridview, imageGridview;
	private TextView car_name, car_redmoney, car_time, car_money, city, tips,
			carno;
	private PoneyAdapter sim_adapter;
	private RedGridViewAdapter gridViewAdapter;
	private ImageView xieyi_image, gridImage;
	/**
	 * agreered is the "type" intent extra. content and ftitle are filled by AgreementDataTask.
	 * caricon, carname and carid hold the default car from the last LoadDataTask reply and are
	 * passed on by the shortcut grid.
	 */
	private String agreered, ftitle, content, caricon, carname, carid;
	/**
	 * imageview and gridImage are the card tapped most recently; the animation listener and
	 * SwapViews read them when they run, not when they are created.
	 */
	private View imageview;
	private List<CarType> Imagedata;
	private JSONObject aditem;
	/**
	 * lin is the ShuffTime value of the ad reply, in seconds. num is the column count of the icon
	 * grid. time is lin plus one and sets the length of the ad popup countdown.
	 */
	private int lin, num, time;
	private MediaPlayer player;
	private PopupWindow pop;
 	private CustomViewPager autoMerchant;
	private LinearLayout mctIndicator;
	private List<View> pagers = new ArrayList<View>();
	private String MerchantID;
	private String linlurl,linktitle,url,telString;
	private Dialog conflictBuilder1;
	private FlakeView flakeView;
	private LinearLayout container;
	/**
	 * One flag per flip card, built by LoadDataTask from IsSignIn: false means a tap flips the
	 * card to its reverse photo, true means a tap opens the linked web page.
	 */
	private Boolean whichimg[];
	private String rimageUrl,fimageUrl;
	private JSONArray cardList;
	private String gamename, gamelink,qgameurl;
	private CarType image;
	private String title;
	private String url1;

	/**
	 * Setting the content view and calling Init come before every findViewById-based call below;
	 * scroll in particular is bound in Init before its refresh listener is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_pony);

		setBackButtonListener();
		// Compared later in AgreementDataTask to decide whether the consent dialog must be shown
		// before ads are loaded.
		agreered = getIntent().getStringExtra("type");

		Init();
		// The agreement and game lookups run in parallel, so gamename may still be null when the
		// reward flow later checks it.
		AgreementDataTask agreeDataTask = new AgreementDataTask();
		agreeDataTask.execute();
		// Check whether the game is enabled
		GameTask gameTask = new GameTask();
		gameTask.execute();

		// Link, title, image and phone values come from shared preferences; the card click handler
		// uses them to open CarWebActivity.
		linlurl = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
				"www.cityancity.com");
		linktitle = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
				"title");
		url = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, "IMAGE");
		telString = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
				"tel");

		scroll.setOnRefreshListener(new MyListener(), url);
	
		layout_all = (RelativeLayout) findViewById(R.id.layout_all);
		layout_nowifi = (LinearLayout) findViewById(R.id.layout_nowifi);
		btn_retry = (Button) findViewById(R.id.sure_btn);
		noScrollgridview = (GridView) findViewById(R.id.listview_item_gridview);
		// A transparent ColorDrawable as selector removes the default pressed highlight from grid
		// items.
		noScrollgridview.setSelector(new ColorDrawable(0));
		imageGridview = (GridView) findViewById(R.id.image_gridview);
		imageGridview.setSelector(new ColorDrawable(0));

		imageGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// Only positions 0 to 3 react; other positions fall through the switch and do
				// nothing. The four cases differ only in the string passed to AgreementDataTask.
				switch (position) {
				case 0:
					imageview = view;
					gridImage = (ImageView) imageview
							.findViewById(R.id.iv_picture);
					// Both photo URLs are stored in fields so that DisplayNextView can load the
					// right side once the first half of the flip ends.
					rimageUrl = Imagedata.get(position).getReversePhoto();
					fimageUrl = Imagedata.get(position).getFrontPhoto();
					// A card whose flag is false is flipped; AgreementDataTask is then run again,
					// and its reply once more leads to either the consent dialog or the ad load.
					if (whichimg[position] == false) {	
						applyRotation(position, 0, -90);
						AgreementDataTask agreeDataTask = new AgreementDataTask();
						agreeDataTask.execute("1");
					} else {
						NameValuePair Title = new BasicNameValuePair("title", linktitle);
						NameValuePair phone = new BasicNameValuePair("phone", telString);
						if(linlurl.substring(0,3).equals("www")){
							NameValuePair Url = new BasicNameValuePair("url", "http://"+linlurl);
							IntentUtil.pushActivityAndValues(mActivity, CarWebActivity.class, Title, Url, phone);
						}else{
							NameValuePair Url = new BasicNameValuePair("url", linlurl);
							IntentUtil.pushActivityAndValues(mActivity, CarWebActivity.class, Title, Url, phone);
						}
					}
					
					break;
				case 1:
					imageview = view;
					gridImage = (ImageView) imageview
							.findViewById(R.id.iv_picture);
					rimageUrl = Imagedata.get(position).getReversePhoto();
					fimageUrl = Imagedata.get(position).getFrontPhoto();
					if (whichimg[position] == false) {		
					applyRotation(position, 0, -90);
					AgreementDataTask agreeDataTask = new AgreementDataTask();
					agreeDataTask.execute("2");	
					}else{
						NameValuePair Title = new BasicNameValuePair("title",linktitle);
						NameValuePair phone = new BasicNameValuePair("phone", telString);
						if(linlurl.substring(0,3).equals("www")){
							NameValuePair Url = new BasicNameValuePair("url", "http://"+linlurl);
							IntentUtil.pushActivityAndValues(mActivity, CarWebActivity.class, Title, Url, phone);
						}	else{
							NameValuePair Url = new BasicNameValuePair("url", linlurl);
							IntentUtil.pushActivityAndValues(mActivity, CarWebActivity.class, Title, Url, phone);
						}
					}
							
					break;
				case 2:
					imageview = view;
					gridImage = (ImageView) imageview
							.findViewById(R.id.iv_picture);
					rimageUrl = Imagedata.get(position).getReversePhoto();
					fimageUrl = Imagedata.get(position).getFrontPhoto();
					if (whichimg[position] == false) {	
					applyRotation(position, 0, -90);
					AgreementDataTask agreeDataTask = new AgreementDataTask();
					agreeDataTask.execute("3");}
					else{
						NameValuePair Title = new BasicNameValuePair("title",linktitle); 
						NameValuePair phone = new BasicNameValuePair("phone", telString);
						if(linlurl.substring(0,3).equals("www")){
							NameValuePair Url = new BasicNameValuePair("url", "http://"+linlurl);
							IntentUtil.pushActivityAndValues(mActivity, CarWebActivity.class, Title, Url, phone);
						}	else{
							NameValuePair Url = new BasicNameValuePair("url", linlurl);
							IntentUtil.pushActivityAndValues(mActivity, CarWebActivity.class, Title, Url, phone);
						}
					}
				
					break;
				case 3:
					imageview = view;
					gridImage = (ImageView) imageview
							.findViewById(R.id.iv_picture);
					rimageUrl = Imagedata.get(position).getReversePhoto();
					fimageUrl = Imagedata.get(position).getFrontPhoto();
					if (whichimg[position] == false) {	
					applyRotation(position, 0, -90);
					AgreementDataTask agreeDataTask = new AgreementDataTask();
					agreeDataTask.execute("4");}
					else{
						NameValuePair Title = new BasicNameValuePair("title",linktitle);
						NameValuePair phone = new BasicNameValuePair("phone", telString); 
						if(linlurl.substring(0,3).equals("www")){
							NameValuePair Url = new BasicNameValuePair("url", "http://"+linlurl);
							IntentUtil.pushActivityAndValues(mActivity, CarWebActivity.class, Title, Url, phone);
						}else{
							NameValuePair Url = new BasicNameValuePair("url", linlurl);
							IntentUtil.pushActivityAndValues(mActivity, CarWebActivity.class, Title, Url, phone);
						}
					}
					
					break;
				}

			}
		});

		noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Each shortcut position opens its own activity with the current car's
						// name, icon and id. Positions 2 and 3 share MaintenanceActivity and tell
						// it apart through the title value "2" or "3".
						switch (position) {
						case 0:
							NameValuePair carname = new BasicNameValuePair(
									"carname", RedPonyActivity.this.carname);
							NameValuePair caricon = new BasicNameValuePair(
									"caricon", RedPonyActivity.this.caricon);
							NameValuePair carid = new BasicNameValuePair(
									"carid", RedPonyActivity.this.carid);
							IntentUtil.pushActivityAndValues(mActivity,
									OilSubsidyActivity.class, carname, caricon,carid);
							break;
						case 1:
							NameValuePair carname1 = new BasicNameValuePair(
									"carname", RedPonyActivity.this.carname);
							NameValuePair caricon1 = new BasicNameValuePair(
									"caricon", RedPonyActivity.this.caricon);
							NameValuePair carid1 = new BasicNameValuePair(
									"carid", RedPonyActivity.this.carid);
							IntentUtil.pushActivityAndValues(mActivity,
									TyreActivity.class, carname1, caricon1,carid1);
							break;
						case 2:
							NameValuePair carname2 = new BasicNameValuePair(
									"carname", RedPonyActivity.this.carname);
							NameValuePair caricon2 = new BasicNameValuePair(
									"caricon", RedPonyActivity.this.caricon);
							NameValuePair carid2 = new BasicNameValuePair(
									"carid", RedPonyActivity.this.carid);
							NameValuePair title = new BasicNameValuePair(
									"title", "2");
							IntentUtil.pushActivityAndValues(mActivity,
									MaintenanceActivity.class, title, carname2,
									caricon2,carid2);

							break;
						case 3:
							NameValuePair carname3 = new BasicNameValuePair(
									"carname", RedPonyActivity.this.carname);
							NameValuePair caricon3 = new BasicNameValuePair(
									"caricon", RedPonyActivity.this.caricon);
							NameValuePair carid3 = new BasicNameValuePair(
									"carid", RedPonyActivity.this.carid);
							NameValuePair title1 = new BasicNameValuePair(
									"title", "3");
							IntentUtil.pushActivityAndValues(mActivity,
									MaintenanceActivity.class, title1,
									carname3, caricon3,carid3);

							break;
						case 4:
							NameValuePair carname4 = new BasicNameValuePair(
									"carname", RedPonyActivity.this.carname);
							NameValuePair caricon4 = new BasicNameValuePair(
									"caricon", RedPonyActivity.this.caricon);
							NameValuePair carid4 = new BasicNameValuePair(
									"carid", RedPonyActivity.this.carid);
							IntentUtil.pushActivityAndValues(mActivity,
									CarInsuranceActivity.class, carname4,
									caricon4,carid4);

							break;
						// The last shortcut opens CarLifeActivity with no extras, and any position
						// above 5 does nothing.
						case 5:
							IntentUtil.pushActivityAndValues(mActivity,
									CarLifeActivity.class);
							break;
						}
					}
				});

		edit_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IntentUtil.pushActivityAndValues(mActivity,
						VehicleManagementActivity.class);
			}
		});

		city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity,
						RedhorseRecordActivity.class);
			}
		});

		xieyi_image = (ImageView) findViewById(R.id.wenhao);
		xieyi_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the agreement text and title that AgreementDataTask stored; before that
				// reply arrives both are still null.
				NameValuePair agree = new BasicNameValuePair("content", content);
				NameValuePair title3 = new BasicNameValuePair("title", ftitle); 
				IntentUtil.pushActivityAndValues(mActivity,
						FullBackAgreementActivity.class, title3, agree);
			}

	
		});

	}

	// Temporary advertisement popup with a countdown close button
	private void showtemporaryAdvertisementDialog() {
		// Shows the ad pager inside a dialog that the back key cannot cancel. It also binds
		// autoMerchant and mctIndicator, so it must run before initAdapter and before the pager
		// handler fires.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(RedPonyActivity.this)
		          .inflate(R.layout.galler_item, null);	
		
		final Dialog conflictBuilder = new AlertDialog.Builder(mActivity, R.style.dialog).create();
		conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		conflictBuilder.setCancelable(false);
		conflictBuilder.show();	
		// Flags are cleared after show(), once the dialog window exists, so that the window can
		// take focus and input-method interaction.
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);		
		
		autoMerchant = (CustomViewPager) layout
				.findViewById(R.id.autoMerchant1);
		mctIndicator = (LinearLayout) layout
				.findViewById(R.id.mctIndicator);
		autoMerchant.setOnPageChangeListener(new ViewPageChangeListener());
		final Button btnCancel1 = (Button) layout
				.findViewById(R.id.btn_cancel1);
	
        // The close countdown lasts one second longer than ShuffTime. For example, ShuffTime 3
        // gives a 4000 ms timer ticking every 1000 ms, and each tick shows the remaining whole
        // seconds followed by a fixed suffix.
        time = lin + 1;
		CountDownTimer timer = new CountDownTimer(time * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnCancel1.setText(millisUntilFinished / 1000 + "\u79d2");
			}
			@Override
			public void onFinish() {
				// When the countdown ends, the text is cleared, the button is enabled and it gets
				// the close image.
				btnCancel1.setText("");
				btnCancel1.setEnabled(true);
				btnCancel1.setBackgroundResource(R.mipmap.closea);
	
			}
		}.start();
	
		btnCancel1.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				// Closing the ad also stops the auto-advance messages, then asks the server for
				// the reward through GetMoneyDataTask.
				conflictBuilder.dismiss();
				mHandler.removeMessages(1);
				GetMoneyDataTask getMoneyDataTask = new GetMoneyDataTask();
				getMoneyDataTask.execute();
			}
		});
	}
	
	// Advances the advertisement pager every two seconds
	private Handler mHandler = new Handler() {

		// Message 1 is the only case. Each run schedules the next one, so paging continues every
		// two seconds until removeMessages(1) is called from onPause, onStop or the ad close
		// button.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int totalcount = pagers.size();
				int currentItem = autoMerchant.getCurrentItem();
				// Wraps past the last page. With 3 pages and the current item 2, 2 + 1 equals 3,
				// so the next index is 0.
				int nextPagerIndex = currentItem + 1 == totalcount ? 0 : (currentItem + 1);
				autoMerchant.setCurrentItem(nextPagerIndex, true);
				mHandler.sendEmptyMessageDelayed(1, 2 * 1000);
				break;
			}
		}
	};

	// Loads the temporary advertisement data
	private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			// Any network or parse failure is logged and leaves the reply null, which
			// onPostExecute treats as nothing to show.
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				String cityId = getSharedPreferenceValue("CityId");
				NameValuePair CityId = new BasicNameValuePair("CityID", cityId);
				// Type "2" is the fixed ad-list type this screen requests, sent together with the
				// member and city ids.
				NameValuePair types = new BasicNameValuePair("Type", "2");
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HuiHuiApple/ShufflingAdvertiseList.ashx",
								types, uid, CityId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
			}
			return response;
		}
		@Override
		protected void onPostExecute(JSONObject response) {
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						JSONArray mct = response.getJSONArray("listShuffAdver");
						
						// ShuffTime arrives as a string and is parsed into lin before the popup
						// reads it for its countdown.
						lin  = Integer.valueOf(response.getString("ShuffTime"));
						// The popup appears only when the list has at least one entry.
						// showtemporaryAdvertisementDialog binds the pager views first, and
						// initAdapter then fills them, before the first auto-advance is queued.
						if(mct!=null&&mct.length()!=0){
							showtemporaryAdvertisementDialog();
							autoMerchant.setVisibility(LinearLayout.VISIBLE);
							mctIndicator.setVisibility(LinearLayout.VISIBLE);
							initAdapter(mct);
							if(pagers != null) {
								mHandler.sendEmptyMessageDelayed(1, 2 * 1000);
					}
						
						}
						
					} else {
						String errMsg = response
								.getString("msg");
						ToastUtil.showLongToast(mActivity, errMsg);
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Builds one full-size ImageView page per ad entry and one indicator dot per entry, so the
	 * page count and dot count always match for the ViewPageChangeListener.
	 */
	private void initAdapter(JSONArray picture) {
		try {
		   // A fresh list replaces the previous pages, so the handler's page count follows the
		   // latest ad reply.
		   pagers = new ArrayList<View>();
			LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			ImageView iv;
			JSONObject item;
			String imageUrl;
			for (int i = 0; i < picture.length(); i++) {
				item = picture.getJSONObject(i);
				imageUrl = item.getString("PhotoUrl");
				// Title and LinkUrl are read but not kept; getString throws JSONException if
				// either key is missing, which ends the loop in the catch below.
				item.getString("Title");
				item.getString("LinkUrl");
				
				iv = new ImageView(mActivity);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// Images load through ImageManager2 with a placeholder shown until the download
				// arrives; FIT_XY stretches each one to fill the page.
				ImageManager2.from(mActivity).displayImage(iv, imageUrl, R.mipmap.invite_reg_no_photo);
				iv.setLayoutParams(img_params);
				
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				pagers.add(iv);
			}
			autoMerchant.setAdapter(new ViewPagerAdapter(pagers));
			LinearLayout.LayoutParams ind_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Old dots are removed first so that a repeated load does not add a second row of
			// them.
			mctIndicator.removeAllViews();
			for (int i = 0; i < picture.length(); i++) {
				iv = new ImageView(this);
				if (i == 0) {
					iv.setBackgroundResource(R.mipmap.blue);
				} else {
					iv.setBackgroundResource(R.mipmap.white);
				}
				// The same LayoutParams object is reused for every dot, each with 5 px side
				// margins.
				ind_params.setMargins(5, 0, 5, 0);
				iv.setLayoutParams(ind_params);
				mctIndicator.addView(iv);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	 
	}

	// Highlights the indicator dot of the selected page
	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		}

		@Override
		public void onPageSelected(int arg0) {
		  
			// Every dot is reset to white before the selected one turns blue; getChildAt(arg0)
			// relies on there being one dot per page.
			int len = mctIndicator.getChildCount();
			for (int i = 0; i < len; i++) {
				mctIndicator.getChildAt(i).setBackgroundResource(R.mipmap.white);
			}
			mctIndicator.getChildAt(arg0).setBackgroundResource(R.mipmap.blue);
			
		}
	}

	/**
	 * Serves the prebuilt page views. Each page object is its view, so identity comparison is
	 * enough to match a view to its page.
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
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is added to the container as it is and returned as the page key;
			// destroyItem removes that same view again.
			View v = mData.get(position);
			container.addView(v);
			return v;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mData.get(position));
		}

	}

	/**
	 * Consent dialog for the agreement text. Confirming records agreement on the server and
	 * continues to the ad load, while cancelling also closes this activity.
	 */
	private void showRechargeConfirmDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				RedPonyActivity.this).inflate(R.layout.add_xieyi_dialog, null);
		final Dialog conflictBuilder = new AlertDialog.Builder(mActivity)
				.create();
		conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);

		conflictBuilder.setCancelable(false);
		conflictBuilder.show();
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);

		Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);

		TextView ftitle_txt = (TextView) layout.findViewById(R.id.txt_title);
		TextView fcontent_txt = (TextView) layout.findViewById(R.id.content_txt);
		ImageView img = (ImageView) layout.findViewById(R.id.img);

		img.setBackgroundResource(R.mipmap.houseicon);  
		ftitle_txt.setText(ftitle);

		// The server text marks line breaks with a literal "/n", which is turned into real
		// newlines here; content must already have been set by AgreementDataTask.
		String myString = content.replace("/n", "\n");
		fcontent_txt.setText(myString);

		btnSubmit.setText("\u6211\u786e\u8ba4\u540c\u610f");
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AgreeDataTask and LoadDataTask1 run independently, so the ads can load before
				// the agreement post has finished.
				AgreeDataTask agreeDataTask = new AgreeDataTask();
				agreeDataTask.execute();
				conflictBuilder.dismiss();
				LoadDataTask1 loadDataTask1 = new LoadDataTask1();
				loadDataTask1.execute();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conflictBuilder.dismiss();
				finish();
			}
		});

	}

	/**
	 * Builds the reward dialog with falling flakes and a sound. The dialog is kept in
	 * conflictBuilder1 so that the delayed runnable in GetMoneyDataTask can dismiss it.
	 */
	private void showMoneyDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				RedPonyActivity.this).inflate(R.layout.add_money_dialog, null);
		conflictBuilder1 = new AlertDialog.Builder(
				mActivity).create();
		conflictBuilder1.requestWindowFeature(Window.FEATURE_ACTION_BAR);

		conflictBuilder1.setCancelable(false);
		conflictBuilder1.show();
		conflictBuilder1.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder1.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder1.getWindow().setContentView(layout);

		// The FlakeView is only created here; GetMoneyDataTask adds it to container after this
		// method returns.
		flakeView = new FlakeView(RedPonyActivity.this);
		container = (LinearLayout) layout.findViewById(R.id.container);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		// A full-screen popup is shown centred over the container, and GetMoneyDataTask dismisses
		// it after the delay.
		pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(container, Gravity.CENTER, 0, 0);
		// Any earlier MediaPlayer is released before a new one is created, so repeated rewards
		// keep only one player; onDestroy releases the last one.
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(RedPonyActivity.this, R.raw.shake);

		// Starts the FlakeView with 25 flakes.
		flakeView.addFlakes(25);

	}

	/**
	 * Shows an animated game banner chosen from gamename, which GameTask set. Tapping the banner
	 * opens the game page and closes the dialog.
	 */
	private void showGameDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				RedPonyActivity.this).inflate(R.layout.gif_dialog, null);
		final Dialog conflictBuilder = new AlertDialog.Builder(mActivity)
				.create();
		conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);

		conflictBuilder.setCancelable(false);
		conflictBuilder.show();
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);

		GifView advertisement = (GifView) layout.findViewById(R.id.gif1);
		// gamename is matched against three fixed names, and the last two share the same GIF
		// resource. Any other name leaves the GifView without a movie set here.
		if (gamename.equals("\u62fc\u624b\u6c14")) {
			advertisement.setMovieResource(R.raw.regpage);
		} else if (gamename.equals("\u6253\u4f01\u9e45")) {

			advertisement.setMovieResource(R.raw.bear1);
		} else if (gamename.equals("\u864e\u5566\u6e38\u620f")) {

			advertisement.setMovieResource(R.raw.bear1);
		}

		 // The cancel button is hidden, so in practice only a tap on the banner closes this
		 // dialog.
		 final Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		 btnCancel.setVisibility(View.GONE);

		advertisement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String memberid = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				// Builds the game URL from gamelink and the stored member id. For example,
				// gamelink "G" and member id "42" give "G?memberId=42&app=android".
				String urlString = RedPonyActivity.this.gamelink + "?memberId="
						+ memberid + "&app=android";
				NameValuePair agree = new BasicNameValuePair("agree", "\u5df2\u540c\u610f");
				NameValuePair title3 = new BasicNameValuePair("title", gamename);
				NameValuePair url3 = new BasicNameValuePair("url", urlString);
				IntentUtil.pushActivityAndValues(mActivity,
						PlayGameActivity.class, title3, url3, agree);
				conflictBuilder.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conflictBuilder.dismiss();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Main data is reloaded every time the screen returns to the foreground, not only on first
		// creation.
		loadData();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing message 1 stops the self-rescheduling pager loop while the screen is not
		// visible.
		mHandler.removeMessages(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		 mHandler.removeMessages(1);
	}

	@Override
	protected void onDestroy() {
		// Releases the reward sound player before destruction and clears the reference.
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	/**
	 * Binds the header, car and layout views that LoadDataTask fills and onCreate attaches
	 * listeners to; it must run before those uses.
	 */
	private void Init() {

		logo_image = (CircleImageView) findViewById(R.id.logo);
		edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
		car_name = (TextView) findViewById(R.id.car_name);
		car_redmoney = (TextView) findViewById(R.id.car_redmoney);
		car_time = (TextView) findViewById(R.id.car_time);
		car_money = (TextView) findViewById(R.id.car_money);
		city = (TextView) findViewById(R.id.city);
		tips = (TextView) findViewById(R.id.tips);
		carno = (TextView) findViewById(R.id.carno);

		scroll = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		red_layout = (LinearLayout) findViewById(R.id.red_layout);
		subsidy_layout = (LinearLayout) findViewById(R.id.subsidy_layout);
	}

	/**
	 * A new task is created on each call, because an AsyncTask instance can be executed only once.
	 */
	private void loadData() {
		LoadDataTask loadDataTask = new LoadDataTask();
		loadDataTask.execute();
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				// Posts the member id and city id read from shared preferences.
				NameValuePair uid = new BasicNameValuePair("MemberId", memberId);
				String cityId = getSharedPreferenceValue("CityId");
				NameValuePair CityId = new BasicNameValuePair("cityid", cityId);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/RedHorse/Index.ashx",
								uid, CityId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// A null reply swaps the main layout for the no-network layout and starts a 5-second
			// countdown on the retry button.
			if (response == null) {
				layout_all.setVisibility(View.GONE);
				layout_nowifi.setVisibility(View.VISIBLE);
				CountDownTimer timer = new CountDownTimer(5000, 1000) {

					public void onTick(long millisUntilFinished) {
						btn_retry.setText(millisUntilFinished / 1000 + "\u79d2\u540e"
								+ "\u91cd\u8bd5");
					}

					public void onFinish() {
						btn_retry.setText("\u70b9\u51fb\u91cd\u8bd5");
						btn_retry.setEnabled(true);
						btn_retry.setBackgroundResource(R.drawable.bg_btn3);
						// The retry listener is attached only when the countdown ends. A tap
						// reloads the data and greys the button until another failure sets up a
						// new countdown.
						btn_retry.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								loadData();
								btn_retry.setEnabled(false);
								btn_retry
										.setBackgroundResource(R.drawable.bg_btn_gray_all);
							}
						});
					}
				}.start();
			} else {
				layout_all.setVisibility(View.VISIBLE);
				layout_nowifi.setVisibility(View.GONE);
				try {
					// Only a true status fills the screen; any other status shows the server's msg
					// as a toast.
					if (response.getBoolean("status")) {
                        
						JSONArray IconList = response.getJSONArray("Icons");
						JSONArray ImageList = response.getJSONArray("Adverds");
						sim_adapter = new PoneyAdapter(mActivity, IconList);
						// The icon grid has two rows, so its column count is half the icon count.
						// For example, 12 icons give 6 columns, and 5 icons give 2 through integer
						// division.
						num = IconList.length() / 2;
						noScrollgridview.setNumColumns(num);
						noScrollgridview.setAdapter(sim_adapter);

						gridViewAdapter = new RedGridViewAdapter(mActivity,
								ImageList);
						imageGridview.setAdapter(gridViewAdapter);
						ImageManager2.from(mActivity).displayImage(logo_image,
								response.getString("PhotoBigUrl"),
								R.mipmap.invite_reg_no_photo);
						car_name.setText(response.getString("brandmodel"));

						car_time.setText(response.getString("Nettime"));
						// A SubMoney or GetMoney value of "0" or an empty string hides that
						// amount's layout instead of showing the number.
						if (response.getString("SubMoney").equals("0")
								|| response.getString("SubMoney") == null
								|| response.getString("SubMoney").equals("")) {
							subsidy_layout.setVisibility(View.GONE);
						} else {

							car_money.setText(response
									.getString("SubMoney"));
						}

						if (response.getString("GetMoney").equals("0")
								|| response.getString("GetMoney") == null
								|| response.getString("GetMoney").equals("")) {
							red_layout.setVisibility(View.GONE);
						} else {

							car_redmoney.setText(response
									.getString("GetMoney"));
						}
						qgameurl = response.getString("GameLinkUrl");
						tips.setText(response.getString("ExtField"));
						carno.setText(response.getString("CarBrand"));
						// These car values are kept for the shortcut grid, which passes them to
						// the activity that opens.
						carname = response.getString("brandmodel");
						caricon = response.getString("CarImg");
						carid = response.getString("DefaultCarID");
						// Holds four card flags; each index j of the Adverds array below writes
						// whichimg[j].
						whichimg = new Boolean[4];

						// Front/back photo data of the flip cards
						Imagedata = new ArrayList<CarType>();
						// With no Adverds entries the method returns here, leaving Imagedata
						// empty.
						if (ImageList == null || ImageList.length() == 0)
							return;
						for (int j = 0; j < ImageList.length(); j++) {
							image = new CarType();
							JSONObject member = ImageList.getJSONObject(j);
							image.setFrontPhoto(member
									.getString("FrontPhoto"));
														
							image.setReversePhoto(member
									.getString("ReversePhoto"));
							image.setLinkUrl(member
									.getString("LinkUrl"));
							Imagedata.add(image);
							 // IsSignIn "true" marks a card as flippable (flag false), and any
							 // other value marks it as a link card (flag true).
							 if(member.getString("IsSignIn").equals("true"))
							 {
							 whichimg[j]= false;
							 }
							 else
							 {
							 whichimg[j]= true;
							 }
							
						}
					
					} else {
						String errMsg = response
								.getString("msg");
						ToastUtil.showLongToast(mActivity, errMsg);
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	// First half of the card flip; DisplayNextView swaps the image and finishes it
	private void applyRotation(int position, float start, float end) {
		// Uses the centre of the tapped card view as the pivot for the rotation.
		float centerX = imageview.getWidth() / 2.0f;
		float centerY = imageview.getHeight() / 2.0f;
		// Builds the rotation from the given start and end angles; onCreate's click handler passes
		// 0 and -90.
		Rotate3d rotation = new Rotate3d(start, end, centerX, centerY, 310.0f,
				true);
		rotation.setDuration(600);
		// fillAfter keeps the card at its end angle until SwapViews starts the second half.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// When this first half ends, DisplayNextView loads the other photo and posts SwapViews to
		// finish the turn.
		rotation.setAnimationListener(new DisplayNextView(position));
		imageview.startAnimation(rotation);
	}

	private class GetMoneyDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Requests the reward for the stored member id; a failure is logged and returns null,
			// and nothing is shown in that case.
			JSONObject response = null;
			try {
				String MeId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair mId = new BasicNameValuePair("memberid", MeId);

				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/RedHorse/RedGetMoney.ashx",
								mId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						// The reward animation runs only when msg equals a fixed success string.
						// Other messages with a true status are ignored silently.
						if (response.getString("msg").equals("\u9886\u94b1\u6210\u529f\uff01")) {
							showMoneyDialog();
							// container is bound inside showMoneyDialog, so the dialog must be
							// shown before the flakes are added and the sound starts.
							container.setVisibility(LinearLayout.VISIBLE);
							container.addView(flakeView);
							player.start();
							// After 500 ms the popup, flakes and dialog are all removed, then the
							// game dialog opens if GameTask has already stored a game name.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									pop.dismiss();
									container.removeAllViews();
									container.setVisibility(LinearLayout.GONE);
									conflictBuilder1.dismiss();
									if (gamename != null) {
										showGameDialog();
									}
								}

							}, 500);
						}
					} else {
						String errMsg = response
								.getString("msg");
						ToastUtil.showLongToast(mActivity, errMsg);
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private final class DisplayNextView implements Animation.AnimationListener {
		private int positionid;

		private DisplayNextView(int position) {
			positionid = position;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// A false flag loads the reverse photo and asks SwapViews for direction 0; otherwise
			// the front photo is loaded with direction 1.
			if (whichimg[positionid] == false) {
				ImageManager2.from(mActivity).displayImage(gridImage,
						rimageUrl, R.mipmap.add_no1);
				// Posting to the view queues the second half to run after the current animation
				// callback.
				imageview.post(new SwapViews(0, positionid));
			} else {
				ImageManager2.from(mActivity).displayImage(gridImage,
						fimageUrl, R.mipmap.add_no1);
				imageview.post(new SwapViews(1, positionid));
				
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * Second half of the flip. It turns the card back to 0 degrees from 90 or -90 and flips the
	 * card's flag, which decides what the next tap on that card does.
	 */
	private final class SwapViews implements Runnable {

		private int posiid;
		private final int mdirection;

		public SwapViews(int direction, int position) {
			mdirection = direction;
			posiid = position;

		}

		@Override
		public void run() {
			Rotate3d rotation;
			float centerX = imageview.getWidth() / 2.0f;
			float centerY = imageview.getHeight() / 2.0f;
			if (mdirection == 0) {
				rotation = new Rotate3d(90, 0, centerX, centerY, 310.0f, false);
				// After a card turns to its reverse side its flag becomes true, so the next tap
				// opens the web link instead of flipping again.
				whichimg[posiid] = true;
			} else {
				rotation = new Rotate3d(-90, 0, centerX, centerY, 310.0f, false);
				whichimg[posiid] = false;
			}

			rotation.setDuration(600);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			imageview.startAnimation(rotation);
		}
	}

	private class AgreementDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {

				// Requests agreement type "5"; the reply supplies the Content and Title shown in
				// the consent dialog.
				NameValuePair type = new BasicNameValuePair("type", "5");
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/ExtensionBusiness/Agreement.ashx",
								type);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						content = response.getString("Content");
						ftitle = response.getString("Title");

						// If the intent type equals a fixed marker string, the consent dialog is
						// shown first; otherwise the ad list is loaded straight away.
						if ("\u672a\u540c\u610f".equals(agreered)) {
							showRechargeConfirmDialog();
						} else {
							LoadDataTask1 loadDataTask1 = new LoadDataTask1();
							loadDataTask1.execute();
						}

					}

				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Records the user's consent (IsAgree "1" for agreement type "5"). Only a false status gives
	 * visible feedback, as a toast.
	 */
	private class AgreeDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				NameValuePair isagree = new BasicNameValuePair("IsAgree", "1");
				NameValuePair type = new BasicNameValuePair("type", "5");
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/ExtensionBusiness/FistAgreement.ashx",
								uid, isagree, type);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					if (!response.getBoolean("status")) {
						String errMsg = response
								.getString("msg");
						ToastUtil.showLongToast(mActivity, errMsg);
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	// Checks whether the game is enabled
	private class GameTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {

				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/Game/GameIsUp.ashx");
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						// These fields stay null until this reply succeeds, and GetMoneyDataTask
						// checks gamename for null before opening the game dialog.
						gamename = response.getString("gamename");
						gamelink = response.getString("gamelink");
					} else {
						String errMsg = response
								.getString("msg");
						ToastUtil.showLongToast(mActivity, errMsg);
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

}
