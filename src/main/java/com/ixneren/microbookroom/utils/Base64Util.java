package com.ixneren.microbookroom.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Base64 解码
 */
public class Base64Util {

    private Base64Util() {
    }

    /**
     * 解码 Base64 字符串（标准或 URL 安全字母表，补位 '=' 可有可无；取自 URL 参数时先做 %xx 解码）。
     * null 或空串返回空数组；不是合法 Base64 时抛出 IllegalArgumentException。
     */
    public static byte[] decode(String str) {
        if (TextUtils.isEmpty(str)) {
            return new byte[0];
        }
        String s = str.trim();
        if (s.indexOf('%') >= 0) {
            try {
                s = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                // keep the raw text
            }
        }
        s = s.replace('-', '+').replace('_', '/');
        return Base64.decode(s, Base64.DEFAULT);
    }
}
