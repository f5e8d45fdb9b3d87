/*
 * Shows a list of gold records, one row per JSON object, from a JSONArray that callers fill with
 * setDatas or addDatas and empty with clearData. getView reads the "GoldPrice" and "time" strings
 * of the object at a position into a reused row layout. Every data change calls
 * notifyDataSetChanged so the list redraws from the current array.
 */
package com.example.huihui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldRecordsAdapter extends BaseAdapter {
	
    private final static String TAG = GoldRecordsAdapter.class.getSimpleName();

    /**
     * Backing rows; it starts empty so getCount is 0 before any data arrives, and setDatas
     * replaces it with the caller's array.
     */
    private JSONArray chantItems = new JSONArray();
    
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

        TextView txt_good;
        TextView get_name;
        TextView get_money;
        TextView txt_grade;
        TextView date;
        TextView get_time;
        TextView people;
        TextView txt_jine;
        TextView cuxiaopeople;
        ImageView image_statu;
        LinearLayout get_layout;
        LinearLayout send_layout;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        try {
            JSONObject item = chantItems.getJSONObject(position);

            
            // Only a fresh row is inflated and has its two bound TextViews looked up; a recycled
            // row brings its holder back through the tag.
            if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goldrecords_item, null);
				holder.get_money = (TextView) convertView.findViewById(R.id.g_money);
				holder.get_time = (TextView) convertView.findViewById(R.id.g_date);
				
                convertView.setTag(holder);
            }else{
            	holder=(ViewHolder)convertView.getTag();
            }
            
            // getString throws when a key is missing, which skips the rest of the binding, so that
            // row keeps the text it had.
            holder.get_money.setText(item.getString("GoldPrice"));
            holder.get_time.setText(item.getString("time"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    
    public void clearData() {
        chantItems = new JSONArray();
        notifyDataSetChanged();
    }

    public void setDatas(JSONArray datas) {
        if (datas != null) {
            // The caller's array becomes the backing array itself, so later addDatas calls append
            // into the caller's object.
            chantItems = datas;
            notifyDataSetChanged();
        }
    }

    public void addDatas(JSONArray datas) throws JSONException {
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                chantItems.put(datas.get(i));
            }
            notifyDataSetChanged();
        }
    }
}
