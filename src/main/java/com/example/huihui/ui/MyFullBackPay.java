/*
 * Shows a member's rebate account screen: summary figures at the top, an expandable list of rebate
 * records, and a pull-to-refresh list for a third record status. A radio group switches the
 * expandable list between two status values. onCreate binds views and listeners, then starts a
 * batch of AsyncTasks. Each task posts form fields through HttpUtils and, back on the UI thread,
 * copies parts of the JSON reply into fields or views. A chain of modal dialogs reads those
 * fields: the agreement reply decides whether an agreement dialog comes before the first advert,
 * and the first advert can lead to a second advert and then a game dialog. Because all tasks start
 * together, each dialog sees only the replies that have already arrived, and a short money
 * animation with sound plays when the intent extra "moneytype" is "1".
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.adapter.ExpandableListAdapter;
import com.example.huihui.adapter.NotGrownFragmentAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.FlakeView;
import com.example.huihui.widget.GifView;
import com.example.huihui.widget.LoadingDialog;
import com.example.huihui.widget.XListView;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so that listview1 sends its pull-to-refresh and load-more gestures
 * to onRefresh and onLoadMore.
 */
public class MyFullBackPay extends BaseActivity implements XListView.IXListViewListener {
	private Activity mActivity = this;
	private ExpandableListView listview;
	private ExpandableListAdapter mAdapter;
	private List<String> group_list;
	/**
	 * Image addresses of the first and second advert, filled by AdvertDataTask and
	 * OfficalAdvertDataTask respectively; both stay null until their reply succeeds.
	 */
	private String imageurl;
	private String imageurl1;
	private LoadingDialog dialog;
	private final String TAG = "MyFullBackPay";
	/**
	 * Last record array parsed by LoadDataTask or LoadDataTask2; both tasks overwrite it, so it
	 * holds whichever reply arrived last.
	 */
	private JSONArray item;
	private LinearLayout layout_notgrow;
	private LinearLayout layout_nograde;
	private LinearLayout layout_shouyi;
	private TextView Profit;
	/**
	 * Total profit string from YueeDataTask; the profit layout click passes it on, so it is null
	 * until that reply has arrived.
	 */
	private String shouyi;
	private RadioButton radio_ing;
	private String url;
	private String url1;
	private String title;
	private String title1;
	private String content;
	private String ftitle;
	private PopupWindow pop;
	private FlakeView flakeView;
	private LinearLayout container;
	private String monetype;
	private String yshouyi;
	private MediaPlayer player;
	private TextView yProfit;
	/**
	 * Countdown length in seconds for every advert and game dialog, parsed from the first advert's
	 * "lefttime"; it stays 0 until AdvertDataTask succeeds.
	 */
	private int time;
	private TextView zongedu;
	/**
	 * Only the exact value "1" makes the first advert dialog open the second advert;
	 * OfficalAdvertDataTask replaces it with the reply's "IsExit" value.
	 */
	private String flag="0";
	private LinearLayout layout_edu;
	private NotGrownFragmentAdapter mAdapter2;
	private XListView listview1;
	private JSONObject aditem;
	private JSONObject aditem1;
	/**
	 * Kept as a field, unlike the other dialogs, so that the delayed runnable in onCreate can
	 * dismiss the money dialog that showMoneyDialog created.
	 */
	private Dialog conflictBuilder1;
	private GifView gif_game;
	private String gameurl;
	/**
	 * Status string that loadData sends; the radio listener switches it between the two Constants
	 * values before each load.
	 */
	private String selectTradOpt = Constants.OPERATION_INING;
	private RadioButton radio_already;
	private LinearLayout layout_rebate;
	private TextView zongxiaofei;
	private LinearLayout layout_xiaofei;
	private LinearLayout layout_seed;
	/**
	 * Value of the "agree" extra; only the exact string "未同意" makes AgreementDataTask show the
	 * agreement dialog before the first advert.
	 */
	private String isture;
	private ImageView agreement;
	/**
	 * Either "已同意" or "未同意", set by GameAgreeDataTask from the reply's status, and forwarded to
	 * PlayGameActivity as "agree".
	 */
	private String gameagree;
	private RadioGroup radioGroup_list;
	private Button exchangebtn;
	private LinearLayout layout_lastshouyi;
	private TextView lastshouyi;
	/**
	 * Builds the screen, starts the network tasks and wires every click target; the views bound in
	 * Init must exist before any listener or task callback touches them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_full_back_pay);
		setTitleColor();
		setBackButtonListener();
		setView();
		// Runs before any task starts, so the views that onPostExecute writes to are already
		// bound.
		Init();
		// A missing "moneytype" extra leaves this null, and it is compared against "1" below.
		monetype = getIntent().getStringExtra("moneytype");
		isture = getIntent().getStringExtra("agree");
		// These four tasks run at the same time; AgreementDataTask's reply opens the first dialog,
		// which reads fields the two advert tasks fill, so what the dialog shows depends on which
		// reply arrived first.
		new AdvertDataTask().execute();
		new OfficalAdvertDataTask().execute();
		new AgreementDataTask().execute();
		new GameAgreeDataTask().execute();
		if(monetype.equals("1")){
			new SetMoneyDataTask().execute();
			// showMoneyDialog assigns pop, container, flakeView, player and conflictBuilder1, so
			// it must run before the next lines that use them.
			showMoneyDialog();
			container.setVisibility(View.VISIBLE);
			container.addView(flakeView);
			player.start();
			// After 500 ms the popup, the flake animation and the money dialog are removed
			// together; the player is not touched here and is only released in onDestroy.
			new Handler().postDelayed(new Runnable() {
                  @Override
				public void run() {
                	  pop.dismiss();
                	  container.removeAllViews();
                	  container.setVisibility(View.GONE);
                	  conflictBuilder1.dismiss();
                  }
			}, 500);
		}
		// LoadDataTask fills the expandable list through mAdapter, and LoadDataTask2 fills the
		// XListView through mAdapter2.
		mAdapter = new ExpandableListAdapter(mActivity);
		listview.setAdapter(mAdapter);
		listview1 = (XListView) findViewById(R.id.recordlist);
		listview1.setPullLoadEnable(true);
		listview1.setPullRefreshEnable(true);
		listview1.setXListViewListener(this);
		mAdapter2 = new NotGrownFragmentAdapter(mActivity);
		listview1.setAdapter(mAdapter2);
		radio_ing = (RadioButton) findViewById(R.id.radio_ining2);
		radioGroup_list = (RadioGroup) findViewById(R.id.radioGroup_list);
		// The first two buttons reuse the expandable list and only change the status that
		// LoadDataTask sends; the third hides that list and shows the layout holding the
		// XListView, whose task always asks for status "3".
		radioGroup_list
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_ining2:
							selectTradOpt = Constants.OPERATION_INING;
							listview.setVisibility(View.VISIBLE);
							layout_notgrow.setVisibility(View.GONE);
							loadData();
							break;
						case R.id.radio_already1:
							selectTradOpt = Constants.OPERATION_ALREADY;
							listview.setVisibility(View.VISIBLE);
							layout_notgrow.setVisibility(View.GONE);
							loadData();
							break;
						case R.id.radio_not:
							layout_notgrow.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							new LoadDataTask2().execute();
							break;
						}

					}
				});
		// The listener is attached first, so checking this button here passes through it and
		// triggers the first loadData, as long as the button was not already checked in the
		// layout.
		radio_ing.setChecked(true);
		agreement = (ImageView) findViewById(R.id.wenhao);
		agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// content and ftitle come from AgreementDataTask, so before that reply they are
				// null.
				NameValuePair agree = new BasicNameValuePair("content", content);
				NameValuePair title = new BasicNameValuePair("title", ftitle);
				IntentUtil.pushActivityAndValues(mActivity,
						FullBackAgreementActivity.class, title, agree);
			}
		});
		// Fills the four summary text views; onResume runs the same task, so on first start it
		// runs twice.
		new YueeDataTask().execute();
		gif_game.setMovieResource(R.raw.page);
		gif_game.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    String memberid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.MEMBER_ID);
				// Built by string concatenation: for example, gameurl "G" and member id "7" give
				// "G?memberId=7&app=android"; the game dialog builds the same string.
				String urlString = gameurl + "?memberId=" + memberid + "&app=android";
				NameValuePair agree = new BasicNameValuePair("agree",gameagree);
				NameValuePair title = new BasicNameValuePair("title", "拼手气");
				NameValuePair url = new BasicNameValuePair("url", urlString);
				IntentUtil.pushActivityAndValues(mActivity,
						PlayGameActivity.class, title, url, agree);
			}
		});
		// The yesterday-profit text view opens the money log screen.
		yProfit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity,
						MoneyLogActivity.class);

			}
		});
		exchangebtn = (Button) findViewById(R.id.exchange);
		exchangebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity,
						GetCashRecordActivity.class);
			}
		});
		layout_shouyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the current total profit to the detail screen together with type "0".
				NameValuePair zongshouyi = new BasicNameValuePair("shouyi",
						shouyi);
				NameValuePair type = new BasicNameValuePair("type", "0");
				IntentUtil.pushActivityAndValues(mActivity,
						ProfitDetaicActivity.class, zongshouyi, type);

			}
		});
		layout_edu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses a plain Intent extra instead of IntentUtil to pass type "1".
				Intent intent = new Intent();
				intent.setClass(mActivity, QuotaDetailsActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
		layout_xiaofei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, TotalSeedFragment.class);
				startActivity(intent);
			}
		});
		// Only the parse of its reply is checked; nothing on screen changes when it succeeds.
		new AdListeningTask().execute();
	}

	/**
	 * Binds the views that task callbacks and click listeners write to or listen on; yProfit is
	 * bound to the lastshouyi id.
	 */
	private void Init() {
		listview = (ExpandableListView) findViewById(R.id.elistview);
		layout_notgrow = (LinearLayout) findViewById(R.id.notgroup_layout);
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		Profit = (TextView) findViewById(R.id.zongshouyi);
		zongedu = (TextView) findViewById(R.id.zongfan);
		yProfit = (TextView) findViewById(R.id.lastshouyi);
		zongxiaofei = (TextView) findViewById(R.id.zongxiaofei);
		layout_shouyi = (LinearLayout) findViewById(R.id.shouyi_layout);
		layout_edu = (LinearLayout) findViewById(R.id.edu_layout);
		layout_xiaofei = (LinearLayout) findViewById(R.id.xiaofei_layout);
		layout_lastshouyi = (LinearLayout) findViewById(R.id.layout_lastshouyi);
		gif_game = (GifView) findViewById(R.id.gif1);

	}

	/**
	 * The current selectTradOpt becomes params[0], which LoadDataTask sends as the "status" form
	 * field.
	 */
	public void loadData() {
		new LoadDataTask().execute(selectTradOpt);
	}
   
	/**
	 * Shows the first advert in a non-cancelable dialog whose close button counts down from time
	 * seconds; tapping the image or the close button leads on to the second advert when flag is
	 * "1".
	 */
	private void showAdvertisementDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.add_avertisement_dialog, null);
		final Dialog conflictBuilder = new AlertDialog.Builder(mActivity)
				.create();
		// All dialogs here share this setup; clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM
		// lets the dialog window take focus and show the soft keyboard as the next line requests.
		conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		conflictBuilder.setCancelable(false);
		conflictBuilder.show();
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);
		ImageView advertisement = (ImageView) layout
				.findViewById(R.id.advertisement);
		ImageManager2.from(mActivity).displayImage(advertisement, imageurl,
				R.mipmap.kong);
		final Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		// Ticks once per second; integer division shows whole seconds left. For example, 4999 ms
		// remaining shows "4秒"; with time still 0 the timer finishes at once.
		new CountDownTimer(time * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				btnCancel.setText(millisUntilFinished / 1000 + "秒");
			}

			// At the end the button loses its text, is enabled and takes the close image as its
			// background.
			public void onFinish() {
				btnCancel.setText("");
				btnCancel.setEnabled(true);
				btnCancel.setBackgroundResource(R.mipmap.closea);
			}

		}.start();
		advertisement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				conflictBuilder.dismiss();
				// The floating game gif becomes visible whenever the advert is left this way.
				gif_game.setVisibility(View.VISIBLE);
				if (flag.equals("1")) {
					showtemporaryAdvertisementDialog();
				}

				// A null url, meaning no advert reply yet, stops here after the dialog has closed
				// and the second advert may already be showing.
				if (url == null) return;
				// Markers inside the advert URL pick the target screen: type 3 opens a goods
				// detail, type 6 an official advert, type 5 a shop menu, and anything else opens
				// as a web page.
				if (url.indexOf("cityandcitytype=3") != -1) {
					// Relies on serviceId coming before merchantShopId:
					// "...&serviceId=12&merchantShopId=34" gives "34" by skipping the 16
					// characters of "&merchantShopId=" and "12" from the 11 characters after
					// "&serviceId=" up to that marker.
					String merchantShopId = url.substring(url
							.indexOf("&merchantShopId=") + 16);
					String serviceId = url.substring(
							url.indexOf("&serviceId=") + 11,
							url.indexOf("&merchantShopId="));
					NameValuePair infokey = new BasicNameValuePair("infokey",
							"1");
					NameValuePair merchantGoodsId = new BasicNameValuePair(
							"merchantGoodsId", serviceId);
					NameValuePair MerchantShopId = new BasicNameValuePair(
							"merchantShopId", merchantShopId);
					NameValuePair logo = new BasicNameValuePair("logo", "");
					NameValuePair type = new BasicNameValuePair("type", "2");
					IntentUtil.pushActivityAndValues(mActivity,
							MerchantGoodsDetail.class, infokey, merchantGoodsId,
							MerchantShopId, logo, type);

				} else if (url.indexOf("cityandcitytype=6") != -1) {
					try {
						// For type 6 the remark and title come from the advert JSON, not from the
						// URL.
						NameValuePair remark = new BasicNameValuePair(
								"AdRemark", aditem.getString("AdRemark"));
						NameValuePair title = new BasicNameValuePair("AdTitle",
								aditem.getString("AdTitle"));
						IntentUtil.pushActivityAndValues(mActivity,
								OfficialAdvertisementActivity.class, remark,
								title);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (url.indexOf("cityandcitytype=5") != -1) {
					try {
						// Stores the merchant logo in shared preferences before opening, and takes
						// the first entry of ShopList; an empty list throws JSONException, which
						// is only printed.
						setSharedPreferenceValue(Constants.CARD_LOGO,
								aditem.getString("Logo"));
						NameValuePair merchantId = new BasicNameValuePair(
								"shanghuId", aditem.getString("MerchantID"));
						NameValuePair shopId = new BasicNameValuePair("shopId",
								aditem.getJSONArray("ShopList")
										.getJSONObject(0)
										.getString("MctShopID"));
						IntentUtil.pushActivityAndValues(mActivity,
								ActivityCloudMenuMain.class, shopId, merchantId);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					NameValuePair Title = new BasicNameValuePair("title", title);
					if (url.startsWith("www")) {
						NameValuePair Url = new BasicNameValuePair("url",
								"http://" + url);
						IntentUtil.pushActivityAndValues(mActivity,
								AdvertActivity.class, Title, Url);
					} else {
						NameValuePair Url = new BasicNameValuePair("url", url);
						IntentUtil.pushActivityAndValues(mActivity,
								AdvertActivity.class, Title, Url);
					}
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The close button also chains into the second advert when flag is "1", before it
				// dismisses this one.
				if (flag.equals("1")) {
					showtemporaryAdvertisementDialog();
				}
				conflictBuilder.dismiss();
			}
		});

	}

	/**
	 * Same layout, countdown and URL routing as the first advert, but reads imageurl1, url1,
	 * title1 and aditem1; both exits lead to the game dialog instead of checking flag, and the
	 * countdown still uses the first advert's time.
	 */
	private void showtemporaryAdvertisementDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.add_avertisement_dialog, null);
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
		ImageView advertisement = (ImageView) layout
				.findViewById(R.id.advertisement);
		ImageManager2.from(mActivity).displayImage(advertisement, imageurl1,
				R.mipmap.kong);
		final Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		new CountDownTimer(time * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				btnCancel.setText(millisUntilFinished / 1000 + "秒");
			}

			public void onFinish() {
				btnCancel.setText("");
				btnCancel.setEnabled(true);
				btnCancel.setBackgroundResource(R.mipmap.closea);
			}

		}.start();
		advertisement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				conflictBuilder.dismiss();
				gif_game.setVisibility(View.VISIBLE);
				// The game dialog opens before the url1 check, so it appears even when the second
				// advert has no link.
				showGameDialog();

				if (url1 == null) return;
				if (url1.indexOf("cityandcitytype=3") != -1) {
					String merchantShopId = url1.substring(url1
							.indexOf("&merchantShopId=") + 16);
					String serviceId = url1.substring(
							url1.indexOf("&serviceId=") + 11,
							url1.indexOf("&merchantShopId="));
					NameValuePair infokey = new BasicNameValuePair("infokey",
							"1");
					NameValuePair merchantGoodsId = new BasicNameValuePair(
							"merchantGoodsId", serviceId);
					NameValuePair MerchantShopId = new BasicNameValuePair(
							"merchantShopId", merchantShopId);
					NameValuePair logo = new BasicNameValuePair("logo", "");
					NameValuePair type = new BasicNameValuePair("type", "2");
					IntentUtil.pushActivityAndValues(mActivity,
							MerchantGoodsDetail.class, infokey, merchantGoodsId,
							MerchantShopId, logo, type);

				} else if (url1.indexOf("cityandcitytype=6") != -1) {
					try {
						NameValuePair remark = new BasicNameValuePair(
								"AdRemark", aditem1.getString("AdRemark"));
						NameValuePair title = new BasicNameValuePair("AdTitle",
								aditem1.getString("AdTitle"));
						IntentUtil.pushActivityAndValues(mActivity,
								OfficialAdvertisementActivity.class, remark,
								title);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (url1.indexOf("cityandcitytype=5") != -1) {
					try {
						setSharedPreferenceValue(Constants.CARD_LOGO,
								aditem1.getString("Logo"));
						NameValuePair merchantId = new BasicNameValuePair(
								"shanghuId", aditem1.getString("MerchantID"));
						NameValuePair shopId = new BasicNameValuePair("shopId",
								aditem1.getJSONArray("ShopList")
										.getJSONObject(0)
										.getString("MctShopID"));
						IntentUtil.pushActivityAndValues(mActivity,
								ActivityCloudMenuMain.class, shopId, merchantId);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					NameValuePair Title = new BasicNameValuePair("title",
							title1);
					if (url1.startsWith("www")) {
						NameValuePair Url = new BasicNameValuePair("url",
								"http://" + url1);
						IntentUtil.pushActivityAndValues(mActivity,
								AdvertActivity.class, Title, Url);
					} else {
						NameValuePair Url = new BasicNameValuePair("url", url1);
						IntentUtil.pushActivityAndValues(mActivity,
								AdvertActivity.class, Title, Url);
					}
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving by the close button also goes on to the game dialog.
				conflictBuilder.dismiss();
				showGameDialog();
			}
		});

	}
	/**
	 * Plays the regpage gif; tapping it opens PlayGameActivity with the same URL format as the
	 * floating gif and closes the dialog, and either exit reveals gif_game so the game stays
	 * reachable from the page.
	 */
	private void showGameDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.gif_dialog, null);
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
		advertisement.setMovieResource(R.raw.regpage);
		final Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		new CountDownTimer(time * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				btnCancel.setText(millisUntilFinished / 1000 + "秒");
			}

			public void onFinish() {
				btnCancel.setText("");
				btnCancel.setEnabled(true);
				btnCancel.setBackgroundResource(R.mipmap.closea);
			}

		}.start();
		advertisement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// gameurl and gameagree are read at tap time, so they carry whatever the last
				// replies set.
				String memberid = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,
						Constants.MEMBER_ID);
				String urlString = gameurl + "?memberId=" + memberid
						+ "&app=android";
				NameValuePair agree = new BasicNameValuePair("agree",
						gameagree);
				NameValuePair title = new BasicNameValuePair("title", "拼手气");
				NameValuePair url = new BasicNameValuePair("url", urlString);
				IntentUtil.pushActivityAndValues(mActivity,
						PlayGameActivity.class, title, url, agree);
				conflictBuilder.dismiss();
				gif_game.setVisibility(View.VISIBLE);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				conflictBuilder.dismiss();
				gif_game.setVisibility(View.VISIBLE);
			}
		});

	}
	
	/**
	 * Only creates the pieces: the dialog, a flake view with 25 flakes, a full-screen popup
	 * anchored on the dialog's container, and a player for the shake sound; onCreate attaches the
	 * flakes, starts the sound and schedules the teardown.
	 */
	private void showMoneyDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.add_money_dialog, null);
		 conflictBuilder1 = new AlertDialog.Builder(mActivity)
				.create();
		conflictBuilder1.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		conflictBuilder1.setCancelable(false);
		conflictBuilder1.show();
		conflictBuilder1.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder1.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder1.getWindow().setContentView(layout);
		flakeView = new FlakeView(this);
		container = (LinearLayout) layout.findViewById(R.id.container);
		// Draws the flake view without a separate hardware or software layer.
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(container, Gravity.CENTER, 0, 0);
		player = MediaPlayer.create(this, R.raw.shake);
		flakeView.addFlakes(25);

	}

	/**
	 * Shows the agreement title and text; agreeing posts AgreeDataTask and moves on to the first
	 * advert without waiting for its reply, while cancelling closes the dialog and finishes the
	 * activity.
	 */
	private void showRechargeConfirmDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.add_xieyi_dialog, null);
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
		final Button btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		TextView ftitle_txt = (TextView) layout.findViewById(R.id.txt_title);
		TextView fcontent_txt = (TextView) layout
				.findViewById(R.id.content_txt);
		ftitle_txt.setText(ftitle);
		// The reply marks line breaks with the literal "/n", so "a/nb" becomes two lines; content
		// was set in AgreementDataTask just before this dialog opened.
		String myString = content.replace("/n", "\n");
		fcontent_txt.setText(myString);
		btnSubmit.setText("我确认同意");
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AgreeDataTask().execute();
				conflictBuilder.dismiss();
				showAdvertisementDialog();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				conflictBuilder.dismiss();
				finish();

			}
		});

	}
	/**
	 * Refreshes the summary figures and the game agreement state each time the screen comes back
	 * to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new YueeDataTask().execute();
		new GameAgreeDataTask().execute();
	}

	/**
	 * player only exists when the money dialog was shown, hence the null check; it is nulled after
	 * release.
	 */
	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	/**
	 * Stops both indicators and stamps the refresh time "刚刚" before the request starts, then
	 * reloads the whole status "3" list.
	 */
	@Override
	public void onRefresh() {
		listview1.stopRefresh();
		listview1.stopLoadMore();
		listview1.setRefreshTime("刚刚");
		new LoadDataTask2().execute();
	}

	/**
	 * Sends the same request as a refresh; no page or offset is passed.
	 */
	@Override
	public void onLoadMore() {
		listview1.stopLoadMore();
		new LoadDataTask2().execute();
	}
	/**
	 * Fetches the agreement text with type "3"; on a true status it stores content and ftitle and
	 * starts the dialog chain, which no other code starts. A failed request or a false status
	 * opens no dialog.
	 */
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
				NameValuePair type = new BasicNameValuePair("type", "3");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/ExtensionBusiness/Agreement.ashx", type);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				// Any exception, network or parse, leaves json null, and onPostExecute then does
				// nothing.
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
						// Only the exact string "未同意" routes through the agreement dialog; any
						// other value, null included, goes straight to the advert.
						if ("未同意".equals(isture)) {
							showRechargeConfirmDialog();
						} else {
							showAdvertisementDialog();
						}
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
							e.getMessage());
				}
			}
		}

	}

	/**
	 * Records the member's agreement by posting IsAgree "1" with type "3"; only a false status
	 * produces a message.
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
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(MyFullBackPay.this.mActivity,
						Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				NameValuePair isagree = new BasicNameValuePair("IsAgree", "1");
				NameValuePair type = new BasicNameValuePair("type", "3");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/ExtensionBusiness/FistAgreement.ashx",
						uid, isagree, type);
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
					if (!response.getBoolean("status")) {
						ToastUtil.showLongToast(MyFullBackPay.this,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
							e.getMessage());
				}
			}
		}

	}
	/**
	 * Posts IsAgree "0" with type "4" and uses the reply's status boolean itself as the agreement
	 * state.
	 */
	private class GameAgreeDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(MyFullBackPay.this.mActivity,
						Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				NameValuePair isagree = new BasicNameValuePair("IsAgree", "0");
				NameValuePair type = new BasicNameValuePair("type", "4");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/ExtensionBusiness/FistAgreement.ashx",
						uid, isagree, type);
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
						gameagree = "已同意";
					} else {
						gameagree = "未同意";
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
							e.getMessage());
				}
			}
		}

	}
	/**
	 * Shows a loading dialog, posts the member id and the chosen status, and fills the expandable
	 * list.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each run replaces the shared dialog field, so callbacks from an earlier run close
			// the newest dialog.
			dialog = new LoadingDialog(mActivity, R.layout.view_tips_loading);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			// Closes the loading dialog after 5 s even if the request has not returned.
			new CountDownTimer(5000, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					dialog.dismiss();
				}

			}.start();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(MyFullBackPay.this.mActivity,
						Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair statu = new BasicNameValuePair("status",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/FanLiDetail.ashx",
						uid, statu);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A failed request only closes the loading dialog.
			if (response == null) {
				dialog.dismiss();
			} else {
				try {
					if (response.getBoolean("status")) {
						dialog.dismiss();
						item = response.getJSONArray("ybtrList");
						// getJSONArray throws JSONException for a missing key, which the catch
						// below turns into a toast; an empty array clears the adapter and shows
						// the no-records layout.
						if (item == null || item.length() == 0) {
							mAdapter.clearData();
							listview.setVisibility(View.GONE);
							layout_nograde.setVisibility(View.VISIBLE);
						} else {
							listview.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						}
					} else {
						dialog.dismiss();
						ToastUtil.showLongToast(MyFullBackPay.this,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
							e.getMessage());
				}

			}
		}
	}

	/**
	 * Fetches records with the fixed status "3" for the XListView; unlike LoadDataTask, it shows
	 * no loading dialog.
	 */
	private class LoadDataTask2 extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(MyFullBackPay.this.mActivity,
						Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair statu = new BasicNameValuePair("status", "3");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/FanLiDetail.ashx",
						uid, statu);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						item = response.getJSONArray("ybtrList");
						if (item == null || item.length() == 0) {
							mAdapter2.clearData();
							// An empty result disables the list and pull-to-load, and a non-empty
							// reply turns both back on.
							listview1.setEnabled(false);
							listview1.setPullLoadEnable(false);
							listview1.setVisibility(View.GONE);
							// layout_nograde is shared with the expandable list, so whichever list
							// loaded last decides its visibility.
							layout_nograde.setVisibility(View.VISIBLE);
						} else {
							listview1.setVisibility(View.VISIBLE);
							layout_nograde.setVisibility(View.GONE);
							mAdapter2.setDatas(item);
							listview1.setPullLoadEnable(true);
							listview1.setEnabled(true);
						}
					} else {
						ToastUtil.showLongToast(MyFullBackPay.this,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Reads the summary figures from the "ybtrList" object, which is an object here but an array
	 * in the record tasks.
	 */
	private class YueeDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(MyFullBackPay.this.mActivity,
						Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/FanLiIndex1.ashx", uid);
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
						JSONObject yuelist = response.getJSONObject("ybtrList");
						// shouyi is kept for the profit layout click, and yshouyi shows as
						// yesterday's profit.
						shouyi = yuelist.getString("Shouyi");
						String eduString = yuelist.getString("Jinzhongzi");
						yshouyi = yuelist.getString("Lastday");
						String xiaofei = yuelist.getString("TranAccount");
						Profit.setText(shouyi);
						zongedu.setText(eduString);
						yProfit.setText(yshouyi);
						zongxiaofei.setText(xiaofei);
					} else {
						ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
							e.getMessage());
				}
			}
		}
	}
	/**
	 * Posts the member id; the reply's status is read, and only a missing status key produces a
	 * toast.
	 */
	private class GetMoneyDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(MyFullBackPay.this.mActivity,
						Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/CanGetMoney.ashx", uid);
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
					response.getBoolean("status");
				} catch (JSONException e) {
					ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
							e.getMessage());
				}
			}
		}
	}
	/**
	 * Runs only when moneytype is "1" and shows the server's message whether the status is true or
	 * false.
	 */
	private class SetMoneyDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(MyFullBackPay.this.mActivity,
						Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ChangeStateByMenberId.ashx",
						uid);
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
						ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
								response.getString("msg"));
					} else {
						ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
							e.getMessage());
				}
			}
		}
	}
	/**
	 * Sends the merchant id stored under the preference key "MerchantId" together with the city
	 * id, and keeps only the first advert.
	 */
	private class AdvertDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String MerchantId = SharedPreferenceUtil.getSharedPreferenceValue(MyFullBackPay.this.mActivity,
						"MerchantId");
				NameValuePair merchantId = new BasicNameValuePair(
						"merchantId", MerchantId);
				String cityId = getSharedPreferenceValue("CityId");
				NameValuePair CityId = new BasicNameValuePair("cityId", cityId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/ADList_quanfanfu.ashx",
						merchantId, CityId);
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

						JSONArray advertArray = response
								.getJSONObject("MctIndex").getJSONArray(
										"AdgldAdList"); // 广告
						// Only the first entry is used; an empty list throws JSONException, which
						// is caught below and leaves earlier values as they were.
						aditem = advertArray.getJSONObject(0);

						imageurl = aditem.getString("AdImg");
						url = aditem.getString("AdUrl");
						title = aditem.getString("AdTitle");
						// The "lefttime" string becomes whole seconds, so "5" gives a 5000 ms
						// countdown in every dialog.
						time = Integer.valueOf(aditem.getString("lefttime"));
					} else {
						ToastUtil.showLongToast(MyFullBackPay.this,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
							e.getMessage());
				}
			}
		}
	}
	/**
	 * Fetches the second advert by city and sets flag and gameurl from the same reply.
	 */
	private class OfficalAdvertDataTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String cityId = getSharedPreferenceValue("CityId");
				NameValuePair CityId = new BasicNameValuePair("cityId", cityId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/AdOffList.ashx",
						CityId);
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
						// flag is set in both branches, so a false status can still turn the
						// second advert on or off.
						flag = response.getString("IsExit");
						gameurl = response.getString("PLink");
						JSONArray advertArray = response
								.getJSONObject("MctIndex").getJSONArray(
										"AdgldAdList"); // 广告
						aditem1 = advertArray.getJSONObject(0);
						imageurl1 = aditem1.getString("AdImg");
						url1 = aditem1.getString("AdUrl");
						title1 = aditem1.getString("AdTitle");
					} else {
						// On a false status only flag changes, and the second advert's fields keep
						// their earlier values.
						flag = response.getString("IsExit");
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
							e.getMessage());
				}
			}
		}
	}
	/**
	 * Posts the member id under "memberid"; only a missing status key in the reply produces a
	 * toast.
	 */
	private class AdListeningTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String MerchantId = SharedPreferenceUtil.getSharedPreferenceValue(MyFullBackPay.this.mActivity,
						Constants.MEMBER_ID);
				NameValuePair merchantId = new BasicNameValuePair(
						"memberid", MerchantId);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/AdListening.ashx", merchantId);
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
					response.getBoolean("status");
				} catch (JSONException e) {
					ToastUtil.showLongToast(MyFullBackPay.this.mActivity,
							e.getMessage());
				}
			}
		}
	}
}
