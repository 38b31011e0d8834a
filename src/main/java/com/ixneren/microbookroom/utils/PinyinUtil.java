/*
 * Converts Chinese text to uppercase, toneless pinyin one char at a time using pinyin4j. A single
 * shared output format is configured once in the static initializer and reused for every lookup.
 */
package com.ixneren.microbookroom.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.Locale;

/**
 * 汉字转拼音（pinyin4j，com.belerweb:pinyin4j）
 */
public class PinyinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes the vowel ü as the letter v in the output.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinyinUtil() {
    }

    /**
     * 转为大写、无声调的拼音，多音字取第一个读音。例如 "北京大学" -> "BEIJINGDAXUE"，
     * "abc书店" -> "ABCSHUDIAN"。其他字符（数字、符号）原样保留。null 返回空串。
     */
    public static String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] pinyins = null;
            // Only chars above 0x7F are passed to pinyin4j, so ASCII skips the lookup; a lookup
            // exception or an empty result falls through to the plain-character branch.
            if (c > 0x7f) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                } catch (Exception e) {
                    pinyins = null;
                }
            }
            if (pinyins != null && pinyins.length > 0 && pinyins[0] != null) {
                sb.append(pinyins[0]);
            } else {
                // Chars with no reading, such as ASCII letters, digits or punctuation, are kept
                // but uppercased, so "a1" becomes "A1".
                sb.append(String.valueOf(c).toUpperCase(Locale.US));
            }
        }
        return sb.toString();
    }
}
