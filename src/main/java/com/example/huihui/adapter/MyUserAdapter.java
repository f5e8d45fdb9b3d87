/*
 * Shows users as checkable rows with nickname and account, and counts how many are checked. The
 * checked state of each row lives in the static isSelect vector, indexed by position; getView
 * reads it to set each checkbox, and the click listener updates it. Each click also calls the
 * owning MyUsers activity's select method, changes selectTotal by one and reports the new total to
 * a TextCallback if one is set. Callers fill the rows through setDatas, addDatas and clearData,
 * which leave isSelect and selectTotal untouched.
 */
package com.example.huihui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.ui.MyUsers;
import com.example.huihui.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUserAdapter extends BaseAdapter implements View.OnClickListener {
    private static String TAG = "MerchantEvaluateAdapter";
    /**
     * Static and indexed by row position, so all instances share it, and it must hold an entry for
     * every position getView binds, or get throws; nothing in this class adds or removes entries.
     */
    public static Vector<Boolean> isSelect = new Vector<>();
    public static List<String> memberIds = new ArrayList<>();
    private MyUsers activity;
    private JSONArray chantItems = new JSONArray();
    private TextCallback textcallback = null;
    /**
     * Running count changed by one on each checkbox click; it is not recomputed from isSelect.
     */
    public int selectTotal = 0;

    static class ViewHolder {
        CheckBox isselected;
        LinearLayout lv_user;
        TextView nickName;
        TextView phone;

        ViewHolder() {
        }
    }

    /**
     * Receives the new selectTotal after each checkbox click.
     */
    public interface TextCallback {
        void onListen(int i);
    }

    public MyUserAdapter(MyUsers activity) {
        this.activity = activity;
    }

    public void setTextCallback(TextCallback listener) {
        this.textcallback = listener;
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

    public View getView(final int position, View view, ViewGroup parent) {
        View convertView = view;
        try {
            JSONObject listObj = this.chantItems.getJSONObject(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_users_item, null);
                holder.isselected = (CheckBox) convertView.findViewById(R.id.isselected);
                holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
                holder.phone = (TextView) convertView.findViewById(R.id.phone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // A recycled row still carries the previous row's checked state, so the checkbox
                // is set from isSelect for this position; setChecked is called only when the state
                // differs.
                if (isSelect.get(position).booleanValue()) {
                    if (!holder.isselected.isChecked()) {
                        holder.isselected.setChecked(true);
                    }
                } else if (holder.isselected.isChecked()) {
                    holder.isselected.setChecked(false);
                }
                holder.nickName.setText(listObj.getString("NickName"));
                holder.phone.setText(listObj.getString("Account"));
                // The listener is replaced on every bind so that it captures this row's position
                // and holder; it toggles based on isSelect, not on the checkbox's own state.
                holder.isselected.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyUserAdapter.this.activity.select();
                        // Example: with selectTotal 2, clicking an unchecked row checks it, makes
                        // selectTotal 3, calls onListen(3) and stores true; clicking it again
                        // undoes each step back to 2.
                        if (!MyUserAdapter.isSelect.get(position).booleanValue()) {
                            holder.isselected.setChecked(true);
                            MyUserAdapter.this.selectTotal = MyUserAdapter.this.selectTotal + 1;
                            if (MyUserAdapter.this.textcallback != null) {
                                MyUserAdapter.this.textcallback.onListen(MyUserAdapter.this.selectTotal);
                            }
                            MyUserAdapter.isSelect.set(position, true);
                            return;
                        }
                        holder.isselected.setChecked(false);
                        MyUserAdapter.this.selectTotal = MyUserAdapter.this.selectTotal - 1;
                        if (MyUserAdapter.this.textcallback != null) {
                            MyUserAdapter.this.textcallback.onListen(MyUserAdapter.this.selectTotal);
                        }
                        MyUserAdapter.isSelect.set(position, false);
                    }
                });
            } catch (JSONException e) {
                Log.e(TAG, "", e);
                return convertView;
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return convertView;
    }

    public void onClick(View arg0) {
    }

    public void clearData() {
        this.chantItems = new JSONArray();
        notifyDataSetChanged();
    }

    /**
     * Swaps in the new rows but leaves isSelect and selectTotal as they are, so the caller must
     * keep them matching the new positions.
     */
    public void setDatas(JSONArray datas) {
        if (datas != null) {
            this.chantItems = datas;
            notifyDataSetChanged();
        }
    }

    public void addDatas(JSONArray p) throws JSONException {
        if (p != null) {
            for (int i = 0; i < p.length(); i++) {
                this.chantItems.put(p.get(i));
            }
            notifyDataSetChanged();
        }
    }
}
