/*
 * Backs a list of car insurance records held in a JSONArray and turns each JSON object into one
 * row of the car_insurance_item layout. The list view reads the size and the rows through
 * getCount, getItem and getView. The owning screen replaces, appends to or clears the array
 * through setDatas, addDatas and clearData, and each of these calls notifyDataSetChanged so the
 * list redraws. Recycled rows keep their child views in a ViewHolder stored in the view's tag.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInsuranceAdapter extends BaseAdapter{

    private static String TAG = "CarInsuranceAdapter";
    private Activity mActivity;
    /**
     * Starts as an empty array rather than null, so getCount returns 0 before any data is set.
     */
    private JSONArray chantItems = new JSONArray();

    public CarInsuranceAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        return this.chantItems.length();
    }

    @Override
    public Object getItem(int i) {

        try {
            // JSONArray.get throws for an index outside the array; that case is logged and null is
            // returned below.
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
            // If the element is missing or is not a JSON object, the exception is logged and the
            // view is returned as it stood, which is null when no recycled view was passed in.
            final JSONObject item = this.chantItems.getJSONObject(i);

            ViewHolder holder;
            // A new row is inflated and its child views are looked up once. A recycled row reuses
            // the holder saved in its tag, so the findViewById calls are skipped.
            if (view == null) {
                holder = new ViewHolder();

                view = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.car_insurance_item, null);

                holder.ivPicture = ((ImageView) view
                        .findViewById(R.id.dataimage));

                holder.InsuranceCompany = ((TextView) view
                        .findViewById(R.id.InsuranceCompany));//保险公司
                holder.InsuredTime = ((TextView) view
                        .findViewById(R.id.InsuredTime));//投保时间
                holder.InsuredAmount = ((TextView) view
                        .findViewById(R.id.InsuredAmount));//金额
                holder.CarBrand = ((TextView) view
                        .findViewById(R.id.CarBrand));//车辆品牌
                holder.DrivingAge = ((TextView) view
                        .findViewById(R.id.DrivingAge));//驾龄
                holder.CarAge = ((TextView) view
                        .findViewById(R.id.CarAge));//车龄

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every one of these keys must be present. A missing key throws, and the fields after
            // it keep whatever the recycled row showed before.
            holder.InsuranceCompany.setText(item.getString("InsuranceCompany"));

            holder.InsuredTime.setText(item.getString("InsuredTime"));

            holder.InsuredAmount.setText(item.getString("InsuredAmount"));

            holder.CarBrand.setText(item.getString("CarBrand"));
            holder.DrivingAge.setText(item.getString("DrivingAge"));
            holder.CarAge.setText(item.getString("CarAge"));
            //根据“办理状态HandleState”这个字段的值的不同显示不同的状态图片
            if (item.getString("HandleState").equals("办理中")) {
                holder.ivPicture.setImageResource(R.mipmap.banzhong);
            } else {
                holder.ivPicture.setImageResource(R.mipmap.bancheng);
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return view;

    }
    static class ViewHolder {
        TextView InsuranceCompany;//保险公司
        TextView InsuredTime;//投保时间
        TextView InsuredAmount;//金额
        TextView CarBrand;//车辆品牌
        TextView DrivingAge;//驾龄
        TextView CarAge;//车龄
        ImageView ivPicture;//状态
    }
    public void clearData() {
        // Swaps in a fresh array, so an array passed earlier to setDatas is not emptied.
        this.chantItems = new JSONArray();
        notifyDataSetChanged();
    }
    public void setDatas(JSONArray datas) {
        // A null argument is ignored and the current rows stay. Otherwise the adapter keeps the
        // passed array itself, so later changes to it show on the next redraw.
        if (datas != null) {
            this.chantItems = datas;
            notifyDataSetChanged();
        }
    }

    public void addDatas(JSONArray datas) throws JSONException {
        if (datas != null) {
            // Elements are appended one at a time and the list is notified once after the loop. If
            // a get throws, the elements already copied stay and no notification is sent.
            for (int i = 0; i < datas.length(); i++) {
                this.chantItems.put(datas.get(i));
            }
            notifyDataSetChanged();
        }
    }
}
