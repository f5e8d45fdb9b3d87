/*
 * Shows details of one invited user, read from a JSON string passed in the "user" intent extra,
 * and offers to call or text that user. onCreate binds the views, fills the text fields and loads
 * the photo with a placeholder. The call button asks for confirmation in a dialog before starting
 * a call. The SMS button opens a messaging app addressed to the same number.
 */
package com.example.huihui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.R;
import com.example.huihui.util.ImageManager2;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的邀请-用户详情
 */
public class MyUserDetail extends BaseActivity {

	@SuppressWarnings("unused")
	private static String TAG = MyUserDetail.class.getSimpleName();
	private Activity mActivity = this;
	private ImageView iv_logo;
	private TextView nickName, realName, phone, email, status, date;
	private Button btnPhone, btnSms;
	private String user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_user_detail);
		setView();
		//设置标题的颜色
		setTitleColor();
		//返回监听
		setBackButtonListener();
		// Must run before the fields are filled, because the TextView and button fields are
		// assigned only here.
		init();
		user = getIntent().getStringExtra("user");
		try {
		    JSONObject item = new JSONObject(user);
		    // Fields are filled in order, so a missing key throws and leaves every later field and
		    // the photo unset; if "Email" is absent, date, status and photo stay empty.
		    nickName.setText(item.getString("NickName"));
		    realName.setText(item.getString("RealName"));
		    // The "Account" value is shown as the phone number, and both the call and SMS actions
		    // read it back from this view.
		    phone.setText(item.getString("Account"));
		    email.setText(item.getString("Email"));
		    date.setText(item.getString("JoinedDate"));
		    status.setText(item.getString("InviteState"));
		    iv_logo.setScaleType(ImageView.ScaleType.FIT_XY);
		    ImageManager2.from(mActivity).displayImage(iv_logo, item.getString("PhotoBigUrl"), R.mipmap.invite_reg_no_photo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone(phone.getText().toString().trim());
			}
		});
		btnSms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSMS();
			}
		});
	}

	private void init() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		nickName = (TextView) findViewById(R.id.nickName);
		realName = (TextView) findViewById(R.id.realName);
		phone = (TextView) findViewById(R.id.phone);
		email = (TextView) findViewById(R.id.email);
		status = (TextView) findViewById(R.id.status);
		date = (TextView) findViewById(R.id.date);
		btnPhone = (Button) findViewById(R.id.btnPhone);
		btnSms = (Button) findViewById(R.id.btnSms);
	}
	
	public void callPhone(String phone) {
		dialog(phone);
	}
	
	private void sendSMS() {
		// The smsto scheme with ACTION_SENDTO opens a messaging app with the recipient filled in
		// rather than sending directly.
		Uri smsUri = Uri.parse("smsto:" + phone.getText().toString().trim());
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	/**
	 * 拨打电话
	 * 
	 * @param phone
	 */
	protected void dialog(final String phone) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(phone);

		builder.setTitle("提示");

		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 拨打电话
				Uri uri = Uri.parse("tel:" + phone);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				mActivity.startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

}
