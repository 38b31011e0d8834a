/*
 * Draws a horizontal progress bar inside the padding box: a full-width background track and a
 * foreground bar whose width is the progress percentage, optionally with rounded ends and a
 * left-to-right gradient. Colours, bar height, initial progress and both flags come from XML
 * attributes or setters. Only setProgress requests a redraw; the other setters take effect on the
 * next draw.
 */
package com.ixneren.microbookroom.foundation.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.microbookroom.foundation.R;

public class RectProgressBar extends View {

    /**
     * Percent; setProgress stores any value and onDraw clamps it to 0..100.
     */
    @FloatRange(from = 0F, to = 100F)
    private float mProgress = 0;

    private int mBgColor = Color.parseColor("#eeeeee");
    private int mFgColor = Color.parseColor("#FF7375");

    private Paint mPaint;
    private PaintFlagsDrawFilter mPfd;

    // progressbar高度
    private int mPbHeight = -1;
    /**
     * Rounded ends use a radius of half the bar height, giving semicircular caps.
     */
    private boolean mWithRadius = true;
    private boolean mWithGradient = true;
    private int mStartColor = Color.parseColor("#FF7375");
    private int mEndColor = Color.parseColor("#FB8850");

    public RectProgressBar(Context context) {
        this(context, null);
    }

    public RectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RectProgressBar);
            mBgColor = ta.getColor(R.styleable.RectProgressBar_bgColor, mBgColor);
            mFgColor = ta.getColor(R.styleable.RectProgressBar_fgColor, mFgColor);

            mPbHeight = ta.getDimensionPixelSize(R.styleable.RectProgressBar_pbHeight, mPbHeight);

            mProgress = ta.getFloat(R.styleable.RectProgressBar_initProgress, mProgress);

            mWithRadius = ta.getBoolean(R.styleable.RectProgressBar_withRadius, mWithRadius);
            mWithGradient = ta.getBoolean(R.styleable.RectProgressBar_withGradient, mWithGradient);
            mStartColor = ta.getColor(R.styleable.RectProgressBar_startColor, mStartColor);
            mEndColor = ta.getColor(R.styleable.RectProgressBar_endColor, mEndColor);
            ta.recycle();

        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        // Set on the canvas in each onDraw so anti-aliasing and bitmap filtering hold for the
        // canvas itself, not only for mPaint.
        mPfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(mPfd);

        // Clamping writes back to mProgress. Example: setProgress(150) stores 150 and this draw
        // turns it into 100; a second setProgress(150) then differs and redraws again.
        checkProgress();

        int paddingRight = getPaddingRight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        //实际内容宽度，去掉padding
        int contentWidth = getWidth() - paddingRight - paddingLeft;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        // Vertical centre of the padding box. Example: height 10, paddingTop 2, paddingBottom 0
        // gives (10+2-0)/2 = 6, which is 2 + 8/2.
        float contentCenterY = (getHeight() + paddingTop - paddingBottom) / 2F;

        // The clamped value is kept local. Example: if content height is 6, a height of -1
        // gives 6, and follows the new content height after the view grows.
        int pbHeight = mPbHeight;
        if (pbHeight > contentHeight) {
            pbHeight = contentHeight;
        } else if (pbHeight < 0) {
            pbHeight = contentHeight;
        }

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // 绘制背景
        float bgRx = 0F;
        if (mWithRadius) {
            bgRx = pbHeight / 2F;
        }

        RectF bgRectF = new RectF(paddingLeft,
                contentCenterY - pbHeight / 2F,
                paddingLeft + contentWidth,
                contentCenterY + pbHeight / 2F);

        mPaint.setColor(mBgColor);
        // Clears the gradient the previous frame's foreground draw left on the shared paint, which
        // would otherwise colour the track.
        mPaint.setShader(null);
        // Default blending is used, so it also applies to the foreground draw below.
        mPaint.setXfermode(null);
        canvas.drawRoundRect(bgRectF, bgRx, bgRx, mPaint);

        //绘制前景
        float fgRx = 0F;
        if (mWithRadius) {
            fgRx = pbHeight / 2F;
        }
        // Example: paddingLeft 4, content width 200, progress 25 gives a right edge of 4 +
        // 200*25/100 = 54; at 0 the rectangle has no width.
        RectF fgRectF = new RectF(paddingLeft,
                contentCenterY - pbHeight / 2F,
                paddingLeft + contentWidth * mProgress / 100F,
                contentCenterY + pbHeight / 2F);
        mPaint.setColor(mFgColor);

        // 设置渐变色
        if (mWithGradient) {
            // The gradient spans only from the left edge to the current fill end, so both colours
            // cover the filled part rather than the whole track; with it on, the shader colours
            // replace mFgColor.
            Shader shader = new LinearGradient(paddingLeft, contentCenterY,
                    paddingLeft + contentWidth * mProgress / 100, contentCenterY,
                    mStartColor, mEndColor, Shader.TileMode.REPEAT);
            mPaint.setShader(shader);
        }
        canvas.drawRoundRect(fgRectF, fgRx, fgRx, mPaint);
    }

    /**
     * Redraws only when the value changes; out-of-range values are accepted here and clamped when
     * drawn.
     */
    public void setProgress(@FloatRange(from = 0F, to = 100F) float progress) {
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
        }
    }

    private void checkProgress() {
        if (mProgress < 0) {
            mProgress = 0;
        }

        if (mProgress > 100) {
            mProgress = 100;
        }
    }

    /**
     * Overrides View.setBackgroundColor: only the track colour changes, the view's own background
     * is not set, and no redraw is requested.
     */
    public void setBackgroundColor(int backgroundColor) {
        mBgColor = backgroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        mFgColor = foregroundColor;
    }

    public void setWithRadius(boolean withRadius) {
        mWithRadius = withRadius;
    }

    public void setWithGradient(boolean withGradient) {
        mWithGradient = withGradient;
    }

    public void setStartColor(int startColor) {
        mStartColor = startColor;
    }

    public void setEndColor(int endColor) {
        mEndColor = endColor;
    }

    /**
     * Sets the bar height in pixels; any negative value, or one taller than the content height,
     * makes the bar fill the content height.
     */
    public void setContentHeight(int contentHeight) {
        mPbHeight = contentHeight;
    }
}
