/*
 * Shows cash-withdrawal records from a JSONArray as get_cash_item rows with a negative two-decimal
 * amount, a status label, the bank name, the balance and the creation date. Views are found once
 * per inflated row and kept in a ViewHolder tag. Every field is read with getString or getDouble,
 * so a missing key throws and leaves the rest of that row unset. setDatas, addDatas and clearData
 * replace, extend or empty the backing array and notify the list.
 */
package com.example.huihui.adapter;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCashAdapter extends BaseAdapter {
    private static String TAG = "GetCashAdapter";
    private JSONArray chantItems = new JSONArray();

    @Override
    public int getCount() {
        return chantItems.length();
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        try {
            // get throws for an index outside the array, so null is returned after logging.
            obj = chantItems.get(position);
        } catch (JSONException ex) {
            Log.e(TAG, "", ex);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            JSONObject obj = chantItems.getJSONObject(position);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.get_cash_item, null);
                holder.cash = (TextView) convertView.findViewById(R.id.cash);
                holder.cash_status = (TextView) convertView.findViewById(R.id.cash_status);
                holder.cash_bank = (TextView) convertView.findViewById(R.id.cash_bank);
                holder.cash_date = (TextView) convertView.findViewById(R.id.cash_date);
                holder.cash_bankCode = (TextView) convertView.findViewById(R.id.cash_bankCode);
                convertView.setTag(holder);
                
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The minus sign is part of the format, so an Amount of 150.5 becomes "-150.50".
            holder.cash.setText(String.format("-%.2f", obj.getDouble("Amount")));
            String status = obj.getString("Status");
            
            // HasCompleted gets plain text. The other labels go through Html.fromHtml, so the font
            // tag colours them red, and Pending shares its label with any unknown status.
            if (status.equals("HasCompleted")) {
                holder.cash_status.setText("（已完成）");
            } else if (status.equals("Pending")) {
                holder.cash_status.setText(Html.fromHtml("<font color='#FF0000'>（处理中）</font>"));
            } else if (status.equals("HasRefused")){
                holder.cash_status.setText(Html.fromHtml("<font color='#FF0000'>（失败）</font>"));
            } else {
                holder.cash_status.setText(Html.fromHtml("<font color='#FF0000'>（处理中）</font>"));
            } 
            holder.cash_bank.setText(obj.getString("BankName"));
            // An empty Balance leaves cash_date blank instead of showing a label with no value
            // after it.
            if (obj.getString("Balance").equals("")) {
                holder.cash_date.setText(obj.getString("Balance"));
            } else {
                holder.cash_date.setText("余额:"+obj.getString("Balance"));
            }
            
            // The view named cash_bankCode displays CreateDate.
            holder.cash_bankCode.setText(obj.getString("CreateDate"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void clearData() {
        chantItems = new JSONArray();
        notifyDataSetChanged();
    }

    public void setDatas(JSONArray items) {
        if (items != null) {
            // Keeps the caller's array reference, so addDatas appends into that same object.
            chantItems = items;
            notifyDataSetChanged();
        }
    }

    public void addDatas(JSONArray items) throws JSONException {
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                // If get throws midway, the items already copied stay and notifyDataSetChanged is
                // not called.
                chantItems.put(items.get(i));
            }
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView cash, cash_status, cash_bank, cash_date, cash_bankCode;
        Button btn_look;
    }
}
