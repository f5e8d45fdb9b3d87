/*
 * Shows a VIP card member's account: a header with name, card number, balance, grade and photo
 * sits above an expandable list of orders or usage records. onCreate reads the member id and the
 * IsSelectSeat extra, then LoadDataTask posts to the server and, on success, fills the header and
 * groupList. The adapter reads groupList and picks its JSON keys and layouts by whether
 * IsSelectSeat is "0". Tapping the grade text runs LoadLevelTask, which fills GradeList and the
 * parallel priceList and opens the grade popup. Picking a row stores pos and runs SetLevelTask,
 * whose success writes priceList.get(pos) into the grade text.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.adapter.GradeListAdapter;
import com.example.huihui.adapter.PriceListAdapter;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP卡余额详情
 */
public class ActivityAccountDetail extends BaseActivity
{
	private static final String TAG = "ActivityAccountDetail";
	/**
	 * Card member id from the launching intent; it is sent as xMemberID both when loading details
	 * and when setting the grade.
	 */
	private String vipMemberId;
	private Activity mActivity = this;
	private MyexpandableListAdapter mAdapter;
	private ExpandableListView expandablelist;
	/**
	 * Top-level rows of the list, taken from OrderDetailList when isSelectSeat is "0" and from
	 * OrderList otherwise; it stays null until LoadDataTask succeeds.
	 */
	private JSONArray groupList;
	private TextView txtVipName;
	private TextView txtVipCode;
	private TextView txtBalance;
	private TextView txtLevel;
	private ImageView ivLogo;

	private SelectClassPopupWindow menuWindow;
	private ListView rootList;
	private GradeListAdapter pla;
	/**
	 * Grade names in the same order as GradeList, so index i in one matches index i in the other;
	 * the popup list shows it and SetLevelTask reads it by pos.
	 */
	private List<String> priceList = new ArrayList<String>();
	private LinearLayout layout_noorder;
	private JSONArray GradeList;
	/**
	 * Row last picked in the grade popup; SetLevelTask reads it after the server confirms the
	 * change.
	 */
	private int pos;
	private String gradeId;
	/**
	 * Header view holding the account summary, inflated once in onCreate and added above the list;
	 * it is separate from the convertView parameters inside the adapter.
	 */
	private View convertView;
	/**
	 * Raw IsSelectSeat extra: "0" selects the RecordsList keys and layouts, any other value the
	 * order detail ones; it is assigned only in onCreate.
	 */
	private String isSelectSeat;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_vip_account_detail);
		// Inflated without a parent because addHeaderView attaches it to the list later.
		this.convertView = LayoutInflater.from(this).inflate(R.layout.activity_vip_account_detail_top, null);
		this.txtVipName = (TextView) this.convertView.findViewById(R.id.txtVipName);
		this.txtVipCode = (TextView) this.convertView.findViewById(R.id.txtVipCode);
		this.txtBalance = (TextView) this.convertView.findViewById(R.id.txtBalance);
		this.txtLevel = (TextView) this.convertView.findViewById(R.id.txtLevel);
		this.ivLogo = (ImageView) this.convertView.findViewById(R.id.ivLogo);
		this.vipMemberId = getIntent().getStringExtra("vipMemberId");
		isSelectSeat=getIntent().getStringExtra("IsSelectSeat");
		this.expandablelist = (ExpandableListView) findViewById(R.id.expandablelist);
		this.mAdapter = new MyexpandableListAdapter(this.mActivity);
		layout_noorder = (LinearLayout) findViewById(R.id.layout_noorder);
		this.txtLevel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The grade list is fetched again on each tap, so the popup shows what the server
				// returns at that moment.
				new LoadLevelTask().execute("");
			}
		});
		// vipMemberId arrives in LoadDataTask as params[0].
		new LoadDataTask().execute(vipMemberId);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Caches row subviews in the view's tag so recycled rows skip findViewById; group rows fill
	 * orderCode, date, useNum and ivPicture, child rows the rest, and fields a layout lacks stay
	 * null.
	 */
	static class ViewHolder
	{
		TextView orderCode, goodsName, price, num, date, goodsNum, useNum;
		ImageView ivPicture;
	}

	class MyexpandableListAdapter extends BaseExpandableListAdapter
	{
		private Context context;
		private LayoutInflater inflater;

		public MyexpandableListAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount()
		{
			// Only called once the adapter is attached, which LoadDataTask does after groupList is
			// assigned.
			return groupList.length();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Stays 0 when the group or its child array is missing, so a malformed group shows no
			// children instead of throwing; a RecordsList of 3 entries gives 3.
			int count = 0;
			try
			{
				if(isSelectSeat.equals("0"))
				{
					count = groupList.getJSONObject(groupPosition).getJSONArray("RecordsList").length();
				}else
				{
					count= groupList.getJSONObject(groupPosition).getJSONArray("detailList").length();
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			Object obj = null;
			try
			{
				obj = groupList.get(groupPosition);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			JSONObject obj = null;
			try
			{
				if(isSelectSeat.equals("0"))
				{
					obj = groupList.getJSONObject(groupPosition).getJSONArray("RecordsList").getJSONObject(childPosition);
				}else
				{
					obj= groupList.getJSONObject(groupPosition).getJSONArray("detailList").getJSONObject(childPosition);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			// Positions serve as ids; with hasStableIds true, the same position is treated as the
			// same item across refreshes.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			try
			{
				JSONObject jsonObject = groupList.getJSONObject(groupPosition);
				ViewHolder holder = null;
				// Only a fresh view gets a new holder; a recycled one already carries its holder
				// in its tag.
				if (convertView == null)
				{
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.my_card_goods_group, null);
					holder.orderCode = (TextView) convertView.findViewById(R.id.orderCode);
					holder.date = (TextView) convertView.findViewById(R.id.date);
					holder.useNum = (TextView) convertView.findViewById(R.id.useNum);
					holder.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
					convertView.setTag(holder);
				} else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				if(isSelectSeat.equals("0"))
				{
					holder.orderCode.setText(jsonObject.getString("MenuName"));
					holder.date.setText(jsonObject.getString("CreateDate"));
					// Shows used over total, so UsedAmount 2 and MenuAmount 5 give "2/5".
					holder.useNum.setText(jsonObject.getString("UsedAmount") + "/" + jsonObject.getString("MenuAmount"));
				}else
				{
					// Order rows make the arrow visible explicitly, while usage rows leave
					// ivPicture's visibility as inflated.
					holder.ivPicture.setVisibility(View.VISIBLE);
					holder.orderCode.setText(jsonObject.getString("OrderNumber"));
					holder.date.setText(jsonObject.getString("CreateDate"));
					holder.useNum.setText(jsonObject.getString("PriceAmount")+"元");
				}
				// The arrow icon follows the expanded state in both modes; on a JSON error the
				// steps after the failing read are skipped and the row is returned as far as it
				// was filled.
				if (isExpanded)
				{
					holder.ivPicture.setImageResource(R.mipmap.price_up);
				} else
				{
					holder.ivPicture.setImageResource(R.mipmap.price_below);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			try
			{
				JSONObject jsonObject = null;
				if(isSelectSeat.equals("0"))
				{
					jsonObject = groupList.getJSONObject(groupPosition).getJSONArray("RecordsList").getJSONObject(childPosition);
				}else
				{
					jsonObject= groupList.getJSONObject(groupPosition).getJSONArray("detailList").getJSONObject(childPosition);
				}

				ViewHolder holder = null;
				if (convertView == null)
				{
					holder = new ViewHolder();
					// The layout is chosen only at inflation; recycled views still match because
					// isSelectSeat does not change after onCreate.
					if(isSelectSeat.equals("0"))
					{
						convertView = inflater.inflate(R.layout.my_card_goods_meirong_child, null);
					}else
					{
						convertView = inflater.inflate(R.layout.my_card_goods_child, null);
					}
					holder.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
					holder.price = (TextView) convertView.findViewById(R.id.price);
					holder.num = (TextView) convertView.findViewById(R.id.num);
					holder.goodsNum = (TextView) convertView.findViewById(R.id.goodsNum);
					holder.date = (TextView) convertView.findViewById(R.id.date);
					convertView.setTag(holder);
				} else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				// Usage rows fill only the portion count and use date, so Amount 1 gives "1份";
				// order rows fill menu name, price and count.
				if(isSelectSeat.equals("0"))
				{
					holder.goodsNum.setText(jsonObject.getString("Amount")+"份");
					holder.date.setText("使用时间:"+jsonObject.getString("UseDate"));
				}else
				{
					holder.goodsName.setText(jsonObject.getString("MenuName"));
					holder.price.setText(jsonObject.getString("MenuPrice")+"元");
					holder.num.setText(jsonObject.getString("MenuAmount")+"份");
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}

	public class SelectClassPopupWindow extends PopupWindow
	{
		private View mMenuView;

		public SelectClassPopupWindow(Activity context)
		{
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.popup_level, null);
			rootList = (ListView) mMenuView.findViewById(R.id.rootcategory);
			// Resets PriceListAdapter's static cur_pos to -1 before the grade adapter is built.
			PriceListAdapter.cur_pos = -1;
			pla = new GradeListAdapter(mActivity, priceList);
			rootList.setAdapter(pla);
			pla.notifyDataSetChanged();
			rootList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
				{
					try
					{
						// pos must be set before SetLevelTask runs, since its onPostExecute reads
						// priceList.get(pos); position also indexes GradeList because both lists
						// were filled by the same loop.
						pos = position;
						gradeId = GradeList.getJSONObject(position).getString("VIPCardGradeID");
						new SetLevelTask().execute(vipMemberId, gradeId);
						// The popup closes at once, and the grade text changes only later, if the
						// server reports success.
						SelectClassPopupWindow.this.dismiss();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
			this.setContentView(mMenuView);
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			this.setFocusable(true);
			this.setAnimationStyle(R.style.AnimBottom2);
			// Semi-transparent black with alpha 0xB0 fills the area around the content panel.
			ColorDrawable dw = new ColorDrawable(0xB0000000);
			this.setBackgroundDrawable(dw);
			// 点击弹窗内容区域以上的部分时关闭弹窗
			mMenuView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Top edge of the content panel; with the panel at y=600, a release at y=400
					// dismisses the popup and one at y=700 does not.
					int height = mMenuView.findViewById(R.id.ll_popup).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						if (y < height)
						{
							dismiss();
						}
					}
					// Consumes every touch that reaches the root view, so nothing behind the popup
					// reacts.
					return true;
				}
			});
		}
	}

	/**
	 * 加载等级，
	 */
	private class LoadLevelTask extends AsyncTask<String, Integer, JSONObject>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params)
		{
			JSONObject json = null;
			try
			{
				// The logged-in member id comes from shared preferences, and
				// CommonUtil.getServerKey supplies the key pair; all three tasks build their
				// requests this way.
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberId = new BasicNameValuePair("MemberId", userId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String url = "http://203.0.113.10:8010/HuiHuiApple/VIPCardGradeList.ashx";
				String resJson = HttpUtils.postByHttpClient(mActivity, url, memberId, key);
				json = new JSONObject(resJson);
			} catch (Exception e)
			{
				// Any network or parse failure is logged and leaves json null, which onPostExecute
				// reports with a generic error toast.
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response)
		{
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null)
			{
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else
			{
				try
				{
					if (response.getBoolean("status"))
					{
						// Cleared before refilling so repeated taps do not append duplicate names.
						priceList.clear();
						GradeList = response.getJSONArray("GradeList");
						// With no grades, no popup is created and the toast is all the user sees.
						if (GradeList == null || GradeList.length() == 0)
						{
							showLongToast("该商户还未设置会员卡等级");
							return;
						} else
						{
							for (int i = 0; i < GradeList.length(); i++)
							{
								priceList.add(GradeList.getJSONObject(i).getString("GradeName"));
							} // 实例化SelectClassPopupWindow
							// A new popup is built on each successful load, reading the freshly
							// filled priceList.
							menuWindow = new SelectClassPopupWindow(mActivity);
							// 显示窗口
							menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
						}
					} else
					{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e)
				{
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	private class SetLevelTask extends AsyncTask<String, Integer, JSONObject>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params)
		{
			JSONObject json = null;
			try
			{
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				// params[0] is the card member id and params[1] the grade id picked in the popup;
				// the logged-in id goes as MemberID here rather than MemberId.
				NameValuePair memberId = new BasicNameValuePair("MemberID", userId);
				NameValuePair xMemberID = new BasicNameValuePair("xMemberID", params[0]);
				NameValuePair VIPCardGradeID = new BasicNameValuePair("VIPCardGradeID", params[1]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String url = "http://203.0.113.10:8010/HuiHuiApple/SetVIPCardMemberGrade_2.ashx";
				String resJson = HttpUtils.postByHttpClient(mActivity, url, memberId, xMemberID, VIPCardGradeID, key);
				json = new JSONObject(resJson);
			} catch (Exception e)
			{
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response)
		{
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null)
			{
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else
			{
				try
				{
					if (response.getBoolean("status"))
					{
						// pos still holds the row tapped when this request started, which gives
						// the matching grade name.
						txtLevel.setText(priceList.get(pos));
					} else
					{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e)
				{
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 加载会员卡账户详情。
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The wait dialog shown here is closed at the start of onPostExecute on every outcome.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params)
		{
			JSONObject json = null;
			try
			{
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair memberId = new BasicNameValuePair("MemberId", userId);
				NameValuePair xMemberID = new BasicNameValuePair("xMemberID", params[0]);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				String url = "http://203.0.113.10:8010/HuiHuiApple/VIPCardMemberZHDetail.ashx";
				String resJson = HttpUtils.postByHttpClient(mActivity, url, memberId, xMemberID, key);
				json = new JSONObject(resJson);
			} catch (Exception e)
			{
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response)
		{
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null)
			{
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else
			{
				try
				{
					if (response.getBoolean("status"))
					{
						// Picks the group array that matches the child key the adapter reads:
						// OrderDetailList groups hold RecordsList, OrderList groups hold
						// detailList.
						if(isSelectSeat.equals("0"))
						{
							groupList = response.getJSONArray("OrderDetailList");
						}else
						{
							groupList = response.getJSONArray("OrderList");
						}
						// The header is added before setAdapter, which older ListView versions
						// require; both run only on a successful response, so a failed load leaves
						// the list without a header or adapter.
						expandablelist.addHeaderView(convertView);
						expandablelist.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						txtVipName.setText(response.getString("RealName"));
						txtVipCode.setText(response.getString("CardNumber"));
						txtBalance.setText(response.getString("Balance"));
						txtLevel.setText(response.getString("GradeName"));
						// Loads PhotoBigUrl into the logo with a placeholder resource; the
						// trailing 80 is passed through to ImageManager.
						ImageManager.from(mActivity).displayImage(ivLogo, response.getString("PhotoBigUrl"), R.mipmap.invite_reg_no_photo, 80);
					} else
					{
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e)
				{
					// A missing key or a value of the wrong type in the response shows up as a
					// toast with the JSON error message.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
