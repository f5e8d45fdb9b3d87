/*
 * Shows the logged-in member's agency relationships as a two-level expandable list, or a web page
 * when there are none. onCreate wires the views and starts LoadDataTask, which posts the member id
 * to the server off the main thread. Its onPostExecute stores the returned ARelationshipList in
 * groupList, which the adapter reads directly. Each group object carries its own
 * SecARelationshipList array of second-level entries, so the group and child methods index into
 * groupList and then into that nested array. Group and child rows share one ViewHolder type, and
 * each fills only the fields its own layout has.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代理关系
 */
public class ActivityAgency extends BaseActivity {
	private final static String TAG = "ActivityAgency";
	private Activity mActivity = this;
	/**
	 * Null until the first successful response; the adapter is attached only after it holds
	 * entries.
	 */
	private JSONArray groupList;
	private ExpandableListView expandablelist;
	private MyexpandableListAdapter mAdapter;
	private LinearLayout layout_noagency;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agency);
		setTitleColor();
		setBackButtonListener();
		setView();
		
		expandablelist = (ExpandableListView) findViewById(R.id.expandablelist);
		mAdapter = new MyexpandableListAdapter(mActivity);
		webView = (WebView) findViewById(R.id.webView);
		layout_noagency = (LinearLayout) findViewById(R.id.layout_noagency);
		//加载数据
		new LoadDataTask().execute(new String[] { "" });
		// These settings are applied after the task starts. onPostExecute, the only place a page
		// is loaded, runs on the main thread after onCreate returns, so the settings are in place
		// first.
		WebSettings webSettings = webView.getSettings();
		// The WebView does not store passwords or form data. JavaScript is on for the loaded page
		// and zoom is off.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webView.setWebViewClient(new MyWebViewClient());
	}
	private class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL into the same view and returning true keeps link navigation inside
			// this WebView instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}

	}
	/**
	 * 加载信息
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject res = null;
			try {
				// The member id comes from shared preferences; the string passed to execute is not
				// read here.
				String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
				NameValuePair param1 = new BasicNameValuePair("memberid", memberId);
				NameValuePair param3 = CommonUtil.getServerKey(mActivity);
				String result = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/AgencyRelationshipList.ashx", param1, param3);
				// A network or JSON parse failure is logged and null is returned, which
				// onPostExecute turns into a response-error toast.
				res = new JSONObject(result);
			} catch (Exception e) {
				Log.e("ActivityAgency", "网络请求失败", e);
			}
			return res;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (result == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = result.getBoolean("status");
					if (status == true) {
						groupList = result.getJSONArray("ARelationshipList");

						// With no relationships, the list is hidden and the placeholder layout is
						// shown together with an explanatory web page. A missing ARelationshipList
						// key throws instead and ends in a toast.
						if(groupList==null || groupList.length()==0){
							expandablelist.setVisibility(View.GONE);
							layout_noagency.setVisibility(View.VISIBLE);
							webView.loadUrl("http://wx.portal.example/templates/activity/dailides.aspx");
						}else {
							expandablelist.setVisibility(View.VISIBLE);
							layout_noagency.setVisibility(View.GONE);
							// Attaching only here, after groupList is filled, keeps getGroupCount
							// from reading a null array.
							expandablelist.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	static class ViewHolder {
		TextView name;
		TextView isJieSuan;
		TextView count;
		RatingBar rating;
		ImageView ivLogo;
		ImageView ivPicture;
	}
	/**
	 * Holds no data of its own; every count, item and view comes from the activity's groupList at
	 * call time.
	 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;
		private Context context;

		public MyexpandableListAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return groupList.length();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group without a SecARelationshipList key throws, the exception is caught, and that
			// group reports zero children.
			JSONArray childGroupList = null;
			try {
				JSONObject jsonGroupList = groupList.getJSONObject(groupPosition);
				childGroupList = jsonGroupList.getJSONArray("SecARelationshipList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 根据组，控制子元素的个数
			return childGroupList == null ? 0 : childGroupList.length();
		}

		@Override
		public Object getGroup(int groupPosition) {
			Object jsonGroup = null;
			try {
				jsonGroup = groupList.get(groupPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonGroup;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			JSONObject jsonChild = null;
			try {
				// 根据组和子元素的位置，返回一个子元素
				JSONObject jsonGroup = groupList.getJSONObject(groupPosition);
				// An out-of-range group or child index makes JSONArray throw, and null is returned
				// instead.
				JSONArray jsonArray = jsonGroup.getJSONArray("SecARelationshipList");

				jsonChild = jsonArray.getJSONObject(childPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonChild;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions declared stable, so they match the data only while groupList
			// is not replaced.
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			try {
				// 自定义的一个类型，包含了使用到布局的一个资源。
				ViewHolder holder;
				// 如果缓存convertView为空，则需要创建View
				if (convertView == null) {
					holder = new ViewHolder();
					// Inflated without a parent; the holder keeps all six views of the group
					// layout so recycled rows skip findViewById.
					convertView = inflater.inflate(R.layout.group, null);					
					holder.name = ((TextView) convertView.findViewById(R.id.name));
					holder.count = ((TextView) convertView.findViewById(R.id.count));
					holder.isJieSuan = ((TextView) convertView.findViewById(R.id.isJieSuan));
					holder.rating = (RatingBar) convertView.findViewById(R.id.agencyRank);
					holder.ivLogo = ((ImageView) convertView.findViewById(R.id.iv_logo));
					holder.ivPicture = ((ImageView) convertView.findViewById(R.id.iv_picture));
					// 为view设置标签
					convertView.setTag(holder);
				} else {
					// 取出holder
					holder = (ViewHolder) convertView.getTag();
				}
				JSONObject item = groupList.getJSONObject(groupPosition);
				holder.name.setText(item.getString("NickName"));
				holder.count.setText(item.getString("DaiLiCount"));
				// Any IsJieSuan value other than "0" is shown as settled.
				if (item.getString("IsJieSuan").equals("0")) {
					holder.isJieSuan.setText("未结算");
				} else {
					holder.isJieSuan.setText("已结算");
				}
				// The level string maps to stars. An empty value or DaiLiLevel_0 gives 0, and
				// DaiLiLevel_ShiYong gives half a star. Any other value uses the digits after the
				// last underscore, so DaiLiLevel_3 gives 3 stars.
				if (item.getString("DaiLiLevel") == null || item.getString("DaiLiLevel").equals("") || item.getString("DaiLiLevel").equals("DaiLiLevel_0")) {
					holder.rating.setRating(0.0f);
				} else {
					if (item.getString("DaiLiLevel").equals("DaiLiLevel_ShiYong")) {
						holder.rating.setRating(0.5f);
					} else {
						holder.rating.setRating(Integer.parseInt(item.getString("DaiLiLevel").substring(item.getString("DaiLiLevel").lastIndexOf("_") + 1)));
					}
				}
				String imageUrl = item.getString("PhotoMidUrl");
				// FIT_XY stretches the photo to fill the logo view regardless of its aspect ratio.
				holder.ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageManager2.from(mActivity).displayImage(holder.ivLogo, imageUrl, R.mipmap.invite_reg_no_photo);
				//根据isExpanded判断组显示状态
				if(isExpanded){
					// The arrow points down while the group is expanded and right while it is
					// collapsed.
					holder.ivPicture.setImageResource(R.mipmap.buddy_header_arrow_down);
				}else{
					holder.ivPicture.setImageResource(R.mipmap.buddy_header_arrow_right);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a JSON error the row is blanked and given the default photo, so a recycled
				// view does not keep another group's name, count or rating.
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.name.setText("");
				holder.count.setText("");
				holder.isJieSuan.setText("");
				holder.rating.setRating(0.0f);
				holder.ivLogo.setImageResource(R.mipmap.invite_reg_no_photo);
				holder.ivPicture.setImageResource(isExpanded ? R.mipmap.buddy_header_arrow_down : R.mipmap.buddy_header_arrow_right);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			try {
				// The child's data is looked up before any view work. If a lookup throws, the
				// catch only logs, and the view is returned exactly as it was passed in.
				JSONObject jsonGroup = groupList.getJSONObject(groupPosition);
				JSONArray childGroupList = jsonGroup.getJSONArray("SecARelationshipList");
				JSONObject item = childGroupList.getJSONObject(childPosition);

				// 自定义的一个类型，包含了使用到布局的一个资源。
				ViewHolder holder;
				// 如果缓存convertView为空，则需要创建View
				if (convertView == null) {
					holder = new ViewHolder();
					// The child layout has no count or arrow view, so those holder fields stay
					// null for child rows.
					convertView = inflater.inflate(R.layout.agency_child, null);					
					holder.name = ((TextView) convertView.findViewById(R.id.name));
					holder.isJieSuan = ((TextView) convertView.findViewById(R.id.isJieSuan));
					holder.rating = (RatingBar) convertView.findViewById(R.id.agencyRank);
					holder.ivLogo = ((ImageView) convertView.findViewById(R.id.iv_logo));
					// 为view设置标签
					convertView.setTag(holder);
				} else {
					// 取出holder
					holder = (ViewHolder) convertView.getTag();
				}
				holder.name.setText(item.getString("NickName"));
				if (item.getString("IsJieSuan").equals("0")) {
					holder.isJieSuan.setText("未结算");
				} else {
					holder.isJieSuan.setText("已结算");
				}
				// Same level-to-rating mapping as the group rows: empty or DaiLiLevel_0 gives 0,
				// ShiYong gives 0.5, otherwise the number after the last underscore.
				if (item.getString("DaiLiLevel") == null || item.getString("DaiLiLevel").equals("") || item.getString("DaiLiLevel").equals("DaiLiLevel_0")) {
					holder.rating.setRating(0.0f);
				} else {
					if (item.getString("DaiLiLevel").equals("DaiLiLevel_ShiYong")) {
						holder.rating.setRating(0.5f);
					} else {
						holder.rating.setRating(Integer.parseInt(item.getString("DaiLiLevel").substring(item.getString("DaiLiLevel").lastIndexOf("_") + 1)));
					}
				}
				String imageUrl = item.getString("PhotoMidUrl");
				ImageManager2.from(mActivity).displayImage(holder.ivLogo, imageUrl, R.mipmap.invite_reg_no_photo, 60, 60);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children report as selectable, so the expandable list can deliver clicks on them.
			return true;
		}
	}
}
