/*
 * Lists members from a JSONArray, showing NickName, Account and Email and a small photo loaded
 * through ImageManager2 with invite_reg_no_photo passed as its default resource. Data is replaced,
 * appended or cleared through setDatas, addDatas and clearData, each notifying the list to redraw.
 * Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberAdapter extends BaseAdapter implements View.OnClickListener
{
	private static String TAG = "MemberAdapter";

	private Activity mActivity;

	/**
	 * Starts empty; setDatas stores the caller's array itself rather than a copy of its elements.
	 */
	private JSONArray chantItems = new JSONArray();

	public MemberAdapter(Activity activity)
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
			// JSONArray.get throws for an index outside the array; that is logged and null is
			// returned.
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
			// Inflation and findViewById happen only for a new row; a recycled row's holder comes
			// back through getTag.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from (parent.getContext()).inflate(R.layout.member_list_item, null);

				viewHolder.ivPicture = (ImageView) convertView.findViewById(R.id.membLogo);
				viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
				viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
				viewHolder.email = (TextView) convertView.findViewById(R.id.email);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Fields are read in order, and a missing one throws, so the later texts and the photo
			// are not set for this row.
			viewHolder.nick.setText(item.getString("NickName"));
			// Account is what the view held as phone displays.
			viewHolder.phone.setText(item.getString("Account"));
			viewHolder.email.setText(item.getString("Email"));
			
			String imageUrl = item.getString("PhotoSmlUrl");
            // FIT_XY stretches the photo to the view's bounds without keeping its aspect ratio.
            viewHolder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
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
		// Assigns a fresh array, so an array handed to setDatas earlier is not emptied.
		chantItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas (JSONArray datas)
	{
		// Null leaves the current rows unchanged.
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
			// Appends each element in order without checking for duplicates; a JSONException from
			// datas.get propagates after partial appends and skips the redraw.
			for (int i = 0; i < datas.length(); i++)
			{
				chantItems.put(datas.get(i));
			}
			notifyDataSetChanged();
		}
	}

	static class ViewHolder
	{
	    ImageView ivPicture;
	    TextView nick;
        TextView phone;
        TextView email;
	}

    @Override
    public void onClick(View v)
    {

    }

}
