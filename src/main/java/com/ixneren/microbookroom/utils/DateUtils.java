/*
 * Static helpers that convert between yyyy-MM-dd HH:mm:ss strings, date-only strings and
 * millisecond timestamps, creating a new SimpleDateFormat on each call and using the default time
 * zone.
 */
package com.ixneren.microbookroom.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * 获取系统当前时间
     * @return 返回时间类型 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    /**
     * String格式化为String date format yyyy-MM-dd
     */
    public static String getFormatDate(String timeStr){
        SimpleDateFormat format   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The ParsePosition overload signals failure by returning null instead of throwing
        // ParseException, and any text after the parsed time is not checked.
        Date  date   =  format.parse(timeStr ,new ParsePosition( 0 ));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
        return simpleDateFormat.format(date)  ;
    }

    public static String getPreCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar date = Calendar.getInstance();
        date.setTime(new Date());
        // Calendar.add moves back one day and carries across month and year boundaries.
        date.add(date.DATE, -1);
        return formatter.format(date.getTime());
    }

    /**
     * 将字符串转为时间戳
     * @return 返回String类型的时间戳
     */
    public static String dateToStamp(String s) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        // getTime gives milliseconds since the epoch, so the result is that count written as a
        // decimal string. Input that cannot be parsed throws ParseException.
        long ts = date.getTime();
        String res = String.valueOf(ts);
        return res;
    }
    /**
     * 将时间戳转为字符串
     * @return 返回yyyy-MM-dd HH:mm:ss时间类型
     */
    public static String stampToDate(String s){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定义时间格式
        // s must be a decimal millisecond count, or a NumberFormatException is thrown.
        long lt = new Long(s);
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }
}
