/*
 * Loads a city list from a server endpoint, sorts it by the pinyin of each city name and returns
 * the tapped city as CityId and CityName with result code 101. LoadDataTask fetches in the
 * background and builds SortModel entries, storing CityId in the member-id slot and CityName in
 * the nickname slot. It sorts them with PinyinComparator and then refreshes the adapter. Side-bar
 * touches and the letter headers both use the adapter's section lookups, which depend on item
 * being sorted so that each letter's rows sit together.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.huihui.http.HttpUtils;
import com.example.huihui.sortlistview.CharacterParser;
import com.example.huihui.sortlistview.PinyinComparator;
import com.example.huihui.sortlistview.SideBar;
import com.example.huihui.sortlistview.SortModel;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAdvertCity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static String TAG = "SelectCitys";
	/**
	 * Context for the task's dialogs, toasts and HTTP call.
	 */
	private Activity mActivity = this;
	private MyListAdapter listAdapter;
	private JSONArray cityList;
	private ListView listView;
	/**
	 * Filled only by LoadDataTask.onPostExecute; it stays empty if the request fails.
	 */
	private List<SortModel> item = new ArrayList<SortModel>();
	private TextView dialog;
	private SideBar sideBar;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
    private int req=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		setTitleColor();
		setBackButtonListener();
        setView();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		listAdapter = new MyListAdapter(this);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		listView = (ListView) findViewById(R.id.listView);

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {


			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first city under the touched letter; -1 (no such city) leaves the
				// scroll position alone.
				int position = listAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		new LoadDataTask().execute("");

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// SortModel's member-id and nickname fields carry the city id and name here.
		SortModel model= (SortModel) listAdapter.getItem(arg2);
		Intent intent = new Intent();
		intent.putExtra("CityId",model.getMemberID());
		intent.putExtra("CityName",model.getNickName());
		setResult(101, intent);
		finish();

	}

	private class MyListAdapter extends BaseAdapter {

		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return item.size();
		}

		@Override
		public Object getItem(int position) {
			return item.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final SortModel mContent = item.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.select_city_item, null);
				viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
				viewHolder.cityName = (TextView) convertView.findViewById(R.id.cityName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The header shows only on the first row of its letter. With sorted letters A, A, B:
			// row 1 has section 'A', whose first position is 0, so the header is hidden; row 2 is
			// the first 'B' and shows "B".
			int section = getSectionForPosition(position);

			if (position == getPositionForSection(section)) {
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(mContent.getSortLetters());
			} else {
				viewHolder.catalog.setVisibility(View.GONE);
			}

			viewHolder.cityName.setText(mContent.getNickName());

			return convertView;
		}

		class ViewHolder {
			TextView catalog;
			TextView cityName;
		}

		/**
		 * 根据ListView的当前位置获取分类的首字母的Char ascii值
		 */
		public int getSectionForPosition(int position) {
			// Returns the character code of the row's sort letter, so 'B' gives 66 and "#" gives
			// 35.
			return item.get(position).getSortLetters().charAt(0);
		}

		/**
		 * 根据分类首字母的Char ascii值获取其第一次出现的位置，没有则返回-1
		 */
		public int getPositionForSection(int section) {
			// Linear scan from the top, run once for every row drawn, so it is proportional to the
			// list size.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = item.get(i).getSortLetters();
				// Uppercasing lets the sort letter match the uppercase characters the side bar
				// sends.
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject json = null;
			try {
				// Any network or parse failure is caught and logged, leaving json null, so
				// onPostExecute shows the response-error toast.
				String resJson = HttpUtils.postByHttpClient(mActivity, "http://203.0.113.10:8010/HuiHuiApple/UpAdCity.ashx");
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (null == result) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (result.getBoolean("status")) {
						cityList = result.getJSONArray("UpAdCityList");
						for (int i = 0; i < cityList.length(); i++) {
							JSONObject json = cityList.getJSONObject(i);
							SortModel sortModel = new SortModel();
							sortModel.setMemberID(json.getString("CityId"));
							sortModel.setNickName(json.getString("CityName"));

							// 汉字转换成拼音
							String pinyin = characterParser.getSelling(json.getString("CityName"));
							// Only the first pinyin character decides the group; for example, a
							// name whose pinyin starts with "b" is filed under "B".
							String sortString = pinyin.substring(0, 1).toUpperCase();

							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								sortModel.setSortLetters(sortString.toUpperCase());
							} else {
								sortModel.setSortLetters("#");
							}

							item.add(sortModel);
						}
						// Sorting before notifying keeps each letter's rows together, which the
						// section lookups and headers depend on.
						if (null != cityList && cityList.length() != 0) {
							Collections.sort(item, pinyinComparator);
							listAdapter.notifyDataSetChanged();
						}
					} else {
						// A false status shows the server's "msg" text, and the list stays empty.
						ToastUtil.showLongToast(mActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
            }
		}
	}
}
