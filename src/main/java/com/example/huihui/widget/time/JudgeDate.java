package com.example.huihui.widget.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断文字是否是给定格式的日期
 */
public class JudgeDate {

	public static boolean isDate(String date, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.setLenient(false);
			sdf.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
