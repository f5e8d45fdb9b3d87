/*
 * Shows one scenic ticket order, fetched by the "orderId" intent extra, and lets the member cancel
 * it with a chosen reason. LoadDataTask posts the id, sent as serialIds, along with the stored
 * member id, then writes the returned orderDetail fields into the text views. It shows the cancel
 * button only when payStatus is "1". Tapping that button opens SelectPopupWindow at the bottom of
 * the screen. Each reason button there runs CancelTask with the order id and a reason code, and a
 * successful cancel reloads the detail so the screen reflects the new state.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TongchengScenicOrderDetail extends BaseActivity {
    private static String TAG = "TongchengHotelOrderDetail";

    private Activity mActivity = this;
    private TextView orderName, orderNumber, orderPrice, orderBack, orderCode;
    private TextView orderDate, orderPeople, orderTel;
    private Button btnCancle;
    /**
     * Replaced by a new popup on every tap of the cancel button.
     */
    private SelectPopupWindow menuWindow;

    /**
     * Read from the intent in onCreate and used by loadData, the popup's reason buttons and the
     * cancel request.
     */
    private String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongcheng_scenic_order_detail);
        setTitleColor();
        setBackButtonListener();
        setView();
        init();

        // Must be read before the loadData call below; otherwise LoadDataTask would send a null
        // id.
        orderId = getIntent().getStringExtra("orderId");
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the bottom centre of the view R.id.main with no offset.
                menuWindow = new SelectPopupWindow(mActivity);
                // 显示窗口
                menuWindow.showAtLocation((View) findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // 加载订单数据
        loadData();
    }

    private void init() {
        orderName = (TextView) findViewById(R.id.orderName);
        orderNumber = (TextView) findViewById(R.id.orderNumber);
        orderDate = (TextView) findViewById(R.id.orderDate);
        orderBack = (TextView) findViewById(R.id.orderBack);
        orderCode = (TextView) findViewById(R.id.orderCode);
        orderPrice = (TextView) findViewById(R.id.orderPrice);
        orderPeople = (TextView) findViewById(R.id.orderPeople);
        orderTel = (TextView) findViewById(R.id.orderTel);
        btnCancle = (Button) findViewById(R.id.btnCancle);
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Also called from CancelTask after a successful cancel, to refresh the shown order.
        new LoadDataTask().execute(orderId);
    }

    /**
     * 取消订单
     * */
    public void cancel(String orderId) {
        // Sends no reason, so CancelTask posts an empty cancelReason.
        new CancelTask().execute(orderId);
    }

    /**
     * 异步加载数据
     */
    private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                // The member id comes from shared preferences; the order id is sent under the key
                // "serialIds".
                String uid = getSharedPreferenceValue(Constants.MEMBER_ID);
                // 设置请求参数
                NameValuePair param_serialIds = new BasicNameValuePair("serialIds", params[0]);
                NameValuePair param_memberId = new BasicNameValuePair("memberId", uid);
                NameValuePair param_writeDB = new BasicNameValuePair("writeDB", "");

                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.77:8014/Scenery/GetSceneryOrderDetail.ashx", param_serialIds, param_memberId,
                        param_writeDB);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                // Any failure, network or parsing, leaves response null, which onPostExecute
                // reports as a generic error.
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    /** 获取调用结果 */
                    if (response.getBoolean("status")) {
                        JSONObject scenicOrder = response.getJSONObject("orderDetail");

                        // Amounts are shown with two decimals: a ticketAmount of 128.5 shows as
                        // "￥128.50".
                        orderPrice.setText(String.format("￥%.2f",
                                scenicOrder.getDouble("ticketAmount")));
                        // The cancel button shows only for a payStatus of exactly "1"; any other
                        // value hides it.
                        if (scenicOrder.getString("payStatus").equals("1")) {
                            btnCancle.setVisibility(View.VISIBLE);
                        }
                        else {
                            btnCancle.setVisibility(View.GONE);
                        }
                        // A ticketQuantity of 2 shows as "2张".
                        orderNumber.setText(scenicOrder.getString("ticketQuantity") + "张");
                        orderDate.setText(scenicOrder.getString("travelDate"));
                        orderBack.setText(String.format("￥%.2f", scenicOrder.getDouble("rebate")));
                        orderName.setText(scenicOrder.getString("ticketName"));
                        orderCode.setText(scenicOrder.getString("serialId"));
                        orderPeople.setText(scenicOrder.getString("bookingMan"));
                        orderTel.setText(scenicOrder.getString("bookingMobile"));
                    }
                    else {
                        // 提示服务器返回的msg
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Fields are set one by one, so a missing key leaves the ones set before it
                    // already updated, with the generic error toast shown.
                    e.printStackTrace();
                    ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
                }
            }
        }
    }

    /**
     * 异步提交数据
     */
    private class CancelTask extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialogUtil.showAlertDialog(mActivity,
                    mActivity.getString(R.string.message_title_tip),
                    mActivity.getString(R.string.message_wait_load_data));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String uid = getSharedPreferenceValue(Constants.MEMBER_ID);
                // 设置请求参数
                NameValuePair param_serialId = new BasicNameValuePair("serialId", params[0]);
                // The cancel reason is optional: with only the order id passed, an empty reason is
                // posted.
                NameValuePair param_cancelReason = new BasicNameValuePair("cancelReason",
                        params.length > 1 ? params[1] : "");
                NameValuePair param_memberId = new BasicNameValuePair("memberId", uid);

                String resJson = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.77:8014/Scenery/CancelSceneryOrder.ashx", param_serialId, param_cancelReason,
                        param_memberId);
                response = new JSONObject(resJson);
            } catch (Exception e) {
                Log.e(TAG, "网络请求失败", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AlertDialogUtil.dismissAlertDialog(mActivity);
            if (response == null) {
                ToastUtil.showLongToast(mActivity,
                        mActivity.getString(R.string.message_response_error));
            } else {
                try {
                    /** 获取调用结果 */
                    if (response.getBoolean("status")) {
                        // The server's message is shown, then the detail is loaded again, which
                        // opens the wait dialog a second time.
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                        // 成功后重新加载数据
                        loadData();
                    }
                    else {
                        // 提示服务器返回的msg
                        ToastUtil.showLongToast(mActivity, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed response here is only logged; no toast is shown.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bottom sheet of cancel reasons. As an inner class it reads the activity's orderId and starts
     * the activity's CancelTask directly.
     */
    public class SelectPopupWindow extends PopupWindow {

        private View mMenuView;

        public SelectPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.item_scenic_popup, null);

            Button btnChange = (Button) mMenuView.findViewById(R.id.btnChange);
            Button btnBadService = (Button) mMenuView.findViewById(R.id.btnBadService);
            Button btnRepeat = (Button) mMenuView.findViewById(R.id.btnRepeat);
            Button btnWeather = (Button) mMenuView.findViewById(R.id.btnWeather);
            Button btnNoAdmit = (Button) mMenuView.findViewById(R.id.btnNoAdmit);
            Button btnInfoError = (Button) mMenuView.findViewById(R.id.btnInfoError);
            Button btnMore = (Button) mMenuView.findViewById(R.id.btnMore);
            Button btnOther = (Button) mMenuView.findViewById(R.id.btnOther);
            Button btnCancle = (Button) mMenuView.findViewById(R.id.btnCancle);

            btnChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each reason button sends orderId with the fixed code written beside it, then
                    // closes the popup right away while the request runs behind the wait dialog.
                    new CancelTask().execute(orderId, "1");
                    dismiss();
                }
            });
            btnBadService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CancelTask().execute(orderId, "3");
                    dismiss();
                }
            });
            btnRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CancelTask().execute(orderId, "18");
                    dismiss();
                }
            });
            btnWeather.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CancelTask().execute(orderId, "17");
                    dismiss();
                }
            });
            btnNoAdmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CancelTask().execute(orderId, "12");
                    dismiss();
                }
            });
            btnInfoError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CancelTask().execute(orderId, "5");
                    dismiss();
                }
            });
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CancelTask().execute(orderId, "2");
                    dismiss();
                }
            });
            btnOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CancelTask().execute(orderId, "4");
                    dismiss();
                }
            });
            // This btnCancle is a local from the popup layout, not the activity's field; it only
            // closes the popup and sends nothing.
            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // 设置SelectPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPopupWindow弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置SelectPopupWindow弹出窗体的高
            this.setHeight(400);
            // 设置SelectPopupWindow弹出窗体可点击
            this.setFocusable(true);
            // 设置SelectPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            // 实例化一个透明的ColorDrawable
            ColorDrawable dw = new ColorDrawable(0x00000000);
            // 设置SelectPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The popup is dismissed when a touch lifts above the top of ll_popup within
                    // the popup view. Example: with the top at 120, a release at y 50 closes it,
                    // while a release at y 200 leaves it open.
                    int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    // Every touch is consumed, whether or not it closes the popup.
                    return true;
                }
            });

        }

    }
}
