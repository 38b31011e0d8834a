package com.ixneren.microbookroom.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * 日期转为 "yyyy-MM-dd HH:mm:ss"，例如 2020-03-05 08:09:10。
     * The same pattern is parsed back by MyViewPresenter and sorted as text (downDate), so it must
     * not change. null gives "".
     */
    public static String date2String2(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }
}
