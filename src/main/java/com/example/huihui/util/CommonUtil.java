/*
 * Builds the "key" request parameter from stored account data and an estimated server minute, and
 * checks input text, location results and picture lists.
 */
package com.example.huihui.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.example.huihui.common.Constants;

import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class CommonUtil {
	public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY" ;
	public static NameValuePair getServerKey(Context context) {
		String account = SharedPreferenceUtil.getSharedPreferenceValue(context, Constants.ACCOUNT) ;
		String mid = SharedPreferenceUtil.getSharedPreferenceValue(context, Constants.MEMBER_ID) ;
		long diffTime = SharedPreferenceUtil.getSharedPreferenceLongValue(context, Constants.SERVER_TIME_DIFF) ;
		Calendar cal = Calendar.getInstance();
		// The stored offset is client time minus server time, so subtracting it estimates the
		// server clock; with a 5000 ms offset, a client reading of 14:40:03 becomes 14:39:58.
		cal.setTimeInMillis(cal.getTimeInMillis()-diffTime);
		String serverDateStr = DateUtil.formatDate(cal.getTime(), DateUtil.DATE_FORMAT_M) ;
		// The date string comes last, so the character dropped below is the unit digit of its
		// minute: stamps ending 1430 through 1439 all give the same key.
		String val = account + PUBLIC_KEY + mid + serverDateStr ;
		// 去掉分钟的最后一位，使签名在十分钟内有效
		String key = MD5.encode(val.substring(0,val.length()-1)) ;
		BasicNameValuePair keyPair = new BasicNameValuePair("key", key) ;
		return keyPair ;
	}

	/** 输入框里的文字能否读成数字，如 "12.5"；"."、"1.2.3" 不能 */
	public static boolean isNumber(String value) {
		try {
			// Surrounding whitespace, "NaN" and "Infinity" also parse; null throws
			// NullPointerException.
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 定位是否成功：GPS、网络、离线或缓存定位；其他结果的经纬度只是占位值 */
	public static boolean isLocated(BDLocation location) {
		if (location == null) {
			return false;
		}
		int type = location.getLocType();
		return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
				|| type == BDLocation.TypeOffLineLocation || type == BDLocation.TypeCacheLocation;
	}

	/** 动态图片列表里第一张图的地址，列表为空时为 "" */
	public static String firstPic(JSONArray pics) throws JSONException {
		return pics.length() == 0 ? "" : pics.getJSONObject(0).getString("BigImgUrl");
	}
}
