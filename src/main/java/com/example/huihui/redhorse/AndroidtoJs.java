/*
 * Bridge object for WebView JavaScript. The two exit methods finish the host activity and ignore
 * their argument. telappactivity asks for confirmation before dialing the number given to the
 * constructor.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

public class AndroidtoJs {

	private Activity mActivity;
	private String phone;

	public AndroidtoJs(Activity activity, String num) {
		mActivity = activity;
		phone = num;
	}

	@JavascriptInterface
	// sdk17版本以上加上注解
	public void exitwebview(String msg) {
		mActivity.finish();
	}

	@JavascriptInterface
	public void backappactivity(String msg) {
		mActivity.finish();
	}

	@JavascriptInterface
	public void telappactivity(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		builder.setMessage("您确定要拨打养车宝服务热线" + phone + "?");
		builder.setTitle("提示");

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Uri uri = Uri.parse("tel:" + phone);
						// ACTION_CALL places the call directly and requires the CALL_PHONE
						// permission.
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						mActivity.startActivity(intent);

					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		// JavaScript-interface methods run on a WebView background thread, so the dialog is shown
		// from the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				builder.create().show();
			}
		});
	}
}
