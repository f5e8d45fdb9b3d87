/*
 * Lists menu classes from a JSONArray, showing each MenuClassName and coloring orange the row
 * whose position equals the shared static cur_pos. setDatas swaps in a new array and triggers a
 * rebind, and getView builds every row from scratch.
 */
package com.example.huihui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.huihui.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMenuClassListAdapter extends BaseAdapter {
    private Context context;
    private JSONArray itemList = new JSONArray();

    private class Datalist {
        public TextView mNameTextView;
        public TextView selectGoods;

        private Datalist() {
        }
    }

    public MyMenuClassListAdapter(Context mContext) {
        this.context = mContext;
    }

    /**
     * Static, so it is shared by every instance and can be set from outside; a change takes effect
     * on the next rebind, for example after notifyDataSetChanged.
     */
    public static int cur_pos = 0;

    public int getCount() {
        return this.itemList.length();
    }

    public Object getItem(int position) {
        Object json = null;
        try {
            json = this.itemList.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public long getItemId(int pos) {
        return (long) pos;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View convertView = view;
        try {
            Datalist data = new Datalist();
            JSONObject item = this.itemList.getJSONObject(position);
            // A new row is inflated on every call and convertView is not reused, so rows other
            // than cur_pos keep the layout's default text color without an explicit reset.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.my_cloud_menu_class_item, null);
            data.mNameTextView = (TextView) convertView.findViewById(R.id.name);
            data.selectGoods = (TextView) convertView.findViewById(R.id.selectGoods);
            data.mNameTextView.setText(item.getString("MenuClassName"));
            data.selectGoods.setVisibility(View.GONE);
            if (position == cur_pos) {
                data.mNameTextView.setTextColor(this.context.getResources().getColor(R.color.orange));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setDatas(JSONArray datas) {
        if (datas != null) {
            this.itemList = datas;
            notifyDataSetChanged();
        }
    }
}
