/*
 * Each instance binds to its preferences file once, so EnvConfig.application must be set before
 * construction.
 */
package com.ixneren.microbookroom.foundation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.microbookroom.foundation.EnvConfig;

/**
 * Thin wrapper over one private SharedPreferences file, named by the constructor argument.
 */
public class SpHelper {
    private final SharedPreferences sp;

    public SpHelper(String name) {
        sp = EnvConfig.application.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 异步写入（apply）
     */
    public void putString(String key, String value) {
        // apply updates the in-memory copy at once, so a getString right after sees the value
        // while the disk write may still be pending; a null value removes the key.
        sp.edit().putString(key, value).apply();
    }

    /**
     * 未存储时返回空字符串
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
