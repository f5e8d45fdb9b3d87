/*
 * Shows one application's details, with every value taken from string extras of the starting
 * intent. onCreate reads the extras, calls init to bind the views, and then copies each value into
 * its view, with the contract image loaded by ImageManager2. init has to run before any setText,
 * because the view fields are null until it binds them.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.ui.BaseActivity;
import com.example.huihui.ui.R;
import com.example.huihui.util.ImageManager2;

/**
 * 申请详情
 */

public class RedHorseDetailActivity extends BaseActivity{
    private Activity mActivity = this;
    /**
     * All of these views are bound in init.
     */
    private TextView user,account,name,carno,time,introduce,state,shop,number,fanaccount,jinzhongzi,cuxiaoyuan;
    private ImageView contract;
    private String users,names,carnos,times,states,introduces,contracts,shops,num,cuxiaoyuans,type,fanString,fenshu,jinzhongzis;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_horse_detail);
        setBackButtonListener();

        users=getIntent().getStringExtra("users");
        jinzhongzis=getIntent().getStringExtra("jinzhongzis");
        shops=getIntent().getStringExtra("shopname");
        num=getIntent().getStringExtra("number");
        names=getIntent().getStringExtra("names");
        fenshu=getIntent().getStringExtra("fen");
        introduces=getIntent().getStringExtra("introduces");
        contracts=getIntent().getStringExtra("contracts");
        carnos=getIntent().getStringExtra("carno");
        times=getIntent().getStringExtra("times");

        // The "allaccount" extra is shown in the account view.
        fanString=getIntent().getStringExtra("allaccount");
        init();
        user.setText(users);
        // Adds a plus sign, so "5" is shown as "+5". A missing extra is shown as "+null", because
        // Java string concatenation turns null into "null".
        jinzhongzi.setText("+"+jinzhongzis);
        name.setText(names);
        account.setText(fanString);
        carno.setText(carnos);
        time.setText(times);
        introduce.setText(introduces);
        shop.setText(shops);
        number.setText(num);
        // The fanaccount view shows the "fen" extra, not the "allaccount" one.
        fanaccount.setText(fenshu);
        // FIT_XY stretches the contract image to fill the view's bounds and ignores its aspect
        // ratio.
        contract.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageManager2.from(mActivity).displayImage(contract, contracts, R.mipmap.invite_reg_no_photo);


    }

    /**
     * Looks up the views in the layout set by setContentView. It must be called after
     * setContentView, because findViewById returns null before a layout is set.
     */
    private void init() {
        user=(TextView)findViewById(R.id.user);
        jinzhongzi=(TextView)findViewById(R.id.jinzhongzi);
        state=(TextView)findViewById(R.id.state);
        name=(TextView)findViewById(R.id.name);
        account=(TextView)findViewById(R.id.account);
        cuxiaoyuan=(TextView)findViewById(R.id.cuxiaoyuan);
        time=(TextView)findViewById(R.id.time);
        introduce=(TextView)findViewById(R.id.introduce);
        contract=(ImageView)findViewById(R.id.contract);
        shop=(TextView)findViewById(R.id.shop);
        number=(TextView)findViewById(R.id.number);
        fanaccount=(TextView)findViewById(R.id.fanaccount);
        carno=(TextView)findViewById(R.id.carno);
    }
}
