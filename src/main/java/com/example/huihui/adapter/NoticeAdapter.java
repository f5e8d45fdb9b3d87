package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ListItemClickHelp3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏公告列表：标题和时间，点“查看”把公告内容交给ListItemClickHelp3弹出
 */
public class NoticeAdapter extends BaseAdapter {
	private static String TAG = "NoticeAdapter";

	private JSONArray chantItems = new JSONArray();
	private Activity mActivity;
	private ListItemClickHelp3 clickHelp;

	public NoticeAdapter(Activity activity, ListItemClickHelp3 myclick) {
		this.mActivity = activity;
		this.clickHelp = myclick;
	}

	@Override
	public int getCount() {
		return chantItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			obj = chantItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		try {
			JSONObject item = chantItems.getJSONObject(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_game_notice, null);
				holder.title = (TextView) convertView.findViewById(R.id.notice_title);
				holder.time = (TextView) convertView.findViewById(R.id.notice_time);
				holder.see = (TextView) convertView.findViewById(R.id.wei_see);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(item.getString("title"));
			holder.time.setText(item.getString("time"));
			final String content = item.getString("content");
			holder.see.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickHelp.onClick(v, parent, position, v.getId(), content, null, null, null, null);
				}
			});
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return convertView;
	}

	public void clearData() {
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray datas) {
		if (datas != null) {
			chantItems = datas;
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView title;
		TextView time;
		TextView see;
	}
}
