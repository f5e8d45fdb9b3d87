/*
 * Binds a JSONArray of key records to list rows, one row per array element in array order. The
 * host calls setDatas to replace the array, addDatas to append a page, or clearData to empty it.
 * Each of these calls notifyDataSetChanged, so the list asks again for getCount and getView.
 * getView reuses a recycled row through the ViewHolder kept in its tag and fills the texts
 * according to the record's keyType.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyAdapter extends BaseAdapter
{
	private static String TAG = "GradeAdapter";

	private Activity mActivity;

	/**
	 * Starts empty, so getCount returns 0 before any data arrives; setDatas stores the caller's
	 * array itself, so a later addDatas appends into that same array object.
	 */
	private JSONArray chantItems = new JSONArray();

	public KeyAdapter(Activity activity)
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
		// An index outside the array makes JSONArray.get throw; the exception is logged and null
		// is returned.
		Object objects = null;
		try
		{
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
		// The position doubles as the id, so ids follow array order and change when the data is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			final JSONObject item = chantItems.getJSONObject(position);
			final ViewHolder viewHolder;
			// Only a new row is inflated and its views looked up; a recycled row brings its
			// ViewHolder back through getTag.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from (parent.getContext()).inflate(R.layout.my_key_item, null);

				viewHolder.txt_key_merchant = (TextView) convertView.findViewById(R.id.txt_key_merchant);
				viewHolder.txt_key_activity = (TextView) convertView.findViewById(R.id.txt_key_activity);
				viewHolder.txt_key_date = (TextView) convertView.findViewById(R.id.txt_key_date);
				viewHolder.txt_key_validity = (TextView) convertView.findViewById(R.id.txt_key_validity);
				viewHolder.txt_key_number = (TextView) convertView.findViewById(R.id.txt_key_number);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Service, activity and rush keys share the same merchant and key-number layout and
			// differ only in which name field fills the second line; any other keyType shows
			// typeValue in red, then allName, then eleCouponsValue as the key value.
			String keyType = item.getString("keyType");
			if (Constants.KEY_TYPE_SERVICE.equals(keyType)) {
				viewHolder.txt_key_merchant.setText(item.getString("allName"));
				viewHolder.txt_key_activity.setText(item.getString("svcName"));
				// The key_number string resource is the plain prefix and the key number is wrapped
				// in a blue font tag, which Html.fromHtml turns into coloured text.
				viewHolder.txt_key_number.setText(Html.fromHtml(mActivity.getString(R.string.key_number)+"<font color='#0000FF'>"+item.getString("keyNum")+"</font>"));
			}else if (Constants.KEY_TYPE_ACTIVITY.equals(keyType)) {
				viewHolder.txt_key_merchant.setText(item.getString("allName"));
				viewHolder.txt_key_activity.setText(item.getString("activityName"));
				viewHolder.txt_key_number.setText(Html.fromHtml(mActivity.getString(R.string.key_number)+"<font color='#0000FF'>"+item.getString("keyNum")+"</font>"));

			}else if (Constants.KEY_TYPE_RUSH.equals(keyType)) {
				viewHolder.txt_key_merchant.setText(item.getString("allName"));
				viewHolder.txt_key_activity.setText(item.getString("goodName"));
				viewHolder.txt_key_number.setText(Html.fromHtml(mActivity.getString(R.string.key_number)+"<font color='#0000FF'>"+item.getString("keyNum")+"</font>"));

			}else {
			    viewHolder.txt_key_merchant.setText(Html.fromHtml("<font color='#FF0000'>"+item.getString("typeValue")+"</font>"));
				viewHolder.txt_key_activity.setText(item.getString("allName"));
				viewHolder.txt_key_number.setText(Html.fromHtml("KEY值：<font color='#0000FF'>"+item.getString("eleCouponsValue")+"</font>"));
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return convertView;
	}

	public void clearData()
	{
		// A new empty array is assigned rather than the old one being emptied, so an array passed
		// earlier to setDatas keeps its contents.
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas (JSONArray datas)
	{
		// A null argument is ignored and the current rows stay.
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
			// Elements are appended in order with no duplicate check; if datas.get throws, the
			// elements added so far remain and no redraw is requested.
			for (int i = 0; i < datas.length(); i++)
			{
				chantItems.put(datas.get(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's views so findViewById runs once per inflated row.
	 */
	static class ViewHolder
	{
		TextView txt_key_merchant;
		TextView txt_key_activity;
		TextView txt_key_date;
		TextView txt_key_validity;
		TextView txt_key_number;
	}

}
