/*
 * Shows a game hub screen: a game grid, a notice list, a scrolling message ticker, a list of agent
 * tiers with buy and download buttons, the user's balance, and shortcut rows to profile, team,
 * invitations, commission, game records and recharge. onCreate binds the views through init, wires
 * the click handlers and starts LoadDataTask, which posts the stored member id to the home
 * endpoint and fills every section. onResume starts LoadDataTask1 against the same endpoint, which
 * refreshes only the balance and the tier list. Both tasks write shared fields (memberid,
 * balances, mct, linlurl) that the click handlers read later, so a tap before the first successful
 * response finds them unset.
 */
package com.example.huihui.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.example.huihui.adapter.BecomeAgentAdapter;
import com.example.huihui.adapter.GameGridViewAdapter;
import com.example.huihui.adapter.NoticeAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.my.ImbeddedListView;
import com.example.huihui.my.MyHulaInfoActivity;
import com.example.huihui.my.PurchasingAgentActivity;
import com.example.huihui.redhorse.CarWebActivity;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.PlayGameActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.ListItemClickHelp3;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.walletgold.GameRechargeActivity;
import com.example.huihui.walletgold.GameRecordsActivity;
import com.example.huihui.widget.HL_TextSwitcher;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllGameMainActivity extends BaseActivity {
	private Activity mActivity = this;
	private ImbeddedListView noticelist;
	private ImbeddedListView becomelist;
	private NoticeAdapter nAdapter;
	private Dialog conflictBuilder;
	private BecomeAgentAdapter bAdapter;
	private LinearLayout layout_nograde;
	private TextSwitcher notice_ts;
	private HL_TextSwitcher hl_TextSwitcher;
	private GameGridViewAdapter gridViewAdapter;
	private GridView noScrollgridview;
	/**
	 * mct holds the gameList array from the server; grid positions index straight into it because
	 * the grid adapter is built from this same array.
	 */
	private JSONArray mct, noticeitem,item,gameitem,messageitem;
	private LinearLayout info_layout,team_layout,invite_layout,flow_layout,rechange_layout,mycommison_layout;
	private TextView balance_txt;
	/**
	 * memberid, linlurl and balances are filled only from a successful response and stay null
	 * until then.
	 */
	private String memberid,linlurl,balances,gameagree;
	private static String TAG = "AllGameMainActivity";
	/**
	 * Message texts for the ticker; LoadDataTask empties it before each refill so repeated loads
	 * do not stack duplicates.
	 */
	private ArrayList<String> info=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_game_main);
		setTitleColor();
		setBackButtonListener();
		init();
		// 点击事件
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				try {
					// A JSONException here, such as a missing key in this game object, is caught
					// below and the tap does nothing.
					JSONObject game = mct.getJSONObject(position);
					// Appends the member id and platform as query parameters, e.g. gameLink "h/g",
					// memberid "7" gives "h/g?memberId=7&app=android".
					String url=game.getString("gameLink")+ "?memberId=" + memberid + "&app=android";
					BasicNameValuePair agree = new BasicNameValuePair("agree","已同意");//协议
					BasicNameValuePair title3 = new BasicNameValuePair("title",game.getString("gameName"));
					BasicNameValuePair url3 = new BasicNameValuePair("url",url);
					String type=game.getString("gameType");
					BasicNameValuePair gid = new BasicNameValuePair("gameid",game.getString("id"));
					// gameType picks the target: "0" opens the link in an outside app, "1" opens
					// PlayGameActivity with title, url and the agreement flag, "2" opens
					// GameDetailsActivity with the game id and current balance; any other value is
					// ignored.
					if(type.equals("0")){
						Uri uri = Uri.parse(url);
					      Intent it = new Intent(Intent.ACTION_VIEW, uri);
					      // Starting only when some app resolves the intent avoids
					      // ActivityNotFoundException on devices with no handler for the URI.
					      if (it.resolveActivity(getPackageManager()) != null) {
								startActivity(it);
							}
					}else if(type.equals("1")){
							IntentUtil.pushActivityAndValues(mActivity,PlayGameActivity.class, title3,url3,agree);
							
					}else if(type.equals("2")){
						BasicNameValuePair money = new BasicNameValuePair("account",balances);
						IntentUtil.pushActivityAndValues(mActivity,GameDetailsActivity.class,gid,money);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		info_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//我的资料
				IntentUtil.pushActivityAndValues(mActivity, MyHulaInfoActivity.class);
			}
		});
		team_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//我的团队
				IntentUtil.pushActivityAndValues(mActivity, MyTeamActivity.class);
			}
		});
		invite_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//我的邀请达人
				IntentUtil.pushActivityAndValues(mActivity, MyInviteAgentActivity.class);
			}
		});
		mycommison_layout.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				//我的佣金
				IntentUtil.pushActivityAndValues(mActivity, MyCommissionActivity.class);
			}
		});
		flow_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//我的游戏流水
				IntentUtil.pushActivity(mActivity, GameRecordsActivity.class);
			}
		});
		rechange_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//我的充值
				BasicNameValuePair money = new BasicNameValuePair("balance",balances);
				// Passes the balance string as last loaded, which is null if no load has succeeded
				// yet.
				IntentUtil.pushActivityAndValues(mActivity,GameRechargeActivity.class,money);
			}
		});
		noticelist.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				BasicNameValuePair Title = new BasicNameValuePair("title","公告通知");
				BasicNameValuePair phone = new BasicNameValuePair("phone","0512");
				if(linlurl.substring(0, 3).equals("www")){
			   		BasicNameValuePair Url = new BasicNameValuePair("url","http://"+linlurl);
			   		IntentUtil.pushActivityAndValues(mActivity,CarWebActivity.class,Title,Url,phone);
				}else{
				BasicNameValuePair Url = new BasicNameValuePair("url",linlurl);
		   		IntentUtil.pushActivityAndValues(mActivity,CarWebActivity.class,Title,Url,phone);
				}
			}
		});
		//联网
		new LoadDataTask().execute();
	}
	private void init() {
		noScrollgridview = (GridView) findViewById(R.id.listview_item_gridview);
		noticelist = (ImbeddedListView) findViewById(R.id.noticelist);
		// Both list adapters share clickmyClickHelp, so buttons inside rows of either list are
		// handled by its single switch.
		nAdapter = new NoticeAdapter(mActivity, clickmyClickHelp);
		noticelist.setAdapter(nAdapter);
		becomelist = (ImbeddedListView) findViewById(R.id.becomelist);
		bAdapter = new BecomeAgentAdapter(mActivity, clickmyClickHelp);
		becomelist.setAdapter(bAdapter);
		layout_nograde = (LinearLayout) findViewById(R.id.no_detail);
		notice_ts = (TextSwitcher) findViewById(R.id.ts);
		info_layout = (LinearLayout) findViewById(R.id.info_layout);
		team_layout = (LinearLayout) findViewById(R.id.team_layout);
		invite_layout =(LinearLayout) findViewById(R.id.invite_layout);
		mycommison_layout =(LinearLayout) findViewById(R.id.mycommison_layout);
		flow_layout =(LinearLayout) findViewById(R.id.flow_layout);
		rechange_layout =(LinearLayout) findViewById(R.id.rechange_layout);
		balance_txt = (TextView) findViewById(R.id.balance_txt);
	}
	@Override
	protected void onResume() {
		super.onResume();
		//联网
		new LoadDataTask1().execute();
	}
	/**
	 * which is the id of the tapped child view; the remaining arguments carry that row's data, and
	 * for the download button the price argument holds the link to open.
	 */
	ListItemClickHelp3 clickmyClickHelp = new ListItemClickHelp3() {
		@Override
		public void onClick(View item, ViewGroup widget, int position,
				int which, String remark, String cid,String staus,String chajia,String price) {
			switch (which) {
			// 备注
			case R.id.wei_see:
				showRemarkDialog(remark);
				break;
			 // Forwards the tier's price, category id, price difference, status and remark to
			 // PurchasingAgentActivity under the keys it is given here.
			 case R.id.btnpurchase:
				//立刻入职
				BasicNameValuePair price1 = new BasicNameValuePair("price",price);
				BasicNameValuePair cha = new BasicNameValuePair("chajia",chajia);
				BasicNameValuePair categoryid = new BasicNameValuePair("cid",cid);
				BasicNameValuePair statu = new BasicNameValuePair("status",staus);
				BasicNameValuePair shuoming = new BasicNameValuePair("remark",remark);
				IntentUtil.pushActivityAndValues(mActivity, PurchasingAgentActivity.class,price1,categoryid,cha,statu,shuoming);
			break;
			 case R.id.btndownload:
					//进入游戏
				 	Uri uri = Uri.parse(price);
				      Intent it = new Intent(Intent.ACTION_VIEW, uri);
				      if (it.resolveActivity(getPackageManager()) != null) {
							startActivity(it);
						}
			break;
			}
		}
	};
	
	/**
	 * 备注弹出层
	 */
	private void showRemarkDialog(String remrk) {
		// The dialog's content is replaced only after show(), since AlertDialog builds its own
		// content when first shown and would otherwise overwrite this layout.
		LinearLayout layout=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.remark_dialog_item, null);
		conflictBuilder=new AlertDialog.Builder(mActivity).create();
		conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR); 
		conflictBuilder.setCancelable(true);
		conflictBuilder.show();
		//让对话框可以获得焦点并弹出输入法
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);
		TextView remark_txt = (TextView) layout.findViewById(R.id.remark);
		remark_txt.setText(remrk);
	
	}
	/**
	 * Light refresh run on every resume: updates balance and tier list only, leaving games,
	 * notices and the ticker untouched.
	 */
	private class LoadDataTask1 extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
		    	// This local memberid shadows the field, so each request uses the id from shared
		    	// preferences, not the one returned by an earlier response.
		    	String memberid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				BasicNameValuePair userName = new BasicNameValuePair("memberId",memberid);//用户id
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HLChess/Home/Index.ashx", userName);
				// Any network or parse failure is logged and yields null, and onPostExecute then
				// returns without telling the user.
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}
		@Override
		protected void onPostExecute(JSONObject response) {
			// Dismisses whatever dialog AlertDialogUtil is showing before the result is applied.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						memberid = response.getString("memberId");//用户id
						balances = response.getString("balance");//余额
						balance_txt.setText(balances);
						//达人级别
			            item = response.getJSONArray("agentCategoryList");
			            // An empty tier list hides and disables the list and shows the no_detail
			            // placeholder in its place; a non-empty one does the reverse.
			            if(item!=null && item.length()!=0){
			            	becomelist.setVisibility(View.VISIBLE);
			            	layout_nograde.setVisibility(View.GONE);
			            	bAdapter.setDatas(item);
							becomelist.setEnabled(true);
			            }else{
			            	bAdapter.clearData();
							becomelist.setEnabled(false);
							becomelist.setVisibility(View.GONE);
							layout_nograde.setVisibility(View.VISIBLE);
			            }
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
	//联网后来的数据
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
		    	String memberid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				BasicNameValuePair userName = new BasicNameValuePair("memberId",memberid);//用户id
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HLChess/Home/Index.ashx", userName);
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
						memberid = response.getString("memberId");//用户id
						linlurl = response.getString("noticeListLink");//公告列表的链接
						balances = response.getString("balance");//余额
						balance_txt.setText(balances);
						 
						 //游戏列表
						mct = response.getJSONArray("gameList");
						gridViewAdapter = new GameGridViewAdapter(mActivity,mct);
						noScrollgridview.setAdapter(gridViewAdapter);
						
						//通知List
						noticeitem = response.getJSONArray("noticeList");
						
						//消息列表
						messageitem = response.getJSONArray("messageList");
						//循环往集合中添加数据。
						info.clear();
						// Each messageList entry must be an object with a "message" string, or the
						// JSONException handler below stops the update.
						for(int i=0;i<messageitem.length();i++){
							JSONObject xinxiin = (JSONObject)messageitem.get(i);
							info.add(xinxiin.getString("message"));
						}
						
						// The ticker is created only when at least one message arrived; a new
						// HL_TextSwitcher is made on every successful load.
						if (info.size() > 0) {
							hl_TextSwitcher = new HL_TextSwitcher(info,
									mActivity, notice_ts);
							hl_TextSwitcher.setInanim(R.anim.slide_bootom_out); // 加载动画
							hl_TextSwitcher.setInanim(R.anim.slide_top_in);
							hl_TextSwitcher.setTime(500, 1000);
						}
						
						
						// Tiers are refreshed here only when noticeList is non-empty; with no
						// notices, the notice adapter is cleared and the tier list keeps whatever
						// LoadDataTask1 last set.
						if(noticeitem!=null && noticeitem.length()!=0){
							nAdapter.setDatas(noticeitem);
							 //达人级别
				            item = response.getJSONArray("agentCategoryList");
				            if(item!=null && item.length()!=0){
				            	becomelist.setVisibility(View.VISIBLE);
				            	layout_nograde.setVisibility(View.GONE);
				            	bAdapter.setDatas(item);
								becomelist.setEnabled(true);
				            }else{
				            	bAdapter.clearData();
								becomelist.setEnabled(false);
								becomelist.setVisibility(View.GONE);
								layout_nograde.setVisibility(View.VISIBLE);
				            }
							}else{
								nAdapter.clearData();

							}
							
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}

				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			} else {
				// Unlike LoadDataTask1, a failed request here is reported to the user with a
				// toast.
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}
		}
	}
}
