/*
 * Converts between epoch milliseconds and the dotted date strings the app displays, using a new
 * SimpleDateFormat on each call in the device's default time zone.
 */
package com.evdevex.easyimproveclient.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 与时间相关的工具类
 */
public class TimeUtil {

    //取当前时间戳 long
    public static Long getCurrentTimestamp(){
        Long timestamp = new Date().getTime();
        return timestamp;
    }

    //时间戳转字符String yyyy.MM.dd HH:mm
    public static String  timeStampToStr(Long timestamp){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // format accepts the Long as a millisecond count because SimpleDateFormat treats any
        // Number as a time value.
        String timeStr = simpleDateFormat.format(timestamp);
        return timeStr;
    }

    //时间戳转字符String yyyy.MM.dd
    public static String timeStampToDateStr(Long timestamp){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        String timeStr = simpleDateFormat.format(timestamp);
        return timeStr;
    }

    //字符String yyyy.MM.dd HH:mm 转时间戳long
    public static Long StrToTimeStamp(String timeStr){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date date = null;
        try {
             date = simpleDateFormat.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A string that does not match the pattern is logged, and null is returned rather than an
        // exception.
        return date == null ? null : date.getTime();
    }

    //字符String yyyy.MM.dd 转时间戳long
    public static Long dateStrToTimeStamp(String timeStr){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? null : date.getTime();
    }

    //当前时间加上指定小时数(可为小数)
    public static Long currentTimeAdd(float hour){
        Long currentTimestamp = new Date().getTime();
        // Fractional hours are converted through float and truncated to whole milliseconds, so 1.5
        // hours adds 5,400,000.
        Long newTimestamp = currentTimestamp + (long)(hour * 60L * 60L * 1000L);
        return newTimestamp;
    }

    //比较2个yyyy-MM-dd字符串哪个在前,小于0 date1在前 date2在后;大于0 date2在前,date1在后;
    public static int dateCompare(String date1,String date2){
        // This is a plain string comparison, so the order is chronological only when both strings
        // follow the same zero-padded pattern.
        return date1.compareTo(date2);
    }
}
