/*
 * Bridge object for page scripts. Its two @JavascriptInterface methods either open
 * NoRedPonyActivity or ask the user to confirm before calling the stored phone number. The context
 * passed in is used both as a Context and as an Activity.
 */
package com.example.huihui.redhorse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * 类时用来与JavaScript交互的JavaScriptInterface
 *
 */
public class JavaScriptinterface {
    Activity activity;
    private String phone;
    /**Instantiate the interface and set the context*/
    public JavaScriptinterface(Context c,String num) {
        mContext = c;
        // The same object as mContext, cast to Activity. The constructor throws ClassCastException
        // if the context is not an Activity.
        activity=(Activity)c;
        phone=num;
    }
    /**
     * Callable from page script. It starts NoRedPonyActivity on top of the hosting activity.
     */
    @JavascriptInterface
    public void backappactivity(){
    	Intent intent = new Intent();
    	intent.setClass(mContext, NoRedPonyActivity.class);
    	activity.startActivity(intent);
    }
    /**
     * Shows a confirm dialog containing the phone number, and only the confirm button places the
     * call. For example, a phone of "123" gives the URI "tel:123". ACTION_CALL dials at once
     * instead of opening the dialer.
     */
    @JavascriptInterface
    public void telappactivity(){
    	
    	/**
		* 使用AlertDialog显示提示框
		*/
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		// 设置提示框的内容
		builder.setMessage("您确定要拨打养车宝服务热线"+phone+"?");
		builder.setTitle("提示");
		// 设置确定按钮
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Uri uri = Uri.parse("tel:"+phone);
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						activity.startActivity(intent);
					}
				});
		// 设置取消按钮
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Methods called from page script run off the UI thread, so the dialog is shown through
		// runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				builder.create().show();
			}
		});
    }

    /**
     * Set by the constructor and used only as the Context for the explicit intent in
     * backappactivity.
     */
    private Context mContext;
    
    }
