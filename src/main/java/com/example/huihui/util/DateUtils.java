/*
 * Formats timestamps and millisecond durations for display: clock-style strings, short
 * minute-second marks, English day ordinals and relative "ago" text. Each call builds its own
 * SimpleDateFormat, and getDuration, getMSSDuration and getMSDuration drop whole hours.
 */
package com.example.huihui.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public final static String FORMAT_HM = "HH:mm";
    public final static String FORMAT_HMS = "HH:mm:ss";
    public final static String FORMAT_YMD = "yyyy.MM.dd";

    /** 将指定的日期转换成指定格式的字符串 */
    public static String getDateString(long date, String pattern) {
        String result = null;
        try {
            // An invalid pattern throws here and is swallowed, so the method returns null.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            result = sdf.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 	距离总时间
     * @param duration
     * @return
     */
    public static String getDuration(long duration){
        StringBuffer sb = new StringBuffer();
        // hour is only used to subtract whole hours from the minute count.
        int hour = (int)(duration / (60 * 60 * 1000.0));
        // Minutes within the hour: 3725000 ms gives hour 1 and minute 2, and the result is
        // "02:05".
        int munite = (int)((duration / (60 * 1000.0)) - (hour * 60));

        if (((munite+"").length()) == 1) {
            sb.append("0").append(munite);
        }else{
            sb.append(munite);
        }

        sb.append(":");
        int second = (int) ((duration / 1000.0) - (hour * 60 * 60) - (munite * 60));

        if (((second+"").length()) == 1) {
            sb.append("0").append(second);
        }else{
            sb.append(second);
        }

        return sb.toString();
    }

    /**
     * 	距离总时间
     * @param duration
     * @return
     */
    public static String getMSSDuration(long duration){
        StringBuffer sb = new StringBuffer();
        int hour = (int)(duration / (60 * 60 * 1000.0));
        int munite = (int)((duration / (60 * 1000.0)) - (hour * 60));

        if (((munite+"").length()) == 1) {
            sb.append("0").append(munite);
        }else{
            sb.append(munite);
        }

        sb.append(":");
        int second = (int) ((duration / 1000.0) - (hour * 60 * 60) - (munite * 60));

        if (((second+"").length()) == 1) {
            sb.append("0").append(second);
        }else{
            sb.append(second);
        }

        sb.append(":");
        // Hundredths of a second: 65432 ms gives minute 1, second 5 and 43, so "01:05:43".
        int misec = (int) (duration - (hour * 60 * 60 * 1000) - (munite * 60 * 1000) - (second * 1000))/10;

        if (((misec+"").length()) == 1) {
            sb.append("0").append(misec);
        }else{
            sb.append(misec);
        }

        return sb.toString();
    }

    public static String getMSDuration(long duration){
    	StringBuffer sb = new StringBuffer();
        int hour = (int)(duration / (60 * 60 * 1000.0));
        int munite = (int)((duration / (60 * 1000.0)) - (hour * 60));
        
        // The minute mark is left out when the minute part is zero, so 45000 gives 45''; 125000
        // gives 2'5''.
        if(munite == 0){
        	
        }else{
        	sb.append(munite);
        	sb.append("'");	
        }
          

        
        int second = (int) ((duration / 1000.0) - (hour * 60 * 60) - (munite * 60));
        sb.append(second);
        sb.append("''");
        
        return sb.toString();
    }

    /**
     * Takes milliseconds as int, so inputs stay below about 24.8 days.
     */
    public static String getDayOfHourString(int timeMillions){
        int hour = timeMillions /(60*60*1000);
        // Hours are not wrapped at 24; 34200000 ms gives "09:30".
        int minute = (timeMillions - (timeMillions / (60 * 60 * 1000)) * (60 * 60 * 1000)) / (60 * 1000);
        return  String.format("%02d",hour) + ":" + String.format("%02d",minute);
    }

    public static String getDayOfMonthString(long date){
        String suffix = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int day =calendar.get(Calendar.DAY_OF_MONTH);
        // 11, 12 and 13 fall to the default, giving 11th, 12th and 13th; the day comes from the
        // default time zone.
        switch(day) {
            case 1:
            case 21:
            case 31:
                suffix = day +"st";
                break;
            case 2:
            case 22:
                suffix = day +"nd";
                break;
            case 3:
            case 23:
                suffix = day +"rd";
                break;
            default:
                suffix = day +"th";
                break;
        }

        return suffix;
    }

    public static String showTime(Date ctime, String format) {
        String result = "";
        if (ctime != null) {
            long nowtimelong = System.currentTimeMillis();
            long ctimelong = ctime.getTime();
            // Absolute difference, so a future time reads the same as a past one; a null date
            // gives "".
            long contenttime = Math.abs(nowtimelong - ctimelong);

            // Each band uses whole-unit division: 90 minutes gives 1小时前, 47 hours gives 1天前.
            if (contenttime < (60 * 1000)) {
                result = "刚刚";
            } else if (contenttime >= (60 * 1000) && (contenttime < (60 * 60 * 1000))) {
                contenttime = contenttime / (60 * 1000);
                result = contenttime + "分钟前";
            } else if (contenttime >= (60 * 60 * 1000) && (contenttime < (24 * 60 * 60 * 1000))) {
                contenttime = contenttime / (60 * 60 * 1000);
                result = contenttime + "小时前";
            } else if (contenttime >= (24 * 60 * 60 * 1000) && (contenttime < (30L * 24 * 60 * 60 * 1000))) {
                contenttime = contenttime / (24 * 60 * 60 * 1000);
                result = contenttime + "天前";
            } else {
                // From 30 days on, month, day and time are shown without a year.
                SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                result = df.format(ctime).toString();
            }
        }
        return result;
    }

    public static String showTime(long ctime, String format) {
        return showTime(new Date(ctime), format);
    }
    public static String showTime(long ctime) {
        return showTime(new Date(ctime), null);
    }
}
