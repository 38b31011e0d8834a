/*
 * Wraps android.util.Log with one method per level, each forwarding tag and text only while the
 * switch below is on.
 */
package com.ixneren.microbookroom.utils;

import android.util.Log;

public class Logger {
    /**
     * 日志输出打开
     */
    private static final boolean LOG_ENABLE = true;

    public static void i(String tag, String text) {
       if(LOG_ENABLE){
           Log.i(tag, text);
       }
    }

    public static void v(String tag,String text){
        if(LOG_ENABLE){
            Log.v(tag, text);
        }
    }

    public static void d(String tag, String text) {
        if(LOG_ENABLE){
            Log.d(tag, text);
        }
    }

    public static void w(String tag, String text){
        if(LOG_ENABLE){
            Log.w(tag, text);
        }
    }

    public static void e(String tag, String text) {
        if(LOG_ENABLE){
            Log.e(tag, text);
        }
    }


}
