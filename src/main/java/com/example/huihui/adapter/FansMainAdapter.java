/*
 * Binds each merchant entry of a JSONArray to a fans_main_item row with logo, name, remark, amount
 * and a claim button whose look depends on the Canget code. Taps on the claim button, the ad image
 * and the logo all go to the ListItemClickHelp3 given to the constructor. Each tap is tagged with
 * the tapped widget's id, so one callback can tell them apart. Images load through ImageManager2
 * using the constructor's Activity. setDatas, addDatas and clearData swap or extend the backing
 * array and then call notifyDataSetChanged.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.fans.ListItemClickHelp3;
import com.example.huihui.ui.R;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansMainAdapter extends BaseAdapter {
    private JSONArray chantItems = new JSONArray();
    /**
     * Context handed to ImageManager2.from for every image load in getView and the claim listener.
     */
    private Activity mActivity;

    public FansMainAdapter(Activity activity, ListItemClickHelp3 myclick) {
        mActivity = activity;
        clickHelp = myclick;
    }

    @Override
    public int getCount() {
        return chantItems.length();
    }

    private static String TAG = "FansMainAdapter";

    @Override
    public Object getItem(int position) {
        Object item = null;
        try {
            // JSONArray.get throws for an index outside the array, so such a position yields null
            // after the log line.
            item = chantItems.get(position);
        } catch (JSONException ex) {
            Log.e(TAG, "", ex);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private LinearLayout imageview;
    private ImageView gridImage;
    private String imageUrl;
    /**
     * Receives every tap made in any row; it is set once, in the constructor.
     */
    private ListItemClickHelp3 clickHelp;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        try {
            // Captured before the inflate below, so on a freshly created row the view passed to
            // clickHelp is null. On a recycled row it is the recycled view.
            final View view = convertView;
            final JSONObject item = chantItems.getJSONObject(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.fans_main_item, null);
                holder.image_layout = (LinearLayout) convertView.findViewById(R.id.image_layout);
                holder.ivPicture = (ImageView) convertView.findViewById(R.id.add_image);
                holder.fans_money = (TextView) convertView.findViewById(R.id.fans_money);
                holder.data_layout = (LinearLayout) convertView.findViewById(R.id.shuju_layout);
                holder.bg_layout = (LinearLayout) convertView.findViewById(R.id.bg_layout);
                holder.fans_shop_image = (CircleImageView) convertView.findViewById(R.id.fans_shop);
                holder.receive_money = (Button) convertView.findViewById(R.id.receive_money);
                holder.fans_name = (TextView) convertView.findViewById(R.id.fans_name);
                holder.fans_remark = (TextView) convertView.findViewById(R.id.fans_remark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // "Canget": 0 = claimable now, 2 = claimable tomorrow, 3 = paused, otherwise already claimed
            if (item.getString("Canget").equals("0")) {
                // This branch and each one after it set the button text, background, enabled flag
                // and both layouts' visibility, so a recycled row keeps none of the previous
                // item's claim state.
                holder.receive_money.setText("可领取");
                holder.receive_money
                        .setBackgroundResource(R.drawable.bg_btn_red);
                holder.data_layout.setVisibility(View.VISIBLE);
                holder.image_layout.setVisibility(View.GONE);
                holder.receive_money.setEnabled(true);
                // AccountTotal is inserted as text, unchanged, so "5" appears as is between the
                // fixed prefix and suffix.
                holder.fans_money.setText("今日可领取" + item.getString("AccountTotal") + "元红包");
            } else if (item.getString("Canget").equals("2")) {
                holder.receive_money.setText("明日可领");
                holder.data_layout.setVisibility(View.VISIBLE);
                holder.image_layout.setVisibility(View.GONE);
                holder.receive_money.setBackgroundResource(R.color.background_white);
                holder.receive_money.setEnabled(false);
                holder.fans_money.setText(item.getString("AccountTotal"));
            }else if (item.getString("Canget").equals("3")) {
                holder.receive_money.setText("红包暂停");
                holder.data_layout.setVisibility(View.VISIBLE);
                holder.image_layout.setVisibility(View.GONE);
                holder.receive_money.setBackgroundResource(R.color.background_white);
                holder.receive_money.setEnabled(false);
                holder.fans_money.setText(item.getString("AccountTotal"));
            } else {
                // Any Canget other than 0, 2 or 3 lands here. The amount gets a plus sign, e.g.
                // AccountTotal "5" shows "+5", and the Adpublic image is loaded into ivPicture.
                holder.receive_money.setText("已领取");
                holder.receive_money
                        .setBackgroundResource(R.color.background_white);
                holder.receive_money.setEnabled(false);
                holder.data_layout.setVisibility(View.GONE);
                holder.image_layout.setVisibility(View.VISIBLE);
                holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.fans_money.setText("+"+item.getString("AccountTotal"));
                ImageManager2.from(mActivity).displayImage(holder.ivPicture, item.getString("Adpublic"), R.mipmap.ad_no);
            }

            // A missing key makes getString throw here or above, so the row is returned only
            // partly bound.
            holder.fans_name.setText(item.getString("MerchantName"));
            holder.fans_remark.setText(item.getString("ztinfo"));
            ImageManager2.from(mActivity).displayImage(holder.fans_shop_image, item.getString("Logo"), R.mipmap.invite_reg_no_photo);
            imageview = holder.bg_layout;
            gridImage = holder.ivPicture;
            // Final copies of this item's fields for the listeners below. All three listeners are
            // replaced on every bind, so taps on a recycled row carry the current item's values.
            final String imageurl = item.getString("AdAdress");
            final String merchantid = item.getString("MerchantID");
            final String account = item.getString("AccountTotal");

            final ViewHolder holder1 = holder;
            // The tap switches the row to the claimed look at once, before clickHelp runs.
            // chantItems is not changed, so the next getView for this position rebuilds the row
            // from the item's Canget again.
            holder.receive_money.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder1.data_layout.setVisibility(View.GONE);
                    holder1.image_layout.setVisibility(View.VISIBLE);
                    holder1.receive_money.setBackgroundResource(R.color.background_white);
                    holder1.receive_money.setEnabled(false);
                    holder1.receive_money.setText("已领取");
                    // Passes the button's id and MerchantID, so the callback knows a claim was
                    // tapped and for which merchant.
                    clickHelp.onClick(view, parent, position, holder1.receive_money.getId(), merchantid, holder1.ivPicture, account);
                    try {
                        // imageUrl is one field shared by all rows; it is written here and read
                        // only on the next lines.
                        imageUrl = item.getString("Adpublic");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    holder1.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageManager2.from(mActivity).displayImage(holder1.ivPicture, imageUrl, R.mipmap.ad_no);

                }
            });

            holder.ivPicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the other two listeners, this one passes AdAdress instead of
                    // MerchantID as the string argument.
                    clickHelp.onClick(view, parent, position, holder1.ivPicture.getId(), imageurl, holder1.ivPicture, account);
                }
            });
            holder.fans_shop_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Logo taps pass the logo view's id together with MerchantID.
                    clickHelp.onClick(view, parent, position, holder1.fans_shop_image.getId(), merchantid, holder1.ivPicture, account);
                }
            });
        } catch (JSONException ex) {
            Log.e(TAG, "", ex);
        }
        return convertView;
    }

    public void clearData() {
        chantItems = new JSONArray();
        notifyDataSetChanged();
    }

    public void setDatas(JSONArray items) {
        if (items != null) {
            // Keeps the caller's array itself, so a later addDatas appends into that object.
            chantItems = items;
            notifyDataSetChanged();
        }
    }

    public void addDatas(JSONArray items) throws JSONException {
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                // A throwing get leaves the items copied so far in place and skips
                // notifyDataSetChanged.
                chantItems.put(items.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Built once per inflated row and stored as its tag; getView reads it back for recycled rows.
     */
    static class ViewHolder {
        CircleImageView fans_shop_image;
        TextView fans_name, fans_remark, fans_money;
        Button receive_money;
        LinearLayout image_layout, data_layout, bg_layout;
        ImageView ivPicture;
    }
}
