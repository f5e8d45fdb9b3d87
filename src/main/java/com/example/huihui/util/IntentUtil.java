package com.example.huihui.util;

import android.app.Activity;
import android.content.Intent;

import com.example.huihui.ui.R;

import org.apache.http.NameValuePair;

/**
 * 打开界面，参数以字符串 extra 传递
 */
public class IntentUtil {
	public static void pushActivity(Activity activity, Class<?> cls) {
		pushActivityAndValues(activity, cls);
	}

	public static void pushActivityAndValues(Activity activity, Class<?> cls, NameValuePair... values) {
		activity.startActivity(intent(activity, cls, values));
		activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	/** 另把 reqName 作为名为 "reqName" 的 extra 传递 */
	public static void pushActivityAndValues(Activity activity, Class<?> cls, String reqName, NameValuePair... values) {
		Intent intent = intent(activity, cls, values);
		intent.putExtra("reqName", reqName);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	public static void pushActivityForResult(Activity activity, Class<?> cls, int requestCode,
			NameValuePair... values) {
		activity.startActivityForResult(intent(activity, cls, values), requestCode);
		activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	private static Intent intent(Activity activity, Class<?> cls, NameValuePair... values) {
		Intent intent = new Intent(activity, cls);
		for (NameValuePair value : values) {
			intent.putExtra(value.getName(), value.getValue());
		}
		return intent;
	}
}
