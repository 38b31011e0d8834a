package com.ixneren;

import android.util.Base64;

/**
 * Base64 编码（标准字母表，带 '=' 补位，不换行），用于把 PDF 地址放进 viewer.html 的 file 参数。
 */
public class BASE64Encoder {

    public BASE64Encoder() {
    }

    /**
     * null 返回空串。例如 "abc".getBytes() 编码为 "YWJj"。
     */
    public String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
