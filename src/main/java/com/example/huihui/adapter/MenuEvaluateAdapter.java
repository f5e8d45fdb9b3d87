/*
 * Lists dish evaluations from a JSONArray. Each row shows the reviewer's nickname, the creation
 * date, a quality score line and the description, plus the reviewer's photo in a CircleImageView
 * loaded through ImageManager2. Data is replaced, appended or cleared through setDatas, addDatas
 * and clearData, each followed by notifyDataSetChanged. Recycled rows are rebound through the
 * ViewHolder kept in the tag.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuEvaluateAdapter extends BaseAdapter implements View.OnClickListener
{
	private static String TAG = "MenuEvaluateAdapter";

	private Activity mActivity;

	/**
	 * Starts empty; setDatas swaps in the caller's array and addDatas appends to the current one.
	 */
	private JSONArray chantItems = new JSONArray();

	public MenuEvaluateAdapter(Activity activity)
	{
		this.mActivity = activity;
	}

	@Override
	public int getCount()
	{
		return chantItems.length();
	}

	@Override
	public Object getItem(int position)
	{
		Object objects = null;
		try
		{
			// An index outside the array throws; the exception is logged and null is returned.
			objects = chantItems.get(position);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "", e);
		}
		return objects;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			final JSONObject item = chantItems.getJSONObject(position);
			final ViewHolder viewHolder;
			// A new row is inflated and looked up only when none is recycled.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from (parent.getContext()).inflate(R.layout.activity_order_menu_evaluate_item, null);

				viewHolder.ivPicture = (CircleImageView) convertView.findViewById(R.id.membLogo);
				viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
				viewHolder.date = (TextView) convertView.findViewById(R.id.date);
				viewHolder.grade = (TextView) convertView.findViewById(R.id.grade);
				viewHolder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.nick.setText(item.getString("NickName"));
			viewHolder.date.setText(item.getString("CreateDate"));
			// WLScore must equal 5 exactly as a double to add 准时送达. Score 4.5 with WLScore 5 gives
			// 商品质量:4.5分|准时送达, and WLScore 4.9 drops the suffix. String.format uses the default
			// locale, so some locales print a comma as the decimal separator.
			if(item.getDouble("WLScore")==5){
				viewHolder.grade.setText("商品质量:" + String.format("%.1f", item.getDouble("Score")) + "分"+"|"+"准时送达");
			}else{
				viewHolder.grade.setText("商品质量:" + String.format("%.1f", item.getDouble("Score")) + "分");
			}

			// Any missing field throws before this point, leaving the description and photo unset
			// for the row.
			viewHolder.content.setText(item.getString("Description"));
			
			String imageUrl = item.getString("PhotoMidUrl");
            // PhotoMidUrl is passed to ImageManager2 together with invite_reg_no_photo as its
            // default resource.
            ImageManager2.from(mActivity).displayImage(viewHolder.ivPicture, imageUrl,R.mipmap.invite_reg_no_photo);

		}
		catch (JSONException e)
		{
			Log.e(TAG, "", e);
		}

		return convertView;
	}

	public void clearData()
	{
		// A new empty array replaces the reference, so an array passed earlier to setDatas keeps
		// its elements.
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas (JSONArray datas)
	{
		// A null argument is ignored and the rows stay as they are.
		if (datas != null)
		{
			chantItems = datas;
			notifyDataSetChanged();
		}
	}

	public void addDatas (JSONArray datas) throws JSONException
	{
		if (datas != null)
		{
			// Appends elements in order without duplicate checks; if datas.get throws, prior
			// appends remain and notifyDataSetChanged is not called.
			for (int i = 0; i < datas.length(); i++)
			{
				chantItems.put(datas.get(i));
			}
			notifyDataSetChanged();
		}
	}

	static class ViewHolder
	{
		CircleImageView ivPicture;
		TextView nick;
		TextView grade;
		TextView content;
		TextView date;
	}

    @Override
    public void onClick(View v)
    {

    }

}
