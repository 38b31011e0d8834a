/*
 * Shows a row of text tabs for a ViewPager and draws an underline under the current one.
 * setViewPager must come first: it hooks into the pager's page events, rebuilds one tab per
 * adapter page, then selects the starting page. The pager's scroll events store a page and a
 * fraction, and dispatchDraw reads them to slide the underline between two tabs. selectTab is the
 * one place that recolours tabs and scrolls the row. A tap on a tab and a page event from the
 * pager both end there.
 */
package com.ixneren.widgets.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;

/**
 * ViewPager 顶部标签栏（书城首页、排行榜）。
 * One tab per page, titled with the adapter's getPageTitle; the tabs share the width when they
 * fit and scroll horizontally otherwise. The selected tab is coloured and underlined, the
 * underline follows the pager while it is dragged, a tap on a tab switches the page, and the
 * selected tab is scrolled into view. Attributes: tpiTextColor, tpiSelectedTextColor,
 * tpiTextSize, tpiIndicatorColor, tpiIndicatorHeight, tpiTabPadding.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Child i of this layout is the tab for page i, so a page position can be used directly as a
     * child index.
     */
    private final LinearLayout mTabLayout;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager mViewPager;
    /**
     * -1 means no tab is selected. It is reset before the tabs are rebuilt so the next selectTab
     * recolours them, even when the index is the same.
     */
    private int mSelectedTabIndex = -1;
    /** 拖动中的页及偏移，用于绘制下划线 */
    private int mScrollingPage;
    /**
     * The fraction of the way (0..1) from mScrollingPage toward the next page, taken from
     * onPageScrolled.
     */
    private float mPageOffset;

    private int mTextColor = Color.parseColor("#333333");
    private int mSelectedTextColor = Color.parseColor("#FF7375");
    private float mTextSize;
    private int mIndicatorColor = Color.parseColor("#FF7375");
    private int mIndicatorHeight;
    private int mTabPadding;

    /**
     * The centring scroll waiting to run. It is kept so a newer selection or a detach can cancel
     * it.
     */
    private Runnable mTabSelector;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults: text 15sp, underline 2dp, side padding 12dp. At density 2 that gives a 4px
        // underline and 24px padding. Attributes override these values.
        float density = context.getResources().getDisplayMetrics().density;
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics());
        mIndicatorHeight = (int) (2 * density);
        mTabPadding = (int) (12 * density);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator);
            mTextColor = ta.getColor(R.styleable.TabPageIndicator_tpiTextColor, mTextColor);
            mSelectedTextColor = ta.getColor(R.styleable.TabPageIndicator_tpiSelectedTextColor, mSelectedTextColor);
            mTextSize = ta.getDimension(R.styleable.TabPageIndicator_tpiTextSize, mTextSize);
            mIndicatorColor = ta.getColor(R.styleable.TabPageIndicator_tpiIndicatorColor, mIndicatorColor);
            mIndicatorHeight = ta.getDimensionPixelSize(R.styleable.TabPageIndicator_tpiIndicatorHeight, mIndicatorHeight);
            mTabPadding = ta.getDimensionPixelSize(R.styleable.TabPageIndicator_tpiTabPadding, mTabPadding);
            ta.recycle();
        }
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab layout to at least the viewport width, so the weight-1 tabs share any
        // spare width when they fit.
        setFillViewport(true);
        setWillNotDraw(false);

        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow wider than the view, which is what makes it scroll.
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绑定 ViewPager（须已设置 adapter）并选中 initialPosition 页。可重复调用（重新设置 adapter 后）。
     */
    public void setViewPager(ViewPager view, int initialPosition) {
        // Tabs are built from the adapter, so the pager must already have one.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // When binding again, the old pager stops driving this indicator.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        // The tabs must exist before setCurrentItem, because it clamps the position against the
        // tab count.
        notifyDataSetChanged();
        setCurrentItem(initialPosition);
    }

    /**
     * 按 adapter 重新生成标签
     */
    private void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        mSelectedTabIndex = -1;
        PagerAdapter adapter = mViewPager.getAdapter();
        // With no adapter the count is 0 and no tabs are built.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title gives an empty tab instead of failing.
            addTab(i, title == null ? "" : title);
        }
        requestLayout();
    }

    private void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // With no tabs nothing is selected. Otherwise the position is clamped. With 4 tabs, 7
        // becomes 3 and -1 becomes 0.
        int count = mTabLayout.getChildCount();
        if (count == 0) {
            return;
        }
        if (item < 0) {
            item = 0;
        }
        if (item >= count) {
            item = count - 1;
        }
        mViewPager.setCurrentItem(item);
        // Selects the tab directly as well, for the case where the pager reports no page change,
        // such as when the item is already current.
        selectTab(item);
    }

    private void addTab(final int index, CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        // mTextSize is already in pixels, from applyDimension or getDimension, so it is applied as
        // PX.
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        tab.setTextColor(mTextColor);
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager != null) {
                    // A tap moves the pager and also updates the tab at once. The later
                    // onPageSelected for the same index only redraws.
                    mViewPager.setCurrentItem(index);
                    selectTab(index);
                }
            }
        });
        // 宽度至少为文字宽度，放得下时按权重平分剩余空间
        mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
    }

    private void selectTab(int index) {
        // Any drag state is cleared so the underline snaps to the whole tab.
        mScrollingPage = index;
        mPageOffset = 0;
        // If the tab is already selected, it only redraws the underline and skips recolouring and
        // scrolling.
        if (index == mSelectedTabIndex) {
            invalidate();
            return;
        }
        mSelectedTabIndex = index;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            View child = mTabLayout.getChildAt(i);
            boolean selected = i == index;
            // setSelected lets state-list backgrounds of the tab react. The text colour is set by
            // hand.
            child.setSelected(selected);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(selected ? mSelectedTextColor : mTextColor);
            }
        }
        animateToTab(index);
        invalidate();
    }

    private void animateToTab(final int position) {
        final View tabView = mTabLayout.getChildAt(position);
        if (tabView == null) {
            return;
        }
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            @Override
            public void run() {
                // Centres the tab in the view. For a tab with left 300 and width 100 in a 400-wide
                // view: 300 - (400 - 100) / 2 = 150. smoothScrollTo keeps the result inside the
                // scroll range, so tabs near the ends do not overshoot.
                int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                mTabSelector = null;
            }
        };
        // Posted so it runs after layout, when getLeft and getWidth are valid, for example right
        // after the tabs are rebuilt.
        post(mTabSelector);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending scroll from running on a detached view.
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
            mTabSelector = null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the underline lies on top of the tabs.
        super.dispatchDraw(canvas);
        int count = mTabLayout.getChildCount();
        // mScrollingPage may be out of range, for example after a rebuild with fewer tabs. The
        // underline is also skipped when its height is zero.
        if (count == 0 || mScrollingPage < 0 || mScrollingPage >= count || mIndicatorHeight <= 0) {
            return;
        }
        View current = mTabLayout.getChildAt(mScrollingPage);
        float left = current.getLeft();
        float right = current.getRight();
        // Moves both edges toward the next tab by the drag fraction. With the current tab at
        // 0..100, the next at 100..260 and offset 0.5, the edges become 50..180.
        if (mPageOffset > 0f && mScrollingPage < count - 1) {
            View next = mTabLayout.getChildAt(mScrollingPage + 1);
            left += (next.getLeft() - left) * mPageOffset;
            right += (next.getRight() - right) * mPageOffset;
        }
        // 下划线宽度为标签文字宽度
        left += mTabPadding;
        right -= mTabPadding;
        // Tab coordinates are relative to the tab layout, so the layout's own left is added.
        float offsetX = mTabLayout.getLeft();
        // The underline sits inside the bottom edge of the tab row, mIndicatorHeight pixels tall.
        float bottom = mTabLayout.getBottom();
        mIndicatorPaint.setColor(mIndicatorColor);
        canvas.drawRect(offsetX + left, bottom - mIndicatorHeight, offsetX + right, bottom, mIndicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the visible area. The offset is how far it has moved
        // toward position + 1.
        mScrollingPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            // When scrolling stops, it snaps to the pager's current item and clears any leftover
            // fraction.
            mScrollingPage = mViewPager.getCurrentItem();
            mPageOffset = 0;
            invalidate();
        }
    }
}
