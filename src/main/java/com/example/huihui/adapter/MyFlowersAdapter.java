/*
 * Shows a list of transaction records held in a JSONArray, one row per JSONObject with an amount,
 * a merchant ID and a creation date. Callers replace, append or clear the backing array through
 * setDatas, addDatas and clearData, and each of these calls notifyDataSetChanged so the list
 * rebinds. getView then reads the JSONObject at each position and fills a recycled row through the
 * ViewHolder kept in its tag.
 */
package com.example.huihui.adapter;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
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

public class MyFlowersAdapter extends BaseAdapter {
    private static String TAG = "MyFlowersAdapter";
    /**
     * Starts empty, so getCount is 0 until data arrives; setDatas and clearData replace it as a
     * whole.
     */
    private JSONArray chantItems = new JSONArray();

    public MyFlowersAdapter() {
    }

    public int getCount() {
        return this.chantItems.length();
    }

    public Object getItem(int position) {
        Object object = null;
        try {
            object = this.chantItems.get(position);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return object;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    @SuppressLint({"ResourceAsColor"})
    public View getView(int position, View view, ViewGroup parent) {
        View convertView = view;
        try {
            JSONObject item = this.chantItems.getJSONObject(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.myflowers_item, null);
                holder.txt_grade = (TextView) convertView.findViewById(R.id.txt_grade);
                // Captures the layout's own text colors once, when the row is inflated, so a
                // recycled row that was turned red for an expense can be restored later.
                holder.gradeColors = holder.txt_grade.getTextColors();
                holder.txt_from = (TextView) convertView.findViewById(R.id.txt_from);
                holder.txt_gradeDate = (TextView) convertView.findViewById(R.id.txt_gradeDate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                String explain = item.getString("TransactionType");
                // TransactionType "2" gets red text and a minus before YongBei; any other value
                // gets the saved default colors and a plus. The color is set in both branches
                // because the view may last have shown the other kind of record.
                if (explain.equals("2")) {
                    holder.txt_grade.setTextColor(Color.rgb(255, 0, 0));
                    holder.txt_grade.setText("支出：-" + item.getString("YongBei"));
                } else {
                    holder.txt_grade.setTextColor(holder.gradeColors);
                    holder.txt_grade.setText("收入：+" + item.getString("YongBei"));
                }
                holder.txt_from.setText(item.getString("MerchantID"));
                holder.txt_gradeDate.setText(item.getString("CreateDate"));
            } catch (JSONException e) {
                e.printStackTrace();
                return convertView;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void clearData() {
        this.chantItems = new JSONArray();
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and the current rows stay; otherwise the caller's array is stored
     * by reference, not copied.
     */
    public void setDatas(JSONArray datas) {
        if (datas != null) {
            this.chantItems = datas;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends p's elements one by one in order, then rebinds once; if get throws partway, the
     * earlier elements stay appended and no notification is sent.
     */
    public void addDatas(JSONArray p) throws JSONException {
        if (p != null) {
            for (int i = 0; i < p.length(); i++) {
                this.chantItems.put(p.get(i));
            }
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView txt_from;
        TextView txt_grade;
        TextView txt_gradeDate;
        ColorStateList gradeColors;

        ViewHolder() {
        }
    }
}
