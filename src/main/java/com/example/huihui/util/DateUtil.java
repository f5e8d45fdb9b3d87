/*
 * Converts dates to and from text with SimpleDateFormat and measures the client clock's offset
 * from a server timestamp.
 */
package com.example.huihui.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss" ;
	public static final String DATE_FORMAT_M = "yyyyMMddHHmm" ;
	/**
	 * 把一个格式化日期字符串转化为Date类型
	 * 
	 * @param date 日期字符串
	 * @param format 日期格式
	 * @return 解析失败时为null
	 */
	public static Date getDate(String date,String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				format);
		ParsePosition pos = new ParsePosition(0);
		// This overload returns null rather than throwing when parsing fails.
		Date dt = formatter.parse(date, pos);
		return dt;
	}
	
	/**
	 * 把一个Date类型转化为指定格式日期字符串
	 */
	public static String formatDate(Date date,String format){
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}
	
	/**
	 * 计算服务器端与客户端时间差
	 */
	public static long computerServerTimeDiff(String serverDateTime) {
		long currentTime = System.currentTimeMillis() ;
		Date serverTime = getDate(serverDateTime, DATE_FORMAT) ;
		// Positive when the client runs ahead, e.g. 5000 for a client 5 s ahead; text not matching
		// DATE_FORMAT makes getTime throw.
		long diff = currentTime - serverTime.getTime() ;
		return diff ;
	}
}
