/*
 * Lists a shop's seats and private rooms as a grid and lets the user add, rename and delete them
 * through server calls. onCreate reads the shop id from the intent, wires the grid's click handler
 * and starts the first load. The grid has one extra trailing cell that opens the add dialog, while
 * tapping a seat opens a bottom popup offering edit or delete. Each add, edit or delete runs as an
 * AsyncTask that posts the member id, a key pair and the seat fields; on a true "status" it reruns
 * LoadDataTask so the grid matches the server. seatList is replaced by each load and read directly
 * by the adapter, and seatId is set on each seat tap and later sent by the edit dialog.
 */
package com.example.huihui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐位包厢管理
 */
public class ActivityMenuSeatManage extends BaseActivity {
	private static String TAG = ActivityMenuSeatManage.class.getSimpleName();
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private SelectPopupWindow menuWindow;
	/**
	 * Starts as an empty array so the adapter can count before any load; it is replaced wholesale
	 * by each successful LoadDataTask.
	 */
	private JSONArray seatList = new JSONArray();
	private String shopId;
	/**
	 * Set on every tap of a seat cell and read when the edit dialog submits, so an edit always
	 * targets the most recently tapped seat.
	 */
	private String seatId;
	private Activity mActivity = ActivityMenuSeatManage.this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_seat_manage);
		setTitleColor();
		setBackButtonListener();
		setView();
		// 确定店铺id
		shopId = getIntent().getStringExtra("shopId");
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position one past the last seat is the add cell; with 3 seats, positions 0
				// to 2 are seats and position 3 opens the add dialog.
				if (position == seatList.length()) {
					// "0" selects add mode in showClassDialog, so the id and name are left blank.
					showClassDialog("0", "", "");
				} else {
					try {
						// Stored in the field before the popup opens because the edit path later
						// sends this field rather than a value passed along.
						seatId = seatList.getJSONObject(position).getString("SeatId");
						menuWindow = new SelectPopupWindow(mActivity, seatId, seatList.getJSONObject(position)
								.getString("SeatName"));
						// 显示窗口
						menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
								0, 0); // 设置layout在PopupWindow中显示的位置
					} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity, e.getMessage());
					}
				}
			}
		});
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 加载餐位包厢管理
	 */
	public void loadData() {
		// This wait dialog is dismissed in LoadDataTask.onPostExecute, whether the load succeeds
		// or fails.
		AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
				mActivity.getString(R.string.message_wait_load_data));
		new LoadDataTask().execute(shopId);
	}

	/**
	 * 增加餐位包厢管理
	 */
	private void showClassDialog(final String infokey, final String classId, String name) {
		LayoutInflater factory = LayoutInflater.from(ActivityMenuSeatManage.this);
		final LinearLayout etDialog = (LinearLayout) factory.inflate(R.layout.context_edittext_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(ActivityMenuSeatManage.this).create();
		// Not cancelable, so only the submit or cancel button closes the dialog.
		dialog.setCancelable(false);
		dialog.show();
		// Clearing these window flags lets the EditText in the custom content take focus and show
		// the soft keyboard, which the next line then requests.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.getWindow().setContentView(etDialog);
		TextView title = (TextView) etDialog.findViewById(R.id.title);
		final EditText etName = (EditText) etDialog.findViewById(R.id.etMoney);
		Button btnSubmit = (Button) etDialog.findViewById(R.id.btn_submit);
		Button btnCancel = (Button) etDialog.findViewById(R.id.btn_cancel);
		if (infokey.equals("0")) {
			title.setText("增加座位包厢名称");
			btnSubmit.setText("增加");
		} else {
			title.setText("编辑座位包厢名称");
			etName.setText(name);
			btnSubmit.setText("修改");
		}
		btnCancel.setText("取消");
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed, so a name of only spaces counts as empty; it is rejected with
				// a toast and the dialog stays open.
				String name = etName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showLongToast("请输入座位包厢名称");
					return;
				}
				if (infokey.equals("0")) {
					// Argument order must match AddSeatTask.doInBackground: params[0] is the name,
					// params[1] the shop id.
					new AddSeatTask().execute(name, shopId);
				} else {
					// Argument order must match EditSeatTask: name, seat id, shop id.
					new EditSeatTask().execute(name, seatId, shopId);
				}
				// The dialog closes as soon as the request starts; the outcome is reported later
				// by a toast from the task.
				dialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 座位编辑、删除弹出菜单
	 */
	@SuppressLint("InflateParams")
	public class SelectPopupWindow extends PopupWindow {
		private View mMenuView;

		/**
		 * The seatId and name given here are captured by the button listeners, so each popup acts
		 * on the seat that was tapped when it was built.
		 */
		public SelectPopupWindow(Activity context, final String seatId, final String name) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.item_menu_windows, null);

			Button bt1 = (Button) mMenuView.findViewById(R.id.item_popupwindows_camera);
			bt1.setText("编辑");
			Button bt2 = (Button) mMenuView.findViewById(R.id.item_popupwindows_Photo);
			bt2.setText("删除");
			Button bt3 = (Button) mMenuView.findViewById(R.id.item_popupwindows_cancel);

			// 编辑
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showClassDialog("1", seatId, name);
					dismiss();
				}
			});

			// 删除
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete request starts right away, and the grid reloads only if the
					// server reports success.
					new DeleteSeatTask().execute(seatId);
					dismiss();
				}
			});
			// 取消
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// 设置SelectPopupWindow的View
			this.setContentView(mMenuView);
			// 设置SelectPopupWindow弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置SelectPopupWindow弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置SelectPopupWindow弹出窗体可点击
			this.setFocusable(true);
			this.setAnimationStyle(R.style.AnimBottom); // 设置动画
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw); // 设置SelectPopupWindow弹出窗体的背景
			// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The top of ll_popup is its offset inside mMenuView, so a touch released
					// above it lands in the dimmed area; with a top of 600, a release at y=300
					// dismisses the popup and one at y=700 does not.
					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					// Every touch on the root view is consumed, whether or not it dismisses the
					// popup.
					return true;
				}
			});
		}
	}

	/**
	 * Reads the activity's seatList directly instead of holding its own copy, so after seatList is
	 * replaced, notifyDataSetChanged is enough to redraw.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context mContext;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			// One more than the seat count makes room for the trailing add cell; an empty list
			// still shows the add cell.
			return seatList.length() + 1;
		}

		@Override
		public Object getItem(int position) {
			Object myobj = null;
			try {
				// For the add cell's position this index is past the end, so JSONArray.get throws,
				// the exception is logged, and null is returned.
				myobj = seatList.get(position);
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return myobj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			JSONObject myjsonobj = null;
			try {
				// Guards against reading past the array when drawing the add cell, which leaves
				// myjsonobj null on that path.
				if (position < seatList.length()) {
					myjsonobj = seatList.getJSONObject(position);
				}
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.activity_menu_seat_item, parent, false);
					holder = new ViewHolder();
					holder.txtCate = (TextView) convertView.findViewById(R.id.txtCate);
					// The layout's own background is saved on first inflation so that a recycled
					// view that last showed the add icon can be restored for a seat.
					holder.defaultBg = holder.txtCate.getBackground();
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;

				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.txtCate.getLayoutParams();
				// Each cell is a square one quarter of the screen width less 100 px; on a 1080 px
				// screen, (1080 − 100) / 4 = 245 px per side.
				linearParams.width = (width - 100) / 4;
				linearParams.height = (width - 100) / 4;
				holder.txtCate.setLayoutParams(linearParams);
				if (position == seatList.length()) {
					// The add cell shows only the add icon, and its text is cleared because a
					// recycled view may still hold a seat name.
					holder.txtCate.setBackgroundDrawable(getResources().getDrawable(R.mipmap.addicon));
					holder.txtCate.setText("");
				} else {
					holder.txtCate.setBackgroundDrawable(holder.defaultBg);
					holder.txtCate.setText(myjsonobj.getString("SeatName"));
				}
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView txtCate;
			public Drawable defaultBg;
		}
	}

	// 删除餐位
	private class DeleteSeatTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair pairMemberId = new BasicNameValuePair("memberid", memberId);
				NameValuePair pairKey = CommonUtil.getServerKey(mActivity);
				NameValuePair pairSeatId = new BasicNameValuePair("seatId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/DeleteSeat.ashx", pairMemberId, pairKey, pairSeatId);
				// Any failure, from the network call or from parsing a body that is not valid
				// JSON, is caught, logged, and leaves response null.
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				// A null response means the request or the parse failed, so a generic error toast
				// is shown.
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// getBoolean throws if "status" is missing or not a boolean; the catch below
					// then toasts the exception message.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						// Reloads the grid for the same shop so the deleted seat disappears; the
						// reload's own onPostExecute dismisses no dialog it opened.
						new LoadDataTask().execute(shopId);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	// 编辑餐位
	private class EditSeatTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		/**
		 * Expects three arguments in order: new name, seat id, shop id.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair pairMemberId = new BasicNameValuePair("memberid", memberId);
				NameValuePair pairKey = CommonUtil.getServerKey(mActivity);
				NameValuePair pairSeatName = new BasicNameValuePair("seatName", params[0]);
				NameValuePair pairSeatId = new BasicNameValuePair("seatId", params[1]);
				NameValuePair pairMerchantShopId = new BasicNameValuePair("merchantShopId", params[2]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/EditSeat.ashx",
						pairMemberId, pairKey, pairSeatName, pairSeatId, pairMerchantShopId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						// On success, reloads the list so the renamed seat shows its new name.
						new LoadDataTask().execute(shopId);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	// 增加餐位
	private class AddSeatTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		/**
		 * Expects two arguments in order: seat name, shop id.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair pairMemberId = new BasicNameValuePair("memberid", memberId);
				NameValuePair pairKey = CommonUtil.getServerKey(mActivity);
				NameValuePair pairSeatName = new BasicNameValuePair("seatName", params[0]);
				NameValuePair pairMerchantShopId = new BasicNameValuePair("merchantShopId", params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/AddSeat.ashx",
						pairMemberId, pairKey, pairSeatName, pairMerchantShopId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						// On success, reloads the list so the new seat appears before the add
						// cell.
						new LoadDataTask().execute(shopId);
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	// 餐位包厢管理
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Expects one argument, the shop id, which is posted as merchantShopId.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair pairMemberId = new BasicNameValuePair("memberid", memberId);
				NameValuePair pairKey = CommonUtil.getServerKey(mActivity);
				NameValuePair pairMerchantShopId = new BasicNameValuePair("merchantShopId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						"http://203.0.113.10:8010/HuiHuiApple/SeatList.ashx",
						pairMemberId, pairKey, pairMerchantShopId);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// Closes whichever wait dialog is open: the one from loadData on the first load, or
			// the one from a write task that triggered this reload.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// The server's "SeatList" array replaces the whole local list;
						// getJSONArray throws if the key is absent, which is reported by the catch
						// below.
						seatList = response.getJSONArray("SeatList");
						if (seatList != null) {
							// The adapter is attached only here, so the grid stays empty, without
							// even the add cell, until the first successful load; later loads
							// reattach it each time.
							noScrollgridview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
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
}
