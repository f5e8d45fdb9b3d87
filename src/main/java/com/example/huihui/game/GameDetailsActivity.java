/*
 * Shows one game's details and lets the member bind a game ID for it. onResume starts LoadDataTask
 * with the category id from the launching intent, and its result fills the views and sets the
 * fields gameid, balancenames, gamelink and isbandid, which the click handlers read later. The
 * recharge and give buttons open their screens only once the server reports a bound ID; otherwise
 * they show a toast. Tapping the game ID while unbound opens a dialog: each edit runs IdNameTask
 * to check the typed ID and show its nickname, and submit runs BindIdTask, which on success closes
 * the dialog and reloads the details.
 */
package com.example.huihui.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.my.AccountFlowActivity;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.walletgold.RechangeOtherGActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailsActivity extends BaseActivity {
	/**
	 * Tag for the Log.e calls made when any of the three background requests fails.
	 */
	private static String TAG = "GameDetailsActivity";

	/**
	 * Alias for this activity, used as the Context inside anonymous listeners and the inner
	 * AsyncTask classes, where "this" means another object.
	 */
	private Activity mActivity = this;
	private Button recharange_btn, give_btn, experience_btn, btnSubmit, records;
	private TextView gamename_txt, gameid_txt, gameremark_txt, title_txt;
	private ImageView gamelogo;
	/**
	 * gameid, balancenames and gamelink stay null until LoadDataTask succeeds; idname holds the ID
	 * last typed into the bind dialog.
	 */
	private String gameCategoryId, account, gameid, balancenames, gamelink,
			idname;
	private Dialog conflictBuilder;
	private WebView webView;
	private TextView banlancename_txt, balance_txt, id_name;
	/**
	 * Defaults to false, so recharge and give only show the bind toast until the server's
	 * IsBindGameId says true.
	 */
	private boolean isbandid;
	private JSONArray balancelist;
	/**
	 * Prepended to the walkthrough HTML to set its text size, line height and paragraph color.
	 */
	public final static String CSS_STYLE = "<style>* {font-size:13px;line-height:15px;} p {color:#7E7C8A;}pre {font-size:9pt;line-height:12pt;padding:5px;}</style>";
	/**
	 * Also prepended, so images in the walkthrough shrink to the WebView width and keep their
	 * aspect ratio.
	 */
	public final static String CSS_STYLE01 = "<style>img{max-width:100%;height:auto}</style>";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_details);
		setTitleColor();
		setBackButtonListener();
		// The extra is named "gameid" but holds the category id; it is later sent as gameId to the
		// detail endpoint and as gameCategoryId to the check and bind endpoints.
		gameCategoryId = getIntent().getStringExtra("gameid");
		// Only used by the give button, which passes it on to the transfer screen.
		account = getIntent().getStringExtra("account");
		init();

		recharange_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isbandid) {
					NameValuePair gtype = new BasicNameValuePair(
							"gameCategoryId", gameCategoryId);
					NameValuePair balancename = new BasicNameValuePair(
							"balancename", balancenames);
					NameValuePair gid = new BasicNameValuePair("gameid", gameid);
					// Passes the category id, the currency name and the bound game id returned by
					// the last load.
					IntentUtil.pushActivityAndValues(mActivity,
							NewGameRechargeActivity.class, gtype, balancename,
							gid);
				} else {
					ToastUtil.showLongToast(mActivity, "你还没有绑定游戏ID，去绑定吧");
				}
			}
		});

		give_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isbandid) {
					NameValuePair gtype = new BasicNameValuePair(
							"gameCategoryId", gameCategoryId);
					// The give screen gets different keys: the account under "balancename" and the
					// currency name under "type".
					NameValuePair balancename = new BasicNameValuePair(
							"balancename", account);
					NameValuePair types = new BasicNameValuePair("type",
							balancenames);
					IntentUtil.pushActivityAndValues(mActivity,
							RechangeOtherGActivity.class, gtype, balancename,
							types);
				} else {
					ToastUtil.showLongToast(mActivity, "你还没有绑定游戏ID，去绑定吧");
				}
			}
		});

		experience_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// gamelink is null until the first load succeeds, so an early tap does nothing.
				if (gamelink == null) {
					return;
				}
				Uri uri = Uri.parse(gamelink);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Starts the viewer only if some app can handle the URI, which avoids an
				// ActivityNotFoundException.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}

			}
		});

		gameid_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Once an ID is bound, tapping it does nothing; binding is offered only while
				// unbound.
				if (!isbandid) {
					showBindIdDialog();
				}

			}
		});

		records = (Button) findViewById(R.id.records);
		records.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity,
						AccountFlowActivity.class);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again whenever the screen comes back to the front, so balance
		// and bind state are fetched fresh after the pushed screens close.
		new LoadDataTask().execute(gameCategoryId);
	}

	private void init() {
		recharange_btn = (Button) findViewById(R.id.recharange_btn);
		give_btn = (Button) findViewById(R.id.give_btn);
		gamename_txt = (TextView) findViewById(R.id.gamename);
		gameid_txt = (TextView) findViewById(R.id.gameid);
		title_txt = (TextView) findViewById(R.id.txtTitle);
		gamelogo = (ImageView) findViewById(R.id.gamelogo);
		gameremark_txt = (TextView) findViewById(R.id.game_remark);
		experience_btn = (Button) findViewById(R.id.experience_btn);
		webView = (WebView) findViewById(R.id.webview1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(false);
		// Turns off the WebView cache; the walkthrough is loaded as a string and rendered in a
		// single column.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		banlancename_txt = (TextView) findViewById(R.id.banlancename);
		balance_txt = (TextView) findViewById(R.id.balance);
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null if preferences, the request or JSON parsing throws; onPostExecute then
			// only dismisses the dialog.
			JSONObject response = null;
			try {
				String memberid = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberid);
				NameValuePair gid = new BasicNameValuePair("gameId", params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HLChess/Game/Detail.ashx",
								uid, gid);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			// 取消对话框
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// A null response, for example after a network failure, leaves the screen showing what
			// it had before.
			if (response != null) {
				try {
					// getBoolean and getString throw JSONException when a key is missing, which is
					// caught below and shown as a toast.
					if (response.getBoolean("status")) {
						gamename_txt.setText(response.getString("gameName"));
						title_txt.setText(response.getString("gameName"));
						gameid = response.getString("gameId");
						gameid_txt.setText(gameid);
						ImageManager2.from(mActivity).displayImage(gamelogo,
								response.getString("gameIcon"),
								R.mipmap.invite_reg_no_photo);
						balancenames = response.getString("currencyName");
						banlancename_txt.setText(balancenames);
						balance_txt.setText(response.getString("balance"));
						// This flag decides whether the recharge, give and bind-dialog handlers
						// let the user go on.
						isbandid = response.getBoolean("IsBindGameId");
						gamelink = response.getString("gameLink");
						// 显示游戏攻略
						String sText = response.getString("walkthrough");
						// The null base URL means relative links in the walkthrough have no base;
						// the two style blocks come before the server HTML so they apply to it.
						webView.loadDataWithBaseURL(null, CSS_STYLE	+ CSS_STYLE01+ sText,"text/html", "utf-8", null);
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

	private void showBindIdDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.bind_id_dialog, null);
		// Kept in a field so the cancel button and BindIdTask can dismiss the same dialog.
		conflictBuilder = new AlertDialog.Builder(mActivity).create();
		conflictBuilder.requestWindowFeature(8);
		// Back and outside taps cannot close it; only cancel or a successful bind does.
		conflictBuilder.setCancelable(false);
		conflictBuilder.show();
		// Clearing these flags after show lets the EditText in the custom layout take focus and
		// bring up the soft keyboard.
		conflictBuilder.getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		conflictBuilder.getWindow().setContentView(layout);
		// Stored in a field so IdNameTask can enable it once the typed ID checks out.
		btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		final EditText id_edit = (EditText) layout.findViewById(R.id.id_edit);
		// Shared with IdNameTask, which writes the nickname or the error message into it.
		id_name = (TextView) layout.findViewById(R.id.id_name);
		id_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clears the previous lookup result as soon as the text changes, before the new
				// check runs.
				id_name.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				idname = s.toString();
				// Starts one lookup per edit; clearing the field starts none, and whichever
				// request finishes last sets id_name.
				if (idname.length() > 0) {
					new IdNameTask().execute(s.toString());
				}
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				idname = id_edit.getText().toString();
				// Empty input is ignored; any non-empty text goes to the server, which decides
				// whether it is valid.
				if (idname.length() > 0) {
					new BindIdTask().execute(idname);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conflictBuilder.dismiss();
			}
		});

	}

	private class IdNameTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberid = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("memberId", memberid);
				// Each endpoint uses its own key casing (gameid here, GameId and Memberid in
				// BindIdTask), so the keys must stay as written.
				NameValuePair gid = new BasicNameValuePair("gameid", params[0]);
				NameValuePair gtype = new BasicNameValuePair("gameCategoryId",
						gameCategoryId);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HLChess/Game/CheckGameId.ashx",
								gid, uid, gtype);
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
					// A true status means the ID belongs to a player: submit is enabled and the
					// nickname is shown in blue; otherwise the server message is shown in red.
					if (response.getBoolean("status")) {
						btnSubmit.setEnabled(true);
						id_name.setTextColor(getResources().getColor(
								R.color.background_blue));
						id_name.setText(response.getString("nickName"));
					} else {
						id_name.setText(response.getString("msg"));
						id_name.setTextColor(getResources().getColor(
								R.color.background_red));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	private class BindIdTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity,
								Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("Memberid", memberId);
				NameValuePair gtype = new BasicNameValuePair("gameCategoryId",
						gameCategoryId);
				NameValuePair gid = new BasicNameValuePair("GameId", params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								"http://203.0.113.10:8010/HLChess/Game/BindGame.ashx",
								gid, uid, gtype);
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
						// On success the dialog closes, the message is shown, and LoadDataTask
						// runs again so isbandid and gameid take the new binding.
						conflictBuilder.dismiss();
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						new LoadDataTask().execute(gameCategoryId);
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
}
