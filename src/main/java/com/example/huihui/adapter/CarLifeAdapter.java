/*
 * Shows a list of car life entries from a JSONArray, one row per JSON object, with a title, a
 * RemainingDay value and a picture loaded from a URL. The list reads rows through getCount,
 * getItem and getView. The owner sets, appends or clears the data through setDatas, addDatas and
 * clearData, and each of these notifies the list. Recycled rows keep their child views in a
 * ViewHolder stored in the view's tag.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarLifeAdapter extends BaseAdapter {
    private static String TAG = "OilSubsidyAdapter";

    private Activity mActivity;
    private JSONArray chantItems = new JSONArray();

    public CarLifeAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        return this.chantItems.length();
    }

    @Override
    public Object getItem(int i) {

        try {
            // An index outside the array throws JSONException, which is logged, and null is
            // returned.
            return this.chantItems.get(i);

        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return null;
    }
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        try {
            final JSONObject item = this.chantItems.getJSONObject(i);

            ViewHolder holder;
            // Child views are looked up only when a new row is inflated; recycled rows take them
            // from the tag.
            if (view == null) {
                holder = new ViewHolder();

                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.cre_life_item, null);
                holder.ivPicture= ((ImageView) view.findViewById(R.id.car_image));//图片
                holder.CarName = (TextView) view.findViewById(R.id.car_name);//名称
                holder.Cartime = (TextView) view.findViewById(R.id.car_time);//时间
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.Cartime.setText(item.getString("RemainingDay"));

            holder.CarName.setText(item.getString("Title"));
            // FIT_XY stretches the picture to the view's bounds whatever its aspect ratio.
            holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
            String imageUrl = item.getString("PhotoImg");
            // Called for every row, new or recycled, so each row asks for its own PhotoImg URL;
            // the ad_no resource is passed along with it.
            ImageManager2.from(mActivity).displayImage(holder.ivPicture,
                    imageUrl, R.mipmap.ad_no);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }

        return view;

    }
    static class ViewHolder {
        ImageView ivPicture;
        TextView CarName;//类型
        TextView Cartime;//时间
    }
    public void clearData() {
        // Replaces the array with a new empty one rather than emptying the one passed to setDatas.
        this.chantItems = new JSONArray();
        notifyDataSetChanged();
    }
    public void setDatas(JSONArray datas) {
        // Null is ignored. Otherwise the passed array itself becomes the backing data, not a copy.
        if (datas != null) {
            this.chantItems = datas;
            notifyDataSetChanged();
        }
    }

    public void addDatas(JSONArray datas) throws JSONException {
        if (datas != null) {
            // Appends each element and notifies once at the end. A failing get leaves the earlier
            // elements added and skips the notification.
            for (int i = 0; i < datas.length(); i++) {
                this.chantItems.put(datas.get(i));
            }
            notifyDataSetChanged();
        }
    }
}
