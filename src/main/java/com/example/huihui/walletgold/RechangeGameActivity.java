/*
 * Lets a member place a recharge order for a game ID. The screen collects an ID and a quantity,
 * picks a recharge type from a radio group, and posts the order on a background task. Typing an ID
 * starts a nickname lookup. Its result is kept in gname and, once the order succeeds, is forwarded
 * with the typed ID to AcerorCardOrderActivity. Entered IDs are stored as one comma-separated
 * string under the "history" key of the "network_url" preferences and offered in an auto-complete
 * drop-down, where entries can be removed. Each resume re-enables the submit button and reloads
 * the account description text.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.huihui.adapter.ArrayAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.my.AccountFlowActivity;
import com.example.huihui.my.AcerorCardOrderActivity;
import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.OrderRouteOnCilckListener;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RechangeGameActivity extends BaseActivity {
	private Activity mActivity = this;
	public SharedPreferences sp;
	private final String TAG = "RechangeGameActivity";
	private EditText numedit;
	private Button btn_rechange;
	private TextView nickname;
	private TextView remark_txt;
	private TextView tips_txt;
	private Button records;

	private String needamounts;
	/**
	 * Recharge type sent as the order's "type" field: "4" for the acer radio button and "5" for
	 * the card one. The default matches the button checked in rechangeWidgets.
	 */
	private String rechangetype = "4";
	private String num;
	private String gameid;
	/**
	 * Read from the "peppletype" extra in onCreate. "1" means recharging one's own ID, which locks
	 * the ID field and sends an empty tarenGameId.
	 */
	private String people;

	private RadioButton radio_card;
	private RadioButton radio_acer;
	private RadioGroup rRadioGroup;
	private String desc;
	private Double account;
	private String[] hisArrays; // 输入记录
	private ArrayAdapter adapter;
	private ArrayList<String> mOriginalValues; // 数据原始数据
	private AutoCompleteTextView id_edit;
	private String idname;
	/**
	 * Nickname from the last successful IdNameTask lookup. It is cleared on every edit of the ID
	 * field, so it is null when the lookup failed or has not returned yet.
	 */
	private String gname;

	private String gid;
	/**
	 * ID text captured at submit time and forwarded as "id" to the order screen.
	 */
	private String GameID;
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechange_game);
		setTitleColor();
		setBackButtonListener();
		
		 Intent intent=getIntent();
		 gid=intent.getStringExtra("gameid");
		 people=intent.getStringExtra("peppletype");
		
		rechangeWidgets();
		remark_txt = (TextView) findViewById(R.id.remark_txt);
		numedit = (EditText) findViewById(R.id.num_edit);
		id_edit = (AutoCompleteTextView) findViewById(R.id.id_edit);
		nickname = (TextView) findViewById(R.id.nickname1);
		// The watcher is attached before the field is pre-filled below, so setText(gid) also
		// clears the nickname and starts a lookup for that ID.
		id_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 手动输入ID进行输入的时候，将呢称重置为空
				nickname.setText("");
				gname = null;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				idname = editable.toString();
				if (idname.length() > 0) {
					// A lookup is started for each non-empty edit. An emptied field only leaves
					// the nickname blank.
					new IdNameTask().execute(editable.toString());
				}
			}

		});
		
		// For own-account recharge the ID comes from the "gameid" extra and cannot be edited.
		if (people.equals("1")) {
			id_edit.setText(gid);
			//禁止编辑
			id_edit.setFocusable(false);
		}else {
			id_edit.setFocusable(true);
		}

		btn_rechange = (Button) findViewById(R.id.btn_rechange);
		
		// 添加历史信息
		initAutoComplete("history", id_edit);

		btn_rechange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				num = numedit.getText().toString();
				GameID = id_edit.getText().toString();
				// An empty quantity or ID only shows a toast, and the button stays enabled so the
				// user can retry.
				if (num.equals("")) {
					ToastUtil.showShortToast(mActivity, "请输入充值数量");
					btn_rechange.setEnabled(true);
				} else if (GameID.equals("")) {
					ToastUtil.showShortToast(mActivity, "请输入虎啦棋牌ID");
					btn_rechange.setEnabled(true);
				} else {
					// The ID is saved to history even for own-account recharge, where it is the
					// pre-filled gid.
					saveHistory("history", id_edit);
					if (people.equals("1")) {
						//自己
						gameid="";
					}else {
						gameid = id_edit.getText().toString();
					}
					// Disabled to block duplicate orders while the request runs.
					// CardandAcerOrderTask.onPostExecute and onResume enable it again.
					btn_rechange.setEnabled(false);
					// Argument order matters: params[0] becomes tarenGameId, params[1] count and
					// params[2] type.
					new CardandAcerOrderTask().execute(gameid, num,
							rechangetype);
				}
			}
		});
		
		tips_txt = (TextView) findViewById(R.id.tips_txt);
		tips_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showIDDialog();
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

	private void rechangeWidgets() {
		radio_acer = (RadioButton) findViewById(R.id.acer);
		radio_card = (RadioButton) findViewById(R.id.card);

		rRadioGroup = (RadioGroup) findViewById(R.id.rechangeGroup_list);
		rRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.acer:
							rechangetype = "4";
							break;
						case R.id.card:
							rechangetype = "5";
							break;
						}

					}
				});
		// Checking this button fires the listener above, so rechangetype is set to "4" explicitly
		// at start.
		radio_acer.setChecked(true);
	}

	private void initAutoComplete(String field, AutoCompleteTextView auto) {
		sp = getSharedPreferences("network_url", MODE_PRIVATE);
		// With nothing stored, the default text becomes the only entry. Otherwise split drops
		// trailing empty strings, so the "12," written by a first save yields the single entry
		// "12".
		String longhistory = sp.getString("history", "暂无更多ID输入记录");
		hisArrays = longhistory.split(",");
		mOriginalValues = new ArrayList<String>();
		for (int i = 0; i < hisArrays.length; i++) {
			mOriginalValues.add(hisArrays[i]);
		}
		adapter = new ArrayAdapter(this, mOriginalValues, 10, sp, cilckListener);
		// Only the first 50 entries are kept in the drop-down; these are the newest, because
		// saveHistory prepends. For example, 60 stored IDs show 50.
		if (hisArrays.length > 50) {
			String[] newArrays = new String[50];
			System.arraycopy(hisArrays, 0, newArrays, 0, 50);
			mOriginalValues.clear();
			for (int i = 0; i < newArrays.length; i++) {
				mOriginalValues.add(newArrays[i]);
			}
			adapter = new ArrayAdapter(this, mOriginalValues, 10, sp,
					cilckListener);
		}

		auto.setAdapter(adapter);
		auto.setDropDownHeight(480);
		// A threshold of 0 plus showDropDown on focus lists the history before anything is typed.
		auto.setThreshold(0);
		auto.setCompletionHint("最近输入记录");
		auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus) {
					view.showDropDown();
				}
			}
		});
	}

	private void saveHistory(String field, AutoCompleteTextView auto) {
		String text = auto.getText().toString();
		SharedPreferences sp = getSharedPreferences("network_url", MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		// Wrapping both sides in commas matches whole entries only. With history "123,45", typing
		// "12" checks ",123,45," for ",12,", finds nothing and stores "12,123,45". An ID already
		// present stays where it is and is not moved to the front.
		if (!("," + longhistory + ",").contains("," + text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			// commit() writes the preferences synchronously, before the order task is started.
			sp.edit().putString(field, sb.toString()).commit();
		}

	}

	/**
	 * Handles taps on an entry's remove control (simple_item_1) inside the custom adapter. The
	 * entry at position is dropped from the shared list, and the remaining entries are written
	 * back as the whole history.
	 */
	OrderRouteOnCilckListener cilckListener = new OrderRouteOnCilckListener() {
		@Override
		public void OnClicked(int id, int position) {
			if (id == R.id.simple_item_1) {
				String removed = mOriginalValues.remove(position);
				SharedPreferences sp = getSharedPreferences("network_url", MODE_PRIVATE);
				String[] shoppid = new String[mOriginalValues.size()];
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mOriginalValues.size(); i++) {
					shoppid[i] = "" + mOriginalValues.get(i);
					sb.append(shoppid[i] + ",");
				}
				// 去掉末尾多余的逗号
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.toString().length() - 1);
				}
				// Because mOriginalValues holds at most 50 entries, one removal also drops any
				// stored entries past the first 50. hisArrays is not updated and only feeds the
				// log line.
				sp.edit().putString("history", sb.toString()).commit();
				Log.v("geshu", removed + "---"
						+ mOriginalValues.size() + "-----" + hisArrays.length
						+ "----" + hisArrays);
				// The adapter was built on mOriginalValues, so notifying it refreshes the
				// drop-down.
				adapter.notifyDataSetChanged();
			}
		}
	};

	private void showIDDialog() {
		LinearLayout payView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.hulaid_dialog, null);
		// Not cancelable, so the back key and outside taps don't close it; only the cancel button
		// in hulaid_dialog does.
		final Dialog conflictBuilder = new AlertDialog.Builder(mActivity,
				AlertDialog.THEME_HOLO_DARK).create();
		conflictBuilder.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		conflictBuilder.setCancelable(false);
		conflictBuilder.show();
		// Clearing these flags lets the dialog's window take input focus and bring up the soft
		// keyboard.
		conflictBuilder.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		conflictBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Window window = conflictBuilder.getWindow();
		// The inflated layout replaces the window content after show(), so the dialog shows only
		// hulaid_dialog's views.
		window.setContentView(payView);
		Button cancel_btn = (Button) payView.findViewById(R.id.btn_cancelid);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				conflictBuilder.dismiss();
			}
		});
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables submitting on return, for example from the order screen, and refreshes the
		// description each time the screen resumes.
		btn_rechange.setEnabled(true);
		new BanlceDataTask().execute();

	}

	/**
	 * Fetches the member's account info. Only the Desc text is used, shown in remark_txt.
	 */
	private class BanlceDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String mid = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.MEMBER_ID);
				NameValuePair uid = new BasicNameValuePair("MemberID", mid);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HuiHuiApple/FansAccountInfo.ashx", uid);
				// Any network or JSON parse failure is logged and yields null, which onPostExecute
				// ignores without feedback.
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
						desc = response.getString("Desc");
						remark_txt.setText(desc);
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Resolves a typed game ID to its nickname, and sets gname only when the status is true.
	 */
	private class IdNameTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				NameValuePair gid = new BasicNameValuePair("gameid", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HLChess/Bind_TestingNickName.ashx", gid);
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
						nickname.setTextColor(getResources().getColor(
								R.color.background_blue));
						gname = response.getString("NickName");
						nickname.setText(response.getString("NickName"));
					} else {
						// On failure the server message replaces the nickname in red, and gname
						// stays null from the watcher.
						nickname.setText(response.getString("msg"));
						nickname.setTextColor(getResources().getColor(
								R.color.background_red));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * Posts the order and, on success, hands the server's order details to
	 * AcerorCardOrderActivity.
	 */
	private class CardandAcerOrderTask extends
			AsyncTask<String, Integer, JSONObject> {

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
				NameValuePair uid = new BasicNameValuePair("memberId", memberId);
				NameValuePair count = new BasicNameValuePair("count", params[1]);
				NameValuePair cids = new BasicNameValuePair("tarenGameId",
						params[0]);
				NameValuePair zhuangtai = new BasicNameValuePair("type",
						params[2]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.77:8010/HLChess/Recharge/AddOrder.ashx", uid,count,cids,zhuangtai);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Re-enabled first, so every outcome, including failure, allows another attempt.
			btn_rechange.setEnabled(true);
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						// finish() only marks this activity to close. The following lines still
						// run and start the order screen.
						mActivity.finish();
						NameValuePair ordernum = new BasicNameValuePair(
								"OrderNumber", response.getString("orderNumber"));
						NameValuePair ordername = new BasicNameValuePair(
								"OrderName", response.getString("orderSubject"));
						NameValuePair Original = new BasicNameValuePair(
								"Original", response.getString("originalUnitPrice"));
						NameValuePair Present = new BasicNameValuePair(
								"Present", response.getString("unitPrice"));
						NameValuePair Number = new BasicNameValuePair("Number",
								response.getString("count"));
						NameValuePair Total = new BasicNameValuePair("Total",
								response.getString("orderPrice"));
						// gname may be null here if the nickname lookup failed or had not finished
						// when the order returned.
						NameValuePair nicheng = new BasicNameValuePair("gname",gname);
						NameValuePair id = new BasicNameValuePair("id",GameID);
						IntentUtil.pushActivityAndValues(mActivity,
								AcerorCardOrderActivity.class, ordernum,
								ordername, Original,Present, Number,id,Total,nicheng);
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			} else {
				// A null response covers both network errors and unparseable replies from
				// doInBackground.
				ToastUtil.showLongToast(mActivity, "网络请求失败");
			}
		}
	}

}
