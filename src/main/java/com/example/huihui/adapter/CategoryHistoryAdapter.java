package com.example.huihui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.ui.SearchGoodsList;
import com.example.huihui.util.IntentUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 热门搜索词的格子，点一个词即按该词搜索商品
 */
public class CategoryHistoryAdapter extends BaseAdapter {
	private Activity mActivity;
	private List<String> names;

	public CategoryHistoryAdapter(Activity activity, List<String> names) {
		this.mActivity = activity;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_hot_search, null);
			holder.name = (TextView) convertView.findViewById(R.id.hot_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String name = names.get(position);
		holder.name.setText(name);
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair nvp = new BasicNameValuePair("svcName", name);
				IntentUtil.pushActivityAndValues(mActivity, SearchGoodsList.class, nvp);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
	}
}
