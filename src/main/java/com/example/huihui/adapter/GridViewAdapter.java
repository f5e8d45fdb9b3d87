/*
 * Shows one image for each JSON object in a grid, and req chooses where the image comes from. With
 * req 0, MidImgUrl goes to Bimp.getSmallBitmap and the returned bitmap is set at once. With req 2,
 * GaneIcon is loaded through ImageManager2, and any other req loads MidImgUrl that way; both
 * ImageManager2 paths use bg_background as the placeholder.
 */
package com.example.huihui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.huihui.pic.Bimp;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridViewAdapter extends BaseAdapter {
	/**
	 * Image-source selector, fixed at construction.
	 */
	private int req;
    private JSONArray mList = new JSONArray();
    private Context mContext;

    public GridViewAdapter(Context context,JSONArray list, int req) {
        mContext = context;
        // The passed array replaces the default empty one and may be null, which getCount reports
        // as zero cells.
        mList = list;
        this.req=req;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.length();
    }

    @Override
    public Object getItem(int position) {
    	Object item = null;
    	try {
    		// A position outside the array prints the trace and returns null.
    		item=mList.get(position);
    	} catch (JSONException e) {
			e.printStackTrace();
		}
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
            try {
            	JSONObject item = mList.getJSONObject(position);
                if (convertView == null) {
                    holder = new ViewHolder();
                    // Inflated without a parent and with attachToRoot false; the holder is then
                    // kept in the tag for recycled cells.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null, false);
                    holder.ivPicture = (ImageView) convertView.findViewById(R.id.iv_picture);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            	holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
				if(req==0){
					String imageUrl = item.getString("MidImgUrl");
					holder.ivPicture.setImageBitmap(Bimp.getSmallBitmap(imageUrl));
				}else if(req==2){
					String imageUrl = item.getString("GaneIcon");
					ImageManager2.from(mContext).displayImage(holder.ivPicture, imageUrl,R.color.bg_background);
				}else{
					String imageUrl = item.getString("MidImgUrl");
					ImageManager2.from(mContext).displayImage(holder.ivPicture, imageUrl,R.color.bg_background);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        return convertView;
    }

    private class ViewHolder {
        ImageView ivPicture;
    }
}
