/*
 * Shows a menu of dishes from a JSONArray and tracks the order, with quantity controls on each
 * row. For a dish with no attributes, the plus button raises its quantity, adds its price to the
 * shared static priceSum, and writes the updated list back into ActivityCloudMenuList.totalList
 * under the selected menu class. For a dish with attributes, the plus button opens
 * ActivityCloudMenuCustom with the whole list and the row position instead. The minus button calls
 * the activity's hasOrder, and the activity loads the data through setDatas.
 */
package com.example.huihui.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.ActivityCloudMenuCustom;
import com.example.huihui.ui.ActivityCloudMenuList;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager;
import com.example.huihui.util.IntentUtil;

import java.math.BigDecimal;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudMenuListAdapter extends BaseAdapter {

    public static int cur_pos = 0;
    /**
     * A running total shared by every instance. In this class it is only ever added to, by the
     * plus button.
     */
    public static double priceSum = 0;
    private JSONArray itemList = new JSONArray();
    /**
     * Typed as ActivityCloudMenuList so the listeners can reach its lv_bottom, totalPrice and
     * hasOrder members.
     */
    private ActivityCloudMenuList context;

    public CloudMenuListAdapter(ActivityCloudMenuList context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemList.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // An out-of-range index throws JSONException, which is printed, and null is returned.
            return itemList.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final Datalist data = new Datalist();
            final JSONObject item = itemList.getJSONObject(position);

            // A new row is inflated on every call, so each row's visibility and listeners are set
            // from scratch.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_order_menu_item, null);
            data.ivPicture = ((ImageView) convertView.findViewById(R.id.menuLogo));
            data.mctName = (TextView) convertView.findViewById(R.id.mctName);
            data.price = (TextView) convertView.findViewById(R.id.price);
            data.mctVipPrice = (TextView) convertView.findViewById(R.id.mctVipPrice);
            data.menuNumber = (EditText) convertView.findViewById(R.id.menuNumber);
            data.btnMinus = (Button) convertView.findViewById(R.id.btnMinus);
            data.btnPlus = (Button) convertView.findViewById(R.id.btnPlus);


            data.mctName.setText(item.getString("MenuName"));
            final String price = item.getString("MenuPrice");
            data.mctVipPrice.setText("￥" + price);
            data.price.setText("￥" + item.getString("MenuPrices"));
            // Strikes through the MenuPrices text. Both flags are set together, because setFlags
            // replaces the whole set and would otherwise drop anti-aliasing.
            data.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            String imageUrl = item.getString("MenuImageS");
            data.ivPicture.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageManager.from(context).displayImage(data.ivPicture,
                    imageUrl, R.mipmap.invite_reg_no_photo, 10);


            // A count above 0 marks the dish as ordered, so the quantity field and the minus
            // button show with goodsNum. Otherwise both are hidden.
            if (item.getInt("count") > 0) {

                data.menuNumber.setVisibility(View.VISIBLE);
                data.btnMinus.setVisibility(View.VISIBLE);
                data.menuNumber.setText(item.getInt("goodsNum") + "");

            } else {
                data.menuNumber.setVisibility(View.GONE);
                data.btnMinus.setVisibility(View.GONE);

            }

            data.btnPlus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Only dishes with an empty AttributeList are counted here. If the key is
                        // missing, getJSONArray throws and the tap ends in the catch below.
                        if (item.getJSONArray("AttributeList") == null || item.getJSONArray("AttributeList").length() == 0) {
                            context.lv_bottom.setVisibility(View.VISIBLE);
                            data.menuNumber.setVisibility(View.VISIBLE);
                            data.btnMinus.setVisibility(View.VISIBLE);
                            // An empty field counts as 0, so the parse below does not fail on "".
                            if (data.menuNumber.getText().toString().equals("")) {
                                data.menuNumber.setText("0");
                            }
                            int a = Integer.parseInt(data.menuNumber.getText().toString().trim());
                            a++;
                            data.menuNumber.setText(a + "");

                            // The price string and priceSum's decimal string are added as
                            // BigDecimals to avoid binary rounding. For example, 0.1 plus 0.2
                            // gives 0.3, not 0.30000000000000004.
                            BigDecimal b = new BigDecimal(price);
                            BigDecimal sum = new BigDecimal(Double.toString(priceSum));
                            priceSum = sum.add(b).doubleValue();

                            // 这个是改变上面显示的总价钱的
                            context.totalPrice.setText(priceSum + "元");

                            // 在这里要对原数据进行修改了
                            if (a > 0) {
                                // count is set to 1 when a is positive, and goodsNum holds the new
                                // quantity. A later redraw through getView then shows the field
                                // with that number.
                                item.put("count", 1);
                                item.put("goodsNum", a);
                            } else {
                                item.put("count", 0);
                                item.put("goodsNum", 0);
                            }
                            // The updated item goes back at its position. The whole array is
                            // wrapped as a "MenuList" object and stored in totalList at the index
                            // given by MenuClassListAdapter.cur_pos, and ActivityCloudMenuList.cla
                            // is then notified.
                            itemList.put(position, item);
                            JSONObject json = new JSONObject();
                            json.put("MenuList", itemList);
                            ActivityCloudMenuList.totalList.put(MenuClassListAdapter.cur_pos, json);
                            ActivityCloudMenuList.cla.notifyDataSetChanged();

                        } else {
                            // For a dish with attributes, the full list is passed as a JSON string
                            // and the position as a string, and no count or total changes here.
                            NameValuePair menuList = new BasicNameValuePair("menuList", itemList.toString());
                            NameValuePair Position = new BasicNameValuePair("position", position + "");
                            IntentUtil.pushActivityAndValues(context, ActivityCloudMenuCustom.class, menuList, Position);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            data.btnMinus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The minus button changes neither the quantity nor priceSum in this class; it
                    // only calls the activity's hasOrder.
                    context.hasOrder();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;

    }

    private class Datalist {
        private ImageView ivPicture;
        private TextView mctName;
        private TextView price;
        private TextView mctVipPrice;
        private EditText menuNumber;
        private Button btnMinus;
        private Button btnPlus;
    }

    public void setDatas(JSONArray datas) {
        // Null is ignored. Otherwise the passed array itself is kept, and the plus listener later
        // changes it and stores it into totalList.
        if (datas != null) {
            this.itemList = datas;
            notifyDataSetChanged();
        }
    }
}
