/*
 * Custom view that draws a horizontal track with three layers: background, buffered part and
 * played part. A rounded label slides along the track and shows elapsed and total time. Progress
 * and buffer are percentages from 0 to 100, and duration is in whole seconds. Taps and drags
 * change progress locally through the GestureDetector, and the listener hears only when the finger
 * lifts. While a finger is down, setProgress from outside stores the buffer value but not the
 * progress, so playback updates do not fight the drag.
 */
package com.ixneren.reader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.microbookroom.utils.LogUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class AudioSeekBar extends View {
    private int mDuration = 0;
    private float mProgress = 0;
    private int mBufferProgress = 0;
    /**
     * These sizes are turned into pixels once, when the view is built.
     */
    private float mProgressHeight = DensityUtil.dp2px(2);
    private String mProgressBgColor = "#eeeeee";
    private String mProgressBufferColor = "#4DA9A9A9";
    private String mProgressFgColor = "#FA884F";
    private float mLabelHeight = DensityUtil.dp2px(20);
    private float mLabelWidth = DensityUtil.dp2px(71);
    private float mLabelFontSize = sp2px(10);
    private float mLabelLeftOffset = 0;
    /**
     * Set in every onDraw. It stays 0 until the first draw.
     */
    private float maxLabelLeftOffset = 0;
    private boolean isTouch = false;

    private Paint mPaint;
    private PaintFlagsDrawFilter mPfd;
    private Path mBgPath;
    private GestureDetector mGestureDetector;
    private OnProgressChangeListener mChangeListener;

    public AudioSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioSeekBar(Context context) {
        this(context,null);
    }

    private void init(Context context){

        mGestureDetector = new GestureDetector(context, mGestureListener);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asked on every event, so a scrolling parent does not take over a horizontal drag on the
        // bar.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean isUp = action == MotionEvent.ACTION_UP;
        // isTouch is true for the whole gesture. While it is set, setProgress stores only the
        // buffer value and does not redraw.
        isTouch = !isUp && action != MotionEvent.ACTION_CANCEL;
        // onDown returns true, so the detector claims the down event. A tap's up event returns
        // false from the super onSingleTapUp, so it still reaches the up branch below and is
        // reported.
        if (mGestureDetector.onTouchEvent(event)){
            return true;
        }
        if (isUp){
            LogUtils.d("autoseekbar","手指移开：" + mProgress);
            if (null != mChangeListener) mChangeListener.onProgressChange(mProgress);
            return true;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drops the cached track so the next draw rebuilds it for the new width.
        mBgPath = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(mPfd);

        // The background line is built from the current size at the first draw after a size
        // change, and then reused.
        if (null == mBgPath){
            mBgPath = new Path();
            mBgPath.moveTo(0,getHeight()/2);
            mBgPath.lineTo(getWidth(),getHeight()/2);
        }
        mPaint.setColor(Color.parseColor(mProgressBgColor));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mProgressHeight);
        canvas.drawPath(mBgPath,mPaint);

        mPaint.setColor(Color.parseColor(mProgressBufferColor));
        Path bufferProgressPath = new Path();
        bufferProgressPath.moveTo(0,getHeight()/2);
        // Uses integer arithmetic. For example, width 500 and buffer 37 give 18500 / 100 = 185 px.
        bufferProgressPath.lineTo(getWidth() * mBufferProgress / 100,getHeight()/2);
        canvas.drawPath(bufferProgressPath,mPaint);

        mPaint.setColor(Color.parseColor(mProgressFgColor));
        Path progressPath = new Path();
        progressPath.moveTo(0,getHeight()/2);
        // Float division keeps fractions. For example, width 500 at 40.5% ends at 202.5 px.
        progressPath.lineTo(getWidth() * mProgress / 100f,getHeight()/2);
        canvas.drawPath(progressPath,mPaint);

        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The label moves across the width minus its own width, so it never leaves the view. For
        // example, width 500, label 213 px and progress 50 give a max of 287 and a left edge of
        // 143.5.
        maxLabelLeftOffset = getWidth() - mLabelWidth;
        mLabelLeftOffset = maxLabelLeftOffset * mProgress / 100f;

        RectF labelRect = new RectF(mLabelLeftOffset,getHeight()/2 - mLabelHeight/2,mLabelLeftOffset + mLabelWidth,getHeight()/2 + mLabelHeight/2);
        canvas.drawRoundRect(labelRect,mLabelHeight/2,mLabelHeight/2,mPaint);

        mPaint.setColor(Color.parseColor("#ffffff"));
        mPaint.setTextSize(mLabelFontSize);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Font top is negative and bottom positive relative to the baseline, so this places the
        // text's middle at the label's middle.
        float baseline = (labelRect.bottom + labelRect.top - fontMetrics.bottom - fontMetrics.top) / 2;;
        String text = formatProgress();
        float textLen = mPaint.measureText(text);
        canvas.drawText(text,labelRect.centerX() - textLen/2,baseline,mPaint);
    }

    public void setDuration(int duration){
        if (mDuration != duration) {
            mDuration = duration;
            invalidate();
        }
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress,int bufferProgress) {
        // The buffer value is stored even during a touch, but it is not drawn until the next
        // redraw. When only the buffer changed and no finger is down, the same progress is written
        // back and the view redraws.
        if (mProgress != progress || mBufferProgress != bufferProgress){
            mBufferProgress = bufferProgress;
            if (isTouch){
                return;
            }
            mProgress = progress;
            invalidate();
        }
    }

    /**
     * Used by the gestures. It skips the isTouch check that holds back outside updates.
     */
    private void setInnerProgress(float progress){
        if (mProgress != progress){
            mProgress = progress;
            invalidate();
        }
    }

    private String formatProgress(){
        final int durationMInutes = mDuration / 60;
        final int durationSeconds = mDuration % 60;
        // Elapsed seconds come from duration times percentage. For example, 185 s at 40% gives 74
        // s, shown as "01:14/03:05".
        int ct = (int) (mDuration * mProgress / 100f);
        final int cmunites = ct / 60;
        final int csecons = ct % 60;
        return formatNumber(cmunites) + ":" + formatNumber(csecons)
                + "/"
                + formatNumber(durationMInutes) + ":" + formatNumber(durationSeconds);
    }

    private String formatNumber(int number){
        // Pads 0 to 9 with a leading zero. Larger values print in full, so 100 minutes shows as
        // "100".
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    private int sp2px(float value){
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (value * fontScale + 0.5f);
    }

    public interface OnProgressChangeListener{
        void onProgressChange(float progress);
    }

    public void setChangeListener(OnProgressChangeListener listener){
        mChangeListener = listener;
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogUtils.d("audioseekbar","单击：" + e.getX());
            if (getWidth() > 0){
                // Maps the tap's x to a percentage. For example, x 250 on width 500 gives 50.
                float progress = e.getX() * 100f / getWidth();
                setInnerProgress(progress);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogUtils.d("GestureDemoView", "onScroll() distanceX = " + distanceX);

            // GestureDetector gives distanceX as previous x minus current x, so subtracting it
            // moves the label with the finger. The offset is then clamped to the range 0 to
            // maxLabelLeftOffset.
            mLabelLeftOffset -= distanceX;
            if (mLabelLeftOffset < 0){
                mLabelLeftOffset = 0;
            } else if (mLabelLeftOffset > maxLabelLeftOffset){
                mLabelLeftOffset = maxLabelLeftOffset;
            }
            // Turns the label position back into a percentage over the label's travel range, the
            // inverse of the offset calculation in onDraw.
            float progress = mLabelLeftOffset * 100f / maxLabelLeftOffset;
            setInnerProgress(progress);
            return true;
        }
    };
}
