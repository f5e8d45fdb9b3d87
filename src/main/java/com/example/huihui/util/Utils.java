package com.example.huihui.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class Utils {
	/** 已保存的日志文字 */
	public static String logStringCache = "";

	/** 读出保存在默认 SharedPreferences 里的日志文字 */
	public static String getLogText(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
	}
}
