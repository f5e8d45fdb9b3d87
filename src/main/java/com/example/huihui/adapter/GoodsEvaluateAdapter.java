/*
 * Lists goods evaluations from a JSONArray, one row per JSON object, showing the author's nick, a
 * star rating, the date, the text and a logo loaded through ImageManager2. Callers fill it with
 * setDatas or addDatas and empty it with clearData, and each change calls notifyDataSetChanged.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.huihui.ui.GoodsEvaluateRecord;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsEvaluateAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {
	
	private final static String TAG = GoodsEvaluateAdapter.class.getSimpleName();

	/**
	 * Starts empty so the list shows nothing before data arrives; setDatas swaps in the caller's
	 * array itself.
	 */
	private JSONArray chantItems = new JSONArray();

	private Activity mActivity;
	/**
	 * The evaluation screen is kept as the Activity from which ImageManager2 is obtained for each
	 * row image.
	 */
	public GoodsEvaluateAdapter(GoodsEvaluateRecord goodsEvaluateRecord) {
		this.mActivity=goodsEvaluateRecord;
	}
	
    @Override
    public int getCount() {
        return chantItems.length();
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        try {
        	// A position outside the array is logged and null is returned.
        	item = chantItems.get(position);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    static class ViewHolder {

        ImageView ivPicture;
        TextView nick;
        RatingBar rating;
        TextView date;
        TextView context;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

    	ViewHolder holder;
        try {
            // A missing key binds as empty, so no field keeps a previous row's value.
            JSONObject item = chantItems.getJSONObject(position);
        	
    		
            // Views are looked up once per inflated row and kept in the holder stored as the view
            // tag; recycled rows reuse them.
            if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_evaluate_item, null);
				holder.ivPicture = (ImageView) convertView.findViewById(R.id.membLogo);
				holder.nick = (TextView) convertView.findViewById(R.id.nick);
				holder.rating = (RatingBar) convertView.findViewById(R.id.mctGoodsRank);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.context=(TextView) convertView.findViewById(R.id.context);
                convertView.setTag(holder);
            }else{
            	holder=(ViewHolder)convertView.getTag();
            }
            
			holder.nick.setText(item.optString("Nick"));
			// Rank arrives as a string holding an integer, for example "4". optInt reads it as a
			// number and gives 0 when the key is missing or not a number.
			holder.rating.setRating(item.optInt("Rank"));
			holder.date.setText(item.optString("CreateDate"));
			holder.context.setText(item.optString("Description"));
            
            // optString gives an empty string for a missing logo, and that value goes to
            // ImageManager2 with invite_reg_no_photo as the placeholder.
            String imageUrl = item.optString("Logo");
            holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageManager2.from(mActivity).displayImage(
            		holder.ivPicture,imageUrl, R.mipmap.invite_reg_no_photo);
            
        } catch (JSONException e) {
            // Reached when the element at the position is not a JSON object; the row is returned
            // without new values.
            Log.e(TAG, "", e);
        }
        return convertView;
    }

    public void setDatas(JSONArray datas) {
        if (datas != null) {
            chantItems = datas;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends element by element into the current array, which after setDatas is the caller's own
     * array.
     */
    public void addDatas(JSONArray datas) throws JSONException {
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                chantItems.put(datas.get(i));
            }
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        chantItems = new JSONArray();
        notifyDataSetChanged();
    }
    @Override
	public void onClick(View v) {
	}
}
