package com.example.huihui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写本应用的 SharedPreferences
 */
public class SharedPreferenceUtil {
	private static final String NAME = "huihui";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 取字符串值，没有时为"" */
	public static String getSharedPreferenceValue(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void setSharedPreferenceValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** 取long值，没有时为0 */
	public static long getSharedPreferenceLongValue(Context context, String key) {
		return prefs(context).getLong(key, 0);
	}

	public static void setSharedPreferenceValue(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}
}
