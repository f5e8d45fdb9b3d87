/*
 * Lists card transaction records from a JSONArray, each row showing a signed two-decimal amount, a
 * title and a date. Recycled rows keep their TextViews in a ViewHolder stored in the tag. The
 * owner replaces, appends or clears the records through setDatas, addDatas and clearData, and each
 * of these tells the list to redraw.
 */
package com.example.huihui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardRecordsAdapter extends BaseAdapter {
    private static String TAG = "CardRecordsAdapter";

    private JSONArray chantItems = new JSONArray();

    @Override
    public int getCount() {
        return this.chantItems.length();
    }

    @Override
    public Object getItem(int i) {

        try {
            // Out-of-range indexes throw JSONException, which is logged, and null is returned.
            return this.chantItems.get(i);

        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return null;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            final JSONObject item = this.chantItems.getJSONObject(i);

            ViewHolder holder;
            // The three TextViews are looked up only when a new row is inflated.
            if (view == null) {
                holder = new ViewHolder();

                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.cardrecords_item, null);
                holder.get_money = (TextView) view
                        .findViewById(R.id.money);//金额
                holder.get_time = (TextView) view.findViewById(R.id.time);//时间
                holder.get_name = (TextView) view.findViewById(R.id.name);//名称
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The sign comes from TransactionType: "Income" gets a plus and "Expediture" gets a
            // minus. The Amount string is parsed and formatted to two places, so "12.5" becomes
            // "+12.50". Only these two values set the amount text.
            if (item.getString("TransactionType").equals("Income")) {
                holder.get_money.setText("+"+String.format("%.2f",Double.parseDouble(item.getString("Amount"))));
            }else if(item.getString("TransactionType").equals("Expediture")){
                holder.get_money.setText("-"+String.format("%.2f",Double.parseDouble(item.getString("Amount"))));
            }
            holder.get_name.setText(item.getString("Title"));
            holder.get_time.setText(item.getString("Date"));
        } catch (JSONException e) {
            // The exception is printed rather than logged under TAG, and the view is returned as
            // it stood.
            e.printStackTrace();
        }
        return view;
    }
    static class ViewHolder {
        TextView get_money;//钱数
        TextView get_name;//名称
        TextView get_time;//时间
    }
    public void clearData() {
        // A new empty array replaces the old one, so the array given to setDatas is left intact.
        this.chantItems = new JSONArray();
        notifyDataSetChanged();
    }
    public void setDatas(JSONArray datas) {
        // Null leaves the current records in place; otherwise the passed array is kept itself.
        if (datas != null) {
            this.chantItems = datas;
            notifyDataSetChanged();
        }
    }

    public void addDatas(JSONArray datas) throws JSONException {
        if (datas != null) {
            // Each element is appended in order and one notification follows the loop.
            for (int i = 0; i < datas.length(); i++) {
                this.chantItems.put(datas.get(i));
            }
            notifyDataSetChanged();
        }
    }
}
