package com.ixneren.reader.floatview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports single taps to an EventListener while keeping its normal touch
 * handling.
 */
public class FloatWindowLayout extends LinearLayout {
    private GestureDetector mGestureDetector;
    private EventListener mEventListener;

    public FloatWindowLayout(Context context) {
        super(context);
        init(context);
    }

    public FloatWindowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, mGestureListener);
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mEventListener != null) {
                mEventListener.onClick(e);
            }
            // onTouchEvent ignores this return value; the down event and super.onTouchEvent decide
            // what is consumed.
            return false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        // The detector sees every event first, then LinearLayout's default handling produces the
        // return value, except that the down event is always consumed so the rest of the gesture
        // arrives.
        mGestureDetector.onTouchEvent(event);
        boolean handled = super.onTouchEvent(event);
        return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /**
     * May be null, in which case taps are ignored.
     */
    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public interface EventListener {
        /**
         * 点击事件
         */
        void onClick(MotionEvent e);
    }
}
