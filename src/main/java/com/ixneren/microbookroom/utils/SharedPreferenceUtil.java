/*
 * Wraps the "userinfo" SharedPreferences, opened with mode 0, to store and read string and boolean
 * values. When the constructor gets a null Context, sp stays null. In that case saves do nothing,
 * and reads return "" or false rather than the caller's default.
 */
package com.ixneren.microbookroom.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private SharedPreferences sp;

    public SharedPreferenceUtil(Context context) {
        if (context != null){
            sp = context.getSharedPreferences("userinfo", 0);
        }
    }

    public SharedPreferences getSp() {
        return sp;
    }

    //存储数据
    public void saveData(String key, String value) {
        if (value != null && sp != null){
            // commit writes synchronously, and its result is ignored; a null value is skipped, so
            // saveData cannot remove a key.
            sp.edit().putString(key, value).commit();
        }
    }

    //存储数据
    public void saveData(String key, Boolean value) {
        if (value != null && sp != null){
            sp.edit().putBoolean(key, value).commit();
        }
    }

    //取出数据
    public String getData(String key, String defaultValue) {
        if (sp != null){
            return sp.getString(key, defaultValue);
        }
        // Returns "" instead of defaultValue when there is no backing store.
        return "";
    }

    //取出数据
    public Boolean getData(String key, Boolean defaultValue) {
        if (sp != null){
            return sp.getBoolean(key, defaultValue);
        }
        return false;
    }
}
