/*
 * Shows a feed of items from a JSONArray, and each row holds two alternative layouts. One is a
 * text layout with an icon, title, time, result and description; the other is an image layout with
 * a time, title, icon and content image. getView picks one per item from its IsImg field, shows
 * it, hides the other and loads images through ImageManager2. Rows are recycled through a
 * ViewHolder in the view tag, and setDatas, addDatas and clearData change the backing array and
 * notify the list.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeActivityAdapter extends BaseAdapter {
    private static String TAG = "CarInsuranceAdapter";
    private Activity mActivity;
    private JSONArray chantItems = new JSONArray();

    /**
     * Holds the views of both layouts, since one inflated row can show either kind as it is
     * recycled between items.
     */
    static class ViewHolder {
        LinearLayout layout_txt;
        LinearLayout layout_img;

        // 文本布局
        ImageView txt_img;
        TextView txt_title;
        TextView txt_time;
        TextView txt_main;
        TextView txt_introduce;

        // 图片布局
        TextView img_time;
        ImageView img_logo;
        ImageView img_image;
        TextView img_title;

        ViewHolder() {
        }
    }

    public NativeActivityAdapter(Activity activity) {
        this.mActivity = activity;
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

    public long getItemId(int id) {
        return (long) id;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View convertView = view;
        try {
            JSONObject item = this.chantItems.getJSONObject(position);
            final ViewHolder holder;
            // Both containers and all nine child views are looked up once, at inflation; a
            // recycled row gets them back from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_item, null);
                holder.layout_txt = (LinearLayout) convertView.findViewById(R.id.layout_txt);
                holder.txt_img = (ImageView) convertView.findViewById(R.id.txt_img);
                holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
                holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
                holder.txt_main = (TextView) convertView.findViewById(R.id.txt_main);
                holder.txt_introduce = (TextView) convertView.findViewById(R.id.txt_introduce);

                holder.layout_img = (LinearLayout) convertView.findViewById(R.id.layout_img);
                holder.img_time = (TextView) convertView.findViewById(R.id.img_time);
                holder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
                holder.img_image = (ImageView) convertView.findViewById(R.id.img_image);
                holder.img_title = (TextView) convertView.findViewById(R.id.img_title);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String IsImg = item.getString("IsImg"); // 2：文字，其他：图片
            if (IsImg.equals("2")) {
                // Both visibilities are set in each branch because a recycled row may last have
                // shown the other layout.
                holder.layout_txt.setVisibility(View.VISIBLE);
                holder.layout_img.setVisibility(View.GONE);


                holder.txt_title.setText(item.getString("Title"));
                holder.txt_time.setText(item.getString("Time"));
                // The main line shows the Result field and the introduction shows Desc.
                holder.txt_main.setText(item.getString("Result"));
                holder.txt_introduce.setText(item.getString("Desc"));
                // The Icon field goes into txt_img here; in the image branch the same field fills
                // img_logo instead.
                ImageManager2.from(this.mActivity).displayImage(holder.txt_img, item.getString("Icon"), R.mipmap.invite_reg_no_photo);

            } else {
                holder.layout_txt.setVisibility(View.GONE);
                holder.layout_img.setVisibility(View.VISIBLE);

                holder.img_time.setText(item.getString("Time"));
                holder.img_title.setText(item.getString("Title"));
                ImageManager2.from(this.mActivity).displayImage(holder.img_logo, item.getString("Icon"), R.mipmap.invite_reg_no_photo);
                // An image row makes two loads, Icon into img_logo and ContentImg into img_image,
                // both with the same mipmap argument.
                ImageManager2.from(this.mActivity).displayImage(holder.img_image, item.getString("ContentImg"), R.mipmap.invite_reg_no_photo);

            }

        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return convertView;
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
     * Appends after the existing rows; for example, 20 rows plus 10 gives getCount 30. A null p
     * adds nothing and sends no notification.
     */
    public void addDatas(JSONArray p) throws JSONException {
        if (p != null) {
            for (int i = 0; i < p.length(); i++) {
                this.chantItems.put(p.get(i));
            }
            notifyDataSetChanged();
        }
    }
}
