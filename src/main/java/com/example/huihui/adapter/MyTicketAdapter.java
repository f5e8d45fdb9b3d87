/*
 * Lists vouchers from a JSONArray and lets the user add or remove each one from favorites. getView
 * binds the title, deadline, available count and logo, and gives the star icon a click listener.
 * For a voucher that is not a favorite, the click starts LoadDataTask with option "1" at once; for
 * a favorite, it first asks for confirmation through dialog and then starts the task with option
 * "2". The click records the row and the option in shared fields, and LoadDataTask's onPostExecute
 * reads them after the server replies to mark the row as a favorite or drop it from the list.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.R;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketAdapter extends BaseAdapter implements View.OnClickListener {
    private static String TAG = "MyTicketAdapter";
    private Activity mActivity;
    private JSONArray chantItems = new JSONArray();
    /**
     * Index of the row whose star was last clicked; onPostExecute reads it when the request
     * finishes, not when it starts, to find the row to update or remove.
     */
    private int current_position = 0;
    private XListView listview;
    /**
     * 1 after an add click and 2 after a remove click, matching the option sent to the server;
     * stays 0 until the first click.
     */
    private int option = 0;

    public MyTicketAdapter(Activity activity, XListView mlistview) {
        this.mActivity = activity;
        this.listview = mlistview;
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            JSONObject listObj = this.chantItems.getJSONObject(position);

            final String ticketId;
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_ticket_list_item, null);
                holder.ivPicture = (ImageView) view.findViewById(R.id.ticketLogo);
                holder.ivCollect = (ImageView) view.findViewById(R.id.ivCollect);
                holder.ticketName = (TextView) view.findViewById(R.id.ticketName);
                holder.ticketVailddate = (TextView) view.findViewById(R.id.ticketVailddate);
                holder.ticketVaildNumber = (TextView) view.findViewById(R.id.ticketVaildNumber);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            try {
                holder.ticketName.setText(listObj.getString("Title"));
                holder.ticketVailddate.setText("截止日期:" + listObj.getString("MaxDateTime"));
                holder.ticketVaildNumber.setText("可用份数:" + listObj.getString("AllowGetAmount"));
                holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
                String logoMidUrl = listObj.getString("LogoMidUrl");

                ImageManager.from(this.mActivity).displayImage(holder.ivPicture, logoMidUrl, R.mipmap.invite_reg_no_photo, 40);
                // isFav and ticketId are final so the click listener below can capture them; they
                // hold the values from this bind, so the listener acts on the row as it was last
                // drawn.
                final String isFav = listObj.getString("IsFav");
                ticketId = listObj.getString("VouchersID");
                // IsFav "1" shows the filled star; any other value shows the empty one.
                if (isFav.equals("1")) {
                    holder.ivCollect.setBackgroundResource(R.mipmap.star1);
                } else {
                    holder.ivCollect.setBackgroundResource(R.mipmap.favorite_no);
                }
                // A new listener is set on every bind and replaces the one from the view's
                // previous row, so the captured position and ticketId match the row now shown.
                holder.ivCollect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyTicketAdapter.this.current_position = position;
                        // Removal goes through the confirmation dialog, while adding sends the
                        // request right away with option "1".
                        if (isFav.equals("1")) {
                            MyTicketAdapter.this.option = 2;
                            MyTicketAdapter.this.dialog(ticketId);
                            return;
                        }
                        MyTicketAdapter.this.option = 1;
                        new LoadDataTask().execute(new String[]{ticketId, "1"});
                    }
                });
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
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

    public void addDatas(JSONArray p) throws JSONException {
        if (p != null) {
            for (int i = 0; i < p.length(); i++) {
                this.chantItems.put(p.get(i));
            }
            notifyDataSetChanged();
        }
    }

    public void onClick(View v) {
    }

    /**
     * Asks before removing a favorite: the positive button, labelled cancel, only closes the
     * dialog, and the negative button, labelled confirm, closes it and starts LoadDataTask with
     * option "2".
     */
    public void dialog(final String ticketId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
        builder.setMessage("您确定要取消收藏？");
        builder.setTitle("提示");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new LoadDataTask().execute(new String[]{ticketId, "2"});
            }
        });
        builder.create().show();
    }

    /**
     * Posts one favorite change along with the member ID from shared preferences and the pair from
     * CommonUtil.getServerKey, and shows a wait dialog until the reply is handled.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
        private LoadDataTask() {
        }

        /**
         * Runs on the UI thread before doInBackground; the matching dismiss is in onPostExecute,
         * which is reached on failure too, because doInBackground catches every exception.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(MyTicketAdapter.this.mActivity, MyTicketAdapter.this.mActivity.getString(R.string.message_title_tip), MyTicketAdapter.this.mActivity.getString(R.string.message_wait_load_data));
        }

        // params: voucher id, option (1 = add favorite, 2 = remove favorite)
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(MyTicketAdapter.this.mActivity, Constants.MEMBER_ID);
                NameValuePair pair1 = new BasicNameValuePair("memberid", memberId);
                NameValuePair pair2 = CommonUtil.getServerKey(MyTicketAdapter.this.mActivity);
                NameValuePair pair4 = new BasicNameValuePair("voucherId", params[0]);
                NameValuePair pair5 = new BasicNameValuePair("option", params[1]);
                // Any failure here, whether in the request or from a reply that is not a JSON
                // object, is logged and leaves json null for onPostExecute to report.
                json = new JSONObject(HttpUtils.postByHttpClient(MyTicketAdapter.this.mActivity, "http://203.0.113.10:8010/HuiHuiApple/VoucherFav.ashx", new NameValuePair[]{pair1, pair2, pair4, pair5}));
            } catch (Exception e) {
                Log.e(MyTicketAdapter.TAG, "网络请求失败", e);
            }
            return json;
        }

        protected void onPostExecute(JSONObject result) {
            AlertDialogUtil.dismissAlertDialog(MyTicketAdapter.this.mActivity);
            try {
                if (result == null) {
                    ToastUtil.showLongToast(MyTicketAdapter.this.mActivity, MyTicketAdapter.this.mActivity.getString(R.string.message_response_error));
                } else if (result.getBoolean("status")) {
                    // After an add, the row's IsFav is set to "1" in place, so the next bind shows
                    // the filled star.
                    if (MyTicketAdapter.this.option == 1) {
                        MyTicketAdapter.this.chantItems.getJSONObject(MyTicketAdapter.this.current_position).put("IsFav", "1");
                    }
                    // The copy keeps every row except, after a removal, the one at
                    // current_position: with three rows, current_position 1 and option 2, the new
                    // array holds old rows 0 and 2. After an add, every row is copied.
                    JSONArray arrary = new JSONArray();
                    for (int i = 0; i < MyTicketAdapter.this.chantItems.length(); i++) {
                        if (i != MyTicketAdapter.this.current_position || MyTicketAdapter.this.option != 2) {
                            arrary.put(MyTicketAdapter.this.chantItems.getJSONObject(i));
                        }
                    }
                    MyTicketAdapter.this.chantItems = arrary;
                    MyTicketAdapter.this.notifyDataSetChanged();
                    ToastUtil.showLongToast(MyTicketAdapter.this.mActivity, result.getString("msg"));
                } else {
                    ToastUtil.showLongToast(MyTicketAdapter.this.mActivity, result.getString("msg"));
                }
            } catch (JSONException e) {
                ToastUtil.showLongToast(MyTicketAdapter.this.mActivity, e.getMessage());
            }
        }
    }

    static class ViewHolder {
        ImageView ivCollect;
        ImageView ivPicture;
        TextView ticketName;
        TextView ticketVaildNumber;
        TextView ticketVailddate;

        ViewHolder() {
        }
    }
}
