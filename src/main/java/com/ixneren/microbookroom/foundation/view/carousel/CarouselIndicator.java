/*
 * Draws one indicator mark inside the view's padded content area. The owning panel sets shape,
 * colours and corner radius through setters, each of which triggers a redraw, and then switches
 * between the two colours with updateStatus.
 */
package com.ixneren.microbookroom.foundation.view.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One carousel indicator: a dot, a rectangle or a rounded rectangle, filled with the normal or the
 * selected colour.
 */
public class CarouselIndicator extends View {

    // 常规状态颜色：半透明白
    public static final int NORMAL_COLOR = 0x80FFFFFF;
    // 选中状态颜色：白
    public static final int SELECTED_COLOR = 0xFFFFFFFF;

    // 形状：圆点、矩形、圆角矩形
    private static final int SHAPE_CIRCLE = 0;
    private static final int SHAPE_RECT = 1;
    private static final int SHAPE_ROUND_RECT = 2;

    // 状态：常规、选中
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_SELECTED = 1;

    /**
     * Values other than 1 and 2, including any unknown int passed to setShape, fall through to the
     * circle branch in onDraw.
     */
    private int mShape = SHAPE_CIRCLE;
    private int mNormalColor = NORMAL_COLOR;
    private int mSelectedColor = SELECTED_COLOR;
    /**
     * Corner radius for SHAPE_ROUND_RECT; -1 means a quarter of the shorter side.
     */
    private int mRoundRadius = -1;
    /**
     * Only this field decides the colour at draw time; changing either colour redraws immediately
     * but shows only for the matching status.
     */
    private int mStatus = STATUS_NORMAL;

    private Paint mPaint;
    private RectF mRect;

    public CarouselIndicator(Context context) {
        this(context, null);
    }

    public CarouselIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mRect = new RectF();
    }

    public int getShape() {
        return mShape;
    }

    public void setShape(int shape) {
        mShape = shape;
        invalidate();
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        invalidate();
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        invalidate();
    }

    public void setRoundRadius(int roundRadius) {
        mRoundRadius = roundRadius;
        invalidate();
    }

    /**
     * 0 draws the normal colour, 1 the selected colour; any other value counts as normal.
     */
    public void updateStatus(int status) {
        // Skips the invalidate when nothing changes, so the panel can call this for every
        // indicator on each page change.
        if (mStatus != status) {
            mStatus = status;
            invalidate();
        }
    }

    /**
     * Without an exact size the indicator is 5dp square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 3 the default is 15px plus padding; resolveSize keeps an EXACTLY spec as
        // given and caps the default at an AT_MOST limit.
        int defSize = Math.round(5 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(defSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // A content area of zero or negative size, for example padding larger than the view, draws
        // nothing.
        if (right <= left || bottom <= top) {
            return;
        }
        mPaint.setColor(mStatus == STATUS_SELECTED ? mSelectedColor : mNormalColor);
        mRect.set(left, top, right, bottom);
        // The shorter side bounds all shapes. In a 20x10 area the circle has radius 5, and a
        // rounded rectangle with radius -1 uses 2.5.
        float shorter = Math.min(right - left, bottom - top);
        if (mShape == SHAPE_RECT) {
            canvas.drawRect(mRect, mPaint);
        } else if (mShape == SHAPE_ROUND_RECT) {
            // An explicit radius is clamped to half the shorter side, so 8 in a 20x10 area becomes
            // 5 and the short ends are fully round.
            float radius = mRoundRadius >= 0 ? Math.min(mRoundRadius, shorter / 2) : shorter / 4;
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        } else {
            // 圆点：取短边为直径，居中
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), shorter / 2, mPaint);
        }
    }
}
