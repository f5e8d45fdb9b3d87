/*
 * Lays out a popup's selected-dish list as flat rows: each dish in itemList yields one row per
 * entry of its AttrList, or a single row when that list is empty. getCount and getItem walk
 * itemList to map a flat row position to an "i,j" string that names the dish and the attribute
 * index, and getView parses that string back to fill the row. The plus and minus buttons change
 * the row quantity and adjust the static running total CloudMenuListAdapter.priceSum. They then
 * write the changed dish back into the owning activity's totalList and refresh the activity's
 * class and child adapters. setDatas must supply the dishes before any row can be shown, and the
 * array it receives is kept as is, so every edit made here lands in the caller's dish objects.
 */
package com.example.huihui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.huihui.ui.ActivityCloudMenuList;
import com.example.huihui.ui.R;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMenuListAdapter extends BaseAdapter {

    /**
     * Each dish is a JSONObject whose MenuName, MenuPrice, AttrList, count, goodsNum, position and
     * childPosition keys are read by getView and its click handlers.
     */
    private JSONArray itemList = new JSONArray();
    private JSONArray AttrList = new JSONArray();

    /**
     * Owning activity, whose totalPrice, totalList, cla and childcla fields are updated from the
     * button handlers.
     */
    private ActivityCloudMenuList  context;
    /**
     * Popup whose price label is kept in step with the running total.
     */
    private ActivityCloudMenuList.SelectMenuPopupWindow select;
    public static int cur_pos = 0;// 当前分类选择位置

    public SelectMenuListAdapter(ActivityCloudMenuList.SelectMenuPopupWindow select,ActivityCloudMenuList context) {
        super();
        this.context = context;
        this.select=select;
    }


    @Override
    public int getCount() {
        int len = 0;
        if (itemList == null || itemList.length() == 0) {
            len = 0;
        } else {
            // Each dish counts as max(1, AttrList length) rows, so dishes with 0, 2 and 3
            // attributes give 1 + 2 + 3 = 6 rows. A dish whose AttrList is missing or is not an
            // array throws, is logged, and adds no rows.
            for (int i = 0; i < itemList.length(); i++) {
                try {
                    JSONArray namelist = itemList.getJSONObject(i).getJSONArray("AttrList");
                    if (namelist == null || namelist.length() == 0) {
                        len++;
                    } else {
                        len+=namelist.length();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return len;
    }

    @Override
    public Object getItem(int position) {
        // Returns "dishIndex,attrIndex" for a flat row, or null when the position is negative,
        // lies past the last row, or itemList is empty.
        String t = null;
        if (itemList == null || position < 0 || position > getCount()) {
            return t;
        }
        // 所有分类展开后的总行数
        int allCount = 0;
        if (itemList == null || itemList.length() == 0) {
            return t;
        }
        for (int i = 0; i < itemList.length(); i++) {
            try {
                JSONArray namelist = itemList.getJSONObject(i).getJSONArray("AttrList");
                if (namelist == null || namelist.length() == 0) {
                    allCount++;
                } else {
                    allCount+=namelist.length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The total is recomputed here with the same rule as getCount, so a position equal to the
        // row count also arrives here and returns null.
        if (position >= allCount) {
            return t;
        } else {
            // 当前一级分类前记录记录的总个数
            int categroyFirstIndex = 0;

            // The loop tracks the first flat row of the current dish. With attribute counts 0, 2
            // and 3, row 3 passes dish 0 (row 0) and dish 1 (rows 1-2), then lands in dish 2 at
            // offset 0, giving "2,0".
            for (int i = 0; i < itemList.length(); i++) {
                try {
                    JSONArray namelist = itemList.getJSONObject(i).getJSONArray("AttrList");
                    int categroyIndex = 0;
                    if (namelist == null || namelist.length() == 0) {
                        categroyIndex = 1;
                    } else {
                        categroyIndex = namelist.length();
                    }
                    if (position - categroyFirstIndex < categroyIndex) {// 当前一级分类里
                        t = i + "," + (position - categroyFirstIndex);
                        return t;
                    }

                    categroyFirstIndex += categroyIndex;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return t;
        }
    }

    @Override
    public long getItemId(int positon) {
        return positon;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        try {
            // Relies on getItem giving a non-null "i,j" string for every shown position. For
            // "2,0", i selects the dish and j selects the attribute row within it.
            String str = (String) getItem(position);
            final int i = Integer.parseInt(str.split(",")[0]);
            final int j = Integer.parseInt(str.split(",")[1]);

            // A fresh row is inflated on every call and convertView is not reused, so these view
            // references live only for this row and are captured, along with this dish object, by
            // the click handlers below.
            final Datalist data = new Datalist();
            final JSONObject item = itemList.getJSONObject(i);
            view = LayoutInflater.from(context).inflate(R.layout.activity_order_menu_select_item, null);
            data.mctName = (TextView) view.findViewById(R.id.mctName);
            data.price = (TextView) view.findViewById(R.id.price);
            data.txtValue = (TextView) view.findViewById(R.id.txtValue);
            data.menuNumber = (EditText) view.findViewById(R.id.menuNumber);
            data.btnMinus = (Button) view.findViewById(R.id.btnMinus);
            data.btnPlus = (Button) view.findViewById(R.id.btnPlus);

            data.mctName.setText(item.getString("MenuName"));

            // Both handlers turn this string into a BigDecimal, so it must be a plain decimal
            // number; otherwise a tap throws NumberFormatException.
            final String price = item.getString("MenuPrice");

            data.price.setText(price + "元");
            String values = "";
            // For a dish with attributes, the label joins every Value in attribute j's ValueList
            // with commas, for example "A,B", but only while that attribute's count is above zero.
            // Otherwise the label stays empty.
            if (item.getJSONArray("AttrList") == null || item.getJSONArray("AttrList").length() == 0) {

            } else {
                for (int b = 0; b < item.getJSONArray("AttrList").getJSONObject(j).getJSONArray("ValueList").length(); b++) {
                    JSONObject value = item.getJSONArray("AttrList").getJSONObject(j).getJSONArray("ValueList").getJSONObject(b);
                    if (item.getJSONArray("AttrList").getJSONObject(j).getInt("count") <= 0) {
                    } else {
                        if (b < item.getJSONArray("AttrList").getJSONObject(j).getJSONArray("ValueList").length() - 1) {
                            values = values + value.getString("Value") + ",";
                        } else {
                            values = values + value.getString("Value");
                        }
                    }
                }
            }
            data.txtValue.setText(values);
            // Dishes without attributes show the dish-wide goodsNum and hide the quantity and
            // minus button while count is 0 or less. Attribute rows always show attribute j's own
            // count, even when it is 0.
            if (item.getJSONArray("AttrList") == null || item.getJSONArray("AttrList").length() == 0) {
                if(item.getInt("count")<=0){
                    data.menuNumber.setVisibility(View.GONE);
                    data.btnMinus.setVisibility(View.GONE);
                }else{
                    data.menuNumber.setVisibility(View.VISIBLE);
                    data.btnMinus.setVisibility(View.VISIBLE);
                    data.menuNumber.setText(item.getInt("goodsNum")+"");
                }
            } else {
                data.menuNumber.setVisibility(View.VISIBLE);
                data.btnMinus.setVisibility(View.VISIBLE);
                data.menuNumber.setText(item.getJSONArray("AttrList").getJSONObject(j).getInt("count") + "");
            }

            data.btnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        data.menuNumber.setVisibility(View.VISIBLE);
                        data.btnMinus.setVisibility(View.VISIBLE);
                        // An empty quantity field counts as 0, so the first tap shows 1.
                        if (data.menuNumber.getText().toString().equals("")) {
                            data.menuNumber.setText("0");
                        }
                        int nums = Integer.parseInt(data.menuNumber.getText().toString().trim());

                        nums += 1;
                        data.menuNumber.setText(nums + "");
                        // The price and the running total both go through BigDecimal, the total
                        // via Double.toString, so adding 0.1 to 0.2 gives 0.3 exactly. The static
                        // total is shared with CloudMenuListAdapter and is shown in both the
                        // activity and the popup.
                        BigDecimal price_mi=new BigDecimal(price);
                        BigDecimal price_sum=new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
                        CloudMenuListAdapter.priceSum = price_sum.add(price_mi).doubleValue();
                        context.totalPrice.setText(CloudMenuListAdapter.priceSum + "元");
                        select.price.setText(CloudMenuListAdapter.priceSum + "元");
                        // goodsNum holds the dish-wide quantity summed over all its attribute
                        // rows, while the dish's count works as a 0/1 flag for whether any of it
                        // is selected.
                        if(item.getInt("goodsNum")+1>0){
                            item.put("count", 1);
                            item.put("goodsNum", item.getInt("goodsNum")+1);
                        }else{
                            item.put("count", 0);
                            item.put("goodsNum", 0);
                        }
                        if (item.getJSONArray("AttrList") == null || item.getJSONArray("AttrList").length() == 0) {

                        } else {
                            // Attribute rows also raise their own count, which drives the value
                            // label and the minus handler's early exit.
                            item.getJSONArray("AttrList").getJSONObject(j).put("count", item.getJSONArray("AttrList").getJSONObject(j).getInt("count") + 1);
                        }

                        // position and childPosition locate this dish in its class's MenuList
                        // inside totalList, and putting it at that index replaces the entry. The
                        // class list is then redrawn, and the child list is reloaded only when its
                        // class is the one selected in MenuClassListAdapter.
                        int p = item.getInt("position");
                        int cp = item.getInt("childPosition");
                        context.totalList.getJSONObject(p).getJSONArray("MenuList").put(cp, item);
                        context.cla.notifyDataSetChanged();
                        if (p == MenuClassListAdapter.cur_pos) {
                            context.childcla.setDatas(context.totalList.getJSONObject(p).getJSONArray("MenuList"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
            data.btnMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // An empty field, or an attribute row whose count is already 0 or less,
                        // ends the tap with no change to totals or data.
                        if (data.menuNumber.getText().toString().trim().equals("")) {
                            return;
                        }
                        if (item.getJSONArray("AttrList") != null && item.getJSONArray("AttrList").length() > 0
                                && item.getJSONArray("AttrList").getJSONObject(j).getInt("count") <= 0) {
                            return;
                        }
                        int nums = Integer.parseInt(data.menuNumber.getText().toString().trim());
                        nums -= 1;
                        // Going from 1 to 0 hides the quantity and minus button and leaves "0" in
                        // the field, so a later plus tap counts up from it. The price is
                        // subtracted in both branches.
                        if (nums < 1) {
                            data.menuNumber.setVisibility(View.GONE);
                            data.btnMinus.setVisibility(View.GONE);
                            data.menuNumber.setText("0");
                            BigDecimal price_mi=new BigDecimal(price);
                            BigDecimal price_sum=new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
                            CloudMenuListAdapter.priceSum = price_sum.subtract(price_mi).doubleValue();

                        } else {
                            BigDecimal price_mi=new BigDecimal(price);
                            BigDecimal price_sum=new BigDecimal(Double.toString(CloudMenuListAdapter.priceSum));
                            CloudMenuListAdapter.priceSum = price_sum.subtract(price_mi).doubleValue();
                            data.menuNumber.setText(nums + "");
                        }
                        context.totalPrice.setText(CloudMenuListAdapter.priceSum + "元");
                        select.price.setText(CloudMenuListAdapter.priceSum + "元");
                        // goodsNum drops by one but never below 0, and count is cleared once
                        // goodsNum reaches 0. For example, goodsNum 1 becomes 0 and count becomes
                        // 0, while goodsNum 3 becomes 2 and count stays 1.
                        if(item.getInt("goodsNum")-1>0){
                            item.put("count", 1);
                            item.put("goodsNum", item.getInt("goodsNum")-1);
                        }else{
                            item.put("count", 0);
                            item.put("goodsNum", 0);
                        }
                        if (item.getJSONArray("AttrList") == null || item.getJSONArray("AttrList").length() == 0) {

                        } else {
                            item.getJSONArray("AttrList").getJSONObject(j).put("count", item.getJSONArray("AttrList").getJSONObject(j).getInt("count") - 1);
                        }

                        // Performs the same write-back and refresh as the plus handler, after
                        // logging the whole totalList.
                        int p = item.getInt("position");
                        int cp = item.getInt("childPosition");
                        context.totalList.getJSONObject(p).getJSONArray("MenuList").put(cp, item);

                        Log.d("", "totalList:" + context.totalList);
                        context.cla.notifyDataSetChanged();
                        if (p == MenuClassListAdapter.cur_pos) {
                            context.childcla.setDatas(context.totalList.getJSONObject(p).getJSONArray("MenuList"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * View references for one row, created fresh in each getView call and captured by that row's
     * click handlers.
     */
    private class Datalist {
        private TextView mctName;
        private TextView price;
        private TextView txtValue;
        private EditText menuNumber;
        private Button btnMinus;
        private Button btnPlus;
    }


    /**
     * Stores the given array without copying it, so the handlers' quantity changes reach the
     * caller's data. A null argument is ignored and leaves the current list and display as they
     * are.
     */
    public void setDatas(JSONArray items) {
        if (items != null) {
            itemList = items;

            for (int i = 0; i < itemList.length(); i++) {
                try {
                    JSONObject item = itemList.getJSONObject(i);
                    for (int j = 0; j < item.getJSONArray("AttrList").length(); j++) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            notifyDataSetChanged();
        }
    }
}
