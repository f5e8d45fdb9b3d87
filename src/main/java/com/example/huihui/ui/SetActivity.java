package com.example.huihui.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.example.huihui.applib.controller.HXSDKHelper;
import com.example.huihui.common.Constants;
import com.example.huihui.util.AlertDialogUtil;
import com.example.huihui.util.ExitMainApplication;
import com.example.huihui.util.IntentUtil;

import org.apache.http.message.BasicNameValuePair;

/**
 * 设置：个人资料、修改登录密码、关于我们、使用帮助，以及退出登录
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
	private Activity mActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		setTitleColor();
		setBackButtonListener();
		findViewById(R.id.set_personal).setOnClickListener(this);
		findViewById(R.id.set_change_pwd).setOnClickListener(this);
		findViewById(R.id.set_about).setOnClickListener(this);
		findViewById(R.id.set_help).setOnClickListener(this);
		findViewById(R.id.btnLogout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_personal:
			IntentUtil.pushActivity(mActivity, PersonalMessage.class);
			break;
		case R.id.set_change_pwd:
			IntentUtil.pushActivity(mActivity, ChangePwdActivity.class);
			break;
		case R.id.set_about: // 信息ID 1：关于我们
			IntentUtil.pushActivityAndValues(mActivity, MoreInfoDetailActivity.class,
					new BasicNameValuePair("infoKey", "1"));
			break;
		case R.id.set_help: // 信息ID 2：使用帮助
			IntentUtil.pushActivityAndValues(mActivity, MoreInfoDetailActivity.class,
					new BasicNameValuePair("infoKey", "2"));
			break;
		case R.id.btnLogout:
			AlertDialogUtil.showConfirmDialog(mActivity, getString(R.string.message_title_tip), "确定退出登录？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					});
			break;
		default:
			break;
		}
	}

	/** 登出聊天，清掉保存的密码（启动时不再自动登录），关闭主界面回到登录页 */
	private void logout() {
		HXSDKHelper.getInstance().logout(true, null);
		setSharedPreferenceValue(Constants.PWD, "");
		setSharedPreferenceValue("True", "True");
		ExitMainApplication.getInstance().exit();
		IntentUtil.pushActivity(mActivity, LoginActivity.class);
		finish();
	}
}
