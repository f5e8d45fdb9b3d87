/*
 * Shows the member's orders for one card as an expandable list of groups with child rows; the card
 * arrives as JSON in the "cardInfo" extra. onCreate reads merchantId and IsSelectSeat from that
 * JSON, starts LoadDataTask and wires the order button. The task fills the shared groupList field,
 * and only then is the adapter attached. The adapter reads groupList and isSelectSeat on every
 * call, and isSelectSeat picks both the JSON keys and the layouts: "0" means orderDetailList
 * groups with RecordsList children, and any other value means orderList groups with detailList
 * children. An empty group array shows a placeholder layout instead of the list.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询已经购买了但是没有被使用了的单子
 */
public class MyVipGoods extends BaseActivity {
    private static final String TAG = "MyVipGoods";
    /**
     * Outer instance kept for the inner task and adapter, which pass it to the dialog, toast,
     * preference and intent utilities.
     */
    private Activity mActivity = MyVipGoods.this;
    private LinearLayout layout_nocardGoods;
    private ExpandableListView expandablelist;
    private MyexpandableListAdapter mAdapter;
    private Button btnOrder;
    /**
     * Assigned only in LoadDataTask.onPostExecute; getGroupCount dereferences it, so the adapter
     * must not be attached before a successful load assigns it.
     */
    private JSONArray groupList;

    private String merchantId;
    private String cardInfo;
    /**
     * Parsed cardInfo, kept for the order button, which later reads logoMidUrl, merchantId and the
     * first shopList entry from it.
     */
    private JSONObject item;
    /**
     * Fixed after onCreate, so every adapter call and every recycled row sees the same branch for
     * the life of the screen.
     */
    private String isSelectSeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_card_goods);

        setTitleColor();
        setBackButtonListener();
        setView();

        cardInfo = getIntent().getStringExtra("cardInfo");
        // A parse failure is only printed, leaving item, merchantId and isSelectSeat null.
        try {
            item = new JSONObject(cardInfo);
            merchantId = item.getString("merchantId");
            isSelectSeat =  item.getString("IsSelectSeat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        expandablelist = (ExpandableListView) findViewById(R.id.expandablelist);
        mAdapter = new MyexpandableListAdapter(mActivity);
        layout_nocardGoods = (LinearLayout) findViewById(R.id.layout_nocardGoods);
        // The merchant id is the task's only parameter and becomes its merchantId form field;
        // mAdapter already exists here but is attached only once data arrives.
        new LoadDataTask().execute(merchantId); // 执行任务

        btnOrder = (Button) findViewById(R.id.btnOrder);
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //首先点击之后，控制跳转
                try {
                    // Stores the card logo URL in shared preferences, then opens
                    // ActivityCloudMenuMain with the merchant id as shanghuId and the MctShopID of
                    // the first shopList entry; a missing key or an empty shopList throws
                    // JSONException, which is toasted and nothing opens.
                    setSharedPreferenceValue(Constants.CARD_LOGO,item.getString("logoMidUrl"));
                    NameValuePair merchant = new BasicNameValuePair("shanghuId", item.getString("merchantId"));
                    NameValuePair shopId = new BasicNameValuePair("shopId", item.getJSONArray("shopList").getJSONObject(0).getString("MctShopID"));
                    IntentUtil.pushActivityAndValues(mActivity, ActivityCloudMenuMain.class, shopId,merchant);

                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows a wait dialog, posts memberid, merchantId and the server key in the background, then
     * on the UI thread picks the group array and toggles the list against the placeholder.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Any failure, network or parsing, is logged and returns null, which onPostExecute
            // reports with the generic response-error toast.
            JSONObject json = null;
            try {
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid", memberId);
                NameValuePair merchantId = new BasicNameValuePair("merchantId", params[0]);

                NameValuePair key = CommonUtil.getServerKey(mActivity);
                String josnStr = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/MyOrderNoUsed.ashx", uid, merchantId, key);
                json = new JSONObject(josnStr);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog opened in onPreExecute is dismissed first, whatever the outcome.
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (json == null) {
                ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    // A false status toasts the server's msg; a missing status or array key raises
                    // JSONException, whose message is toasted instead.
                    boolean result = json.getBoolean("status");

                    if (result) {
                        if (isSelectSeat.equals("0")) { //如果说是 0 的话，那么就是没有开通订座这个功能
                            groupList =  json.getJSONArray("orderDetailList");
                        } else {
                            groupList =  json.getJSONArray("orderList");
                        }
                        if (groupList == null || groupList.length()== 0) {
                            expandablelist.setVisibility(View.GONE);
                            layout_nocardGoods.setVisibility(View.VISIBLE);
                        } else {
                            expandablelist.setVisibility(View.VISIBLE);
                            layout_nocardGoods.setVisibility(View.GONE);
                            // Attaching the adapter only after groupList is assigned keeps
                            // getGroupCount from reading an unassigned field.
                            expandablelist.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        }

                    } else {
                        ToastUtil.showLongToast(mActivity, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showLongToast(mActivity, e.getMessage());
                }
            }
        }
    }

    /**
     * One holder type serves both row kinds: group rows fill orderCode, date, useNum and
     * ivPicture, and child rows fill goodsName, price, num, goodsNum and date; the other fields
     * stay null.
     */
    static class ViewHolder {
        TextView goodsName;
        TextView orderCode; // 订单号码
        TextView price;
        TextView date; // 使用时间
        TextView num;
        TextView useNum;
        TextView goodsNum;
        ImageView ivPicture;
    }

    /**
     * Holds no copy of the data; each call reads groupList and isSelectSeat from the activity, so
     * notifyDataSetChanged after reassigning groupList shows the new array.
     */
    class MyexpandableListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        private Context context;

        public MyexpandableListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return  groupList.length();
        }

        /**
         * 要显示出后面的那个item 的个数
         *
         * @param groupPosition
         * @return
         */
        @Override
        public int getChildrenCount(int groupPosition) {

            // A group lacking the expected child array counts as 0 children because the
            // JSONException is swallowed; a group whose RecordsList has 3 entries reports 3.
            int result = 0;
            try {
                if (isSelectSeat.equals("0")) {
                    result = groupList.getJSONObject(groupPosition).getJSONArray("RecordsList").length();
                } else {
                    result = groupList.getJSONObject(groupPosition).getJSONArray("detailList").length();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;

        }

        @Override
        public Object getGroup(int groupPosition) {
            Object result = null;
            try {
                // Returns the raw element, normally a JSONObject, or null if the position is out
                // of range.
                result = groupList.get(groupPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            JSONObject result = null;

            try {
                if (isSelectSeat.equals("0")) {
                    // Uses the same key choice as getChildrenCount and getChildView, so the counts
                    // and the items always come from one array.
                    result = groupList.getJSONObject(groupPosition).getJSONArray("RecordsList").getJSONObject(childPosition);
                } else {
                    result = groupList.getJSONObject(groupPosition).getJSONArray("detailList").getJSONObject(childPosition);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so a child id is unique only within its own group.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            //套用之前已经封装好的viewhodler，减少页面的查找，从而加快显示速度
            ViewHolder groupHolder = null;
            try {
                JSONObject group =groupList.getJSONObject(groupPosition);

                // Inflates and looks up views only for a fresh row; a recycled row reuses the
                // holder stored in its tag.
                if (convertView == null) {
                    groupHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.my_card_goods_group, null);

                    groupHolder.orderCode = (TextView) convertView.findViewById(R.id.orderCode);
                    groupHolder.date = (TextView) convertView.findViewById(R.id.date);
                    groupHolder.useNum = (TextView) convertView.findViewById(R.id.useNum);
                    groupHolder.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);

                    convertView.setTag(groupHolder);
                } else {
                    groupHolder = (ViewHolder) convertView.getTag();
                }

                // For "0" the orderCode slot shows MenuName and useNum shows used over total, for
                // example UsedAmount 2 and MenuAmount 5 give "2/5"; otherwise it shows OrderNumber
                // and the price, for example PriceAmount 88 gives "88元".
                if (isSelectSeat.equals("0")) {
                    groupHolder.orderCode.setText(group.getString("MenuName"));
                    groupHolder.date.setText(group.getString("CreateDate"));
                    groupHolder.useNum.setText(group.getString("UsedAmount") + "/" + group.getString("MenuAmount") );
                } else {
                    groupHolder.ivPicture.setVisibility(View.VISIBLE);
                    groupHolder.orderCode.setText(group.getString("OrderNumber"));
                    groupHolder.date.setText(group.getString("CreateDate"));
                    groupHolder.useNum.setText(group.getString("PriceAmount") + "元");
                }

                // The arrow icon follows the expanded state on every bind, so a recycled row never
                // keeps a stale arrow.
                if (isExpanded) {
                    groupHolder.ivPicture.setImageResource(R.mipmap.price_up);
                } else {
                    groupHolder.ivPicture.setImageResource(R.mipmap.price_below);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder childHolder = null;

            try {
                JSONObject childItem = null;
                // Picks the child with the same keys as getChild.
                if (isSelectSeat.equals("0")) {
                    childItem = groupList.getJSONObject(groupPosition).getJSONArray("RecordsList").getJSONObject(childPosition);
                } else {
                    childItem = groupList.getJSONObject(groupPosition).getJSONArray("detailList").getJSONObject(childPosition);
                }

                if (convertView == null) {
                    childHolder = new ViewHolder();
                    // The layout is chosen once, at inflation; because isSelectSeat never changes
                    // after onCreate, a recycled child view always matches the current branch.
                    if(isSelectSeat.equals("0")) {
                        convertView = inflater.inflate(R.layout.my_card_goods_meirong_child, null);
                    }else {
                        convertView = inflater.inflate(R.layout.my_card_goods_child, null);
                    }
                    childHolder.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
                    childHolder.price = (TextView) convertView.findViewById(R.id.price);
                    childHolder.num = (TextView) convertView.findViewById(R.id.num);

                    childHolder.goodsNum = (TextView) convertView.findViewById(R.id.goodsNum);
                    childHolder.date = (TextView)convertView.findViewById(R.id.date);

                    convertView.setTag(childHolder);
                } else {
                    childHolder = (ViewHolder) convertView.getTag();
                }

                // For "0" the row shows a quantity and the use time, for example Amount 1 gives
                // "1份"; otherwise it shows MenuName, the price with 元 and the quantity with 份.
                if (isSelectSeat.equals("0")) {
                    childHolder.goodsNum.setText(childItem.getString("Amount") + "份");
                    childHolder.date.setText("使用时间:" + childItem.getString("UseDate"));

                } else {
                    childHolder.goodsName.setText(childItem.getString("MenuName"));
                    childHolder.price.setText(childItem.getString("MenuPrice") + "元");

                    childHolder.num.setText(childItem.getString("MenuAmount") + "份");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets child rows receive click events.
            return true;
        }
    }

}
