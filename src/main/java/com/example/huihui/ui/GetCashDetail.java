/*
 * Shows one withdrawal record, given as a JSON string in the "cash" intent extra: bank name,
 * account number, time, a colored status label, the amount with two decimals and an HTML
 * description. A single try covers every field, so a missing key or bad JSON leaves that field and
 * all later ones unfilled.
 */
package com.example.huihui.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description (提现详情界面)
 */
public class GetCashDetail extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_cash_detail);
        setTitleColor();
		setBackButtonListener();
        setView();

		// The record arrives as JSON text rather than separate extras, so it is parsed once here.
		String cash = getIntent().getStringExtra("cash");
		 try {
			JSONObject item = new JSONObject(cash);
			 
			TextView bankType = (TextView) findViewById(R.id.bankType);
			bankType.setText("银行卡类型："+item.getString("BankName"));
			 
			TextView bankCode = (TextView) findViewById(R.id.bankCode);
			bankCode.setText("银行卡卡号："+item.getString("AccountNo"));
			 
			TextView getcashDate = (TextView) findViewById(R.id.getcashDate);
			getcashDate.setText("提现时间："+item.getString("CreateDate"));
			 
			TextView txt_status=(TextView)findViewById(R.id.txt_status);
			// "HasCompleted" shows in green; "Pending" and any unrecognized status show as in
			// progress, and "HasRefused" as failed, all in red.
			String status=item.getString("Status");
			if(status.equals("HasCompleted")){
				txt_status.setText(Html.fromHtml("状态：<font color='#339900'>已完成</font>"));
			}else if(status.equals("Pending")){
				txt_status.setText(Html.fromHtml("状态：<font color='#FF0000'>处理中</font>"));
			}else if(status.equals("HasRefused")){
				txt_status.setText(Html.fromHtml("状态：<font color='#FF0000'>失败</font>"));
			}else{
				txt_status.setText(Html.fromHtml("状态：<font color='#FF0000'>处理中</font>"));
			}
			 
			TextView txt_amount = (TextView) findViewById(R.id.txt_amount);
			// Formats with two decimals, so 100.5 displays as "100.50".
			txt_amount.setText(String.format("%.2f", item.getDouble("Amount")));
			TextView txt_description = (TextView) findViewById(R.id.txt_description);
			// The description is rendered as HTML, so markup in it shows as formatting.
			txt_description.setText(Html.fromHtml(item.getString("Descript")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
}
