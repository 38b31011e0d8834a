/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written from this app's calls:
 * new ClassicsHeader(context), setEnableLastTime(boolean), setDrawableSize(dp). A TextView that names the
 * refresh state (and the last refresh time when enabled). */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicsHeader extends TextView implements RefreshHeader {

    public static final String REFRESH_HEADER_PULLING = "下拉可以刷新";
    public static final String REFRESH_HEADER_RELEASE = "释放立即刷新";
    public static final String REFRESH_HEADER_REFRESHING = "正在刷新...";
    public static final String REFRESH_HEADER_FINISH = "刷新完成";

    private boolean enableLastTime = true;
    private Date lastTime;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(Color.GRAY);
        setText(REFRESH_HEADER_PULLING);
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        return this;
    }

    /** Size of the state icon in dp; this header draws no icon, the value only sets the text padding. */
    public ClassicsHeader setDrawableSize(float dp) {
        setCompoundDrawablePadding((int) (dp * getResources().getDisplayMetrics().density + 0.5f));
        return this;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        String text;
        switch (newState) {
            case ReleaseToRefresh:
                text = REFRESH_HEADER_RELEASE;
                break;
            case Refreshing:
                text = REFRESH_HEADER_REFRESHING;
                break;
            case RefreshFinish:
                // lastTime lives only in this object, so a new header shows no last-update line
                // until its own first finished refresh. The library's ClassicsHeader keeps the
                // last update time in SharedPreferences across instances.
                lastTime = new Date();
                text = REFRESH_HEADER_FINISH;
                break;
            default:
                text = REFRESH_HEADER_PULLING;
                break;
        }
        if (enableLastTime && lastTime != null) {
            text = text + "\n上次更新 " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(lastTime);
        }
        setText(text);
    }
}
