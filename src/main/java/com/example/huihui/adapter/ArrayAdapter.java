package com.example.huihui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.OrderRouteOnCilckListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入记录下拉框的适配器：按已输入的前缀过滤，最多显示maxMatch条，每条后面有删除按钮
 */
public class ArrayAdapter<T> extends BaseAdapter implements Filterable {
	private Context mContext;
	/** 全部输入记录，即调用者的列表 */
	private List<T> mOriginalValues;
	/** 当前显示的记录 */
	private List<T> mObjects = new ArrayList<T>();
	private int maxMatch;
	private CharSequence mPrefix;
	private OrderRouteOnCilckListener mListener;
	private ArrayFilter mFilter;

	public ArrayAdapter(Context context, List<T> objects, int maxMatch, SharedPreferences sp,
			OrderRouteOnCilckListener listener) {
		this.mContext = context;
		this.mOriginalValues = objects;
		this.maxMatch = maxMatch;
		this.mListener = listener;
		mObjects = match(null);
	}

	/** 记录被删除后由调用者调用，按当前前缀重新取显示的记录 */
	@Override
	public void notifyDataSetChanged() {
		mObjects = match(mPrefix);
		super.notifyDataSetChanged();
	}

	private List<T> match(CharSequence prefix) {
		List<T> list = new ArrayList<T>();
		String p = prefix == null ? "" : prefix.toString().toLowerCase();
		for (T value : new ArrayList<T>(mOriginalValues)) {
			if (list.size() >= maxMatch) {
				break;
			}
			if (value.toString().toLowerCase().startsWith(p)) {
				list.add(value);
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_input_history, null);
			holder.text = (TextView) convertView.findViewById(R.id.history_text);
			holder.delete = (ImageView) convertView.findViewById(R.id.simple_item_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final T item = mObjects.get(position);
		holder.text.setText(item.toString());
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回传该记录在全部记录中的下标
				int index = mOriginalValues.indexOf(item);
				if (index >= 0) {
					mListener.OnClicked(v.getId(), index);
				}
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			List<T> values = match(prefix);
			results.values = values;
			results.count = values.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mPrefix = constraint;
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView text;
		ImageView delete;
	}
}
