/*
 * Draws the download progress ring from a clamped progress value and a max read at construction.
 * The constructor builds the style from density-scaled defaults, lets XML attributes override
 * them, and forces a positive max. setProgress writes the volatile progress field and posts a
 * redraw. onDraw reads that field once and uses the one value for both the arc and the percentage
 * text, so a write from a download thread in the middle of a draw cannot make them disagree.
 */
package com.ixneren.microbookroom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.microbookroom.R;

/**
 * 圆形下载进度条。
 * Draws a ring (rpbRoundColor) and, clockwise from the top, an arc for the progress
 * (rpbProgressColor); with rpbTextIsDisplayable the percentage is drawn in the middle.
 * setProgress may be called from any thread (download callbacks): it redraws with postInvalidate.
 */
public class RoundProgressBar extends View {

    /**
     * One paint is reused for the ring, the arc and the text, so onDraw resets its style, stroke
     * width and color before each shape.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    /** 圆环颜色 */
    private int mRoundColor = Color.parseColor("#66FFFFFF");
    /** 进度颜色 */
    private int mProgressColor = Color.parseColor("#FF7375");
    /** 中间进度文字颜色 */
    private int mTextColor = Color.parseColor("#FF7375");
    /**
     * Defaults to 12dp in pixels, set in the constructor.
     */
    private float mTextSize;
    /** 圆环宽度 */
    private float mRoundWidth;
    private int mMax = 100;
    /**
     * Volatile because setProgress may run off the UI thread while onDraw reads the value on the
     * UI thread.
     */
    private volatile int mProgress = 0;
    private boolean mTextIsDisplayable = false;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Defaults in pixels, for example 3dp at density 2 gives a 6px ring; the attributes read
        // below replace them only when given.
        mRoundWidth = 3 * density;
        mTextSize = 12 * density;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyleAttr, 0);
            mRoundColor = ta.getColor(R.styleable.RoundProgressBar_rpbRoundColor, mRoundColor);
            mProgressColor = ta.getColor(R.styleable.RoundProgressBar_rpbProgressColor, mProgressColor);
            mTextColor = ta.getColor(R.styleable.RoundProgressBar_rpbTextColor, mTextColor);
            mTextSize = ta.getDimension(R.styleable.RoundProgressBar_rpbTextSize, mTextSize);
            mRoundWidth = ta.getDimension(R.styleable.RoundProgressBar_rpbRoundWidth, mRoundWidth);
            mMax = ta.getInteger(R.styleable.RoundProgressBar_rpbMax, mMax);
            mTextIsDisplayable = ta.getBoolean(R.styleable.RoundProgressBar_rpbTextIsDisplayable, mTextIsDisplayable);
            ta.recycle();
        }
        // A zero or negative rpbMax would divide by zero in onDraw, so it falls back to 100.
        if (mMax <= 0) {
            mMax = 100;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // A view with no room inside its padding draws nothing, which also avoids a negative
        // radius.
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The stroke is centred on the circle's path, so half its width is taken off to keep it
        // inside the box; w=100, h=80 and a 6px ring give a radius of 40-3=37.
        float radius = Math.min(w, h) / 2f - mRoundWidth / 2f;

        // 圆环
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(mRoundColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

        // 进度
        int progress = mProgress;
        mPaint.setColor(mProgressColor);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starting at -90 degrees puts the arc's start at 12 o'clock; progress 25 of 100 sweeps
        // 360*25/100 = 90 degrees clockwise.
        canvas.drawArc(mOval, -90, 360f * progress / mMax, false, mPaint);

        // 百分比
        if (mTextIsDisplayable) {
            // Truncated, not rounded: progress 2 of max 3 gives 66.6, shown as 66%.
            int percent = (int) (100f * progress / mMax);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSize);
            String text = percent + "%";
            float textWidth = mPaint.measureText(text);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // The ascent is negative, so this baseline centres the glyphs on cy; ascent -20 and
            // descent 5 put the baseline at cy+7.5.
            canvas.drawText(text, cx - textWidth / 2f, cy - (fm.ascent + fm.descent) / 2f, mPaint);
        }
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * 设置进度，超出 0~max 的值会被截断；可在子线程调用。
     */
    public synchronized void setProgress(int progress) {
        // Clamping keeps the sweep within 0..360 degrees: -5 becomes 0, and 150 with max 100
        // becomes 100.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMax) {
            progress = mMax;
        }
        mProgress = progress;
        // postInvalidate rather than invalidate, because this can be called from a worker thread.
        postInvalidate();
    }
}
