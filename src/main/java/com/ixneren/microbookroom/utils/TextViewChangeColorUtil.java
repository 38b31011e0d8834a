/*
 * Highlights search keywords in a TextView with one color, in either of two ways. It can rewrite
 * server em tags into font color tags and render the result with Html.fromHtml. It can also place
 * ForegroundColorSpans on each literal match of a keyword in plain text.
 */
package com.ixneren.microbookroom.utils;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索结果关键字变色
 */
public class TextViewChangeColorUtil {
    /**
     * 关键字高亮颜色
     */
    public static final String HIGHLIGHT_COLOR = "#FF8A00";

    /**
     * The opening pattern also matches tags with attributes, such as em class="x"; both patterns
     * ignore case, so EM written in uppercase is converted too.
     */
    private static final Pattern EM_OPEN = Pattern.compile("<em[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern EM_CLOSE = Pattern.compile("</em>", Pattern.CASE_INSENSITIVE);

    private TextViewChangeColorUtil() {
    }

    /**
     * 显示服务端返回的带高亮标记的文字：&lt;em&gt;关键字&lt;/em&gt; 显示为高亮色，
     * 其余 HTML（如 &lt;font color&gt;）按 Html.fromHtml 显示。null 显示为空。
     */
    @SuppressWarnings("deprecation")
    public static void setHTMLTextColor(TextView textView, String html) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(html)) {
            textView.setText("");
            return;
        }
        // For example, a<em>书</em> becomes a<font color="#FF8A00">书</font> before fromHtml renders
        // it.
        String text = EM_OPEN.matcher(html).replaceAll("<font color=\"" + HIGHLIGHT_COLOR + "\">");
        text = EM_CLOSE.matcher(text).replaceAll("</font>");
        textView.setText(Html.fromHtml(text));
    }

    /**
     * 显示 text，其中每处 keyword 显示为高亮色（区分大小写；keyword 为空时原样显示）
     */
    public static void setTextColor(TextView textView, String text, String keyword) {
        if (textView == null) {
            return;
        }
        if (text == null) {
            text = "";
        }
        // Span work is skipped when there is no keyword or no match, and the plain text is shown
        // as it is.
        if (TextUtils.isEmpty(keyword) || !text.contains(keyword)) {
            textView.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int color = Color.parseColor(HIGHLIGHT_COLOR);
        // Pattern.quote makes characters such as '.' or '+' in the keyword match literally.
        // Matches don't overlap: the keyword "aa" in "aaa" colors only the first two chars.
        Matcher matcher = Pattern.compile(Pattern.quote(keyword)).matcher(text);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }
}
