/*
 * Computes the lowercase hex MD5 of a string's UTF-8 bytes by mapping each digest byte's high and
 * low nibbles to two characters from a 16-entry table.
 */
package com.ixneren.microbookroom.foundation.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5Util() {
    }

    /**
     * 32位小写 MD5，按 UTF-8 取字节。null is hashed as the empty string.
     */
    public static String getMD5Code(String source) {
        byte[] bytes = (source == null ? "" : source).getBytes(Charset.forName("UTF-8"));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            // A 16-byte MD5 digest gives 32 characters.
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask matters because bytes are signed: 0xAB is -85, and -85 >> 4 is -6
                // (0xFFFFFFFA); masking leaves 10, which maps to 'a'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5.
            throw new IllegalStateException(e);
        }
    }
}
