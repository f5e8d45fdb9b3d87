/*
 * Shows team members from a JSONArray, one row per JSONObject with its name, its daili value,
 * daili_num and total_shouyi. Rows are recycled through a ViewHolder kept in the view's tag.
 * Callers replace, append or clear the backing array with setDatas, addDatas and clearData, each
 * followed by notifyDataSetChanged.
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

public class MyTeamAdapter extends BaseAdapter {
    private static String TAG = "MyTeamAdapter";
    private JSONArray chantItems = new JSONArray();

    public MyTeamAdapter() {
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

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            JSONObject item = this.chantItems.getJSONObject(position);
            ViewHolder holder;
            // Only a freshly inflated row looks up its TextViews; a recycled row gets them back
            // from the tag set here, so every row's tag must be this ViewHolder.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_layout, null);
                holder.get_name = (TextView) view.findViewById(R.id.t_name);
                holder.t_level = (TextView) view.findViewById(R.id.t_level);
                holder.get_daili = (TextView) view.findViewById(R.id.t_num);
                holder.get_huiyuan = (TextView) view.findViewById(R.id.t_fannum);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Holder names do not follow the view ids: get_daili fills t_num with daili_num,
            // get_huiyuan fills t_fannum with total_shouyi, and t_level shows daili.
            try {
                holder.get_name.setText(item.getString("name"));
                holder.t_level.setText(item.getString("daili"));
                holder.get_daili.setText(item.getString("daili_num"));
                holder.get_huiyuan.setText(item.getString("total_shouyi"));
            } catch (JSONException e) {
                e.printStackTrace();
                return view;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    public void clearData() {
        this.chantItems = new JSONArray();
        notifyDataSetChanged();
    }

    public void setDatas(JSONArray datas) {
        if (datas != null) {
            this.chantItems = datas;
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the existing rows and adds p's elements after them in order; for example, 10 rows plus
     * a 5-element page gives getCount 15. A null p changes nothing and sends no notification.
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
        TextView get_daili;
        TextView get_huiyuan;
        TextView get_name;
        TextView t_level;

        ViewHolder() {
        }
    }
}
