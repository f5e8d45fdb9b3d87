/*
 * Shows a list of order records, each a JSONObject in a JSONArray, as rows of the my_orders_item
 * layout. Each row's status label, price fields and buttons change with the record's Status. The
 * hosting MyOrders activity fills the list through setDatas, addDatas or clearData, and each of
 * these calls notifyDataSetChanged so the list asks for rows again through getCount and getView. A
 * row's cancel button hands its OrdersID to MyOrders.cancel. Its pay button packs that one order
 * into a JSON array string and opens PayOrder with it.
 */
package com.example.huihui.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.MyOrders;
import com.example.huihui.ui.PayOrder;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter implements OnClickListener {
    private static String TAG = OrderAdapter.class.getSimpleName();

    /**
     * Hosting activity, used to load resources and images, to start PayOrder and to call cancel.
     */
    private MyOrders mActivity;

    /**
     * Backing rows; it starts empty, so getCount returns 0 until data is given. setDatas stores
     * the caller's array itself here, not a copy.
     */
    private JSONArray chantItems = new JSONArray();

    public OrderAdapter(MyOrders mActivity) {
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
            // JSONArray.get throws JSONException for an index out of range; the exception is
            // logged and null is returned instead.
            item = chantItems.get(position);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an order when the data is replaced or
        // appended to.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // If this entry is not a JSONObject, or any field read below throws, the outer catch
            // logs it and convertView is returned as it stands at that point.
            final JSONObject item = chantItems.getJSONObject(position);
            ViewHolder viewHolder = null;
            // Inflating and looking up child views happens only for a new row; a recycled row
            // reuses the ViewHolder kept in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.my_orders_item, null);
                viewHolder.ivPicture = (ImageView) convertView
                        .findViewById(R.id.goodsLogo);
                viewHolder.goodsName = (TextView) convertView
                        .findViewById(R.id.goodsName);
                viewHolder.keyVaildDate = (TextView) convertView
                        .findViewById(R.id.keyVaildDate);
                viewHolder.txtPrice = (TextView) convertView
                        .findViewById(R.id.txtPrice);
                viewHolder.price = (TextView) convertView
                        .findViewById(R.id.price);
                viewHolder.price_pay = (TextView) convertView
                        .findViewById(R.id.price_pay);
                viewHolder.num = (TextView) convertView
                        .findViewById(R.id.num);
                viewHolder.is_use = (TextView) convertView
                        .findViewById(R.id.is_use);
                viewHolder.btnCancel=(Button) convertView.findViewById(R.id.btnCancel);
                viewHolder.btnPay=(Button) convertView.findViewById(R.id.btnPay);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Listeners are cleared before any field is read, so if a read below throws, a
            // recycled row's buttons no longer act on the order it showed before.
            viewHolder.btnCancel.setOnClickListener(null);
            viewHolder.btnPay.setOnClickListener(null);

            // Two decimals with a currency sign; for example 12.5 becomes ￥12.50. This string is
            // also handed to PayOrder by the pay button.
            final String price=String.format("￥%.2f",item.getDouble("UnitPrice"));
            // Each branch sets the visibility of all price views and both buttons, because a
            // recycled row may have been drawn for another status. A Status matching none of the
            // three branches leaves those views as the previous row left them.
            if(item.getString("Status").equals("ToBePaid")){

                viewHolder.is_use.setVisibility(View.VISIBLE);
                viewHolder.is_use.setBackgroundColor(Color.CYAN);
                // Alpha 150 out of 255 makes the plain colour background partly see-through.
                viewHolder.is_use.getBackground().setAlpha(150);// 0~255透明度值
                viewHolder.is_use.setText("待付款");

                viewHolder.txtPrice.setVisibility(View.VISIBLE);
                viewHolder.price.setVisibility(View.VISIBLE);
                viewHolder.price.setText(String.format("￥%.2f",item.getDouble("UnitPrice")));
                viewHolder.price_pay.setVisibility(View.GONE);
                viewHolder.btnCancel.setVisibility(View.VISIBLE);
                viewHolder.btnPay.setVisibility(View.VISIBLE);

            }else if(item.getString("Status").equals("HasBeenPaid")){

                viewHolder.is_use.setVisibility(View.VISIBLE);
                // OrderStatus "0" and "1" each pick a label and a background image; any other
                // value clears both the text and the background.
                if(item.getString("OrderStatus").equals("0")){
                    viewHolder.is_use.setText("未使用");
                    viewHolder.is_use.setBackgroundDrawable(mActivity.getResources().getDrawable(
                            R.mipmap.weishiyong));// 未使用的背景
                }else if(item.getString("OrderStatus").equals("1")){
                    viewHolder.is_use.setText("已使用");
                    viewHolder.is_use.setBackgroundDrawable(mActivity.getResources().getDrawable(
                            R.mipmap.yishiyong));// 已使用的背景
                }else{
                    viewHolder.is_use.setText("");
                    viewHolder.is_use.setBackgroundDrawable(null);
                }

                // Paid orders show TotalAmount rather than the unit price, and neither button is
                // offered.
                viewHolder.price_pay.setVisibility(View.VISIBLE);
                viewHolder.price_pay.setText(String.format("￥%.2f",item.getDouble("TotalAmount")));
                viewHolder.txtPrice.setVisibility(View.GONE);
                viewHolder.price.setVisibility(View.GONE);
                viewHolder.btnCancel.setVisibility(View.GONE);
                viewHolder.btnPay.setVisibility(View.GONE);

            }else if(item.getString("Status").equals("HasBeenCanceled")){

                viewHolder.is_use.setVisibility(View.VISIBLE);
                viewHolder.is_use.setBackgroundColor(Color.GRAY);
                viewHolder.is_use.getBackground().setAlpha(150);// 0~255透明度值
                viewHolder.is_use.setText("已取消");

                viewHolder.txtPrice.setVisibility(View.VISIBLE);
                viewHolder.price.setVisibility(View.VISIBLE);
                viewHolder.price.setText(String.format("￥%.2f",item.getDouble("UnitPrice")));
                viewHolder.price_pay.setVisibility(View.GONE);
                viewHolder.btnCancel.setVisibility(View.GONE);
                viewHolder.btnPay.setVisibility(View.GONE);

            }
            final String name =item.getString("ServiceName");
            viewHolder.goodsName.setText(name);
            // Start and end are shown exactly as the server sends them, joined by a hyphen.
            viewHolder.keyVaildDate.setText(item.getString("KeyVaildDateS")+"-"+item.getString("KeyVaildDateE"));
            final String num =item.getString("Amount");
            viewHolder.num.setText(num);
            viewHolder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);

            final String imageUrl = item.getString("MidPoster"); // 图片URL
            // The poster URL is loaded into the image view, with the placeholder image shown until
            // it arrives or if it fails.
            ImageManager2.from(mActivity).displayImage(
                    viewHolder.ivPicture, imageUrl,
                    R.mipmap.invite_reg_no_photo);
            // This id and the other final locals are captured by the listeners below, so each
            // button acts on the order this row was last bound to.
            final String orderId = item.getString("OrdersID");
            viewHolder.btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mActivity.cancel(orderId);
                }
            });
            viewHolder.btnPay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // PayOrder receives a one-element array under the key "orderList". Price
                        // is the formatted string with its currency sign, not a number.
                        JSONArray orderlist = new JSONArray();
                        JSONObject order = new JSONObject();
                        order.put("OrderId", orderId);
                        order.put("ServiceLog",imageUrl);
                        order.put("ServiceName",name);
                        order.put("Price",price);
                        order.put("Amount",num);
                        orderlist.put(order);
                        NameValuePair orderList = new BasicNameValuePair(
                                "orderList", orderlist.toString());
                        IntentUtil.pushActivityAndValues(mActivity, PayOrder.class,
                                orderList);
                    } catch (JSONException e) {
                        // On a JSONException the stack trace is printed and PayOrder is not
                        // opened.
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            Log.e(TAG,"",e);
        }

        return convertView;
    }
    public void clearData(){
        // A fresh empty array is assigned, so the array earlier passed to setDatas is not emptied.
        chantItems = new JSONArray();;
        notifyDataSetChanged();
    }
    public void setDatas(JSONArray items){
        // A null argument is ignored: the current rows stay and no refresh happens.
        if(items!=null){
            chantItems = items;
            notifyDataSetChanged();
        }
    }
    /**
     * Items are appended to the current backing array, which after setDatas is the caller's own
     * array. If reading an item throws, the items before it stay appended and no refresh is made.
     */
    public void addDatas(JSONArray items) throws JSONException {
        if(items!=null){
            for(int i=0;i<items.length();i++){
                chantItems.put(items.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Child views of one row, looked up once when the row is inflated.
     */
    static class ViewHolder {
        ImageView ivPicture;
        TextView goodsName;
        TextView keyVaildDate;
        TextView txtPrice;
        TextView price;
        TextView price_pay;
        TextView num;
        TextView is_use;
        Button btnCancel;
        Button btnPay;
    }

    @Override
    public void onClick(View arg0) {
    }

}
