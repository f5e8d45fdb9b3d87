/*
 * Shows one transaction record, with every value taken from string extras of the launching Intent.
 * onCreate reads the extras, init() binds the views, and then the text is filled in. The status
 * code chooses a label and colour, and the trading direction chooses the sign on the amount.
 */
package com.example.huihui.walletgold;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.CircleImageView;
import com.example.huihui.util.ImageManager2;

public class RecordsDetailActivity extends BaseActivity {
    private Activity mActivity = this;
    private String icon;
    private String name;
    private String count;
    private String status;
    private String CostDesc;
    private String TranType;
    private String GoodsDesc;
    private String CreateTime;
    private String OrderNo;
    private String TradingOperations;
    private TextView name_txt;
    private TextView count_txt;
    private TextView CostDesc_txt;
    private TextView TranType_txt;
    private TextView GoodsDesc_txt;
    private TextView CreateTime_txt;
    private TextView OrderNo_txt;
    private TextView status_txt;
    private CircleImageView icon_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records_detail);
        setTitleColor();
        setBackButtonListener();
        // status and TradingOperations must be present, because equals is called on them below;
        // the other extras are only passed to setText.
        icon=getIntent().getStringExtra("icon");
        name=getIntent().getStringExtra("name");
        count=getIntent().getStringExtra("count");
        status=getIntent().getStringExtra("status");
        CostDesc=getIntent().getStringExtra("CostDesc");
        TranType=getIntent().getStringExtra("TranType");
        GoodsDesc=getIntent().getStringExtra("GoodsDesc");
        CreateTime=getIntent().getStringExtra("CreateTime");
        OrderNo=getIntent().getStringExtra("OrderNo");
        TradingOperations=getIntent().getStringExtra("TradingOperations");
        // init must run before any setText call, since the view fields are null until it binds
        // them.
        init();
        // Loads the icon URL into the round image view and passes a default photo resource along
        // with it.
        ImageManager2.from(mActivity).displayImage(icon_img,icon,R.mipmap.invite_reg_no_photo );
        name_txt.setText(name);
        CostDesc_txt.setText(CostDesc);
        TranType_txt.setText(TranType);
        GoodsDesc_txt.setText(GoodsDesc);
        CreateTime_txt.setText(CreateTime);
        OrderNo_txt.setText(OrderNo);
        // HasCompleted gives the success label in the layout's colour, Pending or WAProcessing
        // give orange "confirming", HasRefused or Unusual give red "failed", and any other code
        // leaves the status view as the layout set it.
        if(status.equals("HasCompleted")){
            status_txt.setText("交易成功");
        }else  if(status.equals("Pending")||status.equals("WAProcessing")){
            status_txt.setTextColor(Color.rgb(243, 103, 72));
            status_txt.setText("确认中");
        }else  if(status.equals("HasRefused")||status.equals("Unusual")){
            status_txt.setTextColor(Color.rgb(210, 47, 26));
            status_txt.setText("交易失败");
        }
        // Income prefixes "+" and Expenditure "-", so count "20" shows as "+20" or "-20"; any
        // other direction leaves the amount view unset.
        if(TradingOperations.equals("Income")){
            count_txt.setText("+"+count);
        }else  if(TradingOperations.equals("Expenditure")){
           count_txt.setText("-"+count);
        }
    }
    private void init(){
        icon_img= (CircleImageView) findViewById(R.id.logo_img);
        name_txt= (TextView) findViewById(R.id.name);
        count_txt= (TextView) findViewById(R.id.amount);
        status_txt= (TextView) findViewById(R.id.type);
        CostDesc_txt= (TextView) findViewById(R.id.remark);
        TranType_txt= (TextView) findViewById(R.id.transaction);
        GoodsDesc_txt= (TextView) findViewById(R.id.goodsremark);
        CreateTime_txt= (TextView) findViewById(R.id.time);
        OrderNo_txt= (TextView) findViewById(R.id.order);
    }

}
