/*
 * Is the collapsible footer row that XListView puts after its adapter rows. The list grows and
 * shrinks it through the content view's bottom margin, reads that margin back to decide whether a
 * pull was far enough, and switches its hint and spinner through setState. show() and hide()
 * change the content view's height and visibility, so the row can collapse while staying in the
 * list.
 */
package com.ixneren.microbookroom.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;

/**
 * XListView 的加载更多底部。
 * Shows "查看更多" / "松开载入更多" / a spinner; its bottom margin grows while the user pulls up
 * at the end of the list. Hidden (height 0) while loading more is disabled.
 */
public class XListViewFooter extends LinearLayout {

    /**
     * The same three values XListView passes to setState; any other value is shown as
     * STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    /**
     * Its layout params hold both the pull distance (the bottom margin) and the collapsed or shown
     * height.
     */
    private View mContentView;
    private View mProgressBar;
    private TextView mHintView;

    public XListViewFooter(Context context) {
        this(context, null);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        // Set after addView so the inflated row fills the width and wraps its content.
        moreView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContentView = moreView.findViewById(R.id.xlistview_footer_content);
        mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void setState(int state) {
        // Both views are hidden first, so each state shows exactly one of the hint or the spinner.
        mHintView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        if (state == STATE_READY) {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    public void setBottomMargin(int height) {
        // A negative value is ignored and the earlier margin stays, so pushing the footer down
        // never makes the margin negative.
        if (height < 0) {
            return;
        }
        // Assumes the content view sits inside a LinearLayout in xlistview_footer, since the
        // params are cast to LinearLayout.LayoutParams.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /** 隐藏底部（高度为 0） */
    public void hide() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        // Height 0 together with GONE collapses the row, while the footer stays registered with
        // the list.
        lp.height = 0;
        mContentView.setLayoutParams(lp);
        mContentView.setVisibility(View.GONE);
    }

    /** 显示底部 */
    public void show() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
        mContentView.setVisibility(View.VISIBLE);
    }
}
