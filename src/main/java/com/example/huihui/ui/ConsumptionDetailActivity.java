/*
 * Displays one consumption or full-return record. Every field arrives as a string extra on the
 * launching intent, and no network call is made. onCreate reads the extras, init binds the views
 * and loads the contract and receipt images only when their URLs are non-empty, and then the
 * amount label and state prefix are chosen by category.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.huihui.util.ImageManager2;

public class ConsumptionDetailActivity extends BaseActivity {
	private String category,shops,num,states,names,accounts,
	introduces,contracts,receipts,times,fanString;
	private TextView txt_shou,category_txt;
	private TextView state, name, account, time, introduce,shop,number,fanaccount;
	private ImageView contract, receipt;
	Bitmap mBitmap, mBitmap1;
	private LinearLayout all_layout;
	private Activity mActivity = this;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumption_detail);
		 setBackButtonListener();
		// The category, states, contracts and receipts extras must be present: each is
		// dereferenced with equals, so a missing one throws NullPointerException.
		category = getIntent().getStringExtra("category");
		shops = this.getIntent().getStringExtra("shopname");
		num = this.getIntent().getStringExtra("number");
		states = this.getIntent().getStringExtra("states");
		names = this.getIntent().getStringExtra("names");
		accounts = this.getIntent().getStringExtra("accounts");
		introduces = this.getIntent().getStringExtra("introduces");
		contracts = this.getIntent().getStringExtra("contracts");
		receipts = this.getIntent().getStringExtra("receipts");
		times = this.getIntent().getStringExtra("times");
		fanString = this.getIntent().getStringExtra("allaccount");
		init();
		// Category "2" is labelled as a consumption amount, and its state is always prefixed 交易.
		// Any other category is labelled as a full-return amount. There, a state of 已撤销 shows as
		// 交易已撤销, while any other state, such as 已审核, shows as 凭证已审核.
		if(category.equals("2"))
		{
			 state.setText("交易"+states);
			 category_txt.setText("消费金额");
		}else{
			 category_txt.setText("全返金额");
		     if(states.equals("已撤销")){
		    	 state.setText("交易"+states);
		     }else{
		    	 state.setText("凭证"+states);
		     }
		}

		name.setText(names);
		account.setText(accounts);
		time.setText(times);
		introduce.setText(introduces);
		shop.setText(shops);
		
		number.setText(num);
		fanaccount.setText(fanString);
		// FIT_XY stretches both images to fill their views, ignoring aspect ratio.
		receipt.setScaleType(ImageView.ScaleType.FIT_XY);
		contract.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	private void init() {
		state = (TextView) findViewById(R.id.state);
		name = (TextView) findViewById(R.id.name);
		account = (TextView) findViewById(R.id.account);
		time = (TextView) findViewById(R.id.time);
		introduce = (TextView) findViewById(R.id.introduce);
		contract = (ImageView) findViewById(R.id.contract);
		receipt = (ImageView) findViewById(R.id.receipt);
		all_layout = (LinearLayout)findViewById(R.id.all);
		shop=(TextView)findViewById(R.id.shop);
		number=(TextView)findViewById(R.id.number);
		fanaccount=(TextView)findViewById(R.id.fanaccount);
		txt_shou = (TextView)findViewById(R.id.txt_shou);
		category_txt = (TextView)findViewById(R.id.category_txt);
		// The caption txt_shou becomes visible if either image URL is non-empty. Each image view
		// stays hidden when its URL is an empty string.
		if (!contracts.equals("")) {
			txt_shou.setVisibility(View.VISIBLE);
			contract.setVisibility(View.VISIBLE);
			ImageManager2.from(mActivity).displayImage(contract,
					contracts, R.mipmap.invite_reg_no_photo, 10);
		}
		if(!receipts.equals("")){
			receipt.setVisibility(View.VISIBLE);
			txt_shou.setVisibility(View.VISIBLE);
			ImageManager2.from(mActivity).displayImage(receipt,
					receipts , R.mipmap.invite_reg_no_photo, 10);
		}
	}
}
