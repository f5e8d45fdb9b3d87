/*
 * Lists flash-sale goods as rows showing picture, prices, sold count, token cost and two countdown
 * clocks, and asks a server to check a purchase before opening the buy screen. Each row's
 * countdowns start from the server time carried in the item, NowDateTime, moved forward by how
 * long ago the adapter received that item. Before the sale starts, the button is disabled and the
 * start clock runs. When the start clock finishes, the button is enabled and the end clock starts,
 * and when the end clock finishes, the button is disabled again. A click copies the item's fields
 * into adapter fields and runs PaymentCheckTask, whose reply either opens PanicBuyingNow with
 * those fields or shows an error toast.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.ui.PanicBuyingNow;
import com.example.huihui.ui.R;
import com.example.huihui.ui.RechargeType;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.CustomDigitalClock;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanicBuyingGoodsAdapter extends BaseAdapter {
    private static String TAG = PanicBuyingGoodsAdapter.class.getSimpleName();

    private Activity mActivity;

    private JSONArray chantItems = new JSONArray();

    /**
     * Time each item object was handed to the adapter, in SystemClock.elapsedRealtime
     * milliseconds. An item with no entry gets no time offset in getView.
     */
    private final Map<JSONObject, Long> loadTimes = new HashMap<JSONObject, Long>();

    /**
     * This field and the next four are written by a row's click listener and read when
     * PaymentCheckTask finishes, so they hold the values of the most recent click, shared by all
     * rows.
     */
    private String PanicBuyGoodID;

    private String imageUrl;

    private String name;

    private String  InviteTokenUse;

    private String Price;

    private String realStatus;

    public PanicBuyingGoodsAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {

        return chantItems.length();
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        try {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // A JSONException or ParseException from here on is caught below, and the row keeps
            // whatever was set before the failure.
            final JSONObject item = chantItems.getJSONObject(position);
            ViewHolder viewHolder = null;
            // Only a new row is inflated and has its child views looked up; a recycled row reuses
            // its tagged ViewHolder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.panic_buying_goods_item, null);
                viewHolder.ivPicture = (ImageView) convertView
                        .findViewById(R.id.iv_picture);
                viewHolder.goodsName = (TextView) convertView
                        .findViewById(R.id.goodsName);
                viewHolder.panicPrice = (TextView) convertView
                        .findViewById(R.id.panicPrice);
                viewHolder.oldPrice = (TextView) convertView
                        .findViewById(R.id.oldPrice);
                viewHolder.goodsNum = (TextView) convertView
                        .findViewById(R.id.goodsNum);
                viewHolder.tokenNum = (TextView) convertView
                        .findViewById(R.id.tokenNum);
                viewHolder.startTime = (CustomDigitalClock) convertView
                        .findViewById(R.id.startTime);
                viewHolder.endTime = (CustomDigitalClock) convertView
                        .findViewById(R.id.endTime);
                viewHolder.btnPanicBuying=(Button) convertView.findViewById(R.id.btnPanicBuying);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
            String frontCover=item.getString("FrontCover");

            ImageManager2.from(mActivity).displayImage(
                    viewHolder.ivPicture, frontCover,
                    R.mipmap.invite_reg_no_photo);

            viewHolder.goodsName.setText(item.getString("GoodName"));
            // The sold count is shown over the total; for example 3 bought of 10 shows as "3/10".
            viewHolder.goodsNum.setText(item.getInt("BuyedQuantity")+"/"+item.getInt("Quantity"));
            viewHolder.tokenNum.setText(item.getInt("InviteTokenUse")+"");
            viewHolder.panicPrice.setText(String.format("￥%.2f", item.getDouble("Price")));
            viewHolder.oldPrice.setText(String.format("￥%.2f", item.getDouble("OriginalPrice")));
            // 中划线
            viewHolder.oldPrice.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // Final copy so the clock listeners created below can reach this row's views.
            final ViewHolder holder1 = viewHolder;

            viewHolder.btnPanicBuying.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // 取被点击商品的数据，而非最后绘制的那一项
                        imageUrl=item.getString("FrontCover");
                        PanicBuyGoodID=item.getString("PanicBuyGoodID");
                        name=item.getString("GoodName");
                        InviteTokenUse=item.getString("InviteTokenUse");
                        // Price is read as the raw string from the item and later passed on
                        // unchanged.
                        Price=item.getString("Price");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new PaymentCheckTask().execute(PanicBuyGoodID);// 抢购前校验
                }
            });

            // All four times in the item use this pattern, and only differences between them are
            // used below.
            SimpleDateFormat sd= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Long loadedAt = loadTimes.get(item);
            // Whole seconds since the item was loaded are added to the server time. For example,
            // NowDateTime 10:00:00 with the item loaded 65,400 ms ago gives 65,400 / 1000 * 1000 =
            // 65,000 ms, so now is 10:01:05.
            final long now = sd.parse(item.getString("NowDateTime")).getTime()
                    + (loadedAt == null ? 0 : (SystemClock.elapsedRealtime() - loadedAt) / 1000 * 1000);
            // Milliseconds until the sale starts; a positive value means it has not started. For
            // example, a start of 10:30:00 with now at 10:01:05 gives 1,735,000 ms.
            final long startTime = sd.parse(item.getString("PanicBuyDateTimeS")).getTime() - now;
            // Shared end callback that greys out and disables the button when the end countdown
            // finishes.
            final CustomDigitalClock.ClockListener saleEnd = new CustomDigitalClock.ClockListener() {
                @Override
                public void timeEnd() {
                    holder1.btnPanicBuying.setBackgroundDrawable(mActivity.getResources().getDrawable(R.mipmap.button_gray));
                    holder1.btnPanicBuying.setEnabled(false);
                }

                @Override
                public void remainFiveMinutes() {}
            };
            final long endTime;
            if (startTime > 0) {
                // For a sale not yet started, this is the sale's length, because now cancels out.
                // For example, a start of 10:30:00 and an end of 11:00:00 give 1,800,000 ms
                // whatever now is. The end clock only runs once the start clock has finished.
                endTime = sd.parse(item.getString("PanicBuyDateTimeE")).getTime() - now - startTime;
                holder1.btnPanicBuying.setBackgroundDrawable(mActivity.getResources().getDrawable(R.mipmap.button_gray));
                holder1.btnPanicBuying.setEnabled(false);
                holder1.startTime.setVisibility(View.VISIBLE);
                holder1.endTime.setVisibility(View.GONE);
            } else {
                // For a sale already started, this is the time left until the end, measured from
                // now.
                endTime = sd.parse(item.getString("PanicBuyDateTimeE")).getTime() - now;
                holder1.btnPanicBuying.setBackgroundDrawable(mActivity.getResources().getDrawable(R.mipmap.blue_btn));
                holder1.btnPanicBuying.setEnabled(true);
                holder1.startTime.setVisibility(View.GONE);
                holder1.endTime.setVisibility(View.VISIBLE);
                holder1.endTime.setClockListener(saleEnd);
            }
            // Both clocks are given times in every case, since a recycled row's clocks would
            // otherwise keep the previous item's times.
            holder1.startTime.setStartTime(startTime);
            holder1.endTime.setEndTime(endTime);

            // The start clock's listener is replaced on every bind, so a recycled clock calls back
            // with this row's endTime and views.
            holder1.startTime.setClockListener(new CustomDigitalClock.ClockListener() {
                @Override
                public void timeEnd() {
                    holder1.btnPanicBuying.setBackgroundDrawable(mActivity.getResources().getDrawable(R.mipmap.blue_btn));
                    holder1.btnPanicBuying.setEnabled(true);
                    holder1.startTime.setVisibility(View.GONE);
                    holder1.endTime.setVisibility(View.VISIBLE);
                    holder1.endTime.setEndTime(endTime);
                    holder1.endTime.setClockListener(saleEnd);
                }

                @Override
                public void remainFiveMinutes() {}
            });

        } catch (JSONException e) {
            Log.e(TAG,"",e);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    public void clearData(){
        // Load times are cleared along with the rows, so old item objects do not stay in the map.
        chantItems = new JSONArray();;
        loadTimes.clear();
        notifyDataSetChanged();
    }
    public void setDatas(JSONArray items){
        if(items!=null){
            chantItems = items;
            // Old times are dropped before the new batch is timestamped, so the map holds only the
            // current items.
            loadTimes.clear();
            markLoaded(items);
            notifyDataSetChanged();
        }
    }
    private void markLoaded(JSONArray items) {
        // The whole batch shares one timestamp; entries that are not JSONObjects are skipped and
        // get no offset in getView.
        long now = SystemClock.elapsedRealtime();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o != null) {
                loadTimes.put(o, now);
            }
        }
    }
    public void addDatas(JSONArray items) throws JSONException {
        if(items!=null){
            for(int i=0;i<items.length();i++){
                chantItems.put(items.get(i));
            }
            // Only the newly added items are timestamped; items already present keep their earlier
            // load time.
            markLoaded(items);
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        ImageView ivPicture;
        TextView goodsName;
        TextView panicPrice;
        TextView oldPrice;
        TextView goodsNum;
        TextView tokenNum;
        CustomDigitalClock startTime;
        CustomDigitalClock endTime;
        Button btnPanicBuying;
    }

    // 抢购前校验
    private class PaymentCheckTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(
                    mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // Any exception, such as a network failure or a reply that is not JSON, leaves json
            // null, which onPostExecute reports with a response-error toast.
            JSONObject json = null;
            try {
                String uri = "http://203.0.113.10:8010/HuiHuiApple/WisdomPaymentCheck_1.ashx";
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(
                        mActivity, Constants.MEMBER_ID);
                // The post carries the member id from shared preferences, the server key from
                // CommonUtil, and the goods id passed to execute.
                NameValuePair uid = new BasicNameValuePair("memberid", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair goodsId = new BasicNameValuePair("panicBuyGoodID",
                        arg0[0]);

                String resJson = HttpUtils.postByHttpClient(mActivity,uri,uid,key,goodsId);
                json = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // On success PanicBuyingNow gets the five adapter fields as they are when the
                    // reply arrives, which is after the most recent click.
                    if (response.getBoolean("status")) {
                        NameValuePair panicBuyGoodID = new BasicNameValuePair("panicBuyGoodID",PanicBuyGoodID);
                        NameValuePair logo = new BasicNameValuePair("logo",imageUrl);
                        NameValuePair goodsName = new BasicNameValuePair("name",name);
                        NameValuePair price = new BasicNameValuePair("price",Price);
                        NameValuePair TokenUse = new BasicNameValuePair("TokenUse",InviteTokenUse);
                        IntentUtil.pushActivityAndValues(mActivity,
                                PanicBuyingNow.class, panicBuyGoodID, logo, price,TokenUse,goodsName);

                    } else {
                        // The server's msg is always shown first. Codes 0 to 5 and 7 add a second,
                        // local toast, and any other code shows only msg. A missing ErrorCode or
                        // msg throws a JSONException, handled below.
                        String code=response.getString("ErrorCode");
                        ToastUtil.showLongToast(mActivity,response.getString("msg"));

                        if(code.equals("0")){
                            ToastUtil.showLongToast(mActivity, "用户信息丢失，请重新登录！");
                        }else if(code.equals("1")){
                            ToastUtil.showLongToast(mActivity, "账号已被锁定！");
                        }else if(code.equals("2")){
                            ToastUtil.showLongToast(mActivity, "您抢购的商品不存在！");
                        }else if(code.equals("3")){
                            ToastUtil.showLongToast(mActivity, "请在活动进行时间内抢购！");
                        }else if(code.equals("4")){
                            ToastUtil.showLongToast(mActivity, "商品抢购时间已结束,请等待下次抢购！");
                        }else if(code.equals("5")){
                            ToastUtil.showLongToast(mActivity, "商品已被抢光，请等待下次抢购活动！");
                        }else if(code.equals("7")){
                            ToastUtil.showLongToast(mActivity, "您的邀请令牌不足，可邀请好友获得令牌！");
                        }
                    }
                } catch (JSONException e) {
                    // The exception's message is shown as a toast, and no screen is opened.
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

    /**
     * Offers to top up the balance: the positive button opens RechargeType with realStatus under
     * "realAuStatus", and the negative button only closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("您的账户余额不足，是否立即充值");
        builder.setTitle("提示");
        builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NameValuePair realAuStatus=new BasicNameValuePair("realAuStatus", realStatus);
                IntentUtil.pushActivityAndValues(mActivity, RechargeType.class, realAuStatus);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
