package com.ixneren.microbookroom.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * 书架上的书籍封面。
 * An ImageView (Glide / BitmapUtils load the cover into it) that can play a "book opening"
 * animation: the cover turns around its left edge like a book cover being opened while it
 * moves toward the window position given by {@link #setLocation(int[])}.
 * <p>
 * Callers first pass the cover's own window position, call {@link #openBook()}, then pass the
 * target position (the first visible cover); the target is read on every frame, so a later
 * setLocation still steers the running animation. The view is back to normal when it ends.
 */
public class BookView extends ImageView {

    /** 动画时长，打开阅读器前的延时为 800ms */
    private static final int OPEN_DURATION = 700;

    /** 目标位置（窗口坐标） */
    private final int[] mLocation = new int[2];
    /** 打开动画开始时的位置（窗口坐标） */
    private final int[] mStartLocation = new int[2];
    private boolean mHasLocation = false;

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置动画的目标位置（窗口内的绝对坐标，来自 getLocationInWindow）。
     */
    public void setLocation(int[] location) {
        if (location == null || location.length < 2) {
            return;
        }
        mLocation[0] = location[0];
        mLocation[1] = location[1];
        mHasLocation = true;
    }

    /**
     * 播放打开书籍的动画。
     */
    public void openBook() {
        getLocationInWindow(mStartLocation);
        if (!mHasLocation) {
            mLocation[0] = mStartLocation[0];
            mLocation[1] = mStartLocation[1];
        }
        clearAnimation();
        OpenBookAnimation animation = new OpenBookAnimation();
        animation.setDuration(OPEN_DURATION);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(false);
        startAnimation(animation);
    }

    /**
     * Turns the cover around its left edge (0 to -90 degrees on the Y axis), scales it up a little
     * and moves it toward the target location.
     */
    private class OpenBookAnimation extends Animation {
        private final Camera mCamera = new Camera();
        private int mHeight;

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mHeight = height;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            float degrees = -90f * interpolatedTime;
            mCamera.save();
            mCamera.rotateY(degrees);
            mCamera.getMatrix(matrix);
            mCamera.restore();
            // rotate around the left edge, vertically centred
            float centerY = mHeight / 2f;
            matrix.preTranslate(0, -centerY);
            matrix.postTranslate(0, centerY);
            float scale = 1f + 0.3f * interpolatedTime;
            matrix.postScale(scale, scale, 0, centerY);
            float dx = (mLocation[0] - mStartLocation[0]) * interpolatedTime;
            float dy = (mLocation[1] - mStartLocation[1]) * interpolatedTime;
            matrix.postTranslate(dx, dy);
            t.setAlpha(1f - 0.5f * interpolatedTime);
        }
    }
}
