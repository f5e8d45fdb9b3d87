/*
 * Runs a screen that lists merchant red-packet entries for the signed-in member, lets the member
 * claim money from a row, and opens goods, advert, menu or shop screens depending on which part of
 * a row is tapped. onCreate starts four AsyncTasks whose onPostExecute handlers fill shared
 * fields: agreement text (content, ftitle), game-agreement state (gameagree), the row list and two
 * game URLs (cardList, zgameurl, qgameurl), and the current game (gamelink, gamename). The
 * agreement task then decides the order of what follows. If the intent says the agreement is not
 * yet accepted, it shows a blocking dialog whose confirm button records consent and then loads the
 * carousel adverts; otherwise it loads the carousel at once. The carousel appears in its own
 * dialog, and mHandler advances it every two seconds until message 1 is removed.
 */
package com.example.huihui.merchantred;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.adapter.MFansMainAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.control.CustomViewPager;
import com.example.huihui.fans.ListItemClickHelp3;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.ActivityCloudMenuMain;
import com.example.huihui.ui.AdvertActivity;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.FullBackAgreementActivity;
import com.example.huihui.ui.MerchantGoodsDetail;
import com.example.huihui.ui.OfficialAdvertisementActivity;
import com.example.huihui.ui.PlayGameActivity;
import com.example.huihui.ui.ProfitDetaicActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.FlakeView;
import com.example.huihui.widget.GifView;
import com.example.huihui.widget.LoadingDialog;
import com.example.huihui.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives pull-to-refresh and load-more callbacks from the XListView. Row actions arrive through
 * clickmyClickHelp, not through onItemClick.
 */
public class MerchantFansMainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private static final String TAG = "MerchantFansMainActivity";
	/**
	 * Kept as a field so the anonymous listeners and AsyncTask inner classes can pass the activity
	 * as a Context without qualifying this.
	 */
	private Activity mActivity = this;
	private XListView listview;
	private MFansMainAdapter mAdapter;
	private ImageView xieyi_image;

	private LinearLayout layout_nowifi;
	private LinearLayout layout_nocard1;
	private Button btn_retry;

	/**
	 * Last list received from the server, replaced on every successful load; the click helper
	 * indexes into it with the adapter position, so it must match what the adapter shows.
	 */
	private JSONArray cardList;

	/**
	 * isture comes from the "agree" intent extra and is compared with "未同意" once the agreement
	 * text arrives; content and ftitle hold that text for the consent dialog and the help icon.
	 */
	private String isture, content, ftitle;
	private String MerchantID, shopname;
	private JSONObject aditem;

	private CustomViewPager autoMerchant;
	private LinearLayout mctIndicator;

	private LoadingDialog dialog;
	/**
	 * Carousel page views, rebuilt by initAdapter; mHandler reads its size to know where to wrap
	 * back to the first page.
	 */
	private List<View> pagers = new ArrayList<View>();
	private String title;
	private FlakeView flakeView;

	private String memberId1, url1;
	private Button getmoney_list;

	/**
	 * gamelink and gamename come from GameTask, zgameurl and qgameurl from LoadDataTask, and
	 * gameagree from GameAgreeDataTask; each stays null until its task succeeds.
	 */
	private String gamelink, gamename, gflag, zgameurl, qgameurl, gameagree;
	/**
	 * lin is the carousel display time in seconds, parsed from ShuffTime; time adds one second to
	 * it for the close-button countdown.
	 */
	private int lin, time;
	private MediaPlayer player;
	private Dialog conflictBuilder1;
	private LinearLayout container, zhuangame, qiegame;

	private PopupWindow pop;

	/**
	 * Dispatches on the id of the view tapped inside a row. string is the row's link or merchant
	 * value, and account is only used when claiming money.
	 */
	ListItemClickHelp3 clickmyClickHelp = new ListItemClickHelp3() {
		@Override
		public void onClick(View item, ViewGroup parent, int position,
				int id, String string,ImageView Image,String account) {

			url1 = string;
			// The row's string goes out as MerchantID and account as AccountTotal, in that
			// parameter order, which GetMoneyTask relies on.
			if (id == R.id.receive_money) {
				new GetMoneyTask().execute(string,account);

			}
			if (id == R.id.add_image) {
				try {
					aditem = cardList.getJSONObject(position);
					title = aditem.getString("Title");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The link's query marker picks the target screen: type 3 opens goods detail, type
				// 6 an official advert, type 5 a cloud menu, and anything else a web advert.
				if (url1.indexOf("cityandcitytype=3") != -1) {
					String merchantShopId, serviceId;
					// Both ids are cut out of the link by fixed marker lengths, 16 for
					// "&merchantShopId=" and 11 for "&serviceId=". For example,
					// "...cityandcitytype=3&serviceId=12&merchantShopId=34" gives serviceId "12"
					// and merchantShopId "34". This assumes serviceId comes before merchantShopId
					// and that merchantShopId is the last parameter.
					merchantShopId = url1.substring(
							url1.indexOf("&merchantShopId=") + 16, url1.length());
					serviceId = url1
							.substring(url1.indexOf("&serviceId=") + 11,
									url1.indexOf("&merchantShopId="));
					NameValuePair infokey = new BasicNameValuePair("infokey",
							"1");
					NameValuePair merchantGoodsId = new BasicNameValuePair(
							"merchantGoodsId", serviceId);
					NameValuePair MerchantShopId = new BasicNameValuePair(
							"merchantShopId", merchantShopId);
					NameValuePair logo = new BasicNameValuePair("logo",
							"");
					NameValuePair type = new BasicNameValuePair("type",
							"2");

					IntentUtil.pushActivityAndValues(mActivity,
							MerchantGoodsDetail.class, infokey,merchantGoodsId,
							MerchantShopId, logo, type);
				} else if (url1.indexOf("cityandcitytype=6") != -1) {
					// This branch passes the row's Remark and Title fields, not the link itself.
					try {
						NameValuePair Title = new BasicNameValuePair("AdRemark",
								aditem.getString("Remark"));
						NameValuePair Url = new BasicNameValuePair("AdTitle",
								aditem.getString("Title"));
						IntentUtil.pushActivityAndValues(mActivity,
								OfficialAdvertisementActivity.class, Title, Url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (url1.indexOf("cityandcitytype=5") != -1) {
					try {
						// The row's Logo is written to shared preferences under
						// Constants.CARD_LOGO before the menu screen opens. The locals are named
						// the other way round: Title carries shanghuId and Url carries shopId.
						setSharedPreferenceValue(Constants.CARD_LOGO,aditem.getString("Logo"));
						NameValuePair Title = new BasicNameValuePair("shanghuId",aditem.getString("MerchantID"));
						NameValuePair Url = new BasicNameValuePair("shopId",aditem.getString("MerchantShopID"));
						IntentUtil.pushActivityAndValues(mActivity, ActivityCloudMenuMain.class, Url, Title);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					NameValuePair Title = new BasicNameValuePair("title", title);
					if (url1.startsWith("www")) {
						NameValuePair Url = new BasicNameValuePair("url", "http://"+url1);
						IntentUtil.pushActivityAndValues(mActivity, AdvertActivity.class, Title, Url);
					} else {
						NameValuePair Url = new BasicNameValuePair("url", url1);
						IntentUtil.pushActivityAndValues(mActivity, AdvertActivity.class, Title, Url);
					}
				}
			}
			// Reads the merchant id and shop name again from cardList at this position and opens
			// the shop detail screen with them.
			if(id==R.id.fans_shop){
				try {
					aditem = cardList.getJSONObject(position);
					MerchantID = aditem.getString("MerchantID");
					shopname = aditem.getString("MerchantShopName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NameValuePair mid = new BasicNameValuePair("mid", MerchantID);
				NameValuePair name = new BasicNameValuePair("name", shopname);
				IntentUtil.pushActivityAndValues(mActivity, MerchantRedShopDetailActivity.class, mid,name);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tasks started below deliver their results through onPostExecute on the main thread,
		// which cannot run before onCreate returns. So the list views and buttons looked up later
		// in this method are already assigned when those results arrive.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_fans_main);
		setBackButtonListener();

		// Only the exact value "未同意" makes AgreementDataTask show the consent dialog; any other
		// value, including a missing extra, skips straight to the carousel load.
		isture = getIntent().getStringExtra("agree");

		zhuangame = (LinearLayout) findViewById(R.id.zhuan_game);

		new AgreementDataTask().execute();

		new GameAgreeDataTask().execute();

		loadData();

		new GameTask().execute();

		layout_nowifi = (LinearLayout) findViewById(R.id.layout_nowifi);
		btn_retry = (Button) findViewById(R.id.sure_btn);

		layout_nocard1 = (LinearLayout) findViewById(R.id.layout_nocard1);

		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MFansMainAdapter(this, clickmyClickHelp);

		listview.setXListViewListener(this);

		listview.setAdapter(mAdapter);
		// The list stays disabled until LoadDataTask delivers a non-empty cardList and enables it.
		listview.setEnabled(false);
		listview.setOnItemClickListener(this);

		getmoney_list = (Button) findViewById(R.id.getfans_detail);
		getmoney_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair type = new BasicNameValuePair("type",
						"2");
				IntentUtil.pushActivityAndValues(mActivity,
						ProfitDetaicActivity.class, type);
			}
		});

		zhuangame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String memberid = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				// zgameurl is set only by LoadDataTask, so taps that come before a successful load
				// do nothing.
				if (zgameurl == null) {
					return;
				}
				// Builds the game address by appending query parameters. For example, "g.html"
				// with member id "7" becomes "g.html?memberId=7&app=android".
				String urlString = zgameurl + "?memberId=" + memberid
						+ "&app=android";
				// gameagree is null until GameAgreeDataTask has finished successfully, and is
				// passed on as it stands.
				NameValuePair agree = new BasicNameValuePair("agree",gameagree);
				NameValuePair title3 = new BasicNameValuePair("title","拼手气");
				NameValuePair url3 = new BasicNameValuePair("url",urlString);
				IntentUtil.pushActivityAndValues(mActivity,
						PlayGameActivity.class, title3, url3, agree);
			}
		});

		qiegame = (LinearLayout) findViewById(R.id.qie_game);

		qiegame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String memberid = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				// Same guard as the other game entry: nothing happens until LoadDataTask has
				// supplied qgameurl.
				if (qgameurl == null) {
					return;
				}
				String urls = qgameurl + "?memberId=" + memberid
						+ "&app=android";
				NameValuePair agree = new BasicNameValuePair("agree",gameagree);
				NameValuePair title3 = new BasicNameValuePair("title","打企鹅");
				NameValuePair url3 = new BasicNameValuePair("url",urls);
				IntentUtil.pushActivityAndValues(mActivity,
						PlayGameActivity.class, title3, url3, agree);
			}
		});

		xieyi_image = (ImageView) findViewById(R.id.wenhao);
		xieyi_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Uses the agreement title and text stored by AgreementDataTask; both are null if
				// that task has not succeeded yet.
				NameValuePair agree = new BasicNameValuePair("content", content);
				NameValuePair title3 = new BasicNameValuePair("title", ftitle);
				IntentUtil.pushActivityAndValues(mActivity,
						FullBackAgreementActivity.class, title3, agree);
			}
		});
	}

	private void loadData() {
		new LoadDataTask().execute();
	}

	@Override
	public void onRefresh() {
		// The header and footer spinners are stopped before the reload starts, so the list shows
		// no progress while LoadDataTask runs.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();
	}

	@Override
	public void onLoadMore() {
		// There is no paging here: load-more only closes the footer.
		listview.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	// 可以选择启动动画的提示框
	private void showGameDialog() {
		// Called after a successful claim whose response has cantogame equal to "1". Without a
		// game name from GameTask, no dialog is shown. The dialog cannot be cancelled with back
		// and its cancel button is hidden, so tapping the GIF is the only way to close it.
		if (gamename == null) {
			return;
		}

		LayoutInflater inflater1 = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater1.inflate(
				R.layout.gif_dialog, null);
		final AlertDialog conflictBuilder = new AlertDialog.Builder(mActivity,
				AlertDialog.THEME_HOLO_DARK).create();
		conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		conflictBuilder.setCancelable(false);
		// The dialog is shown before its window is changed, and the content view is then set
		// directly on that window. Clearing the two focus flags lets the window take focus and the
		// soft input method.
		conflictBuilder.show();
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);
		GifView advertisement = (GifView) layout.findViewById(R.id.gif1);
		// Only the two known game names pick a GIF; any other name leaves the GifView without a
		// movie resource set here.
		if (gamename.equals("拼手气")) {
			advertisement.setMovieResource(R.raw.regpage);
		} else if (gamename.equals("打企鹅")) {
			advertisement.setMovieResource(R.raw.bear1);
		}

		final Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnCancel.setVisibility(View.GONE);

		advertisement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String memberid = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				String urlString = gamelink + "?memberId=" + memberid
						+ "&app=android";
				// Unlike the two game entries in onCreate, this path always passes "已同意" as the
				// agree value instead of gameagree.
				NameValuePair agree = new BasicNameValuePair("agree","已同意");
				NameValuePair title3 = new BasicNameValuePair("title",gamename);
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

	
	
	/**
	 * Must run before initAdapter and before any message 1 is posted, because it is where
	 * autoMerchant and mctIndicator are assigned from the dialog layout. For lin equal to 3, the
	 * timer runs 4000 ms with one-second ticks. The remaining milliseconds are cut to whole
	 * seconds for the label, and onFinish turns the button into an enabled close icon.
	 */
	private void showtemporaryAdvertisementDialog() {

		LayoutInflater inflater1 = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater1.inflate(
				R.layout.galler_item, null);
		final AlertDialog conflictBuilder = new AlertDialog.Builder(mActivity,
				R.style.dialog).create();
		conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		conflictBuilder.setCancelable(false);
		conflictBuilder.show();
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);

		autoMerchant = (CustomViewPager) layout.findViewById(R.id.autoMerchant1);
		mctIndicator = (LinearLayout) layout.findViewById(R.id.mctIndicator);
		// set the viewpager's listener
		autoMerchant.setOnPageChangeListener(new ViewPageChangeListener());

		final Button btnCancel = (Button) layout
				.findViewById(R.id.btn_cancel1);
		
		time = lin + 1;

		new CountDownTimer(time * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				btnCancel.setText("" + millisUntilFinished / 1000 + "秒");

			}

			@Override
			public void onFinish() {
				btnCancel.setText("");
				btnCancel.setEnabled(true);
				btnCancel.setBackgroundResource(R.mipmap.closea);
			}
		}.start();

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conflictBuilder.dismiss();
				// Closing the dialog also stops the two-second auto-advance chain, which would
				// otherwise keep rescheduling itself.
				mHandler.removeMessages(1);
			}
		});
	}

	// 初始化图片控件
	private void initAdapter(JSONArray picture) {
		// Builds one full-size ImageView per entry and loads PhotoUrl with a placeholder image. A
		// missing PhotoUrl, Title or LinkUrl throws, and the catch then leaves the pager without
		// an adapter and the dots unchanged.
		try {
			pagers = new ArrayList<View>();

			LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			for (int i = 0; i < picture.length(); i++) {
				JSONObject item = picture.getJSONObject(i);
				String imageUrl = item.getString("PhotoUrl");
				final String title = item.getString("Title");
				final String linkUrl = item.getString("LinkUrl");

				ImageView iv = new ImageView(mActivity);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				ImageManager2.from(mActivity).displayImage(iv, imageUrl,
						R.mipmap.invite_reg_no_photo);
				iv.setLayoutParams(img_params);

				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				pagers.add(iv);
			}

			// The adapter keeps the same pagers list that mHandler sizes, so both see the same
			// page count.
			autoMerchant.setAdapter(new ViewPagerAdapter(pagers));

			// One LayoutParams instance with 5-pixel side margins is shared by every dot. The dot
			// loop uses the same length as the page loop, which keeps one dot per page for
			// onPageSelected.
			LinearLayout.LayoutParams ind_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mctIndicator.removeAllViews();
			for (int i = 0; i < picture.length(); i++) {
				ImageView iv = new ImageView(this);
				if (i == 0) {
					iv.setBackgroundResource(R.mipmap.blue);
				} else {
					iv.setBackgroundResource(R.mipmap.white);
				}
				ind_params.setMargins(5, 0, 5, 0);
				iv.setLayoutParams(ind_params);
				mctIndicator.addView(iv);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes any pending auto-advance message; onResume does not post one again.
		mHandler.removeMessages(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		 mHandler.removeMessages(1);
	}

	/**
	 * Confirming starts AgreeDataTask and LoadDataTask1 side by side, without waiting for the
	 * consent result. Cancelling closes the activity, and setCancelable(false) blocks dismissal
	 * with back.
	 */
	private void showRechargeConfirmDialog() {

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.add_xieyi_dialog, null);
		final AlertDialog conflictBuilder = new AlertDialog.Builder(mActivity)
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

		ImageView img = (ImageView) layout.findViewById(R.id.img);

		Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		TextView ftitle_txt = (TextView) layout.findViewById(R.id.txt_title);
		TextView fcontent_txt = (TextView) layout
				.findViewById(R.id.content_txt);

		ftitle_txt.setText(ftitle);
		img.setBackgroundResource(R.mipmap.merchantred);

		// The server text marks line breaks with "/n", so "a/nb" is shown as two lines.
		String myString = content.replace("/n", "\n");

		fcontent_txt.setText(myString);

		btnSubmit.setText("我确认同意");

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AgreeDataTask().execute();
				conflictBuilder.dismiss();
				new LoadDataTask1().execute();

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

	/** 同意协议 */
	private class AgreeDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends the member id with IsAgree "1" and type "7". Any network or parse failure is
		 * logged and turns into a null result, which onPostExecute ignores silently.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				NameValuePair isagree = new BasicNameValuePair("IsAgree", "1");
				NameValuePair type = new BasicNameValuePair("type", "7");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/ExtensionBusiness/FistAgreement.ashx", uid,isagree,type);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					// Success needs no action here; only a failed status shows the server's msg.
					if (response.getBoolean("status")) {

					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	/** 查询游戏协议是否已同意 */
	private class GameAgreeDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				NameValuePair isagree = new BasicNameValuePair("IsAgree", "0");
				NameValuePair type = new BasicNameValuePair("type", "4");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/ExtensionBusiness/FistAgreement.ashx", uid,isagree,type);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					// The result is stored as the exact strings later passed to PlayGameActivity.
					// On a network failure gameagree stays null.
					if (response.getBoolean("status")) {
						gameagree = "已同意";
					} else {
						gameagree = "未同意";
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	// ViewPager pageView
	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Clears every dot and then highlights the selected one. This relies on the dot count
		 * matching the page count that initAdapter sets up.
		 */
		@Override
		public void onPageSelected(int id) {
			int len = mctIndicator.getChildCount();
			for (int i = 0; i < len; i++) {
				mctIndicator.getChildAt(i).setBackgroundResource(R.mipmap.white);
			}
			mctIndicator.getChildAt(id).setBackgroundResource(R.mipmap.blue);
		}
	}

	/**
	 * Serves views that already exist instead of building them: each page adds its stored view to
	 * the container, removes it when destroyed, and is matched by identity.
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
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mData.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mData.get(position));
		}
	}

	// 滑动handle
	private Handler mHandler = new Handler() {
		// Message 1 moves the carousel to the next page, wrapping from the last page to the first.
		// With 3 pages and current item 2, it goes to 0. The handler then posts itself again after
		// 2000 ms, so the cycle continues until removeMessages(1) is called.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int totalcount = pagers.size();
				int currentItem = autoMerchant.getCurrentItem();
				int i = currentItem + 1 == totalcount ? 0 : currentItem + 1;
				autoMerchant.setCurrentItem(i, true);
				mHandler.sendEmptyMessageDelayed(1, 2000);
				break;
			}
		}
	};

	/** 领取红包 */
	private class GetMoneyTask extends AsyncTask<String, Integer, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				NameValuePair mid = new BasicNameValuePair("MerchantID", params[0]);
				NameValuePair money = new BasicNameValuePair("AccountTotal", params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MctRPGetMoney.ashx", uid,mid,money);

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
					if (response.getBoolean("status")) {
						Toast toast = Toast.makeText(mActivity, response.getString("msg"), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						// The toast's default view is cast to LinearLayout, and a success or
						// failure icon is inserted at index 0 so it appears above the message.
						LinearLayout toastView = (LinearLayout) toast.getView();
						ImageView imageCodeProject = new ImageView(mActivity);
						imageCodeProject.setImageResource(R.mipmap.chenggongy);
						toastView.addView(imageCodeProject, 0);
						toast.show();
						// Only after a successful claim does cantogame matter; "1" opens the game
						// prompt.
						gflag = response.getString("cantogame");
						if(gflag.equals("1")){
							showGameDialog();
						}
						
						
					} else {
						Toast toast = Toast.makeText(mActivity, response.getString("msg"), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						LinearLayout toastView = (LinearLayout) toast.getView();
						ImageView imageCodeProject = new ImageView(mActivity);
						imageCodeProject.setImageResource(R.mipmap.chahao);
						toastView.addView(imageCodeProject, 0);
						toast.show();
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);

				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/MctRPGetMerchantList.ashx", uid);

				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// A null result means the request or parsing failed. The no-network panel then shows a
			// five-second countdown, after which the retry button reloads and greys itself out
			// again. Every failure starts a fresh timer and replaces the listener.
			if (response == null) {
				listview.setVisibility(View.GONE);
				layout_nowifi.setVisibility(View.VISIBLE);
				new CountDownTimer(5000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						btn_retry.setText(millisUntilFinished / 1000 + "秒后重试");
					}

					@Override
					public void onFinish() {
						btn_retry.setText("点击重试");
						btn_retry.setEnabled(true);
						btn_retry.setBackgroundResource(R.drawable.bg_btn3);
						btn_retry
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										loadData();
										btn_retry.setEnabled(false);
										btn_retry
												.setBackgroundResource(R.drawable.bg_btn_gray_all);
									}
								});
					}
				}.start();

			} else {
				layout_nowifi.setVisibility(View.GONE);
				try {
					if (response.getBoolean("status")) {
						// Both status branches read the two game URLs, so the game entries can
						// work even when the list request reports failure.
						cardList = response.getJSONArray("ybtrList1");
						zgameurl = response.getString("dazhuanpan");
						qgameurl = response.getString("daqie");
						
						
						// An empty list clears the adapter, disables pull-to-load and shows the
						// empty panel instead of the list.
						if (cardList == null || cardList.length() == 0) {
							mAdapter.clearData();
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
						zgameurl = response.getString("dazhuanpan");
						qgameurl = response.getString("daqie");
						
						listview.setVisibility(View.GONE);
						layout_nocard1.setVisibility(View.VISIBLE);
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	
	
	
	private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				memberId1 = memberId;
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				String cityId = getSharedPreferenceValue("CityId");
				NameValuePair CityId = new BasicNameValuePair("CityID", cityId);
				NameValuePair types = new BasicNameValuePair("Type", "3");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ShufflingAdvertiseList.ashx", types,uid,CityId);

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
					if (response.getBoolean("status")) {
						JSONArray mct = response.getJSONArray("listShuffAdver");
				// ShuffTime is parsed into lin, which sets the close-button countdown length in
				// the dialog.
				lin=Integer.valueOf(response.getString("ShuffTime"));
						// No dialog is shown when the advert list is empty or when the member id
						// equals "19420".
						if (mct == null || mct.length() == 0 || memberId1.equals("19420")) {
							
						} else {
							// The dialog is shown first because it assigns the pager and indicator
							// that the next lines and initAdapter use. The auto-advance starts
							// 2000 ms later.
							showtemporaryAdvertisementDialog();
							autoMerchant.setVisibility(View.VISIBLE);
							mctIndicator.setVisibility(View.VISIBLE);
							
							initAdapter(mct);
							if(pagers!=null){
								mHandler.sendEmptyMessageDelayed(1, 2000);
							}
						}

					} else {
						
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	private class AgreementDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = null;
			try {
				NameValuePair type = new BasicNameValuePair("type", "7");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/ExtensionBusiness/Agreement.ashx",type);
				 json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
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
						// The consent dialog reads content, so it is opened only after content has
						// been set just above.
						if ("未同意".equals(isture)) {

							showRechargeConfirmDialog();

						}else{
							new LoadDataTask1().execute();
						}

					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
	
	/** 获取游戏信息 */
	private class GameTask extends
			AsyncTask<String, Integer, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = null;
			try {
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/Game/GameIsUp.ashx");
				 json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						gamelink = response.getString("gamelink");
						gamename = response.getString("gamename");
					} else{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
   
}
