package com.ixneren.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

/**
 * 按页码管理页面的 ViewFlipper（PDF 在线阅读，每页一个 WebView）。
 * Children are kept sorted by page number. {@link #addViewByPage(View, int)} adds (or replaces)
 * the view of a page; {@link #showPage(int)} flips to that page with the current in/out
 * animations. Asking for a page that has not arrived yet remembers it, and the page is shown as
 * soon as its view is added. Until a page has been asked for, the first page added is shown.
 */
public class PdfViewFlipper extends ViewFlipper {

    /** 当前（或等待显示的）页码，-1 表示尚未指定 */
    private int mCurrentPage = -1;
    /** 子视图 -> 页码 */
    private final Map<View, Integer> mPages = new HashMap<View, Integer>();

    public PdfViewFlipper(Context context) {
        super(context);
    }

    public PdfViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 添加某一页的视图；该页已存在时替换。
     */
    public void addViewByPage(View view, int page) {
        if (view == null) {
            return;
        }
        if (view.getParent() != null && view.getParent() != this) {
            return;
        }
        int old = indexOfPage(page);
        if (old >= 0) {
            if (getChildAt(old) == view) {
                return;
            }
            mPages.remove(getChildAt(old));
            removeViewAt(old);
        }
        if (view.getParent() == this) {
            // A child already shown under another page moves to this one.
            removeView(view);
        }
        mPages.put(view, page);

        // 按页码顺序插入
        int index = 0;
        while (index < getChildCount() && pageOf(getChildAt(index)) < page) {
            index++;
        }
        addView(view, index);

        if (mCurrentPage == -1) {
            mCurrentPage = page;
        }
        if (page == mCurrentPage && getDisplayedChild() != index) {
            showWithoutAnimation(index);
        }
    }

    /**
     * 显示某一页（使用当前的进出动画）；该页尚未添加时，添加后再显示。
     */
    public void showPage(int page) {
        mCurrentPage = page;
        int index = indexOfPage(page);
        if (index >= 0 && index != getDisplayedChild()) {
            setDisplayedChild(index);
        }
    }

    private void showWithoutAnimation(int index) {
        Animation in = getInAnimation();
        Animation out = getOutAnimation();
        setInAnimation(null);
        setOutAnimation(null);
        setDisplayedChild(index);
        setInAnimation(in);
        setOutAnimation(out);
    }

    private int indexOfPage(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            if (pageOf(getChildAt(i)) == page) {
                return i;
            }
        }
        return -1;
    }

    private int pageOf(View child) {
        Integer page = mPages.get(child);
        return page != null ? page : Integer.MAX_VALUE;
    }
}
