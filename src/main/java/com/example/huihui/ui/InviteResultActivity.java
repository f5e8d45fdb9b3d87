/*
 * Shows the invitation message returned by the server and offers two actions: copy it to the
 * clipboard, or open an SMS composer addressed to the invited phone with the message prefilled.
 * Both values arrive as the intent extras message and phone. They are read once in onCreate into
 * fields that both button handlers use.
 */
package com.example.huihui.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.huihui.util.ToastUtil;

/**
 * 邀请好友结果提示页面
 * 
 */
public class InviteResultActivity extends BaseActivity {

	private String message;
	private String phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_result);
		this.setTitleColor();
		this.setBackButtonListener();
		this.setView();
		
		message = getIntent().getStringExtra("message");
		phone = getIntent().getStringExtra("phone");
		TextView labInfo = (TextView) findViewById(R.id.labInfo);
		labInfo.setText(message);
		
		Button btnSendSMS = (Button) findViewById(R.id.btnSendSMS);
		btnSendSMS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendSMS();
			}
		});
		
		Button btnCopy = (Button) findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copyMsg();
				// The success toast follows the copy unconditionally.
				ToastUtil.showLongToast(InviteResultActivity.this, "复制成功");
			}
		});
		
	}
	
	/**
	 * 复制
	 */
	@SuppressWarnings("deprecation")
	private void copyMsg(){
		// Uses the older android.text ClipboardManager, whose plain setText is deprecated, hence
		// the suppression.
		ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		clipboard.setText(message);
	}
	
	

	private void sendSMS(){
		// The smsto: scheme with ACTION_SENDTO targets messaging apps, and the sms_body extra
		// prefills the text with the server message.
		Uri smsUri = Uri.parse("smsto:"+phone);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", message);
        startActivity(intent);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

}
