/*
 * Activity for a merchant to add a new menu item or edit an existing one, then upload it to the
 * server. The launching intent decides the mode: infokey "1" pre-fills the form from a JSON "menu"
 * extra, and any other value starts an empty form. onCreate wires the views and toggle listeners,
 * then starts two background loads: commission levels fill MyAdapter, and VIP card grades fill
 * GradeList, the price rows and the selectable grid. A photo is taken or picked and saved to one
 * fixed JPEG path. Submit validates the switches and fields, joins them into flat strings, and
 * hands them to LoadDataTask (add) or EditDataTask (edit). On success those tasks reload
 * MyCloudMenuList and close the screen.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.huihui.chat.utils.CommonUtils;
import com.example.huihui.common.Constants;
import com.example.huihui.http.HttpUtils;
import com.example.huihui.pic.NoScrollGridView;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.CommonUtil;
import com.example.huihui.util.ImageManager2;
import com.example.huihui.util.IntentUtil;
import com.example.huihui.util.SharedPreferenceUtil;
import com.example.huihui.util.ToastUtil;
import com.example.huihui.widget.SwitchButton;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCloudMenuAdd extends BaseActivity {
    private static String TAG = "MyCloudMenuAdd";
    /**
     * Request codes for the camera, gallery and crop activities. onActivityResult branches on
     * these, and the shop picker uses 101, so none of the four values may be equal.
     */
    private static final int TAKE_CAMERA_ID = 1001;
    private static final int TAKE_GALLERY_ID = 1002;
    private static final int CROP_PICTURE = 1003;
    /**
     * Temporary folder on the external storage root. It is computed once when the class loads, and
     * every image path below is built from it.
     */
    public static final String SD_CARD_TEMP_DIR = Environment
            .getExternalStorageDirectory() + "/cityandcity/CacheDir";
    /**
     * Single image file that the crop activity writes to and that saveImage overwrites. Both
     * upload tasks always attach the file at this path as "menuImage".
     */
    public static String SD_CARD_IMAGE_L = SD_CARD_TEMP_DIR + "/menu_config.jpg";
    /**
     * Full-size camera capture target. The capture is cropped afterwards into SD_CARD_IMAGE_L and
     * is not uploaded directly.
     */
    public static final String SD_CARD_IMAGE_N = SD_CARD_TEMP_DIR
            + "/menu_Nomal.jpg";
    private LinearLayout set_limit, lv_vipPrice, lv_limit, lv_deliverPrice,
            lv_day, bujuLayout;
    /**
     * Read from the intent extra "infokey" in init. It is compared with "1" and "0" through
     * equals, so the launching intent must supply it.
     */
    private String infokey;// key初始值为0，如果是1则是表示编辑
    private EditText etMenuName, etMenuPrice, etMenuDetail, etMenuCCPrice,
            etTotalNum, etAvailableNum, etDays, etDeliverPrice, etTimes;
    private TextView txtTitle, txtPublic, txtLimit, txtSpecial, menuShop,
            txtVipActivity, txtLimitDay, seedActivitytxt,zhouqitxt;
    private LinearLayout fullback_layout, fullmoney_layout;
    private ListView bujuListView;
    private GridAdapter adapter = null;
    private SelectPicPopupWindow menuWindow;
    private Button btnSubmit, btnCustom;
    /**
     * Holds the custom attribute list under "AttributeList". It is public static so it outlives
     * the instance, and submit serialises the whole object when that list is non-empty.
     */
    public static JSONObject Attr = new JSONObject();
    /**
     * Edit mode copies the saved menu's AttributeList here and into Attr. onCreate resets both
     * before init runs.
     */
    public static JSONArray Attributelist = new JSONArray();
    /**
     * Commission level entries of the menu being edited, taken from its "YongJinigLevelList".
     */
    public static JSONArray dengjiArray = new JSONArray();
    private NoScrollGridView noScrollgridview;
    private File cameraFile;// 拍摄的照片
    private File cropFile;// 裁剪的照片
    /**
     * The edited menu parsed from the "menu" extra. It is only set when infokey is "1".
     */
    private JSONObject item;
    /**
     * cloudMenuId is the first argument of EditDataTask. classId comes from the "menuClassId"
     * extra, is sent by LoadDataTask and is passed to menuList.loadData after a successful save.
     */
    private String cloudMenuId, classId, menu;
    private ImageView ivLogo;
    /**
     * Records which file the last photo action targets: the capture file for the camera, the
     * crop/upload file for the gallery and crop.
     */
    private String path;
    /**
     * List screen obtained from MyCloudMenuList.getInstance() in onCreate. Both save tasks call
     * loadData(classId) on it before finishing.
     */
    private MyCloudMenuList menuList;
    private SwitchButton commission_button,fullseed_button;
    private SwitchButton public_button, limit_button, special_button,
            limitday_button, vip_button;
    /**
     * Commission levels returned by LoadDataTask2. yjmingcheng and yjdengjiid are filled from it
     * index by index, so entry i of each array describes the same level.
     */
    private JSONArray yongjiniglevellist;
    private MyAdapter madapter;
    public String[] yjmingcheng, yjmingcheng2;
    /**
     * yjdengjiid2 receives the level IDs of the menu being edited, in the order of dengjiArray.
     */
    public String[] yjdengjiid, yjdengjiid2;
    private CheckBox checkBox_toshop, checkBox_delivergoods;
    /**
     * Static handle to the live screen. onCreate sets it and onDestroy clears it, so getInstance
     * returns null once the screen is gone or before it is created.
     */
    private static MyCloudMenuAdd menuAdd = null;
    public static MyCloudMenuAdd getInstance() {
        if (menuAdd != null) {
            return menuAdd;
        } else {
            return null;
        }

    }
    /**
     * Labels for the single-choice dialog opened from zhouqitxt. The chosen label is copied into
     * that text view.
     */
    private String[] zhouqis = {"5.76年","4.78年","1.83","1.71"};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be inflated and the views found in init before any
        // listener or task touches them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_add);
        setTitleColor();
        setBackButtonListener();
        setView();
        // Attr and Attributelist are reset before init because edit mode puts the saved
        // AttributeList into Attr there. A reset placed after init would drop it.
        Attr = new JSONObject();
        Attributelist = new JSONArray();
        init();
        menuAdd = this;
        // The grade adapter is created here but attached to the grid only when LoadLevelTask
        // returns, because GradeList is still empty now.
        adapter = new GridAdapter(this);
        menuList = MyCloudMenuList.getInstance();
        // init ran setChecked before this listener existed, so edit-mode pre-fill never reaches
        // these handlers; init sets the matching texts and visibilities itself. The grade grid
        // only appears when the switch is on and at least one grade has been loaded.
        public_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) { // 选择状态 显示
                    txtPublic.setText("对部分用户公开");
                    if (GradeList.length() == 0) {
                        noScrollgridview.setVisibility(View.GONE);
                    } else {
                        noScrollgridview.setVisibility(View.VISIBLE);
                    }

                } else { // 未选择状态 隐藏
                    txtPublic.setText("对所有用户公开");
                    noScrollgridview.setVisibility(View.GONE);
                }
            }
        });
        // Shows the total and available quantity inputs only while purchase limiting is on. Submit
        // validates them only in that state.
        limit_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) { // 选择状态 显示
                    lv_limit.setVisibility(View.VISIBLE);
                    txtLimit.setText("限制购买");
                } else { // 未选择状态 隐藏
                    lv_limit.setVisibility(View.GONE);
                    txtLimit.setText("不限制购买");
                }
            }
        });
        // LoadDataTask2 is started before madapter is assigned below. This still works because
        // onPostExecute is delivered on the main thread, which cannot run it until onCreate has
        // returned.
        loadData();
        bujuListView= (ListView) findViewById(R.id.buju);
        madapter=new MyAdapter(MyCloudMenuAdd.this);
        bujuListView.setAdapter(madapter);
        // The commission switch reveals set_limit, which holds the service duration input and the
        // commission ratio rows.
        commission_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) { // 选择状态 显示
                    set_limit.setVisibility(View.VISIBLE);
                } else { // 未选择状态 隐藏
                    set_limit.setVisibility(View.GONE);
                }
            }
        });
        // Shows or hides the two full-return rows together with the status text.
        fullseed_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) { // 选择状态 显示
                    seedActivitytxt.setText("支持全返付活动");
                    fullback_layout.setVisibility(View.VISIBLE);
                    fullmoney_layout.setVisibility(View.VISIBLE);
                } else { // 未选择状态 隐藏
                    seedActivitytxt.setText("不支持全返付活动");
                    fullback_layout.setVisibility(View.GONE);
                    fullmoney_layout.setVisibility(View.GONE);
                }
            }
        });
        // The dialog always opens with the first label pre-selected, whatever zhouqitxt currently
        // shows. The click index which is used directly as an index into zhouqis.
        zhouqitxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mActivity).setTitle("全选择全返周期").setSingleChoiceItems(zhouqis,0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
      /*
       * 在这里，参数which是你选中的那个内容的数组下标，
       * zhouqis是一个数组，从0开始
       */
                        ToastUtil.showLongToast(mActivity, "您选择了" + which);
                        zhouqitxt.setText(zhouqis[which]);
                        // 将对话框取消掉
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        // Shows the per-grade price rows built by reflashKeyList only while the VIP activity
        // switch is on.
        vip_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) { // 选择状态 显示
                    txtVipActivity.setText("参与会员活动");
                    lv_vipPrice.setVisibility(View.VISIBLE);
                } else { // 未选择状态 隐藏
                    txtVipActivity.setText("不参与会员活动");
                    lv_vipPrice.setVisibility(View.GONE);
                }
            }
        });
        // Shows the day-count input only while frequency limiting is on.
        limitday_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) { // 选择状态 显示
                    txtLimitDay.setText("限制频率");
                    lv_day.setVisibility(View.VISIBLE);
                } else { // 未选择状态 隐藏
                    txtLimitDay.setText("不限制频率");
                    lv_day.setVisibility(View.GONE);
                }
            }
        });
        // Only updates the label. Submit reads the switch state directly when it builds isZCTJ.
        special_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) { // 选择状态 显示
                    txtSpecial.setText("推荐到特价区");
                } else { // 未选择状态 隐藏
                    txtSpecial.setText("不推荐到特价区");
                }
            }
        });
        // 自定义
        btnCustom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always opens the custom attribute screen with infokey "0", even when this screen
                // is editing an existing menu.
                BasicNameValuePair infokey = new BasicNameValuePair("infokey", "0");
                IntentUtil.pushActivityAndValues(mActivity, MyCloudMenuCustom.class, infokey);
            }
        });
        // 是否送货上门
        checkBox_delivergoods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) { // 选择状态 显示
                    // The packing fee input is shown only when home delivery is ticked. Submit
                    // requires it in that case.
                    lv_deliverPrice.setVisibility(View.VISIBLE);
                } else { // 未选择状态 隐藏
                    lv_deliverPrice.setVisibility(View.GONE);
                }
            }
        });
        // 选择所属店铺
        menuShop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stored before the task runs because shopTask starts SelectShop with reqCode. The
                // chosen shop then comes back through onActivityResult under request code 101.
                reqCode = 101;
                new shopTask().execute("");
            }
        });

        // 选择图片
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(mActivity);
                // 显示窗口
                menuWindow.showAtLocation((View) findViewById(R.id.main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Built below as "gradeId,price" pairs joined by "|". For example, grade 3 at 10
                // and grade 7 at 8 give "3,10|7,8".
                String menuPrices = "";
                // 是否公开
                String isInside = "";
                // 会员等级ID
                String vipGradeId = "";
                // 是否限购
                String isXG = "";
                // 限购总份数
                String xgAmountTotal = "";
                // 单位份数
                String xgAmount = "";
                // 是否到店下单
                String isDDXF = checkBox_toshop.isChecked() ? "1" : "0";
                // 是否上门
                String isHomeDelivery = "";
                // 打包价格
                String packingPrice = "";
                // 是否设置会员
                String isZCVIPCardGrade = "";
                String IsFuWuXiangMu = "";
                //佣金比例字符串
                String yongjinbi = "";
                //服务时长
                String shichang = "";
                //是否限制频率
                String IsXZPL = "";
                String XZDays = "";
                // Becomes "1" only when a new photo was saved in this session, telling the edit
                // endpoint to take the uploaded image.
                String isChange = "0";
                // 个性化属性
                String zdyMenuAttrListStr = "";
                String isZCTJ = special_button.isChecked() ? "1" : "0";
                // 判断公开范围
                if (public_button.isChecked()) {
                    isInside = "1";
                    // 如果不为对所有会员公开,那么必需选择会员等级
                    if (GradeList.length() != 0 && list.size() == 0) {
                        showLongToast("请选择菜单公开范围");
                        return;
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            if (i < list.size() - 1) {
                                vipGradeId = vipGradeId + list.get(i) + ",";
                            } else {
                                vipGradeId = vipGradeId + list.get(i);
                            }
                        }
                    }
                } else {
                    isInside = "0";
                }
                //服务时长
                if (commission_button.isChecked()) {
                    // Clearing focus fires MyAdapter's focus-lost listener for the ratio field
                    // still being edited. That listener stores its value in list2 before getDengJi
                    // serialises the list; without it the last typed ratio would be missing.
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        focusedView.clearFocus();
                    }
                    yongjinbi = madapter.getDengJi();
                    IsFuWuXiangMu = "1";
                    shichang = etTimes.getText().toString().trim();
                    if (TextUtils.isEmpty(shichang)) {
                        showLongToast("请输服务时常");
                        return;
                    }
                } else {
                    IsFuWuXiangMu = "0";
                }
                // 判断是否限制购买
                if (limit_button.isChecked()) {
                    // Both quantity fields must be non-empty when limiting is on. Their contents
                    // are sent as typed, without numeric checks.
                    isXG = "1";
                    xgAmountTotal = etTotalNum.getText().toString().trim();
                    xgAmount = etAvailableNum.getText().toString().trim();
                    if (TextUtils.isEmpty(xgAmountTotal)) {
                        showLongToast("请输入总份数");
                        return;
                    } else if (TextUtils.isEmpty(xgAmount)) {
                        showLongToast("请输入可用份数");
                        return;
                    }
                } else {
                    isXG = "0";
                }
                // Frequency limiting needs a non-empty day count. With the switch off, XZDays is
                // sent as an empty string.
                if (limitday_button.isChecked()) {
                    IsXZPL = "1";
                    XZDays = etDays.getText().toString().trim();
                    if (TextUtils.isEmpty(XZDays)) {
                        showLongToast("请输入天数");
                        return;
                    }
                } else {
                    IsXZPL = "0";
                }
                // 判断是否推荐到特价区
                if (special_button.isChecked()) {
                    isZCTJ = "1";
                } else {
                    isZCTJ = "0";
                }
                // 判断是否到店下单
                if (checkBox_toshop.isChecked()) {
                    isDDXF = "1";
                } else {
                    isDDXF = "0";
                }
                // 判断是否上门
                if (checkBox_delivergoods.isChecked()) {
                    isHomeDelivery = "1";
                    packingPrice = etDeliverPrice.getText().toString()
                            .trim();
                    if (TextUtils.isEmpty(packingPrice)) {
                        showLongToast("请输入打包费");
                        return;
                    }
                } else {
                    isHomeDelivery = "0";
                }
                // 判断是否设置会员
                if (vip_button.isChecked()) {
                    // 每个会员的价格不能为空
                    isZCVIPCardGrade = "1";
                    // vipPriceList holds one {VIPCardGradeID, vipPrice} entry per loaded grade,
                    // and the row TextWatchers update it. Any blank price stops the submit. A
                    // JSONException on one entry is printed, and that entry is left out of
                    // menuPrices.
                    if (GradeList.length() != 0) {
                        for (int i = 0; i < vipPriceList.length(); i++) {
                            try {
                                JSONObject json = vipPriceList
                                        .getJSONObject(i);
                                if (json.getString("vipPrice").equals("")) {
                                    showLongToast("会员价格不能为空");
                                    return;
                                } else {
                                    if (i < vipPriceList.length() - 1) {
                                        menuPrices = menuPrices
                                                + json.getString("VIPCardGradeID")
                                                + ","
                                                + json.getString("vipPrice")
                                                + "|";
                                    } else {
                                        menuPrices = menuPrices
                                                + json.getString("VIPCardGradeID")
                                                + ","
                                                + json.getString("vipPrice");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    isZCVIPCardGrade = "0";
                }
                // 菜单名称
                String menuName = etMenuName.getText().toString().trim();
                // 菜单价格
                String menuPrice = etMenuPrice.getText().toString().trim();
                // 城与城价格
                String menuCCPrice = etMenuCCPrice.getText().toString().trim();
                // These branches do not return, but the upload is only reached through the final
                // else, so a missing name, price, member price or shop blocks it.
                if (TextUtils.isEmpty(menuName)) {
                    showLongToast("请输入菜单名称");
                } else if (TextUtils.isEmpty(menuPrice)) {
                    showLongToast("请输入菜单价格");
                } else if (TextUtils.isEmpty(menuCCPrice)) {
                    showLongToast("请输入城与城价格");
                } else if (TextUtils.isEmpty(menuShop.getText().toString()
                        .trim())) {
                    showLongToast("请选择店铺");
                } else {
                    // 菜单简介
                    String jianjie = etMenuDetail.getText().toString().trim();
                    // Adding requires a newly chosen photo because the upload always reads
                    // SD_CARD_IMAGE_L. Editing may keep the server's image, and isChange reports
                    // which case applies.
                    if (infokey.equals("0") && !flag) {
                        showLongToast("请上传图片");
                        return;
                    }
                    // 判断是否选择设置图片
                    if (flag) {
                        isChange = "1";
                    } else {
                        isChange = "0";
                    }

                    // The whole Attr object is sent, for example {"AttributeList":[...]}. An empty
                    // list sends "". A non-array value makes getJSONArray throw, and after the
                    // catch zdyMenuAttrListStr stays "".
                    if (Attr.has("AttributeList")) {
                        try {
                            if (Attr.getJSONArray("AttributeList") == null
                                    || Attr.getJSONArray("AttributeList")
                                    .length() == 0) {
                                zdyMenuAttrListStr = "";
                            } else {
                                zdyMenuAttrListStr = Attr.toString();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // 判断是添加还是修改
                    if (infokey.equals("0")) {
                        // 新增
                        new LoadDataTask().execute(classId, menuName,
                                menuPrice, shopIds, isInside, vipGradeId,
                                isXG, xgAmountTotal, xgAmount, isDDXF,
                                isHomeDelivery, packingPrice, isZCVIPCardGrade,
                                menuPrices, jianjie, zdyMenuAttrListStr,
                                menuCCPrice, isZCTJ, IsXZPL, XZDays,
                                IsFuWuXiangMu,shichang,yongjinbi);

                    } else { // 编辑
                        // The doInBackground methods read these arguments by position. Add takes
                        // 23 strings with classId first. Edit takes 24 with cloudMenuId first and
                        // isChange at index 16, which moves every later value one slot; any change
                        // here must match the params indices in the task.
                        new EditDataTask().execute(cloudMenuId, menuName,
                                menuPrice, shopIds, isInside, vipGradeId,
                                isXG, xgAmountTotal, xgAmount, isDDXF,
                                isHomeDelivery, packingPrice, isZCVIPCardGrade,
                                menuPrices, jianjie, zdyMenuAttrListStr,
                                isChange, menuCCPrice, isZCTJ, IsXZPL, XZDays,
                                IsFuWuXiangMu,shichang,yongjinbi);
                    }

                }
            }
        });
        // Grade loading starts last, after adapter has been assigned, because LoadLevelTask
        // attaches adapter to the grid.
        new LoadLevelTask().execute("");
    }

    @Override
    protected void onDestroy() {
        // Cleared only when the static handle still points at this instance, so destroying an
        // older screen does not clear a newer one.
        if (menuAdd == this) {
            menuAdd = null;
        }
        super.onDestroy();
    }

    /**
     * Public entry that starts the commission level request. onCreate calls it once, and it can be
     * called again to refresh the ratio rows.
     */
    public void
    loadData() {
        new LoadDataTask2().execute();
    }

    /**
     * Reads the intent extras, finds every view, and in edit mode copies the saved menu into the
     * form and the shared fields. A JSONException at any key stops the rest of the pre-fill, so
     * later fields stay blank.
     */
    private void init() {
        // 接收数据
        infokey = getIntent().getStringExtra("infokey");
        classId = getIntent().getStringExtra("menuClassId");
        // 控件初始化
        etMenuName = (EditText) findViewById(R.id.etMenuName);
        etMenuPrice = (EditText) findViewById(R.id.etMenuPrice);
        etMenuDetail = (EditText) findViewById(R.id.etMenuDetail);
        etDeliverPrice = (EditText) findViewById(R.id.etDeliverPrice);
        etMenuCCPrice = (EditText) findViewById(R.id.etMenuCCPrice);
        etTotalNum = (EditText) findViewById(R.id.etTotalNum);
        etAvailableNum = (EditText) findViewById(R.id.etAvailableNum);
        etDays = (EditText) findViewById(R.id.etDays);
        etTimes= (EditText) findViewById(R.id.etAvai);
        fullseed_button=(SwitchButton) findViewById(R.id.seed_button);
        seedActivitytxt= (TextView) findViewById(R.id.txtSeedActivity);
        fullback_layout= (LinearLayout) findViewById(R.id.lv_full_back);
        fullmoney_layout= (LinearLayout) findViewById(R.id.lv_fullmoney);
        zhouqitxt= (TextView) findViewById(R.id.zhouqi);
        menuShop = (TextView) findViewById(R.id.menuShop);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtPublic = (TextView) findViewById(R.id.txtPublic);
        txtLimit = (TextView) findViewById(R.id.txtLimit);
        txtSpecial = (TextView) findViewById(R.id.txtSpecial);
        txtVipActivity = (TextView) findViewById(R.id.txtVipActivity);
        txtLimitDay = (TextView) findViewById(R.id.txtLimitDay);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnCustom = (Button) findViewById(R.id.btnCustom);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        commission_button = (SwitchButton) findViewById(R.id.commission_button);
        public_button = (SwitchButton) findViewById(R.id.public_button);
        limit_button = (SwitchButton) findViewById(R.id.limit_button);
        special_button = (SwitchButton) findViewById(R.id.special_button);
        lv_vipPrice = (LinearLayout) findViewById(R.id.lv_vipPrice);
        lv_deliverPrice = (LinearLayout) findViewById(R.id.lv_deliverPrice);
        vip_button = (SwitchButton) findViewById(R.id.vip_button);
        limitday_button = (SwitchButton) findViewById(R.id.limitday_button);
        checkBox_toshop = (CheckBox) findViewById(R.id.checkBox_toshop);
        checkBox_delivergoods = (CheckBox) findViewById(R.id.checkBox_delivergoods);
        noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
        set_limit = (LinearLayout) findViewById(R.id.set_limit);
        lv_limit = (LinearLayout) findViewById(R.id.lv_limit);
        lv_day = (LinearLayout) findViewById(R.id.lv_day);

        // Only the exact string "1" selects edit mode. Every other value gets the add title and an
        // empty form.
        if (infokey.equals("1")) {// 用于区分增加和编辑
            txtTitle.setText("编辑菜单");
            menu = getIntent().getStringExtra("menu");
            try {
                item = new JSONObject(menu);
                cloudMenuId = item.getString("CloudMenuID");
                // 判断是否对部分会员公开
                if (item.getString("IsInside").equals("1")) { // 1对部分会员公开
                    txtPublic.setText("对部分用户公开");
                    noScrollgridview.setVisibility(View.VISIBLE);
                    public_button.setChecked(true);
                    // The saved grade IDs are split into list so a submit without touching the
                    // grid resends them. GridAdapter re-reads gradeId to pre-tick the matching
                    // boxes.
                    gradeId = item.getString("VIPCardGradeID");
                    if (gradeId != null && !gradeId.equals("")) {
                        String[] gradeIds = gradeId.split(",");
                        for (int i = 0; i < gradeIds.length; i++) {
                            list.add(gradeIds[i]);
                        }

                    }
                } else { // 0对所有会员公开
                    txtPublic.setText("对所有用户公开");
                    public_button.setChecked(false);

                }

                // For a service item the duration is restored and the saved level IDs are copied
                // into yjdengjiid2 by index.
                if (item.getString("IsFuWuXiangMu").equals("1")) { // 1为服务项目
                    set_limit.setVisibility(View.VISIBLE);
                    commission_button.setChecked(true);
                    //获取服务时长
                    etTimes.setText(item.getString("ShiChang"));
                    //获取佣金等级列表
                    dengjiArray = item.getJSONArray("YongJinigLevelList");
                    yjdengjiid2 = new String[dengjiArray.length()];
                    yjmingcheng2 = new String[dengjiArray.length()];
                    for (int i = 0; i < dengjiArray.length(); i++) {
                        JSONObject dengji = dengjiArray.getJSONObject(i);
                        yjdengjiid2[i] = dengji.getString("YongJinLevelID");
                    }
                } else { // 0不是服务项目
                    set_limit.setVisibility(View.GONE);
                    commission_button.setChecked(false);

                }

                // 是否限制购买
                if (item.getString("IsXG").equals("1")) {
                    lv_limit.setVisibility(View.VISIBLE);
                    limit_button.setChecked(true);
                    txtLimit.setText("限制购买");
                    etTotalNum.setText(item.getString("XGAmountTotal"));
                    etAvailableNum.setText(item.getString("XGAmount"));
                } else {
                    lv_limit.setVisibility(View.GONE);
                    txtLimit.setText("不限制购买");
                    limit_button.setChecked(false);
                }
                if (item.getString("IsXZPL").equals("1")) {
                    lv_day.setVisibility(View.VISIBLE);
                    limitday_button.setChecked(true);
                    txtLimitDay.setText("限制频率");
                    etDays.setText(item.getString("XZDays"));
                } else {
                    lv_day.setVisibility(View.GONE);
                    txtLimitDay.setText("不限制频率");
                    limitday_button.setChecked(false);

                }
                // 是否特价
                if (item.getString("IsZCTJ").equals("1")) {
                    txtSpecial.setText("推荐到特价区");
                    special_button.setChecked(true);
                } else {
                    txtSpecial.setText("不推荐到特价区");
                    special_button.setChecked(false);
                }
                // 到店消费
                if (item.getString("IsDDXF").equals("1")) {
                    checkBox_toshop.setChecked(true);
                } else {
                    checkBox_toshop.setChecked(false);
                }
                // 是否支持送货上门
                if (item.getString("IsHomeDelivery").equals("1")) {

                    lv_deliverPrice.setVisibility(View.VISIBLE);
                    checkBox_delivergoods.setChecked(true);
                    etDeliverPrice.setText(item.getString("PackingPrice"));
                } else {
                    checkBox_delivergoods.setChecked(false);
                }
                if (item.getString("IsZCVIPCardGrade").equals("1")) {
                    txtVipActivity.setText("参与会员活动");
                    lv_vipPrice.setVisibility(View.VISIBLE);
                    vip_button.setChecked(true);
                    // Kept in the array field for reflashKeyList, which runs later when
                    // LoadLevelTask returns and copies each grade's saved price into its row.
                    array = item.getJSONArray("GradePriceList");
                } else {
                    txtVipActivity.setText("不参与会员活动");
                    vip_button.setChecked(false);
                }
                // 赋值
                etMenuName.setText(item.getString("MenuName"));
                etMenuPrice.setText(item.getString("MenuPrice"));
                etMenuCCPrice.setText(item.getString("MenuPriceCC"));
                etMenuDetail.setText(item.getString("Description"));
                // Re-putting the saved attributes into Attr makes an unchanged submit send them
                // back.
                Attributelist = item.getJSONArray("AttributeList");
                Attr.put("AttributeList", Attributelist);
                // This local array shadows the array field. Names and IDs are joined with commas,
                // for example shops 12 and 15 give shopIds "12,15". Both strings start as "" from
                // their field initialisers.
                JSONArray array = item.getJSONArray("MctShopList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (i + 1 < array.length()) {
                        shopNames = shopNames + obj.getString("MctShopName")
                                + ",";
                        shopIds = shopIds + obj.getString("MctShopID") + ",";
                    } else {
                        shopNames = shopNames + obj.getString("MctShopName");
                        shopIds = shopIds + obj.getString("MctShopID");
                    }
                }
                menuShop.setText(shopNames);
                // Loads the saved image into the preview with a placeholder. flag stays false, so
                // isChange stays "0" unless a new photo is chosen.
                ImageManager2.from(mActivity).displayImage(ivLogo,
                        item.getString("MenuImage"),
                        R.mipmap.invite_reg_no_photo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            txtTitle.setText("增加菜单");
        }
    }

    // 重刷table键表
    private void reflashKeyList(final JSONArray keyValues) {
        lv_vipPrice.removeAllViews();
        for (int i = 0; i < keyValues.length(); i++) {
            final int position = i;
            try {
                JSONObject keyVal = null;
                keyVal = keyValues.getJSONObject(i);
                View view = LayoutInflater.from(this).inflate(
                        R.layout.activity_menu_add_price_item, null);
                TextView txtVipName = (TextView) view
                        .findViewById(R.id.txtVipName);
                EditText etVipPrice = (EditText) view
                        .findViewById(R.id.etVipPrice);
                txtVipName.setText(keyVal.getString("GradeName"));

                // 判断是否编辑
                if (infokey.equals("1")) {
                    if (array.length() != 0) {
                        for (int j = 0; j < array.length(); j++) {
                            if (array.getJSONObject(j).getString("VipCardGradeID")
                                    .equals(keyVal.getString("VIPCardGradeID"))) {
                                etVipPrice.setText(array.getJSONObject(j)
                                        .getString("GradePrice"));
                                vipPriceList.getJSONObject(position)
                                        .put("vipPrice", array.getJSONObject(j)
                                                .getString("GradePrice"));
                            }
                        }

                    }
                }

                // Every edit overwrites the row's vipPrice with the current text. Submit later
                // reads it through getString and rejects an empty value.
                etVipPrice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                        try {
                            vipPriceList.getJSONObject(position).put("vipPrice",
                                    s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                });
                lv_vipPrice.addView(view);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Handles the three photo results and the shop picker. A camera shot only launches the crop. A
     * gallery pick is decoded directly without cropping. A crop result is read back from
     * SD_CARD_IMAGE_L. Any decoded bitmap is then re-saved to that path, shown, and flags a new
     * image.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent returnedIntent) {
        String ShopName = null,ShopId=null;
        Bitmap photo = null;
        if (TAKE_CAMERA_ID == requestCode) {// 拍照相机
            // Photo results other than RESULT_OK return early, so the shop and photo handling
            // below are skipped for them.
            if (resultCode != RESULT_OK) {
                return;
            }
            // The capture file was deleted before the camera started, so its existence here means
            // a new shot was written.
            if (cameraFile != null && cameraFile.exists()) {
                getCropImageIntent(Uri.fromFile(cameraFile));
            }
        }

        if (TAKE_GALLERY_ID == requestCode) {// 相册
            if (resultCode != RESULT_OK) {
                return;
            }
            if (returnedIntent != null) {
                Uri uri = returnedIntent.getData();
                Log.e("uri", uri.toString());
                ContentResolver cr = this.getContentResolver();
                // try-with-resources closes the stream even when decoding fails. A decode failure
                // leaves photo null, so nothing is saved or shown.
                try (InputStream in = cr.openInputStream(uri)) {
                    photo = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.e("Exception", e.getMessage(), e);
                }

            }
        }
        if (CROP_PICTURE == requestCode) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // cropFile is set before any crop or gallery request. The decoded bitmap is whatever
            // the crop activity wrote to SD_CARD_IMAGE_L.
            if (cropFile != null) {
                photo = BitmapFactory.decodeFile(SD_CARD_IMAGE_L, null);
            }

        }
        // 判断是否为空
        if (returnedIntent != null) {
            ShopName = returnedIntent.getStringExtra("ShopName");
            ShopId = returnedIntent.getStringExtra("ShopId");
        }
        if (requestCode == 101 && returnedIntent != null) { // 表明是菜单所属店铺

            shopIds = ShopId;
            menuShop.setText(ShopName);
        }

        if (photo != null) {
            // Saving before setting flag keeps the uploaded file in step with the preview the user
            // sees.
            saveImage(photo, SD_CARD_IMAGE_L);
            flag = true;
            ivLogo.setImageBitmap(photo);
        }
    }

    /**
     * 图片保存本地
     *
     * @param image
     * @param path
     */
    private void saveImage(Bitmap image, String path) {
        File dir = new File(SD_CARD_TEMP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] byteArray = baos.toByteArray();
                fos.write(byteArray);
            } finally {
                fos.close();
                baos.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "保存图片失败", e);
        }
    }

    /**
     * Returns a filesystem path for a Uri. A missing scheme or a file scheme uses the Uri path. A
     * content scheme reads the MediaStore DATA column of the first row. Any other scheme, or no
     * row or column, returns null, and a null Uri returns null at once.
     */
    public static String getRealFilePath(
            Context context, Uri uri ) {
        if ( null == uri ) return null ;
        final String scheme = uri.getScheme() ;
        String data = null ;
        if ( scheme == null )
            data = uri.getPath() ;
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath() ;
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null ) ;
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA ) ;
                    if ( index > -1 ) {
                        data = cursor.getString( index ) ;
                    }
                }
                cursor.close() ;
            }
        }
        return data ;
    }

    /**
     * 拍照
     */
    private void doTakePhoto() {
        // 有SD卡才能拍照
        if (CommonUtils.isExitsSdcard()) {
            path = SD_CARD_IMAGE_N;
            File dir = new File(SD_CARD_TEMP_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            cameraFile = new File(path);
            if (cameraFile.exists()) {
                cameraFile.delete();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(cameraFile));
            startActivityForResult(intent, TAKE_CAMERA_ID);
            overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_remain);

        } else {
            // Without external storage nothing is launched and only a short toast is shown.
            Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 从相册获取
     */
    private void doPickPhotoFromGallery() {
        path = SD_CARD_IMAGE_L;
        File dir = new File(SD_CARD_TEMP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cropFile = new File(path);
        if (cropFile.exists()) {
            cropFile.delete();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, TAKE_GALLERY_ID);
        overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_remain);

    }

    /***
     * 裁切
     */
    public void getCropImageIntent(Uri photoUri) {
        path = SD_CARD_IMAGE_L;
        File dir = new File(SD_CARD_TEMP_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cropFile = new File(path);
        if (cropFile.exists()) {
            cropFile.delete();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");// 开启裁剪
        intent.putExtra("aspectX", 1);// X:Y的比例为1:1
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 800);// 裁剪区的分辨率800，800
        intent.putExtra("outputY", 800);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        startActivityForResult(intent, CROP_PICTURE);
    }

    /**
     * Grid of VIP grades backed by the outer GradeList. Each row's checkbox adds or removes that
     * grade's ID in the outer list, which submit joins into vipGradeId.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // Zero until LoadLevelTask replaces GradeList, so the grid is empty before the grades
            // arrive.
            return GradeList.length();
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            try {
                obj = GradeList.get(position);
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                final JSONObject item = GradeList.getJSONObject(position);
                final ViewHolder holder;
                // Rows are recycled through the ViewHolder in the tag, so only a new row inflates
                // its layout and looks up its views.
                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.activity_menu_add_public_item, parent,
                            false);
                    holder = new ViewHolder();
                    holder.vipName = (TextView) convertView
                            .findViewById(R.id.vipName);
                    holder.checkBox_select = (CheckBox) convertView
                            .findViewById(R.id.checkBox_select);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.vipName.setText(item.getString("GradeName"));
                // 判断是否编辑
                if (infokey.equals("1")) { // 是编辑才执行操作
                    if (gradeId != null && !gradeId.equals("")) {
                        String[] gradeIds = gradeId.split(",");
                        for (int i = 0; i < gradeIds.length; i++) {
                            if (gradeIds[i].equals(item
                                    .getString("VIPCardGradeID"))) {
                                holder.checkBox_select.setChecked(true);
                            }
                        }

                    }
                }

                // A new listener replaces the old one on each bind so the row acts on the item it
                // now shows. Ticking appends the ID without checking for duplicates. Unticking
                // removes every equal entry through the iterator, which avoids modifying the list
                // while looping over it.
                holder.checkBox_select
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                try {
                                    if (isChecked) {
                                        list.add(item
                                                .getString("VIPCardGradeID"));

                                    } else {
                                        for (Iterator<String> iterator = list
                                                .iterator(); iterator.hasNext(); ) {
                                            String value = iterator.next();
                                            if (value.equals(item
                                                    .getString("VIPCardGradeID"))) {
                                                iterator.remove();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, "list:" + list);

                            }
                        });
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView vipName;
            public CheckBox checkBox_select;
        }
    }

    /**
     * Bottom popup offering camera, gallery or cancel. Each button dismisses the popup after
     * starting its action.
     */
    @SuppressWarnings("deprecation")
    public class SelectPicPopupWindow extends PopupWindow {
        private View mMenuView;

        public SelectPicPopupWindow(Activity context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.item_popupwindows, null);
            Button bt1 = (Button) mMenuView
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) mMenuView
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) mMenuView
                    .findViewById(R.id.item_popupwindows_cancel);
            // 拍照
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doTakePhoto();
                    // 销毁弹出框
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPickPhotoFromGallery();
                    // 销毁弹出框
                    dismiss();
                }

            });
            // 取消按钮
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 销毁弹出框
                    dismiss();
                }
            });
            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            // 设置SelectPicPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // 点击弹出框以外的区域时关闭
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    int height = mMenuView.findViewById(R.id.ll_popup).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Creates a new menu from the 23 positional strings built in submit. A blocking dialog is
     * shown while the request runs and dismissed on completion. Any exception in the request or in
     * parsing leaves response null, which shows the generic error toast.
     */
    private class LoadDataTask extends
            AsyncTask<String, Integer, JSONObject> {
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
                // The member ID comes from shared preferences and the key from CommonUtil. Both
                // travel with the form fields.
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberid", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair menuClassID = new BasicNameValuePair("menuClassId", params[0]);
                NameValuePair menuName = new BasicNameValuePair("menuName", params[1]);
                NameValuePair menuPrice = new BasicNameValuePair("menuPrice", params[2]);
                NameValuePair shopIds = new BasicNameValuePair("merchantShopId", params[3]);
                NameValuePair isInside = new BasicNameValuePair("isInside", params[4]);
                NameValuePair vipCardGradeId = new BasicNameValuePair("vipCardGradeID", params[5]);
                NameValuePair isXG = new BasicNameValuePair("isXG", params[6]);
                NameValuePair xgAmountTotal = new BasicNameValuePair("xgAmountTotal", params[7]);
                NameValuePair xgAmount = new BasicNameValuePair("xgAmount", params[8]);
                NameValuePair isDDXF = new BasicNameValuePair("isDDXF", params[9]);
                NameValuePair isHomeDelivery = new BasicNameValuePair("isHomeDelivery", params[10]);
                NameValuePair packingPrice = new BasicNameValuePair("packingPrice", params[11]);
                NameValuePair isZCVIPCardGrade = new BasicNameValuePair("isZCVIPCardGrade", params[12]);
                NameValuePair menuPrices = new BasicNameValuePair("menuPrices", params[13]);
                NameValuePair description = new BasicNameValuePair("description", params[14]);
                NameValuePair zdyParameter = new BasicNameValuePair("zdyParameter", params[15]);
                NameValuePair menuPriceCC = new BasicNameValuePair("menuPriceCC", params[16]);
                NameValuePair isZCTJ = new BasicNameValuePair("isZCTJ", params[17]);
                NameValuePair isXZPL = new BasicNameValuePair("isXZPL", params[18]);
                NameValuePair xzDays = new BasicNameValuePair("xzDays", params[19]);
                NameValuePair isFuWuXiangMu = new BasicNameValuePair("isFuWuXiangMu", params[20]);
                NameValuePair shiChang = new BasicNameValuePair("shiChang", params[21]);
                NameValuePair yongJinBiLis = new BasicNameValuePair("yongJinBiLis", params[22]);

                // The image at SD_CARD_IMAGE_L is always attached as "menuImage". Submit checks
                // flag in add mode, so a fresh file is there.
                List<Map<String, String>> files = new ArrayList<Map<String, String>>();
                Map<String, String> file1 = new HashMap<String, String>();
                file1.put("name", "menuImage");
                file1.put("path", SD_CARD_IMAGE_L);
                files.add(file1);

                // Multipart post carrying the file list followed by every form field as a
                // name/value pair. The reply text is parsed as JSON below.
                String jsonStr = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/AddCloudMenu_4.ashx", files, uid, key,
                        menuClassID, menuName, menuPrice, shopIds, isInside,
                        vipCardGradeId, isXG, xgAmountTotal, xgAmount, isDDXF,
                        isHomeDelivery, packingPrice, isZCVIPCardGrade,
                        menuPrices, description, zdyParameter,
                        menuPriceCC, isZCTJ, isXZPL, xzDays,
                        isFuWuXiangMu,shiChang,yongJinBiLis);
                response = new JSONObject(jsonStr);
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
                    // A reply without "status" throws and its message is shown. Success toasts the
                    // server message, reloads the list for classId and closes this screen; failure
                    // keeps the form open.
                    if (response.getBoolean("status")) {
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));
                        menuList.loadData(classId);
                        finish();
                    } else {
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));

                    }
                } catch (JSONException ex) {
                    ToastUtil.showLongToast(mActivity, ex.getMessage());
                }
            }
        }
    }

    /**
     * Updates an existing menu from 24 positional strings, with cloudMenuId first and isChange at
     * index 16. The member ID is sent as "memberId" here, unlike "memberid" in the add request.
     */
    private class EditDataTask extends
            AsyncTask<String, Integer, JSONObject> {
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
                String memberId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);
                NameValuePair uid = new BasicNameValuePair("memberId", memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair cloudMenuID = new BasicNameValuePair("cloudMenuID", params[0]);
                NameValuePair menuName = new BasicNameValuePair("menuName", params[1]);
                NameValuePair menuPrice = new BasicNameValuePair("menuPrice", params[2]);
                NameValuePair shopIds = new BasicNameValuePair("merchantShopId", params[3]);
                NameValuePair isInside = new BasicNameValuePair("isInside", params[4]);
                NameValuePair vipCardGradeId = new BasicNameValuePair("vipCardGradeID", params[5]);
                NameValuePair isXG = new BasicNameValuePair("isXG", params[6]);
                NameValuePair xgAmountTotal = new BasicNameValuePair("xgAmountTotal", params[7]);
                NameValuePair xgAmount = new BasicNameValuePair("xgAmount", params[8]);
                NameValuePair isDDXF = new BasicNameValuePair("isDDXF", params[9]);
                NameValuePair isHomeDelivery = new BasicNameValuePair("isHomeDelivery", params[10]);
                NameValuePair packingPrice = new BasicNameValuePair("packingPrice", params[11]);
                NameValuePair isZCVIPCardGrade = new BasicNameValuePair("isZCVIPCardGrade", params[12]);
                NameValuePair menuPrices = new BasicNameValuePair("menuPrices", params[13]);
                NameValuePair description = new BasicNameValuePair("description", params[14]);
                NameValuePair zdyParameter = new BasicNameValuePair("zdyParameter", params[15]);
                NameValuePair isChangeImage = new BasicNameValuePair("isChange", params[16]);
                NameValuePair menuPriceCC = new BasicNameValuePair("menuPriceCC", params[17]);
                NameValuePair isZCTJ = new BasicNameValuePair("isZCTJ", params[18]);
                NameValuePair isXZPL = new BasicNameValuePair("isXZPL", params[19]);
                NameValuePair xzDays = new BasicNameValuePair("xzDays", params[20]);
                NameValuePair isFuWuXiangMu = new BasicNameValuePair("isFuWuXiangMu", params[21]);
                NameValuePair shiChang = new BasicNameValuePair("shiChang", params[22]);
                NameValuePair yongJinBiLis = new BasicNameValuePair("yongJinBiLis", params[23]);

                // The current SD_CARD_IMAGE_L file is attached on every edit. isChange tells the
                // server whether it is a new image.
                List<Map<String, String>> files = new ArrayList<Map<String, String>>();
                Map<String, String> file1 = new HashMap<String, String>();
                file1.put("name", "menuImage");
                file1.put("path", SD_CARD_IMAGE_L);
                files.add(file1);

                String jsonStr = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/EditCloudMenu_4.ashx", files, uid, key,
                        cloudMenuID, menuName, menuPrice, shopIds, isInside,
                        vipCardGradeId, isXG, xgAmountTotal, xgAmount, isDDXF,
                        isHomeDelivery, packingPrice, isZCVIPCardGrade,
                        menuPrices, description, zdyParameter, isChangeImage,
                        menuPriceCC, isZCTJ, isXZPL, xzDays,
                        yongJinBiLis,shiChang,isFuWuXiangMu);
                response = new JSONObject(jsonStr);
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
                    // Same outcome handling as the add task: success refreshes the list and
                    // finishes, and any other result only shows a toast.
                    if (response.getBoolean("status")) {
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));
                        menuList.loadData(classId);
                        finish();
                    } else {
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));

                    }
                } catch (JSONException ex) {
                    ToastUtil.showLongToast(mActivity, ex.getMessage());
                }
            }
        }
    }

    /**
     * Field initialisers run at construction, so this captures the activity itself before
     * onCreate.
     */
    private Activity mActivity = this;
    /**
     * Comma-joined shop IDs and names, set by init in edit mode or by the shop picker result.
     * shopIds is sent as merchantShopId.
     */
    private String shopIds = "", shopNames = "";
    private String gradeId;
    /**
     * Set to true only after a picked or cropped photo has been saved. It drives both the add-mode
     * image check and isChange.
     */
    private boolean flag = false;
    /**
     * Replaced by LoadLevelTask. It stays empty until then, which hides the grade grid and skips
     * the VIP price loop in submit.
     */
    private JSONArray GradeList = new JSONArray();
    /**
     * Selected grade IDs, filled from the saved menu in init and updated by the grid checkboxes.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * One {VIPCardGradeID, vipPrice} object per grade, in GradeList order. LoadLevelTask appends
     * them with empty prices, and the price row watchers update them.
     */
    private JSONArray vipPriceList = new JSONArray();
    private JSONArray array = new JSONArray();
    /**
     * Request code given to SelectShop. The shop menu sets it to 101 before shopTask runs.
     */
    private int reqCode;

    // 获取店铺
    private class shopTask extends
            AsyncTask<String, Integer, JSONObject> {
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
                String memberId = SharedPreferenceUtil
                        .getSharedPreferenceValue(mActivity,
                                Constants.MEMBER_ID);
                String merchantId = SharedPreferenceUtil
                        .getSharedPreferenceValue(mActivity,
                                "MerchantId");
                NameValuePair memberID = new BasicNameValuePair("memberid",
                        memberId);
                NameValuePair key = CommonUtil.getServerKey(mActivity);
                NameValuePair merchantID = new BasicNameValuePair("merchantId",
                        merchantId);
                String jsonStr = HttpUtils
                        .postByHttpClient(mActivity,
                                "http://203.0.113.10:8010/HuiHuiApple/MerchantShopDrp.ashx", memberID,
                                key, merchantID);
                response = new JSONObject(jsonStr);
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
                    if (response.getBoolean("status")) {
                        JSONArray array = response
                                .getJSONArray("merchantShopDrpInfo");
                        String itemArray = array.toString();
                        NameValuePair ItemArray = new BasicNameValuePair(
                                "itemArray", itemArray);
                        IntentUtil.pushActivityForResult(mActivity,
                                SelectShop.class, reqCode,
                                new NameValuePair[]{ItemArray});
                    } else {
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));

                    }
                } catch (JSONException ex) {
                    ToastUtil.showLongToast(mActivity, ex.getMessage());
                }
            }
        }
    }

    /**
     * Loads the commission level list for the member, without showing a progress dialog. It fills
     * the parallel name and ID arrays, then gives the list and IDs to MyAdapter.
     */
    private class LoadDataTask2 extends AsyncTask<String, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject response = null;
            try {
                String memberId = SharedPreferenceUtil
                        .getSharedPreferenceValue(mActivity,
                                Constants.MEMBER_ID);
                NameValuePair UserID = new BasicNameValuePair("memberID",
                        memberId);

                String jsonStr = HttpUtils.postByHttpClient(mActivity,
                        "http://203.0.113.10:8010/HuiHuiApple/GetYongJinLevelList.ashx", UserID);
                response = new JSONObject(jsonStr);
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
                    if (response.getBoolean("status")) {
                        // getJSONArray throws instead of returning null, so a missing list goes to
                        // the catch and shows the exception message. For two levels with IDs "1"
                        // and "2", yjdengjiid becomes ["1","2"] and row i of MyAdapter stores
                        // ratios under yjdengjiid[i].
                        yongjiniglevellist = response
                                .getJSONArray("YongJinigLevelList");
                        yjmingcheng = new String[yongjiniglevellist.length()];
                        yjdengjiid = new String[yongjiniglevellist.length()];
                        for (int i = 0; i < yongjiniglevellist.length(); i++) {
                            JSONObject yongjin = (JSONObject) yongjiniglevellist
                                    .get(i);
                            String mingcheng = yongjin.getString("MingCheng");
                            String yongjinID = yongjin.getString("YongJinLevelID");
                            yjmingcheng[i] = mingcheng;
                            yjdengjiid[i] = yongjinID;

                        }

                        // An empty level list shows the server's message and leaves MyAdapter with
                        // no rows.
                        if (yongjiniglevellist == null || yongjiniglevellist.length() == 0) {
                            showLongToast(response.getString("msg"));

                        } else {
                            madapter.setDatas(yongjiniglevellist, yjdengjiid);
                        }
                    } else {
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));

                    }
                } catch (JSONException ex) {
                    ToastUtil.showLongToast(mActivity, ex.getMessage());
                }
            }
        }
    }
    // 获取会员等级列表
    private class LoadLevelTask extends
            AsyncTask<String, Integer, JSONObject> {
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
                String memberId = SharedPreferenceUtil
                        .getSharedPreferenceValue(mActivity,
                                Constants.MEMBER_ID);

                NameValuePair memberID = new BasicNameValuePair("MemberId",
                        memberId);

                NameValuePair key = CommonUtil.getServerKey(mActivity);

                String jsonStr = HttpUtils
                        .postByHttpClient(mActivity,
                                "http://203.0.113.10:8010/HuiHuiApple/VIPCardGradeList.ashx", memberID,
                                key);
                response = new JSONObject(jsonStr);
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
                    if (response.getBoolean("status")) {
                        // The grid adapter is attached here rather than in onCreate, so it first
                        // reads a populated GradeList.
                        GradeList = response.getJSONArray("GradeList");
                        noScrollgridview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // 初始化每个会员等级的价格
                        for (int i = 0; i < GradeList.length(); i++) {
                            JSONObject json = new JSONObject();
                            json.put(
                                    "VIPCardGradeID",
                                    GradeList.getJSONObject(i).getString(
                                            "VIPCardGradeID"));
                            json.put("vipPrice", "");
                            vipPriceList.put(json);
                        }
                        // 刷新table键表
                        reflashKeyList(GradeList);

                    } else {
                        ToastUtil.showLongToast(mActivity,
                                response.getString("msg"));

                    }
                } catch (JSONException ex) {
                    ToastUtil.showLongToast(mActivity, ex.getMessage());
                }
            }
        }
    }
//佣金适配器
public class MyAdapter extends BaseAdapter {

    private String TAG = "MyAdapter";
    private LayoutInflater mInflater;
    /**
     * Commission level rows for the ListView. Each EditText commits its ratio into list2 when it
     * loses focus, and getDengJi serialises list2 for upload.
     */
    private JSONArray chantItems = new JSONArray();
    /**
     * Collected ratios, each map holding "YongJinBiLi" (the typed text) and "YongJinLevelID". Only
     * fields that have lost focus at least once have an entry.
     */
    private List<Map<String, String>> list2=new ArrayList<Map<String, String>>();
    private Map<String, String> map1;
    /**
     * Starts as an empty array because chantItems is still empty here. setDatas replaces it with
     * IDs parallel to the rows.
     */
    private String[] id = new String[chantItems.length()];
    private String[] editming;

    public MyAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

    }

    /**
     * A null list is ignored, leaving the previous rows in place. The id array must match
     * chantItems by index, because each row reads id[position].
     */
    public void setDatas(JSONArray chantItems, String[] id) {
        if (chantItems != null) {

            this.chantItems = chantItems;
            this.id = id;
            notifyDataSetChanged();
        }

    }
    @Override
    public int getCount() {
        return chantItems.length();
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        try {
            obj = chantItems.get(position);
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    /**
     * A new row is inflated on every call without reuse, and the ratio field starts empty. Any
     * exception while binding is logged, and the row comes back without its name and listener.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            final ViewHolder holder = new ViewHolder();

            JSONObject item = chantItems.getJSONObject(position);
            convertView = mInflater.inflate(R.layout.buju_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.number = (EditText) convertView.findViewById(R.id.dengjinumber);

            convertView.setTag(holder);
            holder.name.setText(item.getString("MingCheng"));
            holder.number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus loss the old entry for this level is removed, then the current text
                    // is added if it is not empty. For level "2", typing 5 and then 8 leaves one
                    // entry with "8", and clearing the field leaves none.
                    if (hasFocus) {
                        // 此处为得到焦点时的处理内容
                        System.out.println("获取焦点:");
                    } else {
                        // 此处为失去焦点时的处理内容
                        for (Iterator<Map<String, String>> it = list2.iterator(); it.hasNext(); ) {
                            // it.next() is called exactly once per pass, which keeps
                            // iterator.remove valid for the element just compared.
                            if (id[position].equals(it.next().get("YongJinLevelID"))) {
                                it.remove();
                            }
                        }
                        if (!TextUtils.isEmpty(holder.number.getText())){
                        Map<String,String> map=new HashMap<String, String>();
                        map.put("YongJinBiLi",holder.number.getText().toString());
                        map.put("YongJinLevelID",id[position]);
                        list2.add(map);
                    }
                }}
            });

        } catch (Exception e) {
            Log.e(TAG, "", e);

        }
        return convertView;
    }


    // 获取佣金比例列表的JSON
    public String getDengJi() {
        Gson gson=new Gson();
        String jsonstr=gson.toJson(list2);

        return jsonstr;
    }





}

    /**
     * Row holder for MyAdapter's commission rows. GridAdapter uses its own nested ViewHolder.
     */
    public final class ViewHolder {
    // TextView ：等级名称对应的控件
    TextView name;
    // EditText ：佣金比例输入框
    EditText number;
    //等级ID
    String yjid;
}
}
